// Stands in for the terminal's device service "dralero_device_ex_rfcard" (the external contactless card reader).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.rfcard.IExternalRFCard;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * 外置非接读卡器替身: 放上的卡 (card, null 为无卡) 回答复位与APDU, 无卡时回 0x6200 (卡不存在);
 * 保存灯的设置与清屏指令.
 */
public class DeviceExRFCardService extends IExternalRFCard.Stub {

    public static final String NAME = "dralero_device_ex_rfcard";
    public static final int NO_CARD = -((0x6200 << 8) | 0x85);

    public volatile ContactlessCard card;
    public boolean active;
    public int[] led;
    public byte[] screen;

    public static DeviceExRFCardService register() {
        DeviceExRFCardService service = new DeviceExRFCardService();
        ShadowServiceManager.addBinderService(NAME, IExternalRFCard.class, service);
        return service;
    }

    @Override
    public BinderRet reset() {
        ContactlessCard c = card;
        active = c != null;
        return c == null ? new BinderRet(NO_CARD) : ContactCard.reset(c, 0x85);
    }

    @Override
    public int halt() {
        active = false;
        return 0;
    }

    @Override
    public int state() {
        return card != null ? 1 : 0;
    }

    @Override
    public BinderRet sendApdu(byte[] cmd) {
        ContactlessCard c = card;
        return c == null ? new BinderRet(NO_CARD) : ContactCard.apdu(c, cmd, 0x85);
    }

    @Override
    public int setLed(int type, int r, int g, int b) {
        led = new int[] {type, r, g, b};
        return 0;
    }

    @Override
    public int cleanScreen(byte[] cmd) {
        screen = cmd;
        return 0;
    }
}
