/*
 * Defines the Binder callback interface through which the serial device service reports that a USB
 * serial port was attached or detached, each time with a USBSerialPortInfo. The proxy marshals the
 * device behind a presence flag and makes a blocking call; the Stub reads the flag, rebuilds the
 * device with USBSerialPortInfo.CREATOR and dispatches to the abstract method. The client side
 * implements Stub (UsbStateListenerAdapter), and the service sees it through the proxy returned by
 * asInterface.
 */
package com.dralero.dev.serial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUSBSerialPortStateChangeListener extends IInterface{

	public static abstract class Stub extends Binder implements IUSBSerialPortStateChangeListener{
		private static class UsbStateListenerProxy implements IUSBSerialPortStateChangeListener{

			private IBinder remote;

			UsbStateListenerProxy(IBinder remote){
				this.remote=remote;
			}

			@Override
			public IBinder asBinder(){
				return remote;
			}

			@Override
			public void onDeviceAttached(USBSerialPortInfo device) throws RemoteException{
				Parcel _data=Parcel.obtain();
				Parcel _reply=Parcel.obtain();
				try{

					_data.writeInterfaceToken(DESCRIPTOR);

					// The flag (1 then the fields, or 0 alone) lets a null device cross the
					// binder; the stub reads the flag before deciding whether to call CREATOR.
					if(device!=null){
						_data.writeInt(1);
						device.writeToParcel(_data,0);
					}else{
						_data.writeInt(0);
					}

					// Flags 0 make the call synchronous: the sender waits until the listener's
					// method returns, and readException then rethrows anything it reported.
					remote.transact(Stub.TRANSACTION_onDeviceAttached, _data, _reply, 0);

					_reply.readException();

				}finally{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onDeviceDettached(USBSerialPortInfo device) throws RemoteException{
				Parcel _data=Parcel.obtain();
				Parcel _reply=Parcel.obtain();
				try{

					_data.writeInterfaceToken(DESCRIPTOR);

					if(device!=null){
						_data.writeInt(1);
						device.writeToParcel(_data,0);
					}else{
						_data.writeInt(0);
					}

					remote.transact(Stub.TRANSACTION_onDeviceDettached, _data, _reply, 0);

					_reply.readException();

				}finally{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		private static final String DESCRIPTOR="com.dralero.dev.serial.IUSBSerialPortStateChangeListener";
		/**
		 * Attach and detach use codes +0 and +1; both sides must keep this mapping.
		 */
		static final int TRANSACTION_onDeviceAttached=(IBinder.FIRST_CALL_TRANSACTION+0);
		static final int TRANSACTION_onDeviceDettached=(IBinder.FIRST_CALL_TRANSACTION+1);

		public Stub(){
			this.attachInterface(this,DESCRIPTOR);
		}

		public static IUSBSerialPortStateChangeListener asInterface(IBinder binder){
			if(binder==null){
				return null;
			}
			IInterface attachIf=binder.queryLocalInterface(DESCRIPTOR);
			if(attachIf!=null&&attachIf instanceof IUSBSerialPortStateChangeListener){
				return (IUSBSerialPortStateChangeListener)attachIf;
			}
			return new UsbStateListenerProxy(binder);
		}

		@Override
		public IBinder asBinder(){
			return this;
		}

		@Override
		public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException{
			switch(code){
			case TRANSACTION_onDeviceAttached:{
				data.enforceInterface(DESCRIPTOR);
				USBSerialPortInfo _arg0;
				// For example a flag of 0 yields null and nothing more is read; any non-zero flag
				// means the device fields follow.
				if(0!=data.readInt()){
					_arg0=USBSerialPortInfo.CREATOR.createFromParcel(data);
				}else{
					_arg0=null;
				}
				this.onDeviceAttached(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDeviceDettached:{
				data.enforceInterface(DESCRIPTOR);
				USBSerialPortInfo _arg0;
				if(0!=data.readInt()){
					_arg0=USBSerialPortInfo.CREATOR.createFromParcel(data);
				}else{
					_arg0=null;
				}
				this.onDeviceDettached(_arg0);
				reply.writeNoException();
				return true;
			}
			// Descriptor query; answered without an interface token.
			case IBinder.INTERFACE_TRANSACTION:{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code,data,reply,flags);
		}
	}

	public void onDeviceAttached(USBSerialPortInfo device) throws RemoteException;

	public void onDeviceDettached(USBSerialPortInfo device) throws RemoteException;

}
