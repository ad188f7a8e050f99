/*
 * Defines a Binder callback through which barcode scan results, either captured bytes with a
 * format code or an error code, are delivered across processes. A subclass of Stub implements the
 * two callbacks and receives incoming transactions in onTransact, which unmarshals the arguments
 * and calls them. On the calling side, asInterface returns the object itself when it lives in the
 * same process, and otherwise wraps the binder in a proxy that marshals each call into a Parcel.
 * Proxy and stub must agree on the descriptor, the transaction codes, and the order of fields:
 * interface token, then byte array, then int.
 */
package com.dralero.dev.barcode;

public interface IScanCallback extends android.os.IInterface {
    void onCaptured(byte[] data, int codeFormat) throws android.os.RemoteException ;

    void onFailed(int errorCode) throws android.os.RemoteException;

    public abstract class Stub extends android.os.Binder implements IScanCallback {

        private static final java.lang.String DESCRIPTOR = "com.dralero.dev.barcode.IScanCallback";

        /**
         * The proxy sends these codes and the stub switches on them, so onCaptured is
         * FIRST_CALL_TRANSACTION and onFailed is one above it on both sides.
         */
        static final int TRANSACTION_onCaptured = android.os.IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailed = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object when it is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.dralero.dev.barcode.IScanCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            // In the local case the object is returned directly, so calls skip Parcel marshalling
            // entirely.
            if (((iin != null) && (iin instanceof com.dralero.dev.barcode.IScanCallback))) {
                return ((com.dralero.dev.barcode.IScanCallback) iin);
            }
            return new ScanCallbackProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * 远程实例调用
         */
        @Override
        public boolean onTransact(int code,
                                  android.os.Parcel data,
                                  android.os.Parcel reply,
                                  int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCaptured: {
                    // Rejects a parcel whose interface token differs from the one the proxy writes
                    // with writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    // The reads follow the proxy's write order, byte array before int; swapping
                    // either side breaks decoding.
                    byte[] barCodeData = data.createByteArray();
                    int type = data.readInt();
                    this.onCaptured(barCodeData,type);
                    // Marks success so that the proxy's readException returns without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    this.onFailed(errorCode);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class ScanCallbackProxy implements IScanCallback {

            private android.os.IBinder remote;

            ScanCallbackProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCaptured(byte[] barCodeData,
                                   int type)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(barCodeData);
                    data.writeInt(type);
                    // Flags 0 make this a synchronous call that waits for the stub's onTransact to
                    // finish.
                    remote.transact(TRANSACTION_onCaptured, data, reply, 0);
                    // Rethrows on this side any exception the remote side reported in the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailed(int errorCode)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    remote.transact(TRANSACTION_onFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
