/*
 * Binder interface for the LCD service, holding both ends of each call. Stub, which the service
 * extends, unpacks incoming transactions and calls the matching method. Its nested Proxy, used by
 * clients, packs the arguments into a Parcel and sends them to the remote binder. Both sides must
 * agree on the transaction codes and on field order: the interface token comes first, then the
 * arguments in declaration order. Each Bitmap argument and each BinderRet result is preceded by an
 * int flag, 1 when present and 0 when null. Methods returning int carry back a status code, and
 * listener arguments travel as binders that the service side rebuilds with that listener's
 * Stub.asInterface.
 */
package com.dralero.dev.lcd;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface ILcd extends IInterface {
	
	BinderRet getVersion() throws RemoteException;

	BinderRet control(byte[] in) throws RemoteException;
	
	int refresh(int x, int y, Bitmap bitmap) throws RemoteException;
	
	int show(int x, int y, Bitmap bitmap) throws RemoteException;
	
	int clear(int x, int y, int width, int height) throws RemoteException;
	
	int loadPicture(int x, int y, int width, int height, Bitmap bitmap) throws RemoteException;
	
	int showPicture(int index) throws RemoteException;
	
	/**
	 * mode carries the continuous flag as an int; ExternalLcdManager sends 0 for continuous and 1
	 * for single input.
	 */
	int startInput(final int timeout, final int mode, final IOnLcdInputListener listener) throws RemoteException;
	
	int cancelInput() throws RemoteException;
	
	int startUpgrade(byte[] command, IOnLcdUpgradeListener listener) throws RemoteException;

	
	public static abstract class Stub extends Binder implements ILcd {
		/**
		 * Used as the interface token on every call and for the same-process lookup, so both ends
		 * must use exactly this string.
		 */
		private static final String DESCRIPTOR = "com.dralero.dev.lcd.ILcd";
		
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, and Stub and Proxy share these
		 * constants; a peer must use the same numbering, or calls reach the wrong method.
		 */
		static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_control = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_refresh = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_show = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_clear = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_loadPicture = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_showPicture = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_startInput = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_cancelInput = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_startUpgrade = (IBinder.FIRST_CALL_TRANSACTION + 9);

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
			// find it when caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder whose local interface is an ILcd is used directly
		 * without parceling; any other binder is wrapped in a Proxy.
		 */
		public static ILcd asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof ILcd) {
				return (ILcd) iInterface;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}


		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the standard interface query with the descriptor instead of dispatching a
			// method.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getVersion: {
				// Checks that the caller wrote the same interface token that Proxy writes with
				// writeInterfaceToken before any argument.
				data.enforceInterface(DESCRIPTOR);
				BinderRet ret = getVersion();
				// writeNoException must come before the result, because Proxy calls readException
				// before reading anything else.
				reply.writeNoException();
				if (ret != null) {
					reply.writeInt(1);
					// A presence flag of 1 precedes the BinderRet, and 0 stands for a null result,
					// matching the flag check in Proxy.getVersion and Proxy.control.
					ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_control: {
				data.enforceInterface(DESCRIPTOR);
				byte[] in = data.createByteArray();
				BinderRet ret = control(in);
				reply.writeNoException();
				if (ret != null) {
					reply.writeInt(1);
					ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_refresh: {
				data.enforceInterface(DESCRIPTOR);
				int x = data.readInt();
				int y = data.readInt();
				Bitmap bitmap = null;
				// A flag of 0 means the proxy sent a null bitmap, so no Bitmap is read and null is
				// passed on.
				int c = data.readInt();
				if (0 != c) {
					bitmap = Bitmap.CREATOR.createFromParcel(data);
				}
				int callResult = refresh(x, y, bitmap);
				reply.writeNoException();
				reply.writeInt(callResult);
				return true;
			}
			case TRANSACTION_show: {
				data.enforceInterface(DESCRIPTOR);
				int x = data.readInt();
				int y = data.readInt();
				Bitmap bitmap = null;
				int c = data.readInt();
				if (0 != c) {
					bitmap = Bitmap.CREATOR.createFromParcel(data);
				}
				int callResult = show(x, y, bitmap);
				reply.writeNoException();
				reply.writeInt(callResult);
				return true;
			}
			case TRANSACTION_clear: {
				data.enforceInterface(DESCRIPTOR);
				int x = data.readInt();
				int y = data.readInt();
				int width = data.readInt();
				int height = data.readInt();

				int callResult = clear(x, y, width, height);
				reply.writeNoException();
				reply.writeInt(callResult);
				return true;
			}
			case TRANSACTION_loadPicture: {
				data.enforceInterface(DESCRIPTOR);
				int x = data.readInt();
				int y = data.readInt();
				int width = data.readInt();
				int height = data.readInt();
				Bitmap bitmap = null;
				int c = data.readInt();
				if (0 != c) {
					bitmap = Bitmap.CREATOR.createFromParcel(data);
				}
				int callResult = loadPicture(x, y, width, height, bitmap);
				reply.writeNoException();
				reply.writeInt(callResult);
				return true;
			}
			case TRANSACTION_showPicture: {
				data.enforceInterface(DESCRIPTOR);
				int index = data.readInt();
				
				int callResult = showPicture(index);
				reply.writeNoException();
				reply.writeInt(callResult);
				return true;
			}
			case TRANSACTION_startInput: {
				data.enforceInterface(DESCRIPTOR);
				int timeout = data.readInt();
				int mode = data.readInt();
				// The listener comes in as a binder and is turned back into an IOnLcdInputListener
				// before the call.
				IOnLcdInputListener listener = IOnLcdInputListener.Stub.asInterface(data.readStrongBinder());
				int callResult = startInput(timeout, mode, listener);
				reply.writeNoException();
				reply.writeInt(callResult);
				return true;
			}
			case TRANSACTION_cancelInput: {
				data.enforceInterface(DESCRIPTOR);
				int callResult = cancelInput();
				reply.writeNoException();
				reply.writeInt(callResult);
				return true;
			}
			case TRANSACTION_startUpgrade: {
				data.enforceInterface(DESCRIPTOR);
				byte[] command = data.createByteArray();
				IOnLcdUpgradeListener listener = IOnLcdUpgradeListener.Stub.asInterface(data.readStrongBinder());
				int callResult = startUpgrade(command, listener);
				reply.writeNoException();
				reply.writeInt(callResult);
				return true;
			}
			}
			// Codes not handled above, including unknown ones, are left to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client end that writes each call into a Parcel and sends it over the remote binder,
		 * reading the status or result from the reply in the order Stub writes them.
		 */
		private static class Proxy implements ILcd {
			
			private IBinder remote;

			Proxy(IBinder binder) {
				this.remote = binder;
			}
			
			@Override
			public IBinder asBinder() {
				return this.remote;
			}


			@Override
			public BinderRet getVersion() throws RemoteException {
				// Both parcels come from Parcel.obtain's pool and go back to it in the finally
				// block, even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet ret = null;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getVersion, data, reply, 0);
					// readException rethrows an exception reported by the service side; otherwise
					// the result follows.
					reply.readException();
					// A zero flag leaves ret null, so callers of getVersion can receive null.
					if (0 != reply.readInt()) {
						ret = BinderRet.CREATOR.createFromParcel(reply);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public BinderRet control(byte[] in) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet ret = null;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(in);
					remote.transact(TRANSACTION_control, data, reply, 0);
					reply.readException();
					if (0 != reply.readInt()) {
						ret = BinderRet.CREATOR.createFromParcel(reply);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}

			@Override
			public int refresh(int x, int y, Bitmap bitmap) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(x);
					data.writeInt(y);
					// Writes the presence flag Stub reads before deciding whether to unparcel a
					// Bitmap.
					if (bitmap != null) {
						data.writeInt(1);
						bitmap.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_refresh, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int show(int x, int y, Bitmap bitmap) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(x);
					data.writeInt(y);
					if (bitmap != null) {
						data.writeInt(1);
						bitmap.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_show, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int clear(int x, int y, int width, int height) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(x);
					data.writeInt(y);
					data.writeInt(width);
					data.writeInt(height);
					remote.transact(TRANSACTION_clear, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int loadPicture(int x, int y, int width, int height, Bitmap bitmap) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(x);
					data.writeInt(y);
					data.writeInt(width);
					data.writeInt(height);
					if (bitmap != null) {
						data.writeInt(1);
						bitmap.writeToParcel(data, 0);
					}else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_loadPicture, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int showPicture(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(index);
					remote.transact(TRANSACTION_showPicture, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int startInput(int timeout, int mode, IOnLcdInputListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(timeout);
					data.writeInt(mode);
					// A null listener is sent as a null binder.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(TRANSACTION_startInput, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int cancelInput() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelInput, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int startUpgrade(byte[] command, IOnLcdUpgradeListener listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(command);
					// The listener is sent as its binder so the service can call back into this
					// process.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(TRANSACTION_startUpgrade, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
	
		}

	}

}
