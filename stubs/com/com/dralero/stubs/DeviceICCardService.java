// Stands in for the terminal's device services "dralero_device_iccard" and "dralero_device_iccard_vertical" (the contact IC card readers).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.iccard.IICCard;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * IC卡读卡器替身: 插入的卡 (card, null 为无卡) 回答复位与APDU; 保存收到的设置
 */
public class DeviceICCardService extends IICCard.Stub {

    public static final String NAME = "dralero_device_iccard";
    public static final String VERTICAL = "dralero_device_iccard_vertical";

    private final int devId;

    public ContactCard card;
    public boolean powered;
    public byte[] info;
    public byte vol;
    public byte signalRate;

    private DeviceICCardService(int devId) {
        this.devId = devId;
    }

    /** Registers a reader under NAME (device 3) or VERTICAL (device 13). */
    public static DeviceICCardService register(String name) {
        DeviceICCardService service = new DeviceICCardService(VERTICAL.equals(name) ? 13 : 3);
        ShadowServiceManager.addBinderService(name, IICCard.class, service);
        return service;
    }

    @Override
    public int state() {
        return card != null ? 1 : 0;
    }

    @Override
    public BinderRet reset() {
        BinderRet ret = ContactCard.reset(card, devId);
        powered = ret.getRet() == 0;
        return ret;
    }

    @Override
    public BinderRet sendApdu(byte[] apdu) {
        return ContactCard.apdu(card, apdu, devId);
    }

    @Override
    public BinderRet sendApdu2(byte[] apdu) {
        return ContactCard.apdu(card, apdu, devId);
    }

    @Override
    public int setInfo(byte[] info) {
        this.info = info.clone();
        return 0;
    }

    @Override
    public int halt() {
        powered = false;
        return 0;
    }

    @Override
    public int setVol(byte vol) {
        this.vol = vol;
        return 0;
    }

    @Override
    public int setSignalRate(byte mod) {
        signalRate = mod;
        return 0;
    }
}
