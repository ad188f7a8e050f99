/*
 * Gives an app a single access point to the serial list service: onServiceStart stores the
 * received ISerialDevManager, and the public methods forward to it, logging RemoteException and
 * returning null or -1 instead of throwing. getSerialPort first tries SerialPortManager.getManager
 * and only then asks the service for a port binder; listener registration wraps the app's listener
 * in a UsbStateListenerAdapter.
 */
package com.dralero.dev.serial;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;

import java.util.List;

@DeviceName(bName="dralero_device_serial_list_manager",
		sName="DeviceSerialService")
public class USBSerialPortManager extends AbstractDeviceManager{

	public static interface USBSerialPortStateChangeListener{

		public void onDeviceAttached(USBSerialPortInfo device);

		public void onDeviceDettached(USBSerialPortInfo device);

	}

	/**
	 * Created on the first getManager call and reused afterwards; Contexts passed on later calls
	 * are ignored.
	 */
	private static USBSerialPortManager instance;

	private USBSerialPortManager(Context context) throws DeviceBaseException{
		super(context);
	}

	public static USBSerialPortManager getManager(Context context) throws DeviceBaseException{

		if(instance==null){
			instance=new USBSerialPortManager(context);
		}

		return instance;
	}

	@Override
	protected void onServiceStart(IBinder binder){
		// devManager is only assigned here, so the public methods need this callback to have run
		// first.
		devManager=ISerialDevManager.Stub.asInterface(binder);
	}

	private ISerialDevManager devManager;

	public List<USBSerialPortInfo> getUsbSerialPortList(){
		try{
			return devManager.getUsbSerialPortList();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For example port 99 returns the cached USB manager from getManager, while port 5 gets null
	 * there and falls back to the binder the service returns, wrapped in a new SerialPortManager
	 * that is not cached.
	 */
	public SerialPortManager getSerialPort(int port){
		try{
			SerialPortManager manager = SerialPortManager.getManager(this.getContext(),port);
			if (manager!=null){
				return manager;
			}

			IBinder binder=devManager.getSerialPortDeviceBinder(port);
			if(binder==null){
				return null;
			}
			return new SerialPortManager(binder);
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return null;
	}

	public int registUsbStateListener(USBSerialPortStateChangeListener listener){
		try{
			// The returned id is what unRegistUsbStateListener takes later; the adapter is held
			// only by the service side.
			return devManager.registListener(new UsbStateListenerAdapter(listener));
		}catch(RemoteException e){
			e.printStackTrace();
		}
		// -1 is returned only when the remote call failed.
		return -1;
	}

	public void unRegistUsbStateListener(int id){
		try{
			devManager.unRegistListener(id);
		}catch(RemoteException e){
			e.printStackTrace();
		}
	}


}
