/*
 * Holds the constants for camera facing, scan mode and flash, and builds ScanParamter objects in
 * two ways: an instance builder whose setters return this for chaining, and two static presets.
 * Both presets share a 640x480 preview, focus mode "auto", persist off and the caller's camera id.
 * They differ only in exposure mode, focus looping and scan effect.
 */
package com.dralero.dev.barcode;

import android.graphics.Point;

public class ScanParamBuilder {
    /*
     * 摄像头选择
     */
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    /*
     * 扫码模式
     */
    public static final int MODE_HIGHER_ACCURATE = 0;
    public static final int MODE_FASTER = 2;
    /*
     * 闪光灯选项
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_TORCH = 2;
    /**
     * 0xFF, that is 255, is the "unset" flash value that ScanParamter starts with.
     */
    public static final int FLASH_UNSET = 0xFF;
    
    /**
     * Each builder owns one ScanParamter, which the chained setters change in place.
     */
    private ScanParamter paramter = new ScanParamter();
    
    public ScanParamBuilder setUseFrontCamera() {
        paramter.setRequestedCameraId(FACING_FRONT);
        return this;
    }
    
    public ScanParamBuilder setHighAccurateScan() {
        paramter.setScanMode(MODE_HIGHER_ACCURATE);
        return this;
    }
    
    public static ScanParamter makeFastScanMode(int cameraId) {
        ScanParamter paramter = new ScanParamter();
        // Fast preset: exposure mode 0, with focus looping and scan effect both turned on.
        paramter.setExposureMode(0);
        paramter.setPreviewSize(new Point(640, 480));
        paramter.setPersist(false);
        paramter.setFocusLooperEnable(true);
        paramter.setFocusMode("auto");
        paramter.setRequestedCameraId(cameraId);
        paramter.setScanEffect(true);

        return paramter;
    }
    
    public static ScanParamter makeNormalScanMode(int cameraId) {
        ScanParamter paramter = new ScanParamter();
        // Normal preset: exposure mode 3, with focus looping and scan effect both left off.
        paramter.setExposureMode(3);
        paramter.setPreviewSize(new Point(640, 480));
        paramter.setPersist(false);
        paramter.setFocusLooperEnable(false);
        paramter.setFocusMode("auto");
        paramter.setRequestedCameraId(cameraId);
        paramter.setScanEffect(false);
        
        return paramter;
    }

}
