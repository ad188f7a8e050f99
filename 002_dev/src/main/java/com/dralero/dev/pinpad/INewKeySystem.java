/*
 * Defines a Binder interface for four key operations, together with its hand-written marshalling.
 * Stub.asInterface returns the in-process implementation when the binder has one attached under
 * DESCRIPTOR, and otherwise wraps the binder in a proxy. Each proxy method writes the interface
 * token, a 1/0 presence flag and the parcelable argument, then transacts with a fixed code. The
 * stub's onTransact reads in that same order, calls the implementation, and writes the
 * no-exception header followed by the result. Proxy and stub must keep identical field order and
 * transaction codes.
 */
package com.dralero.dev.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface INewKeySystem extends IInterface {
	
	abstract class Stub extends Binder implements INewKeySystem {

		/**
		 * Used when the binder lives in another process; it holds only the binder reference and
		 * turns each call into one synchronous transaction.
		 */
		private static class NewKeySystemProxy implements INewKeySystem {

			private IBinder remote;
			
			NewKeySystemProxy(IBinder remote) {
				this.remote = remote;
			}
			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int loadkey(KeyInfo keyinfo) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result = 0;
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					
					// Writes presence flag 1 followed by the fields, or 0 alone for null; the
					// LOADKEY case in onTransact reads this flag to decide whether to call
					// KeyInfo.CREATOR, so a null argument arrives as null on the service side.
					if (null != keyinfo) {
						data.writeInt(1);
						keyinfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					
					// Flags 0 makes this a blocking two-way call, so reply is filled when transact
					// returns.
					remote.transact(LOADKEY, data, reply, 0);
					
					// Must run before reading the result, because the stub writes the exception
					// header first; an exception raised on the service side is rethrown here
					// instead of being read as data.
					reply.readException();
					result = reply.readInt();
				} finally {
					// Both parcels return to the pool whether the call succeeds or throws.
					reply.recycle();
					data.recycle();
				}
				
				return result;
			}

			@Override
			public BinderRet encryptByTDK(GetEncryptDataCmd cmd)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet result = null;
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					
					if (null != cmd) {
						data.writeInt(1);
						cmd.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					
					remote.transact(ENCRYPTBYTDK, data, reply, 0);
					
					reply.readException();
					// A 0 flag means the service returned null, so result stays null and callers
					// receive null.
					if (0 != reply.readInt()) {
						result = BinderRet.CREATOR.createFromParcel(reply);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				
				return result;
			}

			@Override
			public BinderRet getMac(GetMacCmd cmd) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet result = null;
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					
					if (null != cmd) {
						data.writeInt(1);
						cmd.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					
					remote.transact(GETMAC, data, reply, 0);
					
					reply.readException();
					if (0 != reply.readInt()) {
						result = BinderRet.CREATOR.createFromParcel(reply);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				
				return result;
			}

			@Override
			public BinderRet dupktDerivedKey(DukptDerivedKeyInfo info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet result = null;
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					
					if (null != info) {
						data.writeInt(1);
						info.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					
					remote.transact(DUKPTDERIVEDKEY, data, reply, 0);
					
					reply.readException();
					if (0 != reply.readInt()) {
						result = BinderRet.CREATOR.createFromParcel(reply);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				
				return result;
			}
		}
		
		/**
		 * Serves as the token checked by enforceInterface and as the key for
		 * attachInterface/queryLocalInterface, so both processes must use the same string.
		 */
		private static final String DESCRIPTOR = "com.dralero.dev.pinpad.INewKeySystem";
		
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION; reordering them breaks calls between
		 * peers built with different numbering.
		 */
		private static final int LOADKEY = IBinder.FIRST_CALL_TRANSACTION + 0;
		private static final int ENCRYPTBYTDK = IBinder.FIRST_CALL_TRANSACTION + 1;
		private static final int GETMAC = IBinder.FIRST_CALL_TRANSACTION + 2;
		private static final int DUKPTDERIVEDKEY = IBinder.FIRST_CALL_TRANSACTION + 3;
		
		
		public Stub() {
			// Registers this object so that queryLocalInterface in the same process returns it
			// directly and no parceling takes place.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder, the local object when one is attached under DESCRIPTOR,
		 * and a new proxy otherwise.
		 */
		public static INewKeySystem asInterface(IBinder binder) {
			if (null == binder) {
				return null;
			}
			
			IInterface localInterface = binder.
					queryLocalInterface(DESCRIPTOR);
			
			if (null != localInterface && localInterface 
					instanceof INewKeySystem) {
				return (INewKeySystem) localInterface;
			}
			
			return new NewKeySystemProxy(binder);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's interface query with the descriptor string.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				
				return true;
			case LOADKEY: {
				// Consumes and checks the token written by writeInterfaceToken; it must precede
				// the argument reads because it occupies the start of the parcel.
				data.enforceInterface(DESCRIPTOR);
				
				KeyInfo key = null;
				if (0 != data.readInt()) {
					key = KeyInfo.CREATOR.createFromParcel(data);
				}
				
				int result = loadkey(key);
				
				reply.writeNoException();
				reply.writeInt(result);
				
				return true;
			}
			case ENCRYPTBYTDK: {
				data.enforceInterface(DESCRIPTOR);
				
				GetEncryptDataCmd cmd = null;
				if (0 != data.readInt()) {
					cmd = GetEncryptDataCmd.CREATOR.createFromParcel(data);
				}
				
				BinderRet result = encryptByTDK(cmd);
				reply.writeNoException();
				if (null != result) {
					reply.writeInt(1);
					// Marks the object as a return value, matching the 1/0 flag convention that
					// the proxy reads back.
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				
				return true;
			}
			case GETMAC: {
				data.enforceInterface(DESCRIPTOR);
				
				GetMacCmd cmd = null;
				
				if (0 != data.readInt()) {
					cmd = GetMacCmd.CREATOR.createFromParcel(data);
				}
				
				BinderRet result = getMac(cmd);
				reply.writeNoException();
				if (null != result) {
					reply.writeInt(1);
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				
				return true;
			}
			case DUKPTDERIVEDKEY: {
				data.enforceInterface(DESCRIPTOR);
				
				DukptDerivedKeyInfo info = null;
				
				if (0 != data.readInt()) {
					info = DukptDerivedKeyInfo.CREATOR.createFromParcel(data);
				}
				
				BinderRet result = dupktDerivedKey(info);
				reply.writeNoException();
				if (null != result) {
					reply.writeInt(1);
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				
				return true;
			}
			default:
				break;
			}
			
			// Codes not handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
	}
	
	
	/**
	 * loadkey returns a bare int status, whereas the other three methods return a BinderRet that
	 * may be null.
	 */
	int loadkey(KeyInfo keyinfo) throws RemoteException;
	
	BinderRet encryptByTDK(GetEncryptDataCmd cmd) throws RemoteException;
	
	BinderRet getMac(GetMacCmd cmd) throws RemoteException;
	
	BinderRet dupktDerivedKey(DukptDerivedKeyInfo info) throws RemoteException;
}
