/*
 * Defines a binder interface with two calls: exec returns a file descriptor for a command, and
 * close takes a descriptor and returns an int status. Stub is the receiving side, where onTransact
 * unpacks each incoming parcel and calls the implementer's exec or close. The nested proxy is the
 * calling side and writes the same parcel layout and transaction numbers. Any change to field
 * order or codes on one side must be mirrored on the other.
 */
package com.dralero.dev.tools;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ICTCmdLineService extends IInterface {

	ParcelFileDescriptor exec(String cmd) throws RemoteException;
	
	int close(ParcelFileDescriptor fd) throws RemoteException;
	
	public abstract static class Stub extends Binder implements ICTCmdLineService {

		public Stub() {
			attachInterface(this, "com.dralero.dev.tools.ICTCmdLineService");
		}
		
		/**
		 * A binder from the same process yields the local object itself and skips parceling; any
		 * other binder is wrapped in a proxy.
		 */
		public static ICTCmdLineService asInterface(IBinder b) {
			if (b == null) {
				return null;
			}
			IInterface in = b.queryLocalInterface("com.dralero.dev.tools.ICTCmdLineService");
			if (in != null && in instanceof ICTCmdLineService) {
				return (ICTCmdLineService) in;
			} else {
				return new ICTCmdLineServiceProxy(b);
			}
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case 1:
				data.enforceInterface("com.dralero.dev.tools.ICTCmdLineService");
				ParcelFileDescriptor p = exec(data.readString());
				reply.writeNoException();
				// A leading 1 or 0 flags whether a descriptor follows, and the proxy reads this
				// flag before creating one. With the return-value flag, the descriptor is closed
				// here once it is written.
				if (null != p) {
					reply.writeInt(1);
					p.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				break;
			case 2:
				data.enforceInterface("com.dralero.dev.tools.ICTCmdLineService");
				ParcelFileDescriptor fd = null;
				// Mirrors the proxy's close, which writes 1 before a descriptor and 0 for null, so
				// close may receive null.
				if (0 != data.readInt()) {
					fd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
				}
				int ret = close(fd);
				reply.writeNoException();
				reply.writeInt(ret);
				break;
			case INTERFACE_TRANSACTION:
				// interface descriptor query
				reply.writeString("com.dralero.dev.tools.ICTCmdLineService");
				break;
			default:
				return super.onTransact(code, data, reply, flags);
			}
			return true;
		}
		
		private static class ICTCmdLineServiceProxy implements ICTCmdLineService {

			private IBinder remote;
			
			ICTCmdLineServiceProxy(IBinder b) {
				remote = b;
			}
			
			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public ParcelFileDescriptor exec(String cmd) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				ParcelFileDescriptor returnFd = null;
				// Parcels are recycled in finally so they return to the pool even when transact or
				// readException throws.
				try {
					data.writeInterfaceToken("com.dralero.dev.tools.ICTCmdLineService");
					data.writeString(cmd);
					remote.transact(1, data, reply, 0);
					reply.readException();
					if (0 != reply.readInt()) {
						returnFd = ParcelFileDescriptor.CREATOR.createFromParcel(reply);
					} 
				} finally {
					reply.recycle();
					data.recycle();
				}
				return returnFd;
			}

			@Override
			public int close(ParcelFileDescriptor fd) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.dralero.dev.tools.ICTCmdLineService");
					if (fd != null) {
						data.writeInt(1);
						fd.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(2, data, reply, 0);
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
