/*
 * Gives apps three ways to scan barcodes. The constructor runs libInit and uses TTDecoder only
 * when it returns 1, otherwise CTDecoder; quickDecode then sends one raw frame through that
 * decoder and turns the result into a String. startScan launches a separate capture activity
 * instead, and quickScan drives a camera library on the caller's SurfaceHolder. mQuickScanLibrary
 * and inactivityTimer exist only between the surface's creation and destruction, so they are null
 * before the first surfaceCreated and after surfaceDestroyed.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;

import com.dralero.smartpos.qrscan.base.QuickScanLibraryCallbackZbar;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryZbar;
import com.dralero.smartpos.qrscan.base.decode.InactivityTimerZbar;
import com.dralero.smartpos.util.FileCompareUtil;
import com.dralero.dev.util.SystemPropertyUtils;

import java.io.File;

public class QuickScannerZbar {

    // QuickScanLibrary实例
    public QuickScanLibraryZbar mQuickScanLibrary;
    // InactivityTimer实例
    public InactivityTimerZbar inactivityTimer;
    // sdk参数flag
    public static final String CameraBeanFlag = "com.dralero.cameraBean";
    // sdk参数flag
    public static final String ScanUiBeanFlag = "com.centem.scanUiBean";
    static byte [] yData = new byte[4096];
    private ScanDecoder mDecoder;

    public Context context = null;

    public QuickScannerZbar(Context context) {
        this.context = context;
        int flag = libInit(context);
        if(flag == 1){
            mDecoder = new TTDecoder(context);
        }else{
            mDecoder = new CTDecoder(context);
        }

    }

    /**
     * 启动扫码!此方法会直接启动扫码.回调数据通过onActivityResult()返回
     *
     * @param context
     *            必要上下文对象
     * @param cameraBean
     *            摄像头参数对象
     * @param scanUiBean
     *            自定义扫码页面参数
     */
    public void startScan(Activity context, CameraBeanZbar cameraBean, ScanUiBeanZbar scanUiBean) {
        // 启动扫码页面
        Intent intent = new Intent("com.dralero.quickscan.start");
        // The capture screen runs in a component of another package; its result comes back to the
        // caller's onActivityResult under request code 8, which the caller must match.
        ComponentName cn = new ComponentName("com.dralero.smartposservice","com.dralero.zbar.CaptureActivity");
        intent.putExtra(CameraBeanFlag, cameraBean);
        intent.putExtra(ScanUiBeanFlag, scanUiBean);
        intent.setComponent(cn);
        context.startActivityForResult(intent, 8);
    }


    /**
     * 根据传入的数据和宽高,进行条码解码.
     *
     * @param data
     *            待解码的数据
     * @param width
     *            数据的宽度
     * @param height
     *            数据的高度
     * @return 返回条码解码后的字符串,解码失败则返回null.
     */
    public String quickDecode(byte[] data,int width,int height, String path, byte[] option) {
        // Returns null when the decoder returns null or reports ret 0 or less; see getDecodeData.
        return getDecodeData(mDecoder.decode(width,height,data));
    }

    public String quickDecode(byte[] data,int width,int height,byte[] option) {
        return getDecodeData(mDecoder.decode(width,height,data));
    }

    public void quickScan(final Activity activity, final CameraBeanZbar cameraBeans,
                          final QuickScanLibraryCallbackZbar quickScancallback,
                          SurfaceHolder surfaceHolder, SurfaceHolder.Callback callBack) {

        // Camera setup waits for the surface: nothing is opened until surfaceCreated, so calling
        // quickScan only registers this callback.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mQuickScanLibrary = QuickScanLibraryZbar
                        .Init(activity, cameraBeans);
                // The callback is set before preview and decoding start, and decoding is started
                // last, after the preview on holder.
                mQuickScanLibrary.setCallback(quickScancallback);
                inactivityTimer = new InactivityTimerZbar(activity, cameraBeans);
                mQuickScanLibrary.startCameraPreview(holder, cameraBeans);
                mQuickScanLibrary.startDecoding(activity, cameraBeans);

            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Removing this callback first keeps a later surface on the same holder from
                // running it again. Teardown runs in reverse of setup, stopping decoding, then
                // preview, then closing the camera, and the null checks cover a destroy with no
                // prior create.
                holder.removeCallback(this);
                if (mQuickScanLibrary != null) {
                    mQuickScanLibrary.stopDecoding();
                    mQuickScanLibrary.stopCameraPreview();
                    mQuickScanLibrary.closeCamera();
                    mQuickScanLibrary = null;
                }
                if (inactivityTimer!=null){
                    inactivityTimer.shutdown();
                    inactivityTimer = null;
                }
            }
        });
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public byte[] getYdata(byte[] datas, int width, int height) {
        // Copies the leading width*height bytes into a new array; datas must hold at least that
        // many or the loop throws ArrayIndexOutOfBoundsException. Example: width 640 and height
        // 480 copy 307200 bytes.
        byte[] yDate = new byte[width * height];
        for (int i = 0; i < yDate.length; i++) {
            yDate[i] = datas[i];
        }
        return yDate;
    }

    public int libInit(Context context) {
        this.context = context;
        // Return codes, checked in this order: 4 when the property is not "1", 2 when the library
        // file is missing, 3 when the shared auth file is missing, 5 when the app's own copy is
        // missing, 6 when the two copies differ, and 1 only when every check passes.
        String auth = SystemPropertyUtils.get("persist.scanlib.auth");
        if(!auth.equals("1")) {
            return 4;
        } else {
            File file = new File("data/ct/libbc-jni.so");
            if(!file.exists()) {
                return 2;
            } else {
                File authFile = new File("data/ct/authfile");
                if(!authFile.exists()) {
                    return 3;
                } else {
                    String packageName = this.context.getPackageName();
                    File localFile = new File("data/data/" + packageName + "/authfile");
                    if(!localFile.exists()) {
                        return 5;
                    } else if(!FileCompareUtil.isSameFile("data/ct/authfile", "data/data/" + packageName + "/authfile")) {
                        return 6;
                    } else {
                        return 1;
                    }
                }
            }
        }
    }

    private String getDecodeData(DecodeResult decodeResult) {
        String resultData = null;

        if (decodeResult == null)
            return null;
        // 返回值大于0时解码数据仍可能为空,因此此处进行判断
        if (decodeResult.getRet() > 0 && decodeResult.getDecodeData() != null) {
            // The bytes are turned into text with the platform default charset.
            resultData = new String(decodeResult.getDecodeData());
        }
        return resultData;
    }


}
