/*
 * Worker thread whose looper hosts the decode handler; callers reach the handler only through
 * getHandler, which blocks until run has built it.
 */
package com.dralero.smartpos.qrscan.base.decode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralero.smartpos.qrscan.base.QuickScanLibraryZbar;

import java.util.concurrent.CountDownLatch;

/**
 * 解码线程: 其 looper 运行 DecodeHandlerZbar, 收到 10001 后结束.
 */
public class DecodeThreadZbar extends Thread {

    private final Context mContext;
    private final QuickScanLibraryZbar mQuickScanLibrary;
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);
    private Handler mHandler;

    public DecodeThreadZbar(Context context, QuickScanLibraryZbar quickScanLibrary) {
        mContext = context;
        mQuickScanLibrary = quickScanLibrary;
    }

    /**
     * 等到解码线程的 handler 建好后返回它.
     */
    public Handler getHandler() {
        try {
            // The latch also makes the handler written in run visible to this thread; if the wait
            // is interrupted, the flag is restored and mHandler may still be null.
            mHandlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        // prepare must come before the handler is created, because the handler binds to this
        // thread's looper.
        Looper.prepare();
        mHandler = new DecodeHandlerZbar(mContext, mQuickScanLibrary);
        mHandlerReady.countDown();
        // Blocks here until the looper quits.
        Looper.loop();
    }
}
