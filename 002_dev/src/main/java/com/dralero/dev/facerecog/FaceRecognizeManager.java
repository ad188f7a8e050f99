/*
 * A client-side singleton facade over the face-recognition service. It obtains the IFaceRecognize
 * binder from BarCodeManager on every call, and wraps the app's callback in a CallbackForwarder
 * stub that re-posts each service notification to the main thread. It also exposes cancel, USB
 * camera lookup through CameraInfoFinder, and camera release. A RemoteException during
 * construction or livenessDetected becomes DeviceUnkownException, while cancel suppresses every
 * exception.
 */
package com.dralero.dev.facerecog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.barcode.BarCodeManager;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.DeviceUnkownException;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * {@link FaceRecognizeManager} 是面部识别模块的业务管理类，提供面部识别模块对外可提供的
 * 主要业务能力，在正式调用{@link #livenessDetected(FaceParamter, FaceRecognizeCallback)}
 * 方法开始工作前，需要正确设置所需要的{@link FaceParamter}参数，具体可参见{@link FaceParamter}
 * 类中的解释。
 *
 */
@SuppressWarnings("WeakerAccess, unused")
public class FaceRecognizeManager {

    /**
     * Created by the first successful getManager call. Later calls reuse it and ignore their
     * context argument.
     */
    private static FaceRecognizeManager instance;
    private BarCodeManager barCodeManager;
    private CameraInfoFinder cameraInfoFinder;
    private Handler handler;

    /**
     * 获取代理服务对象
     */
    private IFaceRecognize getFaceService() throws RemoteException, DeviceNotSupportException {
        // Not cached: each operation asks BarCodeManager again, so a fresh service binder is used
        // if one is available.
        return barCodeManager.getFace();
    }

    /**
     * 获取面部识别模块的业务管理实例
     *
     * @param context 上下文对象
     * @return {@link FaceRecognizeManager}
     * @throws DeviceBaseException
     */
    public static FaceRecognizeManager getManager(Context context) throws DeviceBaseException {
        // The assignment happens only after the constructor returns. If construction throws,
        // instance stays null and the next call retries.
        if (null == instance) {
            instance = new FaceRecognizeManager(context);
        }
        return instance;
    }

    private FaceRecognizeManager(Context context) throws DeviceBaseException {
        // Bound to the main looper, so every forwarded callback runs on the UI thread rather than
        // a Binder thread.
        handler = new Handler(Looper.getMainLooper());
        cameraInfoFinder =  new CameraInfoFinder(context.getApplicationContext());
        barCodeManager = BarCodeManager.getManager(context.getApplicationContext());
        try {
            // Called only to probe that the service can be reached, and the result is discarded. A
            // RemoteException here aborts construction as DeviceUnkownException.
            getFaceService();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 启动面部识别功能，可以指定支持的识别方式，包括人脸、二维码等
     *
     * @param faceParamter 参数对象
     * @param faceRecognizeCallback 回调对象
     */
    public void livenessDetected(FaceParamter faceParamter, FaceRecognizeCallback faceRecognizeCallback) throws DeviceBaseException {
        try {
            // Creates a new forwarder per session. The service receives it as a binder and calls
            // it back across processes.
            getFaceService().livenessDetect(faceParamter, new CallbackForwarder(faceRecognizeCallback));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 取消面部识别,如果未启动面部识别，则忽略本操作
     */
    public void cancel() {
        // Any exception, including a missing service, is swallowed, so cancel never reports
        // failure to the caller.
        try {
            getFaceService().cancel();
        } catch (Exception e) {

        }
    }

    public FaceCameraInfo getCameraInfo() {
        // Queries attached USB devices on each call and may return null when no catalog camera is
        // connected.
        return cameraInfoFinder.findConnectedCamera();
    }

    public void releaseCamera() {
        barCodeManager.releaseCamera();
    }

    /**
     * 此类为{@link FaceRecognizeCallback}回调的转发器
     */
    private class CallbackForwarder extends IFaceRecognizeCallback.Stub {

        /**
         * Holds the app callback softly. If nothing else keeps it alive, it may be collected under
         * memory pressure, after which notifications are dropped without error.
         */
        private SoftReference<FaceRecognizeCallback> callbackRef;

        CallbackForwarder(FaceRecognizeCallback delegate) {
            callbackRef = new SoftReference<>(delegate);
        }

        @Override
        public void onFaceStateChanged(final int state) throws RemoteException {
            // Reads the reference once. If it is non-null, the runnable keeps a strong reference
            // until it runs.
            final FaceRecognizeCallback callback = callbackRef.get();
            if (null != callback) {
                // Posting returns at once, so the service's blocking callback transaction does not
                // wait for the app's handler to finish.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFaceStateChanged(state);
                    }
                });
            }
        }

        @Override
        public void onFaceCaptured(final List<FaceInfo> faces) throws RemoteException {
            final FaceRecognizeCallback callback = callbackRef.get();
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFaceCaptured(faces);
                    }
                });
            }
        }

        @Override
        public void onFaceStateError(final int state) throws RemoteException {
            final FaceRecognizeCallback callback = callbackRef.get();
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFaceStateError(state);
                    }
                });
            }
        }

        @Override
        public void onQrCodeCaptured(final byte[] data, final int length) throws RemoteException {
            final FaceRecognizeCallback callback = callbackRef.get();
            if (null != callback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the array and length exactly as unmarshalled for this
                        // transaction, with no check that they agree.
                        callback.onQrCodeCaptured(data, length);
                    }
                });
            }
        }
    }

    /**
     * {@link FaceRecognizeCallback} 定义了面部识别结果通知接口，在识别过程的关键节点上，会通过此回调
     * 接口对客户端的分析结果进行更新反馈。
     */
    public interface FaceRecognizeCallback {

        /**
         * 通知当前面部识别线程的状态（如启动面部识别，或者收到一帧面部数据等）
         *
         * @param state 目前面部识别线程的状态
         */
        void onFaceStateChanged(int state);

        /**
         * 通知已经截取到一帧面部信息
         * @param faces 面部信息
         */
        void onFaceCaptured(List<FaceInfo> faces);

        /**
         * 返回扫描到的二维码信息
         * @param qrCodeData 二维码数据
         * @param length 数据长度
         */
        void onQrCodeCaptured(byte[] qrCodeData, int length);

        /**
         * 面部识别过程中发生完全不可预知的异常时返回
         * @param error 错误码
         */
        void onFaceStateError(int error);
    }
}
