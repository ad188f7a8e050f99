/*
 * Identifies which supported face camera is attached over USB. It compares each connected device's
 * vendor and product IDs with a fixed catalog built once in a static initializer, where each entry
 * also carries algorithm and camera description strings. findConnectedCamera returns the first
 * catalog entry matched while walking the device list, or null if none matches.
 */
package com.dralero.dev.facerecog;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 这个类用于查询相机信息，该类主要为面部识别提供算法使用的相机的相关信息
 */

class CameraInfoFinder {

    /**
     * Shared by all instances and never changed after the static block. Callers receive these same
     * FaceCameraInfo objects, not copies.
     */
    private static List<FaceCameraInfo> cameraCatalog;

    static {
        cameraCatalog=new ArrayList<>();

        FaceCameraInfo hukouAstraSl1511s = new FaceCameraInfo(0x2BC5, 0x50E);
        hukouAstraSl1511s.setAlgoCropId("997");
        hukouAstraSl1511s.setAlgoAbility("A");
        hukouAstraSl1511s.setLivenessType("3D");
        hukouAstraSl1511s.setAlgoInfo("Baidu-multi-modality liveness 1.0");
        hukouAstraSl1511s.setCameraInfo("海燕ASTRA SL1511S_U2");
        hukouAstraSl1511s.setCameraType("3D结构光");
        cameraCatalog.add(hukouAstraSl1511s);

        FaceCameraInfo cwmn2051b = new FaceCameraInfo(0xC45, 0xC053);
        cwmn2051b.setAlgoCropId("998");
        cwmn2051b.setAlgoAbility("B");
        cwmn2051b.setLivenessType("双目");
        cwmn2051b.setAlgoInfo("云从双目红外活体算法V2.2.8.20190625B");
        cwmn2051b.setCameraInfo("CW-MN2051B");
        cwmn2051b.setCameraType("双目");
        cameraCatalog.add(cwmn2051b);

        FaceCameraInfo eysseds = new FaceCameraInfo(0x2DBB, 0x304);
        eysseds.setAlgoCropId("994");
        eysseds.setAlgoAbility("B");
        eysseds.setLivenessType("3D");
        eysseds.setAlgoInfo("腾讯优图活体检测算法 V1.0");
        eysseds.setCameraInfo("华捷A-200+miniP-55D1TUA");
        eysseds.setCameraType("3D结构光");
        cameraCatalog.add(eysseds);

        // Shares its first constructor value with the first entry and differs only in the second,
        // so a device must match both numbers to be picked.
        FaceCameraInfo yiguPolyface=new FaceCameraInfo(0x2bc5,0x51e);
        yiguPolyface.setAlgoCropId("997");
        yiguPolyface.setAlgoAbility("B");
        yiguPolyface.setLivenessType("3D");
        yiguPolyface.setAlgoInfo("Baidu-multi-modality liveness 1.0");
        yiguPolyface.setCameraInfo("螳螂慧视");
        yiguPolyface.setCameraType("3D结构光");
        cameraCatalog.add(yiguPolyface);
    }

    private Context context;
    private UsbManager usbManager;

    public CameraInfoFinder(Context context) {
        // Keeps only the application context, so the finder does not hold the shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
    }

    public FaceCameraInfo findConnectedCamera() {
        // Looks the service up on every call rather than caching it from the constructor.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        Collection<UsbDevice> connectedDevices = usbManager.getDeviceList().values();
        // getDeviceList returns a map whose iteration order is not defined. If two catalog cameras
        // are attached, which one is returned is not fixed.
        for (UsbDevice device : connectedDevices) {
            FaceCameraInfo cam = matchDevice(device);
            if (null != cam) {
                return cam;
            }
        }
        return null;
    }

    private FaceCameraInfo matchDevice(UsbDevice device) {
        int pid = device.getProductId();
        int vid = device.getVendorId();
        for (FaceCameraInfo cam : cameraCatalog) {
            // Both the product and the vendor ID must be equal, for example a device matching only
            // the vendor 0x2BC5 is skipped.
            if (cam.getPid() == pid && cam.getVid() == vid) {
                return cam;
            }
        }
        return null;
    }
}
