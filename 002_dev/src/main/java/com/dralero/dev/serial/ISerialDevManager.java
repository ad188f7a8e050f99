/*
 * Defines the Binder interface through which a client asks a serial device service for its list of
 * USB serial ports, gets a separate binder for one port, registers and unregisters attach/detach
 * listeners, and adds a USB device by product and vendor id. Stub is the service-side base:
 * onTransact checks the interface token, reads the arguments in the order the proxy wrote them,
 * calls the matching abstract method, then writes a no-exception header followed by the result.
 * asInterface gives callers either the local Stub itself or a SerialDevManagerProxy that marshals
 * each call into Parcels. Both sides must agree on DESCRIPTOR, the transaction codes and the
 * argument order.
 */
package com.dralero.dev.serial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISerialDevManager extends IInterface{

	public static abstract class Stub extends Binder implements ISerialDevManager{

		/**
		 * Client-side implementation used when the service object lives behind a binder: each
		 * method writes the token and arguments, transacts synchronously (flags 0), rethrows any
		 * service-side exception, reads the result and recycles both Parcels in finally, even when
		 * the call throws.
		 */
		private static class SerialDevManagerProxy implements ISerialDevManager{

			private IBinder remote;

			SerialDevManagerProxy(IBinder remote){
				this.remote=remote;
			}

			@Override
			public IBinder asBinder(){
				return remote;
			}

			@Override
			public List<USBSerialPortInfo> getUsbSerialPortList() throws RemoteException{
				List<USBSerialPortInfo> _result;
				Parcel _data=Parcel.obtain();
				Parcel _reply=Parcel.obtain();
				try{

					// The stub's enforceInterface compares this token with its own DESCRIPTOR and
					// rejects the call if they differ.
					_data.writeInterfaceToken(DESCRIPTOR);

					remote.transact(Stub.TRANSACTION_getUsbSerialPortList, _data, _reply, 0);

					// Must come before reading the result, because the stub writes the exception
					// header ahead of the payload.
					_reply.readException();
					// Reads what the stub wrote with writeTypedList; a null list on the service
					// side arrives here as null, not as an empty list.
					_result=_reply.createTypedArrayList(USBSerialPortInfo.CREATOR);

				}finally{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public IBinder getSerialPortDeviceBinder(int port) throws RemoteException{
				IBinder _result;
				Parcel _data=Parcel.obtain();
				Parcel _reply=Parcel.obtain();
				try{

					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(port);

					remote.transact(Stub.TRANSACTION_getSerialPortDeviceBinder, _data, _reply, 0);

					_reply.readException();
					_result=_reply.readStrongBinder();

				}finally{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int registListener(IUSBSerialPortStateChangeListener listener) throws RemoteException{
				int _result;
				Parcel _data=Parcel.obtain();
				Parcel _reply=Parcel.obtain();
				try{

					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener travels as a null binder; the stub's asInterface then yields
					// null, so the implementation receives null.
					_data.writeStrongBinder((listener!=null?listener.asBinder()
							:null));

					remote.transact(Stub.TRANSACTION_registListener, _data, _reply, 0);

					_reply.readException();
					// The returned int is handed back by
					// USBSerialPortManager.registUsbStateListener and is the value callers later
					// pass to unRegistListener.
					_result=_reply.readInt();

				}finally{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int unRegistListener(int id) throws RemoteException{
				int _result;
				Parcel _data=Parcel.obtain();
				Parcel _reply=Parcel.obtain();
				try{

					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);

					remote.transact(Stub.TRANSACTION_unRegistListener, _data, _reply, 0);

					_reply.readException();
					_result=_reply.readInt();

				}finally{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int addSpecificUsbDevice(int productId,int vendorId) throws RemoteException{
				int _result;
				Parcel _data=Parcel.obtain();
				Parcel _reply=Parcel.obtain();
				try{

					_data.writeInterfaceToken(DESCRIPTOR);
					// productId is written before vendorId and the stub reads them in that same
					// order, so changing the order on only one side would swap the two ids.
					_data.writeInt(productId);
					_data.writeInt(vendorId);

					remote.transact(Stub.TRANSACTION_addSpecificUsbDevice, _data, _reply, 0);

					_reply.readException();
					_result=_reply.readInt();

				}finally{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		private static final String DESCRIPTOR="com.dralero.dev.serial.ISerialDevManager";
		/**
		 * Codes are fixed offsets from FIRST_CALL_TRANSACTION that identify each method on the
		 * wire; proxy and stub must use the same numbering.
		 */
		static final int TRANSACTION_getUsbSerialPortList=(IBinder.FIRST_CALL_TRANSACTION+0);
		static final int TRANSACTION_getSerialPortDeviceBinder=(IBinder.FIRST_CALL_TRANSACTION+1);
		static final int TRANSACTION_registListener=(IBinder.FIRST_CALL_TRANSACTION+2);
		static final int TRANSACTION_unRegistListener=(IBinder.FIRST_CALL_TRANSACTION+3);
		static final int TRANSACTION_addSpecificUsbDevice=(IBinder.FIRST_CALL_TRANSACTION+4);

		public Stub(){
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it when the caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null binder gives null; a binder whose local interface is an ISerialDevManager is
		 * returned directly, so calls skip parceling; any other binder is wrapped in a new proxy.
		 */
		public static ISerialDevManager asInterface(IBinder binder){
			if(binder==null){
				return null;
			}
			IInterface attachIf=binder.queryLocalInterface(DESCRIPTOR);
			if(attachIf!=null&&attachIf instanceof ISerialDevManager){
				return (ISerialDevManager)attachIf;
			}
			return new SerialDevManagerProxy(binder);
		}

		@Override
		public IBinder asBinder(){
			return this;
		}

		@Override
		public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException{
			switch(code){
			case TRANSACTION_getUsbSerialPortList:{
				// Throws if the caller's token does not match, before any argument is read.
				data.enforceInterface(DESCRIPTOR);

				List<USBSerialPortInfo> _result=this.getUsbSerialPortList();
				reply.writeNoException();
				reply.writeTypedList(_result);

				return true;
			}
			case TRANSACTION_getSerialPortDeviceBinder:{
				data.enforceInterface(DESCRIPTOR);

				int port=data.readInt();

				IBinder _result=this.getSerialPortDeviceBinder(port);
				reply.writeNoException();
				reply.writeStrongBinder(_result);

				return true;
			}
			case TRANSACTION_registListener:{
				data.enforceInterface(DESCRIPTOR);

				// Turns the received binder back into a listener; when it comes from another
				// process this produces a proxy, so the service's callbacks travel back over
				// Binder.
				IUSBSerialPortStateChangeListener listener=IUSBSerialPortStateChangeListener.Stub
						.asInterface(data.readStrongBinder());

				int _result=this.registListener(listener);
				reply.writeNoException();
				reply.writeInt(_result);

				return true;
			}
			case TRANSACTION_unRegistListener:{
				data.enforceInterface(DESCRIPTOR);

				int id=data.readInt();

				int _result=this.unRegistListener(id);
				reply.writeNoException();
				reply.writeInt(_result);

				return true;
			}
			case TRANSACTION_addSpecificUsbDevice:{
				data.enforceInterface(DESCRIPTOR);

				int productId = data.readInt();
				int vendorId = data.readInt();

				int _result=this.addSpecificUsbDevice(productId,vendorId);
				reply.writeNoException();
				reply.writeInt(_result);

				return true;
			}
			// Answers descriptor queries without an interface token, so no enforceInterface here.
			case IBinder.INTERFACE_TRANSACTION:{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code,data,reply,flags);
		}
	}

	public List<USBSerialPortInfo> getUsbSerialPortList() throws RemoteException;

	public IBinder getSerialPortDeviceBinder(int port) throws RemoteException;

	public int registListener(IUSBSerialPortStateChangeListener listener) throws RemoteException;

	public int unRegistListener(int id) throws RemoteException;

	public int addSpecificUsbDevice(int productId,int vendorId) throws RemoteException;

}
