/*
 * Gives an app access to one serial port through an ISerialDev service. Each supported port number
 * maps to a private AbstractDeviceManager subclass whose annotations name the service and
 * permission; its onServiceStart stores the received interface in the enclosing instance's
 * serialDev. getManager caches one instance per port, and USBSerialPortManager can also build an
 * instance straight from a port binder. open, close and send forward to serialDev and pass the
 * service's return value to DeviceErrorHandler.throwException; incoming data reaches the caller's
 * SerialReceiver through SerialReceiverAdapter.
 */
package com.dralero.dev.serial;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.error.DeviceUnkownException;

import java.lang.ref.SoftReference;

/**
 * 串口管理器
 */
public class SerialPortManager {

	/**
	 * These inner classes are non-static so that onServiceStart can assign the outer serialDev;
	 * the four differ only in bName.
	 */
	@DeviceName(bName="dralero_device_serial1",
			sName="DeviceSerialService")
	@Permission("android.permission.CLOUDPOS_SERIAL_PORT")
	private class SerialPort1Manager extends AbstractDeviceManager{
		public SerialPort1Manager(Context context) throws DeviceBaseException{
			super(context);
		}

		@Override
		protected void onServiceStart(IBinder binder){
			serialDev=ISerialDev.Stub.asInterface(binder);
		}
	}

	@DeviceName(bName="dralero_device_serial2",
			sName="DeviceSerialService")
	@Permission("android.permission.CLOUDPOS_SERIAL_PORT")
	private class SerialPort2Manager extends AbstractDeviceManager {
		public SerialPort2Manager(Context context) throws DeviceBaseException{
			super(context);
		}

		@Override
		protected void onServiceStart(IBinder binder){
			serialDev=ISerialDev.Stub.asInterface(binder);
		}
	}

	@DeviceName(bName="dralero_device_serial_usb",
			sName="DeviceSerialService")
	@Permission("android.permission.CLOUDPOS_SERIAL_PORT")
	private class SerialPortUsbManager extends AbstractDeviceManager {
		public SerialPortUsbManager(Context context) throws DeviceBaseException{
			super(context);
		}

		@Override
		protected void onServiceStart(IBinder binder){
			serialDev=ISerialDev.Stub.asInterface(binder);
		}
	}

	@DeviceName(bName="dralero_device_serial_kkk",
			sName="DeviceSerialService")
	@Permission("android.permission.CLOUDPOS_SERIAL_PORT")
	private class SerialPortKkkManager extends AbstractDeviceManager {
		public SerialPortKkkManager(Context context) throws DeviceBaseException{
			super(context);
		}

		@Override
		protected void onServiceStart(IBinder binder){
			serialDev=ISerialDev.Stub.asInterface(binder);
		}
	}

	/**
	 * PORT1
	 */
	public static final int SERIAL_PORT_1=1;
	/**
	 * PORT2
	 */
	public static final int SERIAL_PORT_2=2;
	/**
	 * USB SERIAL
	 */
	public static final int SERIAL_PORT_USB=99;
	/**
	 * SERIAL_PORT_KKK
	 */
	public static final int SERIAL_PORT_KKK=98;

	/**
	 * One cached instance per port, filled lazily by getManager and reused on later calls whatever
	 * Context is passed then.
	 */
	private static SerialPortManager port1Manager=null;
	private static SerialPortManager port2Manager=null;
	private static SerialPortManager usbManager = null;
	private static SerialPortManager kkkManager = null;

	/**
	 * 校验位：无校验
	 */
	public static final byte CHECK_BITS_NONE=0;
	/**
	 * 校验位：奇校验
	 */
	public static final byte CHECK_BITS_ODD=1;
	/**
	 * 校验位：偶校验
	 */
	public static final byte CHECK_BITS_EVEN=2;

	/**
	 * 校验位：标记校验
	 */
	public static final byte CHECK_BITS_MARK=3;
	/**
	 * 校验位：空格校验
	 */
	public static final byte CHECK_BITS_SPACE=4;

	/**
	 * 数据位：8位
	 */
	public static final byte DATA_BITS_8=8;
	/**
	 * 数据位：7位
	 */
	public static final byte DATA_BITS_7=7;
	/**
	 * 数据位：6位
	 */
	public static final byte DATA_BITS_6=6;
	/**
	 * 数据位：5位
	 */
	public static final byte DATA_BITS_5=5;

	/**
	 * 停止位：1位
	 */
	public static final byte STOP_BITS_1=1;
	/**
	 * 停止位：2位
	 */
	public static final byte STOP_BITS_2=2;

	/**
	 * 流控：无流控
	 */
	public static final byte FLOW_CONTROL_NONE=0;
	/**
	 * 流控：硬件流控
	 */
	public static final byte FLOW_CONTROL_CTS=1;
	/**
	 * default baud rate
	 */
	public static final int DEFAULT_BADU_RATE=115200;

	/**
	 * Stays null until an inner manager's onServiceStart or the binder constructor sets it; open,
	 * close and send dereference it without a check.
	 */
	private ISerialDev serialDev;

	/**
	 * The created inner manager is not kept; only its assignment of serialDev matters. A port
	 * other than 1, 2, 98 or 99, for example 3, throws DeviceNotFoundException.
	 */
	private SerialPortManager(Context context,int port) throws DeviceBaseException{
		if(port==SERIAL_PORT_2){
			new SerialPort2Manager(context);
		}else if(port==SERIAL_PORT_1){
			new SerialPort1Manager(context);
		}
		else if(port==SERIAL_PORT_USB){
			new SerialPortUsbManager(context);
		}
		else if(port==SERIAL_PORT_KKK){
			new SerialPortKkkManager(context);
		}
		else{
			throw new DeviceNotFoundException();
		}
	}

	/**
	 * Used by USBSerialPortManager.getSerialPort when the list service hands out a binder for a
	 * port that getManager does not know.
	 */
	SerialPortManager(IBinder binder){
		serialDev=ISerialDev.Stub.asInterface(binder);
	}

	/**
	 * get the SerialPortManager
	 * @param context : Activity
	 * @param port :which port, eg SERIAL_PORT_1
	 * @return null if no
	 * @deprecated
	 */
	@Deprecated
	public static SerialPortManager getManager(Context context,int port){
		// A failed construction returns null and leaves the cache field null, so a later call
		// tries again; an unknown port such as 5 skips every branch and returns null.
		if(port==SERIAL_PORT_1){
			try {
				if (port1Manager == null){
					port1Manager = new SerialPortManager(context, SERIAL_PORT_1);
				}
				return port1Manager;
			}catch (Exception e){
				return null;
			}
		}else if(port==SERIAL_PORT_2){
			try {
				if (port2Manager == null) {
					port2Manager = new SerialPortManager(context, SERIAL_PORT_2);
				}
				return port2Manager;
			}catch (Exception e){
				return null;
			}
		}
		else if(port == SERIAL_PORT_USB) {
			try {
				if (usbManager == null) {
					usbManager = new SerialPortManager(context, SERIAL_PORT_USB);
				}
				return usbManager;
			}catch (Exception e){
				return null;
			}
		}
		else if(port == SERIAL_PORT_KKK) {
			try {
				if (kkkManager == null) {
					kkkManager = new SerialPortManager(context, SERIAL_PORT_KKK);
				}
				return kkkManager;
			}catch (Exception e){
				return null;
			}
		}
		return null;
	}

	/**
	 * open the serial port with default arguments
	 * check bit:null
	 * stop bites:1
	 * flow control :null
	 * speed:115200
	 * data bites:8
	 * @param receiver : Used to receive data from serial
	 * @throws DeviceBaseException : some operation failed
	 */
	public void open(SerialReceiver receiver) throws DeviceBaseException{
		// Equivalent to open(115200, 8, CHECK_BITS_NONE, 1, FLOW_CONTROL_NONE, receiver).
		open(DEFAULT_BADU_RATE,DATA_BITS_8,CHECK_BITS_NONE,STOP_BITS_1,FLOW_CONTROL_NONE,receiver);
	}

	/**
	 * open the serial port with default arguments
	 * check bit:nulll
	 * stop bites:1
	 * flow control :null
	 * data bites:8
	 * @param baudRate
	 * @param receiver : Used to receive data from serial
	 * @throws DeviceBaseException : some operation failed
	 */
	public void open(int baudRate,SerialReceiver receiver) throws DeviceBaseException{
		open(baudRate,DATA_BITS_8,CHECK_BITS_NONE,STOP_BITS_1,FLOW_CONTROL_NONE,receiver);
	}

	/**
	 *
	 * @param baudRate ， the speed of transmiting datas
	 * @param dataBits , eg DATA_BITS_8
	 * @param checkBits ,eg CHECK_BITS_NONE
	 * @param stopBits,eg STOP_BITS_1
	 * @param flowControl，eg FLOW_CONTROL_NONE
	 * @param receiver : Used to receive data from serial
	 * @throws DeviceBaseException : some operation failed
	 */
	public void open(int baudRate,byte dataBits,byte checkBits,byte stopBits,byte flowControl,
					 SerialReceiver receiver) throws DeviceBaseException{
		try{
			// Each open wraps the receiver in a new adapter that is passed to the service along
			// with the settings; the service's return value then goes to throwException.
			DeviceErrorHandler.throwException(serialDev.open(baudRate,dataBits,checkBits,stopBits,flowControl,
					new SerialReceiverAdapter(receiver)));
		}catch(RemoteException e){
			// A RemoteException means the service call did not complete; it becomes a
			// DeviceUnkownException and the original exception is not attached.
			throw new DeviceUnkownException();
		}
	}

	public void close() throws DeviceBaseException{
		try{
			DeviceErrorHandler.throwException(serialDev.close());
		}catch(RemoteException e){
			throw new DeviceUnkownException();
		}
	}

	public void send(byte[] datas) throws DeviceBaseException{
		try{
			DeviceErrorHandler.throwException(serialDev.send(datas));
		}catch(RemoteException e){
			throw new DeviceUnkownException();
		}
	}

	/**
	 * Called by SerialReceiverAdapter with each block of received bytes; when the service is in
	 * another process this happens on a Binder thread, not the caller's thread.
	 */
	public static interface SerialReceiver{
		public void onReceive(byte[] datas);
	}

	private class SerialReceiverAdapter extends ISerialReceiver.Stub{

		/**
		 * Only a soft reference is held, so the receiver can be collected under memory pressure
		 * unless the caller keeps its own strong reference; after that, received data is dropped.
		 */
		private SoftReference<SerialReceiver> receiverRef;

		private SerialReceiverAdapter(SerialReceiver receiver){
			receiverRef=new SoftReference<SerialReceiver>(receiver);
		}

		@Override
		public void onReceive(byte[] data){
			// Delivery is skipped once the reference has been cleared.
			if(receiverRef.get()!=null){
				receiverRef.get().onReceive(data);
			}
		}
	}

}
