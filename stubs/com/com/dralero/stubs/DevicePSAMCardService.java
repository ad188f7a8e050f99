// Stands in for the terminal's device services "dralero_device_psamcard1" … "dralero_device_psamcard3" (the PSAM card slots).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.psamcard.IPSAMCard;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * PSAM卡座替身: 插入的卡 (card, null 为无卡) 回答复位与APDU; 保存设置的 ETU 与时钟
 */
public class DevicePSAMCardService extends IPSAMCard.Stub {

    private final int devId;

    public ContactCard card;
    public Byte etu;
    public Byte clk;

    private DevicePSAMCardService(int devId) {
        this.devId = devId;
    }

    /** Registers slot 1, 2 or 3 (devices 4, 5, 6) under "dralero_device_psamcard" + slot. */
    public static DevicePSAMCardService register(int slot) {
        DevicePSAMCardService service = new DevicePSAMCardService(3 + slot);
        ShadowServiceManager.addBinderService("dralero_device_psamcard" + slot, IPSAMCard.class, service);
        return service;
    }

    @Override
    public BinderRet reset() {
        return ContactCard.reset(card, devId);
    }

    @Override
    public BinderRet sendApdu(byte[] cmd) {
        return ContactCard.apdu(card, cmd, devId);
    }

    @Override
    public int setETU(byte etu) {
        this.etu = etu;
        return 0;
    }

    @Override
    public int setCLK(byte clk) {
        this.clk = clk;
        return 0;
    }
}
