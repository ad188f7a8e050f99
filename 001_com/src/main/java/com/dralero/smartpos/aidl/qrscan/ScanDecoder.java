/*
 * Single-method contract that turns one raw frame into a DecodeResult.
 */
package com.dralero.smartpos.aidl.qrscan;

/**
 * 条码解码器: 对一帧图像(宽, 高, 数据)解码.
 */
public interface ScanDecoder {

    DecodeResult decode(int width, int height, byte[] data);
}
