// Stands in for the terminal's device service "dralero_device_rfcard" (the contactless card reader).
package com.dralero.stubs;

import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.rfcard.ICardStateListener;
import com.dralero.dev.rfcard.IRFCard;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/**
 * 非接读卡器替身: present 放上的卡 (ContactlessCard) 回答复位、APDU、M1、FeliCa 与 VAS 指令,
 * 放上与拿走时回调已注册的监听; 无卡时复位回空数据, 其他卡操作失败 (错误 1).
 * 保存灯、蜂鸣、ECP 参数、VAS 请求与 256 字节主板存储.
 */
public class DeviceRFCardService extends IRFCard.Stub {

    public static final String NAME = "dralero_device_rfcard";
    private static final int DEV = 8;

    public volatile ContactlessCard card;
    /** 卡已复位激活, 直到 halt 或拿走 */
    public boolean active;
    public boolean m1Style;
    public byte[] led;
    public byte[] beep;
    public int[] ecp;
    public int[] vasRequest;
    public byte[] vasIds;
    public byte[] vasUrl;
    public final byte[] storage = new byte[256];
    private final List<ICardStateListener> listeners = new CopyOnWriteArrayList<>();

    public static DeviceRFCardService register() {
        DeviceRFCardService service = new DeviceRFCardService();
        ShadowServiceManager.addBinderService(NAME, IRFCard.class, service);
        return service;
    }

    public void present(ContactlessCard c) throws RemoteException {
        card = c;
        active = false;
        m1Style = false;
        for (ICardStateListener l : listeners) {
            l.onCardDetected(c.type, c.tag());
        }
    }

    public void remove() throws RemoteException {
        card = null;
        active = false;
        for (ICardStateListener l : listeners) {
            l.onCardLost();
        }
    }

    @Override
    public BinderRet registCardHostListener(ICardStateListener listener) {
        listeners.add(listener);
        return new BinderRet(0);
    }

    @Override
    public void unregistCardHostListener() {
        listeners.clear();
    }

    @Override
    public int setLed(byte[] ledMode) {
        led = ledMode;
        return 0;
    }

    @Override
    public int pwmBeep(byte[] inData) {
        beep = inData;
        return 0;
    }

    /** 无卡时等一个寻卡周期 (10 ms) 后回空数据 */
    @Override
    public BinderRet reset() {
        ContactlessCard c = card;
        active = c != null;
        if (c == null) {
            LockSupport.parkNanos(10_000_000L);
            return new BinderRet(0, null, null);
        }
        return ContactCard.reset(c, DEV);
    }

    @Override
    public BinderRet wupaReset() {
        return reset();
    }

    @Override
    public BinderRet reset2(byte feliTime) {
        return reset();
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
    public int presentCheck() {
        return active && card != null ? 1 : 0;
    }

    @Override
    public int getType() {
        ContactlessCard c = card;
        return c == null ? ContactCard.noCard(DEV) : c.type;
    }

    @Override
    public BinderRet getATQA() {
        ContactlessCard c = card;
        return c == null ? new BinderRet(ContactCard.noCard(DEV)) : new BinderRet(0, c.atqa.clone(), null);
    }

    @Override
    public BinderRet sendApdu(byte[] apdu) {
        return ContactCard.apdu(card, apdu, DEV);
    }

    @Override
    public BinderRet operaM1(byte[] cmd) {
        return ContactCard.apdu(card, cmd, DEV);
    }

    @Override
    public BinderRet operaFelica(byte[] cmd) {
        return ContactCard.apdu(card, cmd, DEV);
    }

    @Override
    public BinderRet sendApduToIDCard(byte[] apdu) {
        return ContactCard.apdu(card, apdu, DEV);
    }

    @Override
    public int forceM1Style() {
        if (card == null) {
            return ContactCard.noCard(DEV);
        }
        m1Style = true;
        return 0;
    }

    @Override
    public BinderRet readM1Storage(byte offset) {
        return new BinderRet(0, new byte[] {storage[offset & 0xFF]}, null);
    }

    @Override
    public int writeM1Storage(byte offset, byte data) {
        storage[offset & 0xFF] = data;
        return 0;
    }

    @Override
    public int stateWithECP(int nFWT, int mN, int nWithCid, int nCid) {
        ecp = new int[] {nFWT, mN, nWithCid, nCid};
        return state();
    }

    @Override
    public BinderRet resetWithECP(int nFWT, int mN, int nWithCid, int nCid) {
        ecp = new int[] {nFWT, mN, nWithCid, nCid};
        return reset();
    }

    /** 卡回答它认识的商户编号 (全部编号连在一起) */
    @Override
    public BinderRet getVASData(int nFWT, int mN, int nWithCid, byte[] ids, byte[] url) {
        vasRequest = new int[] {nFWT, mN, nWithCid};
        vasIds = ids;
        vasUrl = url;
        return ContactCard.apdu(card, ids, DEV);
    }

    @Override
    public int setFelicaParamaters(int family, byte[] structure) {
        return 0;
    }
}
