/*
 * Defines the Binder contract of the face-recognition service. There are three calls: start
 * liveness detection with a FaceParamter and a callback, run a quality check on a Bitmap that
 * returns a BinderRet, and cancel. Stub is the service side: onTransact checks the interface
 * token, unmarshals arguments per transaction code, calls the method and writes the reply.
 * asInterface hands back the local object when caller and service share a process, and otherwise
 * wraps the remote binder in FaceRecognizeProxy, which marshals in the matching order. Every
 * object argument or result that may be null is preceded by an int flag, 1 for present and 0 for
 * null.
 */
package com.dralero.dev.facerecog;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IFaceRecognize extends IInterface {

    /**
     * 开启面部识别流程
     *
     * @param faceParamter      面部识别用的参数
     * @param callback          面部识别过程的回调
     */
    void livenessDetect(FaceParamter faceParamter, IFaceRecognizeCallback callback) throws RemoteException;

    /**
     * 对图像数据进行人脸质量检测
     *
     * @param bm 待检测的图片
     * @return 检测结果
     * @throws RemoteException
     */
    BinderRet qualityDetect(Bitmap bm) throws RemoteException;

    /**
     * 取消面部识别
     */
    public void cancel() throws RemoteException;

    public static abstract class Stub extends Binder implements IFaceRecognize {

        public Stub() {
            // Registers this object under DESCRIPTOR, so a same-process queryLocalInterface in
            // asInterface finds it and calls bypass parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it prefers the local implementation and falls
         * back to a new proxy.
         */
        public static IFaceRecognize asInterface(IBinder iBinder) {
            if (null == iBinder) {
                return null;
            }

            IInterface query = iBinder.queryLocalInterface(DESCRIPTOR);
            if (null != query && query instanceof IFaceRecognize) {
                return (IFaceRecognize) query;
            }
            return new FaceRecognizeProxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's interface query with this interface's descriptor
                    // string.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_livenessDetect: {
                    // Compares the token written by the proxy's writeInterfaceToken with
                    // DESCRIPTOR. Parcel.enforceInterface throws SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    FaceParamter para = null;
                    // A 0 flag means the caller passed null, and livenessDetect then receives a
                    // null parameter object.
                    if (0 != data.readInt()) {
                        para = FaceParamter.CREATOR.createFromParcel(data);
                    }
                    // Rebuilds the callback from the strong binder: the local stub if in-process,
                    // otherwise a callback proxy, or null if none was sent.
                    livenessDetect(para, IFaceRecognizeCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_qualityDetect: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap bm = null;
                    if (0 != data.readInt()) {
                        bm = Bitmap.CREATOR.createFromParcel(data);
                    }
                    BinderRet ret = qualityDetect(bm);
                    reply.writeNoException();
                    // Writes the flag then the contents, or just 0 for null, in the order the
                    // proxy reads at its readInt and createFromParcel.
                    if (null != ret) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final String DESCRIPTOR = "com.dralero.dev.facerecog.IFaceRecognize";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Stub and proxy share these constants, so
         * renumbering changes the wire protocol for both ends at once.
         */
        static final int TRANSACTION_livenessDetect = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_qualityDetect = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 2);

        private static class FaceRecognizeProxy implements IFaceRecognize {

            private IBinder binder;

            FaceRecognizeProxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void livenessDetect(FaceParamter faceParamter, IFaceRecognizeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag and body order mirror the stub's readInt then createFromParcel.
                    if (null != faceParamter) {
                        data.writeInt(1);
                        faceParamter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, and the stub's asInterface turns
                    // it back into null.
                    data.writeStrongBinder((null != callback) ? (callback.asBinder()) : null);
                    // Flags 0 makes this a blocking call: it waits until the service's onTransact
                    // has returned.
                    binder.transact(TRANSACTION_livenessDetect, data, reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // The finally block returns both pooled parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public BinderRet qualityDetect(Bitmap bm) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Assigned in both branches. If transact or readException throws, the exception
                // propagates and the return is never reached.
                BinderRet ret;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != bm) {
                        data.writeInt(1);
                        bm.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    binder.transact(TRANSACTION_qualityDetect, data, reply, 0);
                    reply.readException();
                    // Reads the flag the stub wrote after writeNoException: 1 means a BinderRet
                    // follows, 0 yields null.
                    if (0 != reply.readInt()) {
                        ret = BinderRet.CREATOR.createFromParcel(reply);
                    } else {
                        ret = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
