/*
 * Client side of the barcode scanning service: one process-wide instance forwards each call to an
 * IBarCode binder proxy. The proxy is stored by onServiceStart, so every other method depends on
 * that callback having run first. One-dimensional scans and raw-frame decoding return their result
 * directly. QR scans report back through a ScanCallback that is wrapped in a binder stub, so the
 * service can call it across processes. Most methods only print a RemoteException, so a dead
 * service shows up as a null result or a callback that never fires, not as an error.
 */
package com.dralero.dev.barcode;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.dralero.dev.DeviceService;
import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.facerecog.IFaceRecognize;

/**
 * <p>说明：
 * 1.该类为条码设备控制器
 * 2.可用于使用条码相关功能
 *   如：扫描一维码，二维码
 * 
 */
@DeviceName(bName = DeviceService.DEVICE_BARCODE_SERVICE_NAME, sName = "DeviceBarCodeService")
public class BarCodeManager extends AbstractDeviceManager {
    
    /**
     * Created lazily by getManager with no locking; the Context given on the first call is the
     * only one used, and later Contexts are ignored.
     */
    private static BarCodeManager mInstance;
    
    /**
     * Assigned only in onServiceStart; a call made before that point dereferences null.
     */
    private IBarCode mService;
    
    private BarCodeManager(Context c) throws DeviceBaseException {
        super(c);
    }
    
    @Override
    protected void onServiceStart(IBinder b) {
        mService = IBarCode.Stub.asInterface(b);
    }
    
    /**
     * <p>说明：获取条码设备控制器
     * 
     * <p>返回：
     * <li>BarCodeManager:条码设备的控制器
     * @throws DeviceBaseException 
     */
    public static BarCodeManager getManager(Context c) throws DeviceBaseException {
        if (mInstance == null) {
            mInstance = new BarCodeManager(c);
        }
        return mInstance;
    }
    
    /**
     * <p>说明：扫描一维码
     * 
     * @throws DeviceBaseException 
     */
    public byte[] scanBarCode() throws DeviceBaseException {
        try {
            // The result code goes through DeviceErrorHandler.throwException before the data is
            // read, so an error code can end the call with a DeviceBaseException.
            BinderRet binderRet = mService.scanBarCode();

            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {

        }
        // Reached only after a RemoteException, which is swallowed, so the caller gets null, not
        // an exception.
        return null;
    }
    
    /**
     * <p>说明：取消扫描
     */
    public void cancelScan() {
        try {
            mService.cancelScan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 函数说明,scanQRCode都是扫的二维码.和1维扫描函数区分开.
     * @param isUseFrontCameraId 使用前置摄像头
     * @param isShowPreviewSurface 提供界面，显示预览画面
     * @param timeout	超时时间
     * @param scancallback 扫描完成的回调
     * 
     */
    public void scanQRCode(boolean isUseFrontCameraId, boolean isShowPreviewSurface, int timeout, ScanCallback scancallback){
    	try {
			// A new proxy is created for each scan; if starting the scan fails, the failure is
			// only printed and the caller's callback gets nothing from this code.
			mService.scanQRCode(isUseFrontCameraId, isShowPreviewSurface, timeout, new ScanCallbackProxy(scancallback));
		} catch (RemoteException e) {
			e.printStackTrace();
        }
    }
    
    public void scanQRCode(ScanParamter parameter, ScanCallback scancallback) {
        try {
            // Takes every option in one ScanParamter, for example one from
            // ScanParamBuilder.makeFastScanMode, and sends it in a single remote call.
            mService.scanQRCode2(parameter, new ScanCallbackProxy(scancallback));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 解码条码图像
     * @param width
     * @param height
     * @param yuvData
     * @return
     */
    public BinderRet decodeBarcode(int width, int height, byte[] yuvData){
    	BinderRet binderRet = null;
    	try {
			// Unlike scanBarCode, the result code is not checked here, so the caller must inspect
			// it; a failed remote call returns null.
			binderRet = mService.decodeBarcode(width, height, yuvData);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return binderRet;
    }
    
    //用于扫码结果返回的代理类
    private class ScanCallbackProxy extends IScanCallback.Stub{
    	
    	/**
    	 * The caller's callback; both binder methods forward to it unchanged.
    	 */
    	private ScanCallback mCb;
    	
    	public ScanCallbackProxy(ScanCallback cb){
    		this.mCb = cb;
    	}

		@Override
		public void onCaptured(byte[] content, int codeFormat) throws RemoteException {
			//扫描到一个码
			mCb.onCaptured(content, codeFormat);
		}

		@Override
		public void onFailed(int errorCode) throws RemoteException {
			//扫描失败
			mCb.onFailed(errorCode);
		}
    	
    }
    
    public interface ScanCallback{
    	void onCaptured(byte[] content, int codeFormat);
    	void onFailed(int errorCode);
    }
    
    /**
     * <p>说明：获取面部识别服务（由条码服务提供）
     *
     * @throws DeviceNotSupportException 条码服务不提供面部识别
     */
    public IFaceRecognize getFace() throws RemoteException, DeviceNotSupportException {
        // A null binder means the barcode service offers no face recognition, which is reported as
        // DeviceNotSupportException; unlike the other methods, a RemoteException here reaches the
        // caller.
        IBinder b = mService.getFaceRecognizeService();
        if (b == null) {
            throw new DeviceNotSupportException();
        }
        return IFaceRecognize.Stub.asInterface(b);
    }

    /**
     * <p>说明：释放摄像头
     */
    public void releaseCamera() {
        try {
            mService.releaseCamera();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置快速扫码模式；
     * @param cameraId
     * @param isEnable
     */
    public void setFastScanMode(int cameraId, boolean isEnable) {
        // cameraId 0 gives the key "persistbackcamera.fast.scan", and any other id gives
        // "persistfrontcamera.fast.scan"; the value written is "1" when enabling and "0"
        // otherwise.
        String key = "persist" + ((cameraId == 0) ? "back" : "front") + "camera.fast.scan";
        SystemProperties.set(key, isEnable ? "1" : "0");
    }
}
