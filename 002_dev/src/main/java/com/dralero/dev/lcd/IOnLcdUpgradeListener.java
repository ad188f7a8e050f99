/*
 * Binder callback for LCD upgrade reporting: the sending side calls onLcdUpgradeProgress with a
 * progress int and onLcdUpgradeFinished with a result code. It uses the same Stub and proxy split
 * as the input listener. Stub unpacks incoming transactions into the implementer's methods.
 * UpgradeListenerProxy, which asInterface returns for binders outside this process, packs each
 * call into a parcel holding the descriptor token and one int.
 */
package com.dralero.dev.lcd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnLcdUpgradeListener extends IInterface {
	
	void onLcdUpgradeProgress(int progress) throws RemoteException;

	void onLcdUpgradeFinished(int ret) throws RemoteException;

	abstract class Stub extends Binder implements IOnLcdUpgradeListener {
		private static final String DESCRIPTOR = "com.dralero.dev.lcd.IOnLcdUpgradeListener";
		/**
		 * Progress is the first call code and finish the second. Whatever process sends these
		 * transactions must use the same numbering.
		 */
		static final int TRANSACTION_onLcdUpgradeProgress = (IBinder.FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_onLcdUpgradeFinished = (IBinder.FIRST_CALL_TRANSACTION + 1);
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IOnLcdUpgradeListener asInterface(IBinder binder) {
			if(binder == null){
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if((iInterface != null) && (iInterface instanceof IOnLcdUpgradeListener)){
				return (IOnLcdUpgradeListener)iInterface;
			}
			return new UpgradeListenerProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * INTERFACE_TRANSACTION answers with the descriptor so a peer can check which interface it
		 * reached. Both call cases read exactly one int after verifying the token.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags )
				throws RemoteException {
			switch(code) {
			case INTERFACE_TRANSACTION :
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onLcdUpgradeProgress:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				this.onLcdUpgradeProgress(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onLcdUpgradeFinished:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				this.onLcdUpgradeFinished(_arg0);
				reply.writeNoException();
				return true;
			}
			
			} 
			 return super.onTransact(code, data, reply, flags);
		}
		
		private static class UpgradeListenerProxy implements IOnLcdUpgradeListener {
			private IBinder binder;

			UpgradeListenerProxy(IBinder binder) {
				this.binder = binder;
			}
			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void onLcdUpgradeProgress(int progress) throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeInt(progress);
		            // This is a blocking two-way call: the caller waits for the stub to return
		            // before readException reports any remote failure.
		            binder.transact(TRANSACTION_onLcdUpgradeProgress, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
			}

			@Override
			public void onLcdUpgradeFinished(int ret) throws RemoteException {
				Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            _data.writeInt(ret);
		            binder.transact(TRANSACTION_onLcdUpgradeFinished, _data, _reply, 0);
		            _reply.readException();
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }			
			}
			
		}
	}

}
