/*
 * Mutable holder for one decode outcome; decodeFormat stays -1 until setDecodeFormat runs, and
 * decodeData stays null until it is set.
 */
package com.dralero.smartpos.aidl.qrscan;

/**
 * 解码结果: ret 大于0表示解码成功, decodeData 为解码数据, decodeFormat 为条码格式.
 */
public class DecodeResult {

    private int ret;
    private byte[] decodeData;
    private int decodeFormat = -1;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public byte[] getDecodeData() {
        return decodeData;
    }

    public void setDecodeData(byte[] decodeData) {
        this.decodeData = decodeData;
    }

    public void setDecodeFormat(int decodeFormat) {
        this.decodeFormat = decodeFormat;
    }
}
