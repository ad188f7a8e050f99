/*
 * Defines a binder callback that passes LCD input across processes as byte chunks, followed by
 * either a finish or an error code. Stub is the receiving side: it registers itself under the
 * descriptor and turns each incoming transaction into a call on the implementer's methods.
 * asInterface gives callers either that local Stub or an InputListenerProxy, which packs the same
 * calls into parcels and sends them through the remote binder. Stub and proxy must agree on the
 * descriptor, the transaction codes and the order in which arguments are written.
 */
package com.dralero.dev.lcd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnLcdInputListener extends IInterface {
	
	void onInput(byte[] data) throws RemoteException;
	
	void onInputFinished() throws RemoteException;
	
	void onInputError(int errorCode) throws RemoteException;
	
	abstract class Stub extends Binder implements IOnLcdInputListener {
		private static final String DESCRIPTOR = "com.dralero.dev.lcd.IOnLcdInputListener";
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Returns null for a null binder. When the binder lives in this process,
		 * queryLocalInterface yields the Stub itself, so calls go straight to it with no
		 * parceling.
		 */
		public static IOnLcdInputListener asInterface(IBinder binder) {
			if(binder == null){
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof IOnLcdInputListener)){
				return (IOnLcdInputListener)iInterface;
			}
			return new InputListenerProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		 /**
		  * Each case first checks the interface token written by the proxy, then reads arguments
		  * in the order the proxy wrote them. Codes not handled here fall through to Binder for
		  * the standard transactions.
		  */
		 public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	                throws RemoteException {
	            switch (code)
	            {
	                case INTERFACE_TRANSACTION:
	                {
	                    reply.writeString(DESCRIPTOR);
	                    return true;
	                }
	                case TRANSACTION_onInput:
	                {
	                    data.enforceInterface(DESCRIPTOR);
	                    byte[] _arg0 = data.createByteArray();
	                    this.onInput(_arg0);
	                    reply.writeNoException();
	                    return true;
	                }
	                case TRANSACTION_onInputFinished:
	                {
	                    data.enforceInterface(DESCRIPTOR);
	                    this.onInputFinished();
	                    reply.writeNoException();
	                    return true;
	                }
	                case TRANSACTION_onInputError:
	                {
	                    data.enforceInterface(DESCRIPTOR);
	                    int _arg0 = data.readInt();
	                    this.onInputError(_arg0);
	                    reply.writeNoException();
	                    return true;
	                }
	            }
	            return super.onTransact(code, data, reply, flags);
	        }


	        /**
	         * Codes are numbered from FIRST_CALL_TRANSACTION in method order, giving onInput +0,
	         * onInputFinished +1 and onInputError +2. A peer that uses different numbers would
	         * dispatch to the wrong method.
	         */
	        static final int TRANSACTION_onInput = IBinder.FIRST_CALL_TRANSACTION;

	        static final int TRANSACTION_onInputFinished = IBinder.FIRST_CALL_TRANSACTION + 1;
	        static final int TRANSACTION_onInputError = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		private static class InputListenerProxy implements IOnLcdInputListener {
			private IBinder binder;

			InputListenerProxy(IBinder binder) {
				this.binder = binder;
			}
			
			@Override
			public IBinder asBinder() {
				return binder;
			}
			
			@Override
			public void onInput(byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeByteArray(data);
		            // Flags 0 makes this a two-way call that blocks until the stub replies.
		            // readException then rethrows any exception the remote side reported.
		            binder.transact(TRANSACTION_onInput, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }

			}

			@Override
			public void onInputFinished() throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            binder.transact(TRANSACTION_onInputFinished, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }

			}

			@Override
			public void onInputError(int errorCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeInt(errorCode);
		            binder.transact(TRANSACTION_onInputError, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }

			}
			
		}

		
	}
}
