/*
 * Binder contract for an external contactless card reader with six operations: reset and sendApdu
 * return a BinderRet, while halt, state, setLed and cleanScreen return an int. Stub dispatches
 * incoming transactions to a subclass's implementations, and ExternalRFCardProxy packs each call
 * into a Parcel behind the interface token and unpacks the reply. Object results carry a presence
 * flag so that a null BinderRet survives the trip, while int results follow the no-exception
 * marker directly. The field order in each proxy method must match the reads in the matching case
 * of onTransact.
 */
package com.dralero.dev.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IExternalRFCard extends IInterface {

    BinderRet reset() throws RemoteException;

    int halt() throws RemoteException;

    int state() throws RemoteException;

    BinderRet sendApdu(byte[] cmd) throws RemoteException;

    int setLed(int type, int r, int g, int b) throws RemoteException;

    int cleanScreen(byte[] cmd) throws RemoteException;

    abstract class Stub extends Binder implements IExternalRFCard {

        /**
         * Serves both as the token checked by enforceInterface and as the answer to an
         * INTERFACE_TRANSACTION query.
         */
        private static final String DESCRIPTOR = "com.dralero.dev.rfcard.IExternalRFCard";

        /**
         * Numbered 1 to 6 from FIRST_CALL_TRANSACTION; sendApdu is 4 here but 2 in IPSAMCard, so a
         * proxy only works against a Stub of this same interface.
         */
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_halt = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_state = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendApdu = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setLed = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cleanScreen = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IExternalRFCard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check means a local object registered under this descriptor but not
            // implementing IExternalRFCard gets wrapped in a proxy instead of being cast.
            if (iin != null && (iin instanceof IExternalRFCard)) {
                return (IExternalRFCard) iin;
            }
            return new ExternalRFCardProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ExternalRFCardProxy implements IExternalRFCard {

            private IBinder remote;

            ExternalRFCardProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public BinderRet reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BinderRet ret = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                    // Zero means the service returned null and reset yields null; otherwise a
                    // BinderRet is rebuilt from the rest of the reply.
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
            public int halt() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Replaced by the int from the reply on every normal return; if transact or
                // readException throws, the exception propagates instead.
                int ret = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // halt and state carry no arguments, so the request holds only the interface
                    // token.
                    remote.transact(TRANSACTION_halt, _data, _reply, 0);
                    _reply.readException();
                    ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }

            @Override
            public int state() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int ret = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_state, _data, _reply, 0);
                    _reply.readException();
                    ret = _reply.readInt();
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
                    // Written with its length first; a null cmd is sent as length -1 and arrives
                    // at the service as null.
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
            public int setLed(int type, int r, int g, int b) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int ret = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The four ints go out as type, r, g, b, and the setLed case reads them in
                    // that same order; swapping either side would swap the channels the service
                    // receives.
                    _data.writeInt(type);
                    _data.writeInt(r);
                    _data.writeInt(g);
                    _data.writeInt(b);
                    remote.transact(TRANSACTION_setLed, _data, _reply, 0);
                    _reply.readException();
                    ret = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return ret;
            }

            @Override
            public int cleanScreen(byte[] cmd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int ret = -1;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same byte-array payload as sendApdu, but the reply is a plain int with no
                    // presence flag.
                    _data.writeByteArray(cmd);
                    remote.transact(TRANSACTION_cleanScreen, _data, _reply, 0);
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
                    // Run first in each case because the token is the first value in the parcel,
                    // ahead of any arguments.
                    data.enforceInterface(DESCRIPTOR);
                    BinderRet result = this.reset();
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // The flag marks the BinderRet as a return value while it writes itself
                        // into the reply.
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_halt: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.halt();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_state: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.state();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_sendApdu: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray gives the implementation a fresh array read from the parcel,
                    // or null when the proxy sent null.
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
                case TRANSACTION_setLed: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the proxy wrote them: type, r, g, then b.
                    int type = data.readInt();
                    int r = data.readInt();
                    int g = data.readInt();
                    int b = data.readInt();
                    int result = this.setLed(type, r, g, b);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_cleanScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] cmd = data.createByteArray();
                    int result = this.cleanScreen(cmd);
                    // As in every case, the marker precedes the result so the proxy's
                    // readException runs before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Unlisted codes go to Binder's own handling, which reports unknown codes as not
            // handled.
            return super.onTransact(code, data, reply, flags);
        }

    }

}
