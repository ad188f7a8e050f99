/*
 * Builds preset CameraBeanZbar objects for two scan modes; both use identical constructor
 * arguments and differ only in the extra settings map.
 */
package com.dralero.smartpos.aidl.qrscan;

import java.util.HashMap;

public class CameraBeanBuilder {

    /**
     * zbar scan params builder.
     */
    public static CameraBeanZbar makeFastScanMode(int cameraId) {
        // Each call creates a new bean with its own new map, so changing one returned preset does
        // not touch another.
        CameraBeanZbar paramter = new CameraBeanZbar(cameraId, 640, 480,
                0, Integer.MAX_VALUE, 0, 0);
        HashMap<String, Object> externalMap = new HashMap<String, Object>();
        externalMap.put("ExposureMode", 0);
        externalMap.put("Persist", false);
        externalMap.put("FocusLooperEnable", true);
        externalMap.put("FocusMode", "auto");
        externalMap.put("ScanEffect", true);
        paramter.setExternalMap(externalMap);
        return paramter;
    }

    /**
     * zbar scan params builder.
     */
    public static CameraBeanZbar makeNormalScanMode(int cameraId) {
        CameraBeanZbar paramter = new CameraBeanZbar(cameraId, 640, 480,
                0, Integer.MAX_VALUE, 0, 0);
        HashMap<String, Object> externalMap = new HashMap<String, Object>();
        // Differs from the fast mode only in ExposureMode 3 instead of 0, with focus looping and
        // scan effect turned off.
        externalMap.put("ExposureMode", 3);
        externalMap.put("Persist", false);
        externalMap.put("FocusLooperEnable", false);
        externalMap.put("FocusMode", "auto");
        externalMap.put("ScanEffect", false);
        paramter.setExternalMap(externalMap);
        return paramter;
    }

    // 后置摄像头
    public static final int FACING_BACK = 0;
    // 前置摄像头
    public static final int FACING_FRONT = 1;
}
