/*
 * Wraps the bound printer service behind a single lazily created manager, offering blocking and
 * callback-based printing of byte data and bitmaps. The blocking calls are synchronized on the
 * manager, hold printLock while they send a job with the shared stateListener, and then wait until
 * that callback stores the result code in lastError and notifies. The callback calls wrap the
 * caller's listener in a new SoftListenerAdapter, which posts each result to the main thread
 * through mainHandler. The printer field is assigned only in onServiceStart, and every print and
 * query method dereferences it.
 */
package com.dralero.dev.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.util.ByteArrayUtil;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 打印机服务管理类
 *
 */
@DeviceName(bName = "dralero_device_printer", sName = "DevicePrinterService")
@Permission("android.permission.CLOUDPOS_PRINTER")
public class PrinterManager extends AbstractDeviceManager
{
    /**
     * Upper bound, in bytes, on each chunk that printSync(PrinterDataBuilder) sends in one call.
     */
    public static final int MAX_PRINT_PACK = 1800;
    private static PrinterManager instance = null;

    /**
     * These values are passed through to the service as the mode of printBMP(Bitmap, int, ...);
     * the align-based methods below use their own 0/1/2 mapping instead.
     */
    public static final int PRINT_BMP_MODE_DEFAULT = 0;
    public static final int PRINT_BMP_MODE_AUTO = 1;
    public static final int PRINT_BMP_MODE_DEFAULT_CENTER = 2;
    public static final int PRINT_BMP_MODE_AUTO_CENTER = 3;

    /**
     * Creates the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static PrinterManager getManager(Context context) throws DeviceBaseException
    {
        if (instance == null)
        {
            instance = new PrinterManager(context);
        }

        return instance;
    }

    private PrinterManager(Context context) throws DeviceBaseException
    {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder service)
    {
        // Every print and state method calls through this proxy.
        this.printer = IPrinter.Stub.asInterface(service);
    }

    public interface OnPrinterStateChangedListener {
        /*------------------------------------------------------------------------------
        |  FUNCTION:   onPrintFinished
        |  @description 打印完成后响应（异步）
        -------------------------------------------------------------------------------*/
        void onPrintFinished();

        /*------------------------------------------------------------------------------
        |  FUNCTION:  onPrintFailed
        |  @description 打印失败后响应（异步）
        |  @param errorId - {int} 错误码
        |  @param errorDesc - {String} 错误码描述
        -------------------------------------------------------------------------------*/
        void onPrintFailed(int errorId, String errorDesc);
    }

    /**
     * Posts SoftListenerAdapter callbacks onto the main looper so that caller listeners run there.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private IPrinter printer;
    /**
     * Static lock of the wait and notify handshake. The synchronous prints are synchronized on the
     * manager, so only one of them waits for a result at a time.
     */
    private static final Object printLock = new Object();

    /**
     * Result of the latest synchronous job, where 0 means success. It is written by stateListener
     * and read by waitPrintResult, both under printLock.
     */
    private short lastError = 0;


    /**
     * One binder listener shared by all synchronous calls; only one of them waits at a time.
     */
    private IPrinterStateChangedListener stateListener = new IPrinterStateChangedListener.Stub() {
        @Override
        public void onPrintFinished()
        {
            synchronized (printLock)
            {
                lastError = 0;
                // Wakes the caller blocked in waitPrintResult.
                printLock.notify();
            }
        }

        @Override
        public void onPrintError(int errorId, String errorDesc) {
            synchronized (printLock)
            {
                // The cast keeps only the low 16 bits of the service's error code.
                lastError = (short) errorId;
                printLock.notify();
            }
        }
    };

    /**
     * 设置超时时间
     *
     * @param second
     */
    public void setWaitingTimeout(int second)
    {
        try
        {
            // A RemoteException is only printed, so the caller gets no sign that the timeout was
            // not set.
            printer.setWaitingTimeout(second);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 串行打印
     *
     * @param builder
     * @throws DeviceBaseException
     */
    public synchronized void printSync(PrinterDataBuilder builder) throws DeviceBaseException
    {
        // Groups whole packs greedily into chunks of at most MAX_PRINT_PACK bytes, never splitting
        // a pack, and prints the chunks in order. For example, packs 1000, 700 and 500 give a
        // running total of 1700, then 1700+500 > 1800, so bytes 0–1699 are sent, the offset
        // becomes 1700, and the last 500 bytes are sent after the loop. A failing chunk throws,
        // and the chunks after it are not sent.
        List<Integer> packLens = builder.getPackLens();
        byte[] data =  builder.build();
        byte[] pack;

        int totalLens = 0;
        int offset = 0;

        for (int i = 0; i < packLens.size(); i ++)
        {
            if (totalLens + packLens.get(i) > PrinterManager.MAX_PRINT_PACK)
            {
                pack = ByteArrayUtil.subArray(data, offset, totalLens);
                offset += totalLens;
                printSync(pack);
                totalLens = packLens.get(i);
            }
            else
            {
                totalLens += packLens.get(i);
            }
        }

        // Sends the last group. An empty pack list sends nothing.
        if (totalLens > 0)
        {
            pack = ByteArrayUtil.subArray(data, offset, totalLens);
            printSync(pack);
        }
    }

    /**
     * 并行打印,打印失败状态与完成状态通过回调返回
     *
     * @param builder
     * @param listener
     */
    public void print(final PrinterDataBuilder builder, final OnPrinterStateChangedListener listener)
    {
        // Runs the blocking print on a new thread, so this listener is called on that worker
        // thread and not on the main thread.
        new Thread(){
            @Override
            public void run()
            {
                try
                {
                    printSync(builder);
                    listener.onPrintFinished();
                }
                catch (DeviceBaseException e)
                {
                    listener.onPrintFailed(e.getErrorId(), e.getErrorReason());
                }

            }
        }.start();
    }

    /**
     * 可以串行打印二进制数据
     *
     * @param data 要打印的二进制数据
     * @throws DeviceBaseException 设备异常
     */
    @Deprecated
    public synchronized void printSync(byte[] data) throws DeviceBaseException
    {
        try {
            // printLock is held from the send until wait() releases it. The callback needs the
            // same lock, so its notify cannot run before the wait starts.
            synchronized (printLock) {
                // Cleared so that an earlier job's error is not reported for this one.
                lastError = 0;
                printer.print(data, stateListener);
                waitPrintResult();
            }
        } catch (RemoteException e) {
            // Binder failures surface as DeviceUnkownException.
            throw new DeviceUnkownException();
        }
    }

    /**
     * Waits, holding printLock, for the callback of the print just sent and throws its error.
     */
    private void waitPrintResult() throws DeviceBaseException
    {
        try {
            // Waits with no timeout. After an interruption, which is only printed, the current
            // lastError is checked as if the job had finished.
            printLock.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        DeviceErrorHandler.throwException(this.lastError);

        // If DeviceErrorHandler returns for a nonzero code, the code is raised as
        // PrinterException.
        if (lastError != 0)
        {
            throw new PrinterException(lastError);
        }
    }

    /**
     * 并行打印二进制数据,打印失败状态与完成状态通过回调返回
     *
     * @param data 要打印的二进制数据
     */
    @Deprecated
    public void print(byte[] data, OnPrinterStateChangedListener listener)
    {
        try
        {
            // A new adapter is made for each call. It holds the listener only softly, so the
            // caller must keep its own reference or the result may be dropped.
            printer.print(data, new SoftListenerAdapter(listener));
        }
        catch (RemoteException e)
        {
            DeviceUnkownException error = new DeviceUnkownException();
            // A binder failure is reported through the same adapter path, so it reaches the
            // listener asynchronously on the main thread.
            new SoftListenerAdapter(listener).onPrintError(error.getErrorId(), error.getErrorReason());
        }
    }


    /**
     * Delegates to the left-aligned fast path, not to printBMPSync(bitmap, mode).
     */
    public void printBMPSync(Bitmap bitmap) throws DeviceBaseException {
        printBMPFastSync(bitmap);
    }

    /**
     * Same lock-and-wait handshake as printSync(byte[]), using the caller's raw mode value.
     */
    public synchronized void printBMPSync(Bitmap bitmap, int mode) throws DeviceBaseException {
        try {
            synchronized (printLock) {
                lastError = 0;
                printer.printBMP(bitmap, mode, stateListener);
                waitPrintResult();
            }
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * Delegates to the left-aligned printBMPFast, not to printBMP(bitmap, mode, listener).
     */
    public void printBMP(Bitmap bitmap, OnPrinterStateChangedListener listener)
    {
        printBMPFast(bitmap, listener);
    }

    public void printBMP(Bitmap bitmap, int mode, OnPrinterStateChangedListener listener)
    {
        try
        {
            printer.printBMP(bitmap, mode, new SoftListenerAdapter(listener));
        }
        catch (RemoteException e)
        {
            DeviceUnkownException error = new DeviceUnkownException();
            new SoftListenerAdapter(listener).onPrintError(error.getErrorId(), error.getErrorReason());
        }
    }



    /**
     * 可以串行打印巨大的图片
     *
     * @param bm 要打印的位图
     * @throws DeviceBaseException
     */
    public void printBMPFastSync(Bitmap bm) throws DeviceBaseException
    {
        printBMPFastSync(bm, PrinterDataParams.Align.left);
    }

    /**
     * 可以串行打印巨大的图片，并且设置对齐方式
     *
     * @param bm 要打印的位图
     * @throws DeviceBaseException
     */
    public synchronized void printBMPFastSync(Bitmap bm, PrinterDataParams.Align align) throws DeviceBaseException
    {
        // Maps alignment to the service mode: center gives 1, right gives 2, and left or any other
        // value gives 0.
        int mode = 0;
        switch (align)
        {
            case center:
                mode = 1;
                break;
            case right:
                mode = 2;
                break;
            default:
                mode = 0;
                break;
        }

        try {
            synchronized (printLock) {
                lastError = 0;
                printer.printBMPFast(bm, mode, stateListener);
                waitPrintResult();
            }
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }


    /**
     * 并行打印图片,可以打印巨大的图片
     *
     * @param bm 要打印的位图
     */
    public void printBMPFast(Bitmap bm, OnPrinterStateChangedListener listener)
    {
        printBMPFast(bm, PrinterDataParams.Align.left, listener);
    }

    /**
     * 并行打印图片,可以打印巨大的图片，并且设置对齐方式
     *
     * @param bm 要打印的位图
     * @param align 对齐方式
     */
    public void printBMPFast(Bitmap bm, PrinterDataParams.Align align, OnPrinterStateChangedListener listener)
    {
        // Same alignment mapping as printBMPFastSync.
        int mode = 0;
        switch (align)
        {
            case center:
                mode = 1;
                break;
            case right:
                mode = 2;
                break;
            default:
                mode = 0;
                break;
        }

        try
        {
            printer.printBMPFast(bm, mode, new SoftListenerAdapter(listener));
        }
        catch (RemoteException e)
        {
            DeviceUnkownException error = new DeviceUnkownException();
            new SoftListenerAdapter(listener).onPrintError(error.getErrorId(), error.getErrorReason());
        }
    }

    /**
     * 获取服务打印状态
     *
     * @return -1，获取服务异常；否则为服务返回的打印机状态
     */
    public int getState() {
        try {
            return printer.getPrintState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Follows the same convention as getState: -1 on RemoteException, otherwise the service's
     * value.
     */
    public int getBlackMarkState() {
        try {
            return printer.getBlackMarkState();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Binder-side listener for the callback prints. Each result is posted to the main thread and
     * delivered only if the soft reference still holds the listener.
     */
    private class SoftListenerAdapter extends IPrinterStateChangedListener.Stub
    {
        private SoftReference<OnPrinterStateChangedListener> listenerRef;

        public SoftListenerAdapter(OnPrinterStateChangedListener listener)
        {
            super();
            this.listenerRef = new SoftReference<OnPrinterStateChangedListener>(listener);
        }

        @Override
        public void onPrintFinished()
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // If the listener has already been cleared, the result is silently dropped.
                    if (listenerRef.get() != null)
                    {
                        listenerRef.get().onPrintFinished();
                    }
                }
            });
        }

        @Override
        public void onPrintError(final int errorId, final String errorDesc)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listenerRef.get() != null)
                    {
                        listenerRef.get().onPrintFailed(errorId, errorDesc);
                    }
                }
            });
        }
    }
}
