/*
 * Grants a USB device permission to a uid through the "usb" system service's IUsbManager binder.
 * The Context overload first looks up the calling app's own uid.
 */
package com.dralero.dev.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbDevice;
import android.os.ServiceManager;

public class USBGrantPermissionHelper {
	public static void grantUsbDevice(Context c, UsbDevice device) throws Exception {
		// Uses the application context, so the package name and uid belong to the app rather than
		// to a particular activity.
		Context context = c.getApplicationContext();
		PackageManager pkgManager = context.getPackageManager();
		ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		grantUsbDevice(device, appInfo.uid);
	}

	public static void grantUsbDevice(UsbDevice device, int uid) throws Exception {
		// The binder is looked up by service name on every call.
		IUsbManager service = IUsbManager.Stub.asInterface(ServiceManager.getService("usb"));
		service.grantDevicePermission(device, uid);
	}
}
