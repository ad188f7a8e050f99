// Stands in for the platform's "usb" service (IUsbManager): records the device permissions granted to each uid.
package com.dralero.stubs;

import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbDevice;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * USB 服务替身: IUsbManager 方法众多, 这里只实现被调用的 grantDevicePermission, 其余沿用 Default
 */
public class UsbService extends IUsbManager.Default {

    public static final String NAME = "usb";

    /** 每次授权记为 "设备名:uid" */
    public final List<String> grants = new ArrayList<>();

    public static UsbService register() {
        UsbService service = new UsbService();
        ShadowServiceManager.addBinderService(NAME, IUsbManager.class, service);
        return service;
    }

    @Override
    public void grantDevicePermission(UsbDevice device, int uid) {
        // Only records it; the platform service actually gives the uid access to the device.
        grants.add(device.getDeviceName() + ":" + uid);
    }
}
