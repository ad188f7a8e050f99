// Stands in for the terminal's device service "dralero_device_signature_pad" (the signature pad).
package com.dralero.stubs;

import android.os.RemoteException;

import com.dralero.dev.error.SignaturePadException;
import com.dralero.dev.signpad.IOnSignListener;
import com.dralero.dev.signpad.ISignaturePad;
import com.dralero.dev.util.HexUtil;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * 签名板服务替身: 测试给出签名人的序列号 (数字串) 和签名图片; 有图片时 startSign 立即回
 * 序列号 BCD (3 字节) + 图片, 否则等待, 期间 stopSign 以 "签名取消" 回调失败
 */
public class DeviceSignaturePadService extends ISignaturePad.Stub {

    public static final String NAME = "dralero_device_signature_pad";

    public String serial = "000000";
    public byte[] image;
    public String title;
    private IOnSignListener waiting;

    public static DeviceSignaturePadService register() {
        DeviceSignaturePadService service = new DeviceSignaturePadService();
        ShadowServiceManager.addBinderService(NAME, ISignaturePad.class, service);
        return service;
    }

    @Override
    public int startSign(String title, IOnSignListener listener) throws RemoteException {
        this.title = title;
        if (image == null) {
            waiting = listener;
            return 0;
        }
        byte[] sn = HexUtil.hexStringToByte(serial);
        byte[] data = new byte[sn.length + image.length];
        System.arraycopy(sn, 0, data, 0, sn.length);
        System.arraycopy(image, 0, data, sn.length, image.length);
        listener.onSignSucceed(data);
        return 0;
    }

    @Override
    public void stopSign() throws RemoteException {
        if (waiting != null) {
            waiting.onSignFailed(SignaturePadException.EXP_SIGNATURE_CANCLED);
            waiting = null;
        }
    }
}
