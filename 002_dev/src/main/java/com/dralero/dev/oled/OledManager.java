/*
 * Keeps one shared manager that hands two-line text and clear requests to a device service over
 * Binder. onServiceStart turns the service binder into the IOled proxy, and show and clear both
 * call through that proxy, so they rely on that callback having run first. Text is GBK-encoded
 * before it is sent, and any remote or encoding failure becomes a return value of -1.
 */
package com.dralero.dev.oled;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;

import java.io.UnsupportedEncodingException;

/**
 * 屏显设备管理
 */
@DeviceName(bName = "dralero_device_oled_service", sName = "DeviceOledService")
public class OledManager extends AbstractDeviceManager {
    private static OledManager instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private IOled oledService;

    private OledManager(Context context) throws DeviceBaseException {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        this.oledService = IOled.Stub.asInterface(service);
    }

    /**
     * 获取OLED管理
     */
    public static OledManager getManager(Context context) throws DeviceBaseException {
        // The manager is built only on the first call. Later calls return that same manager and
        // ignore the context passed in.
        if (null == instance) {
            instance = new OledManager(context);
        }
        return instance;
    }

    /**
     * 显示信息
     *
     * @param line1 第一行
     * @param line2 第二行
     * @return 服务返回值,出错时返回-1
     */
    public int show(String line1, String line2) {
        // Null lines become empty strings, so getBytes always has a string to work on and the
        // service gets a zero-length array for a missing line.
        line1 = line1 != null ? line1 : "";
        line2 = line2 != null ? line2 : "";
        try {
            // GBK stores an ASCII character as one byte and a Chinese character as two, so "OK" is
            // sent as 2 bytes and two Chinese characters as 4 bytes.
            return oledService.show(line1.getBytes("GBK"), line2.getBytes("GBK"));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached after either caught exception, so -1 covers both a failed remote call and a
        // missing GBK charset.
        return -1;
    }

    /**
     * 清除屏幕显示
     */
    public int clear() {
        try {
            return oledService.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
