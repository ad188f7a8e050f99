// Stands in for the terminal's face recognition service (IFaceRecognize), which the barcode service hands out
// through getFaceRecognizeService.
package com.dralero.stubs;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.facerecog.FaceInfo;
import com.dralero.dev.facerecog.FaceParamter;
import com.dralero.dev.facerecog.IFaceRecognize;
import com.dralero.dev.facerecog.IFaceRecognizeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * 面部识别服务替身: 活体检测在检测线程中看摄像头前的人脸 (测试放入 face), 人脸出现或消失时报告状态,
 * 看到人脸就回调 onFaceCaptured (特征为人脸像素, 图像存为 PNG 文件); 到 timeout 仍没有人脸或被取消时
 * 回调 onFaceStateError. 状态与错误码取 FaceReconginzeException 的 byte 常量.
 */
public class FaceRecognizeService extends IFaceRecognize.Stub {

    static final int STATE_NO_FACE_DETECT = (byte) 0xFA;
    static final int STATE_FACE_DETECT_AND_KEEP = (byte) 0xF9;
    static final int ERROR_CANCEL = (byte) 0xF6;
    static final int ERROR_TIMEOUT = (byte) 0x87;

    /** 摄像头前的人脸, null 为没有人 */
    public volatile Bitmap face;
    /** 找人脸的时间 (毫秒) */
    public volatile long timeout = 3000;
    /** 最近一次活体检测的参数 */
    public volatile FaceParamter paramter;
    private volatile boolean canceled;

    /** 挂到条码服务替身上, getFaceRecognizeService 返回它 */
    public static FaceRecognizeService register(DeviceBarCodeService barcode) {
        FaceRecognizeService service = new FaceRecognizeService();
        barcode.faceService = service;
        return service;
    }

    @Override
    public void livenessDetect(FaceParamter p, IFaceRecognizeCallback callback) {
        paramter = p;
        canceled = false;
        new Thread(() -> {
            long end = System.currentTimeMillis() + timeout;
            int state = 0;
            try {
                while (!canceled && System.currentTimeMillis() < end) {
                    Bitmap seen = face;
                    int now = seen == null ? STATE_NO_FACE_DETECT : STATE_FACE_DETECT_AND_KEEP;
                    if (now != state) {
                        callback.onFaceStateChanged(state = now);
                    }
                    if (seen != null) {
                        callback.onFaceCaptured(Collections.singletonList(capture(seen)));
                        return;
                    }
                    Thread.sleep(10);
                }
                callback.onFaceStateError(canceled ? ERROR_CANCEL : ERROR_TIMEOUT);
            } catch (RemoteException | IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static FaceInfo capture(Bitmap face) throws IOException {
        ByteBuffer feature = ByteBuffer.allocate(face.getByteCount());
        face.copyPixelsToBuffer(feature);
        File image = File.createTempFile("face", ".png");
        try (OutputStream out = new FileOutputStream(image)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new FaceInfo(feature.array(), face.getWidth(), face.getHeight(), image.getPath());
    }

    @Override
    public BinderRet qualityDetect(Bitmap bm) {
        return null;
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
