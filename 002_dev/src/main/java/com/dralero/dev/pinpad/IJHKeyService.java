/*
 * Declares a binder interface with six calls that load keys into, or encrypt data through, a
 * service in another process, together with the Stub that serves those calls and a proxy that
 * makes them. A client passes an IBinder to Stub.asInterface and gets back either the local Stub
 * or a JHKeyServiceProxy. Each proxy method writes the interface token and its arguments into a
 * Parcel, sends them under a fixed transaction code, and reads back an int or a BinderRet that may
 * be null. On the serving side, onTransact matches the code, reads the arguments in the same
 * order, and calls the abstract method that a service subclass provides.
 */
package com.dralero.dev.pinpad;

import com.dralero.dev.base.BinderRet;

public interface IJHKeyService extends android.os.IInterface {

    /**
     * Stub.onTransact and the proxy must keep each method's argument order and types in step,
     * because parcels carry values by position and not by name.
     */
    int loadJHMainKeyByPkEncrypt(int mkeyAlgo,int index,int mkeyLen,byte[] enckey,byte[] checkValue) throws android.os.RemoteException;
    int loadJHSm4Mainkey(int mkeyType,int index,byte[] enKey,byte[] checkValue) throws android.os.RemoteException;
    /**
     * Returns null when the service method returned null. In the reply, a 0 or 1 flag comes before
     * the object.
     */
    BinderRet encryptByJHTDK(boolean encryptDeencrypt,byte mac,byte[] data) throws android.os.RemoteException;
    BinderRet encryptDataUseJHSM4(boolean encryptDeencrypt,byte mk,byte[] data) throws android.os.RemoteException;
    int loadJHWorkKey(int keyAlgo, int keyType,int keyMainIndex,byte[] encWorkKey,byte[] workKeycheckValue) throws android.os.RemoteException;

    int loadJHMainkey(int keyAlgo,byte[] mainkey,byte[] repasswd) throws android.os.RemoteException;

    /** Local-side IPC implementation stub class. */
    public abstract class Stub extends android.os.Binder implements com.dralero.dev.pinpad.IJHKeyService {
        /**
         * The token the proxy writes at the head of every call, which enforceInterface checks. It
         * is also the reply to INTERFACE_TRANSACTION.
         */
        private static final java.lang.String DESCRIPTOR = "com.dralero.dev.pinpad.IJHKeyService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it when the
            // caller runs in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dralero.dev.pinpad.IJHKeyService interface,
         * generating a proxy if needed.
         */
        public static com.dralero.dev.pinpad.IJHKeyService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.dralero.dev.pinpad.IJHKeyService))) {
                return ((com.dralero.dev.pinpad.IJHKeyService) iin);
            }
            return new JHKeyServiceProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Dispatches on the transaction code. Each case reads its arguments in the order the
            // matching proxy method wrote them.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_loadJHMainKeyByPkEncrypt: {
                    // Throws SecurityException when the token at the head of the parcel does not
                    // match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // This call carries three ints followed by two byte arrays.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    byte[] _arg3;
                    _arg3 = data.createByteArray();
                    byte[] _arg4;
                    _arg4 = data.createByteArray();
                    // Calls the abstract method that the service subclass implements.
                    int _result = this.loadJHMainKeyByPkEncrypt(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // writeNoException marks the reply as a success ahead of the result, so the
                    // proxy's readException passes before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // This call carries two ints followed by two byte arrays.
                case TRANSACTION_loadJHSm4Mainkey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    byte[] _arg3;
                    _arg3 = data.createByteArray();
                    int _result = this.loadJHSm4Mainkey(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_encryptByJHTDK: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The boolean travels as an int, and any non-zero value reads as true.
                    _arg0 = (0 != data.readInt());
                    byte _arg1;
                    _arg1 = data.readByte();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    BinderRet _result = this.encryptByJHTDK(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // The leading 1 or 0 tells the proxy whether a BinderRet follows.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Has the same wire shape as encryptByJHTDK: an int flag, one byte and a byte
                // array in, and a flagged BinderRet out.
                case TRANSACTION_encryptDataUseJHSM4: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    byte _arg1;
                    _arg1 = data.readByte();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    BinderRet _result = this.encryptDataUseJHSM4(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Has the same shape as loadJHMainKeyByPkEncrypt: three ints and then two byte
                // arrays.
                case TRANSACTION_loadJHWorkKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    byte[] _arg3;
                    _arg3 = data.createByteArray();
                    byte[] _arg4;
                    _arg4 = data.createByteArray();
                    int _result = this.loadJHWorkKey(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // This call carries one int followed by two byte arrays, and its result is a plain
                // int.
                case TRANSACTION_loadJHMainkey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    _arg1 = data.createByteArray();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    int _result = this.loadJHMainkey(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes that match no case, INTERFACE_TRANSACTION aside, go to the Binder base class.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The client side used when the binder is not a local Stub. It holds the remote binder and
         * turns each call into one transaction that waits for its reply.
         */
        private static class JHKeyServiceProxy implements com.dralero.dev.pinpad.IJHKeyService {
            private android.os.IBinder remote;

            JHKeyServiceProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public int loadJHMainKeyByPkEncrypt(int mkeyAlgo, int index, int mkeyLen, byte[] enckey, byte[] checkValue) throws android.os.RemoteException {
                // Both parcels come from the shared pool and go back to it in finally, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mkeyAlgo);
                    _data.writeInt(index);
                    _data.writeInt(mkeyLen);
                    _data.writeByteArray(enckey);
                    _data.writeByteArray(checkValue);
                    // Flag 0 makes the call block until the service replies.
                    remote.transact(Stub.TRANSACTION_loadJHMainKeyByPkEncrypt, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in the reply before the
                    // result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int loadJHSm4Mainkey(int mkeyAlgo, int index, byte[] enckey, byte[] checkValue) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mkeyAlgo);
                    _data.writeInt(index);
                    _data.writeByteArray(enckey);
                    _data.writeByteArray(checkValue);
                    // Sends the two ints and two arrays in the order the
                    // TRANSACTION_loadJHSm4Mainkey case reads them.
                    remote.transact(Stub.TRANSACTION_loadJHSm4Mainkey, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public BinderRet encryptByJHTDK(boolean encryptDeencrypt, byte mac, byte[] data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                BinderRet _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the boolean as 1 or 0 to match the Stub's non-zero check.
                    _data.writeInt(((encryptDeencrypt) ? (1) : (0)));
                    _data.writeByte(mac);
                    _data.writeByteArray(data);
                    remote.transact(Stub.TRANSACTION_encryptByJHTDK, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null, so no BinderRet is read.
                    if ((0 != _reply.readInt())) {
                        _result = com.dralero.dev.base.BinderRet.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public BinderRet encryptDataUseJHSM4(boolean encryptDeencrypt, byte mk, byte[] data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                BinderRet _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((encryptDeencrypt) ? (1) : (0)));
                    _data.writeByte(mk);
                    _data.writeByteArray(data);
                    remote.transact(Stub.TRANSACTION_encryptDataUseJHSM4, _data, _reply, 0);
                    _reply.readException();
                    // Reads the same presence flag as encryptByJHTDK before parsing a BinderRet.
                    if ((0 != _reply.readInt())) {
                        _result = com.dralero.dev.base.BinderRet.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int loadJHWorkKey(int keyAlgo, int keyType, int keyMainIndex, byte[] encWorkKey, byte[] workKeycheckValue) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyAlgo);
                    _data.writeInt(keyType);
                    _data.writeInt(keyMainIndex);
                    _data.writeByteArray(encWorkKey);
                    _data.writeByteArray(workKeycheckValue);
                    // The arguments are written as keyAlgo, keyType and keyMainIndex, then the two
                    // arrays, which is the order the Stub case reads them.
                    remote.transact(Stub.TRANSACTION_loadJHWorkKey, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int loadJHMainkey(int keyAlgo, byte[] mainkey, byte[] repasswd) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyAlgo);
                    _data.writeByteArray(mainkey);
                    _data.writeByteArray(repasswd);
                    // The result is a plain int, so only readException and a single readInt
                    // follow.
                    remote.transact(Stub.TRANSACTION_loadJHMainkey, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and step by one in declaration order. The Stub and
         * the proxy share these constants, so a peer using different codes would reach the wrong
         * method.
         */
        static final int TRANSACTION_loadJHMainKeyByPkEncrypt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_loadJHSm4Mainkey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_encryptByJHTDK = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_encryptDataUseJHSM4 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_loadJHWorkKey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_loadJHMainkey = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }
}
