/*
 * Grants an app UID permission to a USB device by calling the system USB service's binder
 * interface directly. The three overloads differ only in where the UID comes from: the context's
 * own package, an explicit argument, or the calling process.
 */
package com.dralero.dev.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbDevice;
import android.os.Process;
import android.os.ServiceManager;

public class USBGrantPermissionHelper {

	public static void grantUsbDevice(Context context, UsbDevice device) throws Exception {
		context = context.getApplicationContext();
		// Looks up the UID of the package that owns the context. getApplicationInfo throws
		// NameNotFoundException if that package is not found.
		int uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).uid;
		grantUsbDevice(device, uid);
	}

	public static void grantUsbDevice(UsbDevice device, int uid) throws Exception {

		IUsbManager usbman = IUsbManager.Stub.asInterface(ServiceManager.getService(Context.USB_SERVICE));
		usbman.grantDevicePermission(device, uid);

	}

	public static void grantUsbDevice(UsbDevice device) throws Exception {

		IUsbManager usbman = IUsbManager.Stub.asInterface(ServiceManager.getService(Context.USB_SERVICE));
		usbman.grantDevicePermission(device, Process.myUid());

	}
}
