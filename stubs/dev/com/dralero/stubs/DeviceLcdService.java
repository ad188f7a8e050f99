// Stands in for the terminal's device service "dralero_device_lcd" (the customer touch LCD, 240x320).
package com.dralero.stubs;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.lcd.ILcd;
import com.dralero.dev.lcd.IOnLcdInputListener;
import com.dralero.dev.lcd.IOnLcdUpgradeListener;

import org.robolectric.shadows.ShadowServiceManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 客显 LCD 替身 (ExternalLcdManager 的 sName 与系统服务同为 DeviceSystemService, 故以 LCD 命名):
 * screen 为 240x320 的 ARGB 像素, show / refresh 把图片画在 (x, y), clear 把矩形清为 0;
 * loadPicture 按下载次序 (序号从 0 起) 保存图片与其区域, showPicture(序号) 把它画进区域;
 * control 0x01 答版本, 0x02 保存亮度; startInput 后测试用 touch 触屏, 到 timeout 秒 (0 不限) 时有过触屏则
 * onInputFinished, 无人触屏则 onInputError(ERROR_TIMEOUT); startUpgrade 每 1 KB 报告进度.
 * 超出屏幕或没有的序号答 ERROR_ARGS.
 */
public class DeviceLcdService extends ILcd.Stub {

    public static final String NAME = "dralero_device_lcd";
    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;

    public final int[] screen = new int[WIDTH * HEIGHT];
    public String version = "LCD-V1.00";
    public int brightness = 50;
    /** 下载的图片: {{x, y, 宽, 高}, 像素} */
    public final List<int[][]> pictures = new ArrayList<>();
    /** 收到的升级固件 */
    public byte[] firmware;
    private IOnLcdInputListener input;
    private boolean single;
    private boolean touched;
    private final Handler timer = new Handler(Looper.getMainLooper());

    public static DeviceLcdService register() {
        DeviceLcdService service = new DeviceLcdService();
        ShadowServiceManager.addBinderService(NAME, ILcd.class, service);
        return service;
    }

    public int pixel(int x, int y) {
        return screen[y * WIDTH + x];
    }

    @Override
    public BinderRet getVersion() {
        // 16 字节的版本域, 不足补 0
        return new BinderRet(0, Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 16), null);
    }

    @Override
    public BinderRet control(byte[] in) {
        if (in[0] == 0x01) {
            return getVersion();
        }
        if (in[0] == 0x02 && in.length == 2) {
            brightness = in[1];
            return new BinderRet(0);
        }
        return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
    }

    @Override
    public int refresh(int x, int y, Bitmap bitmap) {
        return show(x, y, bitmap);
    }

    @Override
    public int show(int x, int y, Bitmap bitmap) {
        return draw(x, y, bitmap.getWidth(), bitmap.getHeight(), pixels(bitmap, bitmap.getWidth(), bitmap.getHeight()));
    }

    @Override
    public int clear(int x, int y, int width, int height) {
        return draw(x, y, width, height, null);
    }

    /** pixels 为 null 时清为 0 */
    private int draw(int x, int y, int w, int h, int[] pixels) {
        if (x < 0 || y < 0 || x + w > WIDTH || y + h > HEIGHT) {
            return DeviceErrorHandler.ERROR_ARGS;
        }
        for (int row = 0; row < h; row++) {
            if (pixels != null) {
                System.arraycopy(pixels, row * w, screen, (y + row) * WIDTH + x, w);
            } else {
                Arrays.fill(screen, (y + row) * WIDTH + x, (y + row) * WIDTH + x + w, 0);
            }
        }
        return 0;
    }

    private static int[] pixels(Bitmap bitmap, int w, int h) {
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /** 图片只保留区域内的部分 */
    @Override
    public int loadPicture(int x, int y, int width, int height, Bitmap bitmap) {
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        pictures.add(new int[][] {{x, y, w, h}, pixels(bitmap, w, h)});
        return 0;
    }

    @Override
    public int showPicture(int index) {
        if (index < 0 || index >= pictures.size()) {
            return DeviceErrorHandler.ERROR_ARGS;
        }
        int[][] picture = pictures.get(index);
        return draw(picture[0][0], picture[0][1], picture[0][2], picture[0][3], picture[1]);
    }

    /** mode 0 持续输入, 1 输入一次后结束; timeout 秒, 0 一直等到 cancelInput */
    @Override
    public int startInput(int timeout, int mode, IOnLcdInputListener listener) {
        timer.removeCallbacksAndMessages(null);
        input = listener;
        single = mode == 1;
        touched = false;
        if (timeout > 0) {
            timer.postDelayed(this::timeUp, timeout * 1000L);
        }
        return 0;
    }

    private void timeUp() {
        try {
            if (touched) {
                cancelInput();
            } else {
                IOnLcdInputListener listener = input;
                input = null;
                listener.onInputError(DeviceErrorHandler.ERROR_TIMEOUT);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 测试的一次触屏: action 0 按下, 1 移动, 2 松开 */
    public void touch(int x, int y, int action) throws RemoteException {
        if (input == null) {
            return;
        }
        touched = true;
        input.onInput(new byte[] {(byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), (byte) action});
        if (single) {
            cancelInput();
        }
    }

    @Override
    public int cancelInput() throws RemoteException {
        timer.removeCallbacksAndMessages(null);
        if (input != null) {
            IOnLcdInputListener listener = input;
            input = null;
            listener.onInputFinished();
        }
        return 0;
    }

    @Override
    public int startUpgrade(byte[] command, IOnLcdUpgradeListener listener) throws RemoteException {
        firmware = command;
        for (int sent = 1024; sent < command.length + 1024; sent += 1024) {
            listener.onLcdUpgradeProgress(Math.min(sent, command.length) * 100 / command.length);
        }
        listener.onLcdUpgradeFinished(0);
        return 0;
    }
}
