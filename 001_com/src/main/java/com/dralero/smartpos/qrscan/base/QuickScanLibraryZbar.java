/*
 * Runs a one-frame-at-a-time loop between the camera and DecodeThreadZbar. startCameraPreview
 * opens the camera; startDecoding starts the thread and requests the first frame. Each frame goes
 * to the thread, and the thread's reply on the main-thread handler requests the next frame, so at
 * most one frame is in flight. mCamera and mDecodeThread are the shared state: requestFrame acts
 * only while both are set, so stopping either one ends the loop at the next reply.
 */
package com.dralero.smartpos.qrscan.base;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dralero.smartpos.aidl.qrscan.CameraBeanZbar;
import com.dralero.smartpos.qrscan.base.decode.DecodeThreadZbar;

import java.io.IOException;

/**
 * 应用内扫码: 打开摄像头预览, 把预览帧逐帧交给解码线程(消息 10000: obj 帧数据, arg1 宽, arg2 高),
 * 解码线程答复 10004(有结果) 或 10005(无结果) 后再取下一帧.
 */
public class QuickScanLibraryZbar {

    private CameraBeanZbar mCameraBean;
    private Camera mCamera;
    private QuickScanLibraryCallbackZbar mCallback;
    private DecodeThreadZbar mDecodeThread;

    /**
     * Runs on the main looper; every message other than the two decode replies is ignored.
     */
    private final Handler mQuickScanHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10004 || msg.what == 10005) {
                requestFrame();
            }
        }
    };

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Width and height come from the bean given to Init, not the one given to
            // startCameraPreview, so both beans must describe the same size.
            if (mDecodeThread != null) {
                mDecodeThread.getHandler().obtainMessage(10000, mCameraBean.getWidth(),
                        mCameraBean.getHeight(), data).sendToTarget();
            }
        }
    };

    private QuickScanLibraryZbar(CameraBeanZbar cameraBean) {
        mCameraBean = cameraBean;
    }

    public static QuickScanLibraryZbar Init(Activity activity, CameraBeanZbar cameraBean) {
        return new QuickScanLibraryZbar(cameraBean);
    }

    public void setCallback(QuickScanLibraryCallbackZbar callback) {
        mCallback = callback;
    }

    public QuickScanLibraryCallbackZbar getCallback() {
        return mCallback;
    }

    public Handler getQuickScanHandler() {
        return mQuickScanHandler;
    }

    /**
     * 打开参数指定的摄像头, 以其预览尺寸在 holder 上开始预览.
     */
    public void startCameraPreview(SurfaceHolder holder, CameraBeanZbar cameraBean) {
        // Camera.open throws if the id is absent or the camera is busy, and setParameters throws
        // for a preview size the camera does not support.
        mCamera = Camera.open(cameraBean.getCameraId());
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(cameraBean.getWidth(), cameraBean.getHeight());
        mCamera.setParameters(parameters);
        // A failed setPreviewDisplay is only logged, and the preview is started anyway.
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e("QuickScanLibraryZbar", "setPreviewDisplay", e);
        }
        mCamera.startPreview();
    }

    public void startDecoding(Activity activity, CameraBeanZbar cameraBean) {
        mDecodeThread = new DecodeThreadZbar(activity, this);
        mDecodeThread.start();
        // This first request needs mCamera, so startCameraPreview must run first; otherwise
        // requestFrame does nothing and no later call restarts the loop.
        requestFrame();
    }

    public void stopDecoding() {
        if (mDecodeThread != null) {
            mDecodeThread.getHandler().sendEmptyMessage(10001);
            // Cleared at once, so replies still in flight no longer request frames.
            mDecodeThread = null;
        }
    }

    public void stopCameraPreview() {
        if (mCamera != null) {
            // Drops any pending one-shot callback, so no frame arrives after the preview stops.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.release();
            // Nulled so that a later close or requestFrame skips the released camera.
            mCamera = null;
        }
    }

    // 请求下一帧预览数据
    private void requestFrame() {
        if (mCamera != null && mDecodeThread != null) {
            // A one-shot callback delivers a single frame and is then removed, which paces frames
            // to the decoder's speed.
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }
}
