/*
 * Receives attach/detach callbacks from the serial service over Binder and passes them to the
 * app's USBSerialPortStateChangeListener. It holds that listener only through a soft reference, so
 * once the reference is cleared the callbacks are silently dropped.
 */
package com.dralero.dev.serial;

import java.lang.ref.SoftReference;

class UsbStateListenerAdapter extends IUSBSerialPortStateChangeListener.Stub{

	private SoftReference<USBSerialPortManager.USBSerialPortStateChangeListener> listenerRef;

	public UsbStateListenerAdapter(USBSerialPortManager.USBSerialPortStateChangeListener listener) {
		listenerRef=new SoftReference<USBSerialPortManager.USBSerialPortStateChangeListener>(listener);
	}

	@Override
	public void onDeviceAttached(USBSerialPortInfo device){
		// Skips the callback once the soft reference has been cleared.
		if(listenerRef.get()!=null){
			listenerRef.get().onDeviceAttached(device);
		}
	}

	@Override
	public void onDeviceDettached(USBSerialPortInfo device){
		if(listenerRef.get()!=null){
			listenerRef.get().onDeviceDettached(device);
		}
	}
	
}
