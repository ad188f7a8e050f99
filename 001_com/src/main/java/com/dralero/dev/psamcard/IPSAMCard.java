/*
 * Defines a Binder IPC contract for a PSAM card: reset, exchange an APDU, and set the ETU and CLK
 * byte values, the first two returning a BinderRet and the last two an int. Stub is the receiving
 * side: a service subclasses it, and onTransact unpacks each incoming Parcel and calls the
 * matching abstract method. asInterface gives callers either that local Stub or a PSAMCardProxy,
 * which packs arguments behind the interface token, calls transact and unpacks the reply. The
 * proxy and onTransact must write and read fields in the same order and agree on each transaction
 * code.
 */
package com.dralero.dev.psamcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IPSAMCard extends IInterface {

    BinderRet reset() throws RemoteException;

    BinderRet sendApdu(byte[] cmd) throws RemoteException;

    int setETU(byte etu) throws RemoteException;

    int setCLK(byte clk) throws RemoteException;

    abstract class Stub extends Binder implements IPSAMCard {

        /**
         * The proxy writes this first in every request and onTransact checks it with
         * enforceInterface; a mismatch makes enforceInterface throw SecurityException, so both
         * processes must carry the same string.
         */
        private static final String DESCRIPTOR = "com.dralero.dev.psamcard.IPSAMCard";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1, so reset is 1, sendApdu 2,
         * setETU 3 and setCLK 4; a peer compiled with different offsets would reach the wrong case
         * in onTransact.
         */
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendApdu = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setETU = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setCLK = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on the same binder
            // return it, which is how asInterface recognises a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a binder whose Stub lives in this process is returned as is, so
         * calls are direct Java calls with no parceling; any other binder is wrapped in a new
         * proxy on each call.
         */
        public static IPSAMCard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IPSAMCard)) {
                return (IPSAMCard) iin;
            }
            return new PSAMCardProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class PSAMCardProxy implements IPSAMCard {

            private IBinder remote;

            PSAMCardProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public BinderRet reset() throws RemoteException {
                // Both parcels come from a shared pool and are recycled in the finally block, so
                // they go back even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BinderRet ret = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset, _data, _reply, 0);
                    // If the service method threw, the exception written on the other side is
                    // rethrown here, before any result is read.
                    _reply.readException();
                    // A presence flag precedes the result: 0 means the service returned null and
                    // ret stays null, and any other value means a BinderRet follows in the reply.
                    if (0 != _reply.readInt()) {
                        ret = BinderRet.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }

            @Override
            public BinderRet sendApdu(byte[] cmd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BinderRet ret = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null cmd is written as length -1 and reaches the service as null through
                    // createByteArray.
                    _data.writeByteArray(cmd);
                    remote.transact(TRANSACTION_sendApdu, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        ret = BinderRet.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }

            @Override
            public int setETU(byte etu) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Overwritten by readInt on every normal return; when a step throws, the exception
                // leaves the method and this value is not returned.
                int ret = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a single byte; the setETU case in onTransact reads it back with
                    // readByte, and the two must stay matched.
                    _data.writeByte(etu);
                    remote.transact(TRANSACTION_setETU, _data, _reply, 0);
                    _reply.readException();
                    ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }

            @Override
            public int setCLK(byte clk) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int ret = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(clk);
                    remote.transact(TRANSACTION_setCLK, _data, _reply, 0);
                    _reply.readException();
                    ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }

        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_reset: {
                    // Checks the token before any argument is read, since the token is the first
                    // thing the proxy wrote into the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    BinderRet result = this.reset();
                    // The no-exception marker goes before the result because the proxy calls
                    // readException before it reads the flag or the int.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // This flag tells the BinderRet that it is being written as a method's
                        // return value.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_sendApdu: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] cmd = data.createByteArray();
                    BinderRet result = this.sendApdu(cmd);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setETU: {
                    data.enforceInterface(DESCRIPTOR);
                    byte etu = data.readByte();
                    int result = this.setETU(etu);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setCLK: {
                    data.enforceInterface(DESCRIPTOR);
                    byte clk = data.readByte();
                    int result = this.setCLK(clk);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Codes outside this interface go to Binder's own handling, which covers system codes
            // and reports any other code as not handled.
            return super.onTransact(code, data, reply, flags);
        }

    }

}
