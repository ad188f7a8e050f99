/*
 * Defines the binder interface used by CmdLineDeviceManager: execute returns an int status and
 * executeWithResult returns a string. Stub dispatches transaction 1 to execute and 2 to
 * executeWithResult, and the proxy sends the same codes, so the numbering must stay in step on
 * both sides. Each request carries the interface descriptor first, which the stub checks with
 * enforceInterface before it reads the command string.
 */
package com.dralero.dev.tools;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICmdLine extends IInterface {

    String executeWithResult(String cmd) throws RemoteException;

    int execute(String cmd) throws RemoteException;

    abstract class Stub extends Binder implements ICmdLine {

        public Stub() {
            // The descriptor registered here must equal the one passed to enforceInterface and
            // writeInterfaceToken, or the local lookup in asInterface and the interface check
            // fail.
            attachInterface(this, "com.dralero.dev.tools.ICmdLine");
        }

        public static ICmdLine asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface in = b.queryLocalInterface("com.dralero.dev.tools.ICmdLine");
            // Same-process callers get the stub directly and skip parceling; a remote binder is
            // wrapped in CmdLineProxy.
            if (in != null && in instanceof ICmdLine) {
                return (ICmdLine) in;
            } else {
                return new CmdLineProxy(b);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            int ret;
            switch (code) {
            // Code 1 is execute here, while in ICTCmdLineService it is exec; each interface's
            // numbers only need to match its own proxy.
            case 1:
                data.enforceInterface("com.dralero.dev.tools.ICmdLine");
                ret = execute(data.readString());
                reply.writeNoException();
                reply.writeInt(ret);
                break;
            case 2:
                data.enforceInterface("com.dralero.dev.tools.ICmdLine");
                String res = executeWithResult(data.readString());
                reply.writeNoException();
                reply.writeString(res);
                break;
            case INTERFACE_TRANSACTION:
                // interface descriptor query
                reply.writeString("com.dralero.dev.tools.ICmdLine");
                break;
            default:
                // Other codes, including system ones, fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        private static class CmdLineProxy implements ICmdLine {

            private IBinder remote;

            CmdLineProxy(IBinder b) {
                remote = b;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int execute(String cmd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralero.dev.tools.ICmdLine");
                    data.writeString(cmd);
                    remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the stub reported before the int is
                    // read; a reply that begins with writeNoException passes through.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String executeWithResult(String cmd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralero.dev.tools.ICmdLine");
                    data.writeString(cmd);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
