/*
 * Declares a Binder IPC contract through which a client drives a card kernel held by another
 * process: contact and RF transaction steps, online-response input, kernel and card data reads,
 * and kernel reset. A client obtains an implementation through Stub.asInterface. In-process it
 * gets the server object itself; across processes it gets a Proxy, which flattens each call into a
 * Parcel, sends it with a numeric transaction code and unpacks the reply. On the server side,
 * Stub.onTransact reverses that flattening, calls the matching abstract method and writes the
 * result back. Most calls also carry an IICCardKernelMsgReport binder, so the server can call back
 * into the caller while a step runs. Proxy and onTransact must write and read each argument in the
 * same order, or every field after the first mismatch is misread.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**
 * 标准借记贷记指令
 */

public interface IICCardFinancialKernelCmd extends IInterface {

    /**
     * Server-side base class: a kernel service subclasses Stub, implements the abstract methods
     * and hands the Stub to clients as an IBinder. The same class also holds the static
     * asInterface helper that clients use to wrap a received binder.
     */
    abstract class Stub extends Binder implements IICCardFinancialKernelCmd {
        /**
         * Interface token: Proxy writes it first in every request and onTransact checks it with
         * enforceInterface. Both processes must use exactly this string, so renaming the package
         * or interface breaks every call between builds that disagree.
         */
        private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardFinancialKernelCmd";

        /**
         * Transaction codes are numbered in sequence from IBinder.FIRST_CALL_TRANSACTION; this
         * first one is the base value itself. Client and server match calls by number only, not by
         * name, so adding a code in the middle shifts every later code and breaks peers built with
         * the old numbering. New codes belong at the end.
         */
        static final int TRANSACTION_standardDebitAndCreditStartProcInf = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_offlineAuthStartProcInf = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_standardDebitAndCreditKernelProcInf = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_inputOnlineRespDataInf = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_standardDebitAndCreditCompleteProcInf = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * The RF group continues the same sequence: rfPretreatmentProcess is
         * FIRST_CALL_TRANSACTION + 5, and the three later RF steps are +6, +7 and +8.
         */
        static final int TRANSACTION_rfPretreatmentProcess = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_rfStartProcInf = IBinder.FIRST_CALL_TRANSACTION + 6;

        static final int TRANSACTION_rfKernelProcInf = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_rfCompleteProcInf = IBinder.FIRST_CALL_TRANSACTION + 8;

        /**
         * Codes +9 to +13 are the read calls whose replies carry a nullable BinderRet rather than
         * a plain int status.
         */
        static final int TRANSACTION_readKernelData = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_readCardLog = IBinder.FIRST_CALL_TRANSACTION + 10;

        static final int TRANSACTION_readCardLoadLog = IBinder.FIRST_CALL_TRANSACTION + 11;

        static final int TRANSACTION_readCardOfflineBalance = IBinder.FIRST_CALL_TRANSACTION + 12;

        static final int TRANSACTION_readCardOfflineDoubleBalance = IBinder.FIRST_CALL_TRANSACTION + 13;

        /**
         * Code +14 is the one call that sends a single byte and no callback binder; codes +15 and
         * +16 send only a callback binder.
         */
        static final int TRANSACTION_resetKernel = IBinder.FIRST_CALL_TRANSACTION + 14;

        static final int TRANSACTION_rfIssupdataProcInf = IBinder.FIRST_CALL_TRANSACTION + 15;

        static final int TRANSACTION_mobileUPCardProcInf = IBinder.FIRST_CALL_TRANSACTION + 16;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it. A caller in
         * the same process then gets this object directly and skips parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Resolves a received binder into a usable interface. A null binder gives null. A binder
         * whose local interface is this type is returned as-is, so calls run directly on the
         * current thread. Any other binder, usually a handle to another process, is wrapped in a
         * new Proxy.
         */
        public static IICCardFinancialKernelCmd asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps a local object registered under the same descriptor but of
            // an unrelated class from being cast; such a binder falls through to a Proxy instead.
            if (iin != null && iin instanceof IICCardFinancialKernelCmd) {
                return (IICCardFinancialKernelCmd) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so the object returned here is the one that gets
            // parceled when the service is passed to clients.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query. It runs before any enforceInterface
                // check, because this request carries no interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_standardDebitAndCreditStartProcInf: {
                    // Rejects the request with a SecurityException when its leading token is not
                    // DESCRIPTOR. This stops a parcel meant for another interface from being read
                    // as kernel arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the client wrote a null array, so the
                    // implementation can receive null as well as empty or filled buffers.
                    byte[] _arg0 = data.createByteArray();
                    // A client that passed no callback wrote a null binder. asInterface then
                    // returns null, so the implementation must allow a null report object.
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = standardDebitAndCreditStartProcInf(_arg0, _arg1);
                    // This marker must come before the result. Proxy calls readException first and
                    // only then reads the int, so dropping or reordering the marker shifts the
                    // reply and corrupts the status value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_offlineAuthStartProcInf: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = offlineAuthStartProcInf(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_standardDebitAndCreditKernelProcInf: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = standardDebitAndCreditKernelProcInf(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_inputOnlineRespDataInf: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = inputOnlineRespDataInf(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_standardDebitAndCreditCompleteProcInf: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = standardDebitAndCreditCompleteProcInf(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_rfPretreatmentProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = rfPretreatmentProcess(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_rfStartProcInf: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = rfStartProcInf(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_rfKernelProcInf: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = rfKernelProcInf(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_rfCompleteProcInf: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = rfCompleteProcInf(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_readKernelData: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    BinderRet _result = this.readKernelData(_arg0);
                    reply.writeNoException();
                    // Return values that are objects are sent as a presence flag followed by the
                    // body. For example, a null result writes only 0; Proxy reads 0 and returns
                    // null without trying to rebuild a BinderRet.
                    if ((null != _result)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a method return value
                        // for BinderRet's own writeToParcel logic.
                        _result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_readCardLog: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unlike the flow steps, this call takes a single byte, not a byte array.
                    // readByte must match the writeByte in Proxy.readCardLog.
                    byte _arg0 = data.readByte();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    BinderRet _result = this.readCardLog(_arg0, _arg1);
                    reply.writeNoException();
                    if ((null != _result)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_readCardLoadLog: {
                    data.enforceInterface(DESCRIPTOR);
                    // Two bytes arrive in a fixed order, num first and then sort. Swapping these
                    // reads would silently swap the two parameters without raising any error.
                    byte _arg0 = data.readByte();
                    byte _arg1 = data.readByte();
                    IICCardKernelMsgReport _arg2 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    BinderRet _result = this.readCardLoadLog(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    if ((null != _result)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_readCardOfflineBalance: {
                    data.enforceInterface(DESCRIPTOR);
                    byte _arg0 = data.readByte();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    BinderRet _result = this.readCardOfflineBalance(_arg0, _arg1);
                    reply.writeNoException();
                    if ((null != _result)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_readCardOfflineDoubleBalance: {
                    data.enforceInterface(DESCRIPTOR);
                    byte _arg0 = data.readByte();
                    IICCardKernelMsgReport _arg1 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    BinderRet _result = this.readCardOfflineDoubleBalance(_arg0, _arg1);
                    reply.writeNoException();
                    if ((null != _result)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_resetKernel: {
                    data.enforceInterface(DESCRIPTOR);
                    byte _arg0 = data.readByte();
                    // resetKernel receives only the slot byte and no callback, so the
                    // implementation has no report channel for this call.
                    int _result = this.resetKernel(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_rfIssupdataProcInf: {
                    data.enforceInterface(DESCRIPTOR);
                    // The parcel holds only the token and a binder, so the strong binder is the
                    // first field read after the token check.
                    IICCardKernelMsgReport _arg0 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = this.rfIssupdataProcInf(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_mobileUPCardProcInf: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as the previous case: the only argument after the token is the
                    // callback binder.
                    IICCardKernelMsgReport _arg0 = IICCardKernelMsgReport.Stub.asInterface(data.readStrongBinder());
                    int _result = this.mobileUPCardProcInf(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact. It handles the framework's built-in
            // codes and returns false for any code it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IICCardFinancialKernelCmd {
            /**
             * Handle to the remote Stub. Every method sends its request through it and nothing
             * else is stored, so a Proxy holds no per-call state.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote handle, not this object. Passing a Proxy into another call
                // therefore forwards the original remote binder.
                return remote;
            }

            @Override
            public int standardDebitAndCreditStartProcInf(byte[] buffer,
                                                          IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                // Both parcels come from the platform pool. They are returned in the finally block
                // even when transact or readException throws, and the result is read before
                // recycling because the reply cannot be used afterwards.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    // A null callback is sent as a null binder, which the server turns back into
                    // null through asInterface. A non-null callback is sent as its binder, so the
                    // server can call back into this process during the step.
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // Flag 0 makes this a two-way call. The calling thread blocks until the
                    // server's standardDebitAndCreditStartProcInf returns and the reply is filled.
                    remote.transact(TRANSACTION_standardDebitAndCreditStartProcInf,
                            data, reply, 0);
                    // Rethrows an exception recorded by the server. It must run before readInt,
                    // because the reply begins with the exception marker and the status int
                    // follows it.
                    reply.readException();
                    // The int status is passed through unchanged; per this interface's docs, 0
                    // means success and a non-zero value means failure.
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int offlineAuthStartProcInf(byte[] buffer,
                                               IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // Same request layout as the other buffer-plus-callback calls; only the
                    // transaction code differs. Sending the wrong code would run another kernel
                    // step with these bytes.
                    remote.transact(TRANSACTION_offlineAuthStartProcInf, data,
                            reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int standardDebitAndCreditKernelProcInf(byte[] buffer,
                                                           IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // Carries the kernel-processing step; its arguments are parceled exactly as in
                    // the start step above.
                    remote.transact(
                            TRANSACTION_standardDebitAndCreditKernelProcInf,
                            data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int inputOnlineRespDataInf(byte[] buffer,
                                              IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // Sends the online response bytes, with the same buffer-then-binder layout and
                    // the same blocking behaviour.
                    remote.transact(TRANSACTION_inputOnlineRespDataInf, data,
                            reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int standardDebitAndCreditCompleteProcInf(byte[] buffer,
                                                             IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // Sends the completing step of the debit/credit flow; the status int is read
                    // the same way as in the earlier steps.
                    remote.transact(
                            TRANSACTION_standardDebitAndCreditCompleteProcInf,
                            data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int rfPretreatmentProcess(byte[] buffer,
                                             IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // First of the RF calls. It uses the same buffer-then-callback layout, so only
                    // the code tells the server which step to run.
                    remote.transact(TRANSACTION_rfPretreatmentProcess, data,
                            reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int rfStartProcInf(byte[] buffer,
                                      IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // RF start step; it is parceled identically to rfPretreatmentProcess.
                    remote.transact(TRANSACTION_rfStartProcInf, data, reply,
                            0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int rfKernelProcInf(byte[] buffer,
                                       IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // RF kernel-processing step, sent with code FIRST_CALL_TRANSACTION + 7.
                    remote.transact(TRANSACTION_rfKernelProcInf, data, reply,
                            0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int rfCompleteProcInf(byte[] buffer,
                                         IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(buffer);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf.asBinder())
                            : (null));
                    // RF completion step, sent with code FIRST_CALL_TRANSACTION + 8.
                    remote.transact(TRANSACTION_rfCompleteProcInf, data, reply,
                            0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public BinderRet readKernelData(byte[] buffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                BinderRet _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the byte array follows the token; this call sends no callback binder,
                    // which matches the server case that reads a single array.
                    data.writeByteArray(buffer);
                    remote.transact(TRANSACTION_readKernelData, data, reply,
                            0);
                    reply.readException();
                    // Reads the presence flag written by onTransact. A non-zero value means a
                    // BinderRet body follows; 0 means the server returned null, and no further
                    // bytes are read.
                    if (0 != reply.readInt()) {
                        // Rebuilds the result through BinderRet's CREATOR from the current reply
                        // position, right after the flag.
                        _result = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public BinderRet readCardLog(byte method,
                                         IICCardKernelMsgReport kernel_report) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                BinderRet _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A single byte goes first, then the callback binder, matching the
                    // readByte-then-readStrongBinder order in onTransact.
                    data.writeByte(method);
                    data.writeStrongBinder((null != kernel_report) ? (kernel_report.asBinder())
                            : (null));
                    remote.transact(TRANSACTION_readCardLog, data, reply,
                            0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public BinderRet readCardLoadLog(byte num, byte sort,
                                             IICCardKernelMsgReport kernel_report) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                BinderRet _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // num must be written before sort to match the server's read order; both are
                    // sent as single signed Java bytes.
                    data.writeByte(num);
                    data.writeByte(sort);
                    data.writeStrongBinder((null != kernel_report) ? (kernel_report.asBinder())
                            : (null));
                    remote.transact(TRANSACTION_readCardLoadLog, data, reply,
                            0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public BinderRet readCardOfflineBalance(byte serial_no,
                                                    IICCardKernelMsgReport kernel_report) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                BinderRet _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // serial_no is sent as one byte. Values above 127 travel as negative bytes and
                    // arrive with the same bit pattern.
                    data.writeByte(serial_no);
                    data.writeStrongBinder((null != kernel_report) ? (kernel_report.asBinder())
                            : (null));
                    remote.transact(TRANSACTION_readCardOfflineBalance, data,
                            reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public BinderRet readCardOfflineDoubleBalance(byte serial_no,
                                                          IICCardKernelMsgReport kernel_report) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                BinderRet _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(serial_no);
                    data.writeStrongBinder((null != kernel_report) ? (kernel_report.asBinder())
                            : (null));
                    // Same layout as readCardOfflineBalance, but with code FIRST_CALL_TRANSACTION
                    // + 13. The server tells the two calls apart only by this code.
                    remote.transact(
                            TRANSACTION_readCardOfflineDoubleBalance, data,
                            reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int resetKernel(byte nSlotNo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The slot number is the only argument. No binder is written, so the server
                    // cannot report progress through a callback during a reset.
                    data.writeByte(nSlotNo);
                    remote.transact(TRANSACTION_resetKernel, data, reply,
                            0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int rfIssupdataProcInf(
                    IICCardKernelMsgReport iccCardKernelMsgInf)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The parcel carries just the token and this binder, with no byte buffer,
                    // unlike the other RF steps.
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf
                            .asBinder()) : (null));
                    remote.transact(TRANSACTION_rfIssupdataProcInf, data, reply,
                            0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int mobileUPCardProcInf(
                    IICCardKernelMsgReport iccCardKernelMsgInf)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((null != iccCardKernelMsgInf) ? (iccCardKernelMsgInf
                            .asBinder()) : (null));
                    // Sent with code FIRST_CALL_TRANSACTION + 16, the last in the sequence, so any
                    // new call should take +17.
                    remote.transact(TRANSACTION_mobileUPCardProcInf, data, reply,
                            0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * 描述:EMV 内核借贷记流程
     */

    /**
     * 初始化进程信息，即后续的EMV 流程传送进来的qpboc信息 如CA 公钥，AID 信息，可以使用本函数动态更改内核参数,下次install内核将重新加载到终端
     *
     * @param buffer            传送进来的qpboc信息
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int standardDebitAndCreditStartProcInf(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 设置脱机认证过程信息,脱机认证过程中和内核交互的信息
     *
     * @param buffer            脱机认证过程中和内核交互的信息
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int offlineAuthStartProcInf(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 标准借记贷记流程内核流程信息
     *
     * @param buffer            传入内核处理流程
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */

    public int standardDebitAndCreditKernelProcInf(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 把联机响应数据传入内核
     *
     * @param buffer            传入内核处理流程
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int inputOnlineRespDataInf(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 传入内核处理标准借贷记结束信息
     *
     * @param buffer            传入内核处理流程
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int standardDebitAndCreditCompleteProcInf(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 描述 :PBOC2.0 RF 内核流程 请标注buffer 的唯一编号以便区分同时进行的多个PBOC2.0 流程10 09
     */
    /**
     * 预处理信息
     *
     * @param buffer            预处理信息
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int rfPretreatmentProcess(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 开始处理RF 交易信息
     *
     * @param buffer            传入处理信息
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int rfStartProcInf(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 处理RF 信息
     *
     * @param buffer            处理信息
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int rfKernelProcInf(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 结束处理RF 信息
     *
     * @param buffer            结束处理信息
     * @param iccCardKernelMsgInf
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int rfCompleteProcInf(byte[] buffer, IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 读取内核配置Tag 值或内核
     *
     * @param buffer 到内核buff数据，第一个byte表示tag长度(tag长度不能为0)，后面的byte表示tag值，不含内核数据时tag长度为0。 例如：标签为9C 04 F9 F0 0A时，内存格式如下图：
     *               55 04 9C 04 F9 F0 0A [length] [9C 04 F9 F0 0A]
     *               标签为4F 9F 31 时，内存格式如下图：
     *               55 03 4F 9F 31 [length] [4F 9F 31]
     *               获取内核数据时，则读取tag 长度为0 ，内存格式如下图：
     *               55 00 [length]
     * @return 返回BinderRet即tag值或内核数据，返回null表示操作失败
     * @throws RemoteException
     */
    public BinderRet readKernelData(byte[] buffer) throws RemoteException;

    /**
     * Sends one method byte and the report callback, and returns the server's BinderRet. It
     * returns null when the server replied with a 0 presence flag.
     */
    public BinderRet readCardLog(byte method, IICCardKernelMsgReport kernel_report) throws RemoteException;

    /**
     * Sends num and then sort as bytes, plus the report callback. The result is the server's
     * BinderRet, or null when the server returned none.
     */
    public BinderRet readCardLoadLog(byte num, byte sort, IICCardKernelMsgReport kernel_report) throws RemoteException;

    /**
     * Sends serial_no and the report callback; the reply is a nullable BinderRet decoded through
     * the presence flag.
     */
    public BinderRet readCardOfflineBalance(byte serial_no, IICCardKernelMsgReport kernel_report) throws RemoteException;

    /**
     * Parceled like readCardOfflineBalance but routed under its own transaction code; the reply is
     * a nullable BinderRet.
     */
    public BinderRet readCardOfflineDoubleBalance(byte serial_no, IICCardKernelMsgReport kernel_report) throws RemoteException;

    /**
     * 功能：复位当前选择内核
     *
     * @param nSlotNo 内核对应的卡槽号
     * @return 0 成功 0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int resetKernel(byte nSlotNo) throws RemoteException;

    /**
     * PBOC2.0 RF Issupdata 内核流程
     *
     * @throws RemoteException
     */
    public int rfIssupdataProcInf(IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;

    /**
     * 描述：手机UP 内核流程 请标注buffer 的唯一编号以便区分同时进行的多个PBOC2.0 流程10 09
     */


    /**
     * 说明:通知内核处理手机UP 交易 上行buffer 为等 UP RF 卡通知内核进行联机处理的指令
     *
     * @param iccCardKernelMsgInf
     * @return 0 内核联机，0x01--0xFFFFFFF 失败
     * @throws RemoteException
     */
    public int mobileUPCardProcInf(IICCardKernelMsgReport iccCardKernelMsgInf) throws RemoteException;
}
