/*
 * Gives callers one shared handle to a device service that drives a two-line OLED display. The
 * base class hands the service binder to onServiceStart, which wraps it as IOled. show and clear
 * then forward to that proxy and report any failure as -1.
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

@DeviceName(bName = "dralero_device_oled_service",sName = "DeviceOledService")
public class OledManager extends AbstractDeviceManager {

    /**
     * Null until onServiceStart runs, so show and clear depend on the service having been
     * delivered first.
     */
    private IOled mService;
    private static OledManager mInstance;
    private Handler mHandler;

    private OledManager(Context context) throws DeviceBaseException {
        super(context);
        mHandler= new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onServiceStart(IBinder service) {
        this.mService = IOled.Stub.asInterface(service);
    }

    /**
     * 获得设备管理类
     * @param context
     * @return
     * @throws DeviceBaseException 设备异常
     */
    public static OledManager  getManager(Context context) throws DeviceBaseException {
        // The first caller's context builds the instance; later calls return it and ignore their
        // own context.
        if (mInstance == null) {
            mInstance = new OledManager(context);
        }
        return mInstance;
    }

    public int show(final String oneLine, final String twoLine) {
        // A null line is sent as an empty GBK byte array, so the service always receives both
        // lines.
        String one = oneLine != null ? oneLine : "";
        String two = twoLine != null ? twoLine : "";

        try {
            return mService.show(one.getBytes("GBK"), two.getBytes("GBK"));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the remote call or the GBK encoding throws.
        return -1;


    }

    public int clear() {
        try {
            return mService.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

}
