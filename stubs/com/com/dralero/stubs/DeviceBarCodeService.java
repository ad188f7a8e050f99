// Stands in for the terminal's device service "dralero_device_bardcode" (the camera barcode / QR scanner).
package com.dralero.stubs;

import com.dralero.dev.barcode.DecodeRet;
import com.dralero.dev.barcode.IBarCode;
import com.dralero.dev.barcode.IScanCallback;
import com.dralero.dev.barcode.ScanParamter;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.BarCodeException;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.shadows.ShadowServiceManager;

import java.nio.charset.StandardCharsets;

/**
 * 条码服务替身: 用 ZXing 解码摄像头前的帧 (NV21, 测试放入 frame/width/height).
 * 扫码一直取帧直到解出、超时或被取消.
 */
public class DeviceBarCodeService extends IBarCode.Stub {

    public static final String NAME = "dralero_device_bardcode";
    static final int CANCELED = -((BarCodeException.EXP_BARCODE_CANCELED << 8) | 15);
    static final int FAILED = -((BarCodeException.EXP_BARCODE_FAILED << 8) | 15);

    /** 摄像头前的帧 */
    public volatile byte[] frame;
    public volatile int width;
    public volatile int height;
    /** 正在扫码 */
    public volatile boolean scanning;
    /** 最近一次二维码扫描的参数 */
    public ScanParamter paramter;
    private volatile boolean canceled;
    /** 面部识别服务 */
    public FaceRecognizeService faceService;
    /** 摄像头已被释放 */
    public volatile boolean cameraReleased;

    public static DeviceBarCodeService register() {
        DeviceBarCodeService service = new DeviceBarCodeService();
        ShadowServiceManager.addBinderService(NAME, IBarCode.class, service);
        return service;
    }

    /** 一维码, 阻塞到解出或取消 */
    @Override
    public BinderRet scanBarCode() {
        Result result = scan(new MultiFormatOneDReader(null), Integer.MAX_VALUE);
        if (result == null) {
            return new BinderRet(canceled ? CANCELED : FAILED);
        }
        byte[] text = result.getText().getBytes(StandardCharsets.UTF_8);
        return new BinderRet(text.length, text, null);
    }

    @Override
    public void cancelScan() {
        canceled = true;
    }

    @Override
    public void scanQRCode(boolean front, boolean showPreview, int timeout, IScanCallback callback) {
        ScanParamter p = new ScanParamter();
        p.setRequestedCameraId(front ? 1 : 0);
        p.setShowPreview(showPreview);
        p.setTimeout(timeout);
        scanQRCode2(p, callback);
    }

    /** 二维码, 在扫码线程中取帧, 经 callback 答复 */
    @Override
    public void scanQRCode2(ScanParamter p, IScanCallback callback) {
        paramter = p;
        new Thread(() -> {
            Result result = scan(new QRCodeReader(), p.getTimeout());
            try {
                if (result == null) {
                    callback.onFailed(canceled ? CANCELED : FAILED);
                } else {
                    callback.onCaptured(result.getText().getBytes(StandardCharsets.UTF_8), format(result));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public BinderRet decodeBarcode(int w, int h, byte[] yuv) {
        Result result = decode(new MultiFormatReader(), yuv, w, h);
        if (result == null) {
            return new BinderRet(FAILED);
        }
        DecodeRet ret = new DecodeRet();
        ret.setDecodeData(result.getText().getBytes(StandardCharsets.UTF_8));
        ret.setDecodeFormat(format(result));
        return new BinderRet(ret.getDecodeData().length, ret);
    }

    private Result scan(Reader reader, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        canceled = false;
        scanning = true;
        try {
            while (!canceled && System.currentTimeMillis() < end) {
                Result result = decode(reader, frame, width, height);
                if (result != null) {
                    return result;
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            scanning = false;
        }
        return null;
    }

    private static Result decode(Reader reader, byte[] yuv, int w, int h) {
        if (yuv == null) {
            return null;
        }
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(yuv, w, h, 0, 0, w, h, false))));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** ZXing 格式 -> TelraDex 编号 (TelraDex.getCodeFormat) */
    private static int format(Result result) {
        switch (result.getBarcodeFormat()) {
            case CODE_128: return 0x0004;
            case EAN_8: return 0x0010;
            case PDF_417: return 0x0021;
            case QR_CODE: return 0x0022;
            case AZTEC: return 0x0024;
            case DATA_MATRIX: return 0x0028;
            case UPC_E: return 0x0040;
            case UPC_A: return 0x0080;
            case ITF: return 0x0100;
            default: return 0;
        }
    }

    @Override
    public void setUmsTip(String tip) {
    }

    @Override
    public BinderRet decodeSetBar(int barType, int setting, int value) {
        return null;
    }

    @Override
    public BinderRet decodeActive() {
        return null;
    }

    @Override
    public BinderRet getScanActiveCode() {
        return null;
    }

    @Override
    public void scanBarCode2(boolean flag, int mode, IScanCallback callback) {
    }

    @Override
    public BinderRet scanBarCode3(int mode) {
        return null;
    }

    /** 面部识别服务 (FaceRecognizeService.register 挂上), null 为不支持 */
    @Override
    public IBinder getFaceRecognizeService() {
        return faceService;
    }

    @Override
    public void releaseCamera() {
        cameraReleased = true;
    }
}
