/*
 * Defines the binder protocol between a barcode scanner service and its clients. A client gets an
 * IBarCode from Stub.asInterface and calls it; BarCodeProxy writes the interface token and the
 * arguments into a parcel and sends it with transact. The service's Stub.onTransact checks the
 * token, reads the arguments back in the same order and calls the abstract method. It then writes
 * a no-exception header and any result, which the proxy reads back in that order. Nullable
 * BinderRet results and ScanParamter arguments travel behind a 1 or 0 presence int, and callbacks
 * travel as binders that IScanCallback.Stub.asInterface wraps again. The two sides share only
 * DESCRIPTOR and the transaction code table, so both must be identical in client and service
 * builds.
 */
package com.dralero.dev.barcode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**
 * Binder contract for the barcode scanner service. Each method is one transaction code, and proxy
 * and stub must agree on the code and on the order of the arguments written to the parcel.
 */
public interface IBarCode extends IInterface {

    /**
     * Blocks the caller until the service's scanBarCode returns, and the reply carries the
     * BinderRet or null.
     */
    BinderRet scanBarCode() throws RemoteException;

    void cancelScan() throws RemoteException;

    /**
     * Returns nothing. The callback goes to the service as a binder, so the service can later call
     * onCaptured or onFailed on it in the caller's process, and the callback may be null.
     */
    void scanQRCode(boolean useFrontCamera, boolean showPreview, int timeout, IScanCallback callback) throws RemoteException;

    void scanQRCode2(ScanParamter paramter, IScanCallback callback) throws RemoteException;

    /**
     * imageData is copied into the transaction parcel, so a large image counts against the binder
     * transaction buffer, and an oversized call fails inside transact with a RemoteException.
     */
    BinderRet decodeBarcode(int width, int height, byte[] imageData) throws RemoteException;

    void setUmsTip(String tip) throws RemoteException;

    BinderRet decodeSetBar(int barType, int setting, int value) throws RemoteException;

    BinderRet decodeActive() throws RemoteException;

    BinderRet getScanActiveCode() throws RemoteException;

    void scanBarCode2(boolean flag, int mode, IScanCallback callback) throws RemoteException;

    BinderRet scanBarCode3(int mode) throws RemoteException;

    /**
     * Returns an untyped binder, so a caller needs the asInterface of whatever interface that
     * binder implements before it can call it.
     */
    IBinder getFaceRecognizeService() throws RemoteException;

    void releaseCamera() throws RemoteException;

    /**
     * Service side of the contract. A subclass implements the IBarCode methods and hands the
     * instance out as its IBinder, and onTransact turns each incoming parcel into exactly one call
     * of those methods.
     */
    abstract class Stub extends Binder implements IBarCode {
        /**
         * Interface token. The proxy writes it first in every call and the stub checks it with
         * enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.dralero.dev.barcode.IBarCode";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and must stay unique.
         */
        private static final int TRANSACTION_getScanActiveCode = 9;
        /**
         * The constants are listed out of numeric order, but each value from 1 to 13 appears
         * exactly once. Proxy and stub both use this table, so renumbering breaks clients built
         * against the old numbers.
         */
        private static final int TRANSACTION_setUmsTip = 6;
        private static final int TRANSACTION_decodeSetBar = 7;
        private static final int TRANSACTION_cancelScan = 2;
        private static final int TRANSACTION_decodeBarcode = 5;
        private static final int TRANSACTION_decodeActive = 8;
        private static final int TRANSACTION_scanBarCode = 1;
        private static final int TRANSACTION_scanBarCode2 = 10;
        private static final int TRANSACTION_scanBarCode3 = 11;
        private static final int TRANSACTION_scanQRCode = 3;
        private static final int TRANSACTION_scanQRCode2 = 4;
        private static final int TRANSACTION_getFaceRecognizeService = 12;
        private static final int TRANSACTION_releaseCamera = 13;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process is returned as itself, so calls
         * stay plain Java calls with no parceling. Any other binder is wrapped in a BarCodeProxy.
         */
        public static IBarCode asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // queryLocalInterface returns the object attached in the constructor only when
                // binder is a Stub living in this process. For a remote binder it returns null, so
                // the instanceof test fails and a proxy is built.
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return iin instanceof IBarCode ? (IBarCode) iin : new BarCodeProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so this instance is what other processes receive and call
            // into.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared once because several cases reuse them, and each case assigns them before
            // reading.
            BinderRet binderRet;
            IScanCallback scanCallback;
            ScanParamter scanParamter;
            switch (code) {
                // The descriptor query is answered without enforceInterface, because the caller
                // does not yet know the token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_scanBarCode:
                    // Throws SecurityException when the token written by the caller does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    binderRet = this.scanBarCode();
                    // The no-exception header has to come before the result, because the proxy's
                    // readException consumes it first.
                    reply.writeNoException();
                    // Nullable return: 1 followed by the parcelable, or 0 alone for null. The
                    // proxy reads this int before deciding whether to unparcel a BinderRet.
                    if (binderRet != null) {
                        reply.writeInt(1);
                        // The flag tells BinderRet it is being written as a return value rather
                        // than as an argument.
                        binderRet.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                // Like every case below, it calls the implementation only after enforceInterface
                // accepts the token, so a call with a wrong token never reaches cancelScan.
                case TRANSACTION_cancelScan:
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelScan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_scanQRCode:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any non-zero value means true. Read order
                    // useFrontCamera, showPreview, timeout, callback must match the proxy's write
                    // order.
                    boolean useFrontCamera = 0 != data.readInt();
                    boolean showPreview = 0 != data.readInt();
                    // Passed to scanQRCode unchanged, with no range check here.
                    int timeout = data.readInt();
                    // A null binder from the caller becomes a null callback here, so scanQRCode
                    // implementations must accept null.
                    scanCallback = IScanCallback.Stub.asInterface(data.readStrongBinder());
                    // Runs on the binder thread while the caller's thread waits, because the proxy
                    // transacts synchronously.
                    this.scanQRCode(useFrontCamera, showPreview, timeout, scanCallback);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_scanQRCode2:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether a ScanParamter follows. 0 passes null to
                    // scanQRCode2.
                    if (0 != data.readInt()) {
                        // Must consume exactly what ScanParamter.writeToParcel wrote on the proxy
                        // side, otherwise the callback binder read next would come from the wrong
                        // position.
                        scanParamter = ScanParamter.CREATOR.createFromParcel(data);
                    } else {
                        scanParamter = null;
                    }

                    // A null binder from the proxy gives a null callback, so scanQRCode2 may
                    // receive null in either argument.
                    scanCallback = IScanCallback.Stub.asInterface(data.readStrongBinder());
                    this.scanQRCode2(scanParamter, scanCallback);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_decodeBarcode:
                    data.enforceInterface(DESCRIPTOR);
                    // Read order width, height, then the array matches the proxy's decodeBarcode
                    // write order.
                    int width = data.readInt();
                    int height = data.readInt();
                    // Returns null when the caller sent a null array. width and height are not
                    // checked against the array length.
                    byte[] imageData = data.createByteArray();
                    binderRet = this.decodeBarcode(width, height, imageData);
                    reply.writeNoException();
                    if (binderRet != null) {
                        reply.writeInt(1);
                        binderRet.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_setUmsTip:
                    data.enforceInterface(DESCRIPTOR);
                    // readString gives null when the proxy wrote a null tip.
                    String tip = data.readString();
                    this.setUmsTip(tip);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_decodeSetBar:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order barType, setting, value, as BinderRet-returning
                    // decodeSetBar in the proxy writes them. Values pass through without checks.
                    int barType = data.readInt();
                    int setting = data.readInt();
                    int value = data.readInt();
                    binderRet = this.decodeSetBar(barType, setting, value);
                    reply.writeNoException();
                    // Same nullable-result layout as scanBarCode: the header first, then 1 and the
                    // parcelable, or 0 alone.
                    if (binderRet != null) {
                        reply.writeInt(1);
                        binderRet.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_decodeActive:
                    data.enforceInterface(DESCRIPTOR);
                    // Takes no arguments, so the token is the only thing read from data.
                    binderRet = this.decodeActive();
                    reply.writeNoException();
                    if (binderRet != null) {
                        reply.writeInt(1);
                        binderRet.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_getScanActiveCode:
                    data.enforceInterface(DESCRIPTOR);
                    binderRet = this.getScanActiveCode();
                    reply.writeNoException();
                    if (binderRet != null) {
                        reply.writeInt(1);
                        binderRet.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_scanBarCode2:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int is true, matching the 1 or 0 the proxy writes for flag.
                    boolean scanFlag = 0 != data.readInt();
                    int scanMode = data.readInt();
                    // As with scanQRCode, a null binder becomes a null callback for scanBarCode2.
                    scanCallback = IScanCallback.Stub.asInterface(data.readStrongBinder());
                    this.scanBarCode2(scanFlag, scanMode, scanCallback);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_scanBarCode3:
                    data.enforceInterface(DESCRIPTOR);
                    // mode passes through unchanged to scanBarCode3.
                    int barCodeMode = data.readInt();
                    binderRet = this.scanBarCode3(barCodeMode);
                    reply.writeNoException();
                    if (binderRet != null) {
                        reply.writeInt(1);
                        binderRet.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case TRANSACTION_getFaceRecognizeService:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is passed along as is, without any interface wrapping here.
                    IBinder faceService = this.getFaceRecognizeService();
                    reply.writeNoException();
                    // A null IBinder may be written here, and the proxy then returns null from
                    // getFaceRecognizeService.
                    reply.writeStrongBinder(faceService);
                    return true;
                case TRANSACTION_releaseCamera:
                    data.enforceInterface(DESCRIPTOR);
                    // Like cancelScan, the reply holds only the no-exception header.
                    this.releaseCamera();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of IBarCode. Every call writes the token and arguments in the order the stub
         * reads them, then blocks on transact (flags 0) until the service replies.
         */
        private static class BarCodeProxy implements IBarCode {
            /**
             * The service's binder, set once in the constructor. Every transaction of this proxy
             * goes through it.
             */
            private IBinder remote;

            BarCodeProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so handing this object's binder to
                // others passes on the real service binder.
                return this.remote;
            }

            @Override
            public BinderRet scanBarCode() throws RemoteException {
                // Both parcels come from the pool and must be recycled exactly once, which the
                // finally block does on every path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                BinderRet result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so this thread waits until the service's
                    // onTransact finishes. A dead service process makes transact throw
                    // DeadObjectException, which is a RemoteException.
                    this.remote.transact(TRANSACTION_scanBarCode, data, reply, 0);
                    // Rethrows any exception the service wrote to the reply. It must run before
                    // the result is read.
                    reply.readException();
                    // Reads the 1 or 0 presence int that the stub wrote after the header. On 0 it
                    // returns null and never touches BinderRet.CREATOR.
                    if (0 != reply.readInt()) {
                        result = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // Recycling in finally returns both pooled parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                // result was unparceled before the finally block recycled reply, so it is returned
                // as a separate object.
                return result;
            }

            @Override
            public void cancelScan() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The reply is still read for the exception header even though cancelScan
                    // returns nothing.
                    this.remote.transact(TRANSACTION_cancelScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void scanQRCode(boolean useFrontCamera, boolean showPreview, int timeout, IScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Write order must match the stub's reads for TRANSACTION_scanQRCode: the two
                    // booleans as 1 or 0, then timeout, then the callback binder.
                    data.writeInt(useFrontCamera ? 1 : 0);
                    data.writeInt(showPreview ? 1 : 0);
                    data.writeInt(timeout);
                    IBinder callbackBinder;
                    // A null callback is sent as a null binder, and the service side sees null.
                    if (callback != null) {
                        // For an IScanCallback.Stub created in this process, asBinder returns the
                        // stub itself. The service therefore receives a binder pointing back here,
                        // and its callback calls arrive on this process's binder threads.
                        callbackBinder = callback.asBinder();
                    } else {
                        callbackBinder = null;
                    }

                    data.writeStrongBinder(callbackBinder);
                    this.remote.transact(TRANSACTION_scanQRCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void scanQRCode2(ScanParamter paramter, IScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same 1 or 0 presence int as the BinderRet results. The stub reads
                    // it first and passes null to scanQRCode2 on 0.
                    if (paramter != null) {
                        data.writeInt(1);
                        // Flags 0, because the ScanParamter is an argument here, not a return
                        // value.
                        paramter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    IBinder callbackBinder;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    } else {
                        callbackBinder = null;
                    }

                    data.writeStrongBinder(callbackBinder);
                    this.remote.transact(TRANSACTION_scanQRCode2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public BinderRet decodeBarcode(int width, int height, byte[] imageData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                BinderRet binderRet;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // width and height go before the array because the stub reads two ints and
                    // then createByteArray.
                    data.writeInt(width);
                    data.writeInt(height);
                    // A null imageData is written as a null array, so decodeBarcode on the service
                    // receives null, not an empty array.
                    data.writeByteArray(imageData);
                    this.remote.transact(TRANSACTION_decodeBarcode, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        binderRet = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        binderRet = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return binderRet;
            }

            @Override
            public void setUmsTip(String tip) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token and nothing else, so the stub's single readString
                    // consumes it.
                    data.writeString(tip);
                    // A null tip arrives as null.
                    this.remote.transact(TRANSACTION_setUmsTip, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public BinderRet decodeSetBar(int barType, int setting, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                BinderRet binderRet;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Order barType, setting, value must match the three readInt calls in the
                    // stub's decodeSetBar case.
                    data.writeInt(barType);
                    data.writeInt(setting);
                    data.writeInt(value);
                    this.remote.transact(TRANSACTION_decodeSetBar, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        binderRet = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        binderRet = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return binderRet;
            }

            @Override
            public BinderRet decodeActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                BinderRet binderRet;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_decodeActive, data, reply, 0);
                    reply.readException();
                    // Same presence-int decoding as scanBarCode, so a null result on the service
                    // side arrives as null here.
                    if (0 != reply.readInt()) {
                        binderRet = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        binderRet = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return binderRet;
            }

            @Override
            public BinderRet getScanActiveCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                BinderRet binderRet;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Takes no arguments, so data holds only the interface token.
                    this.remote.transact(TRANSACTION_getScanActiveCode, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        binderRet = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        binderRet = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return binderRet;
            }

            @Override
            public void scanBarCode2(boolean flag, int mode, IScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0, and the stub treats any non-zero value as
                    // true.
                    data.writeInt(flag ? 1 : 0);
                    data.writeInt(mode);
                    IBinder callbackBinder;
                    // A null callback is sent as a null binder, as in scanQRCode.
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    } else {
                        callbackBinder = null;
                    }

                    data.writeStrongBinder(callbackBinder);
                    this.remote.transact(TRANSACTION_scanBarCode2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public BinderRet scanBarCode3(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                BinderRet binderRet;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The single int argument, read by the stub as barCodeMode.
                    data.writeInt(mode);
                    this.remote.transact(TRANSACTION_scanBarCode3, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        binderRet = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        binderRet = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return binderRet;
            }

            @Override
            public IBinder getFaceRecognizeService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IBinder binder;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The reply carries a strong binder rather than a parcelable, so there is no
                    // presence int to read.
                    this.remote.transact(TRANSACTION_getFaceRecognizeService, data, reply, 0);
                    reply.readException();
                    // May be null when the service returned no binder.
                    binder = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return binder;
            }

            @Override
            public void releaseCamera() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the exception header is read, since releaseCamera returns nothing.
                    this.remote.transact(TRANSACTION_releaseCamera, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
