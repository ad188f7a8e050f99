/*
 * Defines the Binder contract the service uses to report back to the client during a liveness
 * session. It carries four notifications: state change, captured faces, decoded QR data with its
 * length, and an error code. The client creates a Stub and passes it to
 * IFaceRecognize.livenessDetect, where the service side receives it through asInterface as a
 * FaceRecognizeCallbackProxy. Each proxy method sends a synchronous transaction, so the reporting
 * thread waits until the client's onTransact returns.
 */
package com.dralero.dev.facerecog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * {@link IFaceRecognizeCallback}是面部识别接口回调的Stub对象，在调用
 * {@link IFaceRecognize#livenessDetect(FaceParamter, IFaceRecognizeCallback)}
 * 方法时，由客户端传递过去，客户端可以根据在此Stub对象中的回调，获取到面部识别过程中的
 * 关键参数
 */
public interface IFaceRecognizeCallback extends IInterface {

    /**
     * 通知当前面部识别线程的状态（如启动面部识别，或者收到一帧面部数据等）
     *
     * @param state 目前面部识别线程的状态
     */
    void onFaceStateChanged(int state) throws RemoteException;

    /**
     * 通知已经截取到一帧面部信息（此时能够看到面部数据）
     *
     * @param faceInfos 面部图像数据
     */
    void onFaceCaptured(List<FaceInfo> faceInfos) throws RemoteException;

    /**
     * 当程序调用{@link  IFaceRecognize#livenessDetect(FaceParamter faceParamter, IFaceRecognizeCallback callback)}启动二维码识别功能时，
     * 此方法会回调返回解码出来的二维码信息
     *
     * @param qrCodeData    二维码反馈回来的信息.
     * @param length        二维码反馈回来的信息的总长度
     * @throws RemoteException
     */
    void onQrCodeCaptured(byte[] qrCodeData, int length) throws RemoteException;

    /**
     * 面部识别过程中发生完全不可预知的异常时返回
     * @param error 错误码
     */
    void onFaceStateError(int error) throws RemoteException;

    public static abstract class Stub extends Binder implements IFaceRecognizeCallback {

        public Stub() {
            // Registers under DESCRIPTOR so asInterface in the same process returns this object
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local stub if present, otherwise a new proxy around
         * the remote binder.
         */
        public static IFaceRecognizeCallback asInterface(IBinder binder) {
            if (null == binder) {
                return null;
            }
            IInterface query = binder.queryLocalInterface(DESCRIPTOR);
            if (null != query && query instanceof IFaceRecognizeCallback) {
                return (IFaceRecognizeCallback) query;
            }

            return new FaceRecognizeCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFaceStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // The state int is passed through unchanged. Its meaning is set by the
                    // service, not interpreted here.
                    onFaceStateChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFaceCaptured: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the list written by writeTypedList. A null list sent by the proxy
                    // arrives as null rather than as an empty list.
                    onFaceCaptured(data.createTypedArrayList(FaceInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFaceStateError: {
                    data.enforceInterface(DESCRIPTOR);
                    onFaceStateError(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onQrCodeCapture: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the byte array is read before the
                    // int. This matches the proxy's writeByteArray then writeInt.
                    onQrCodeCaptured(data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final String DESCRIPTOR = "com.dralero.dev.facerecog.IFaceRecognizeCallback";

        /**
         * The QR transaction is +3 and the error transaction is +2, which differs from the
         * declaration order above. Only these shared constants decide the wire codes.
         */
        static final int TRANSACTION_onFaceStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFaceCaptured = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onFaceStateError = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onQrCodeCapture = (IBinder.FIRST_CALL_TRANSACTION + 3);

        private static class FaceRecognizeCallbackProxy implements IFaceRecognizeCallback {

            private IBinder binder;

            FaceRecognizeCallbackProxy(IBinder remote) {
                binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onFaceStateChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes only the token and the state int, matching the stub's single readInt.
                    data.writeInt(state);
                    binder.transact(TRANSACTION_onFaceStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFaceCaptured(List<FaceInfo> faceInfos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The FaceInfo objects are flattened into the parcel. The client receives
                    // newly built objects, not the service's instances.
                    data.writeTypedList(faceInfos);
                    binder.transact(TRANSACTION_onFaceCaptured, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFaceStateError(int error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    // Blocks until the client has handled the error transaction.
                    binder.transact(TRANSACTION_onFaceStateError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onQrCodeCaptured(byte[] qrCodeData, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is written so that createByteArray returns null. The length int
                    // is sent separately, and nothing here checks it against the array's size.
                    data.writeByteArray(qrCodeData);
                    data.writeInt(length);
                    binder.transact(TRANSACTION_onQrCodeCapture, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
