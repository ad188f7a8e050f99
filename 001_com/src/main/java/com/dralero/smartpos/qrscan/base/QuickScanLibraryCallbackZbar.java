/*
 * Single-method sink for the decoded text of one scan.
 */
package com.dralero.smartpos.qrscan.base;

/**
 * 扫码结果回调, 在解码线程中调用.
 */
public interface QuickScanLibraryCallbackZbar {

    void onReceivedScanResult(String result);
}
