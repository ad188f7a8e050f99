// Stands in for the terminal's device service "dralero_device_printer" (the thermal receipt printer).
package com.dralero.stubs;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.printer.IPrinter;
import com.dralero.dev.printer.IPrinterStateChangedListener;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印机服务替身: 按顺序保存收到的每包数据和每张位图(及其模式/对齐), 在另一个线程回调结果;
 * state 不为 0 (如缺纸 0x20) 时不打印, 以打印机错误码回调 onPrintError
 */
public class DevicePrinterService extends IPrinter.Stub {

    public static final String NAME = "dralero_device_printer";
    private static final int DEVICE_ID = 7;

    public final List<byte[]> packs = new ArrayList<>();
    public final List<Bitmap> bitmaps = new ArrayList<>();
    public final List<Integer> bitmapModes = new ArrayList<>();
    public volatile int state;
    public volatile int blackMarkState;
    public volatile int waitingTimeout;

    public static DevicePrinterService register() {
        DevicePrinterService service = new DevicePrinterService();
        ShadowServiceManager.addBinderService(NAME, IPrinter.class, service);
        return service;
    }

    @Override
    public void setWaitingTimeout(int time) {
        waitingTimeout = time;
    }

    @Override
    public void print(byte[] data, IPrinterStateChangedListener listener) {
        if (state == 0) {
            packs.add(data);
        }
        answer(listener);
    }

    @Override
    public void printBMP(Bitmap bmp, int mode, IPrinterStateChangedListener listener) {
        printBMPFast(bmp, mode, listener);
    }

    @Override
    public void printBMPFast(Bitmap bmp, int align, IPrinterStateChangedListener listener) {
        if (state == 0) {
            bitmaps.add(bmp);
            bitmapModes.add(align);
        }
        answer(listener);
    }

    @Override
    public int getPrintState() {
        return state;
    }

    @Override
    public int getBlackMarkState() {
        return blackMarkState;
    }

    /** The text the printer has printed: the GBK text of every pack, without the printer commands. */
    public String printedText() {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (byte[] pack : packs) {
            for (int i = 0; i < pack.length; i++) {
                if (pack[i] == 0x1B || pack[i] == 0x1F) {
                    i += 2;  // ESC x n, 1F 29 n
                } else if (pack[i] == 0x1D) {
                    i += pack[i + 1] == 0x4C ? 3 : 2;  // GS L nL nH, GS ! n
                } else {
                    text.write(pack[i]);
                }
            }
        }
        return new String(text.toByteArray(), Charset.forName("GBK"));
    }

    /** A printer answers when the job is done, on its own thread. */
    private void answer(final IPrinterStateChangedListener listener) {
        final int fault = state;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fault == 0) {
                        listener.onPrintFinished();
                    } else {
                        int code = -(((fault & 0xFFFF) << 8) | DEVICE_ID);
                        listener.onPrintError(code, DeviceErrorHandler.getErrorReson(code));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
