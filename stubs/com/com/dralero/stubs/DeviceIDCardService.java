// Stands in for the terminal's device service "dralero_device_idcard_service" (the resident ID card reader module).
package com.dralero.stubs;

import android.graphics.BitmapFactory;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.IDCardException;
import com.dralero.dev.idcard.IDCardInfo;
import com.dralero.dev.idcard.IIDCard;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * 二代证模块替身: 测试放入一张卡的原始字节 (2字节文字长度, 2字节照片长度, UTF-16LE 文字, 照片),
 * 找卡时用 IDCardInfo 自己的解析方法填出卡信息并解出照片; 无卡时回答模块的 "找卡不成功"。
 */
public class DeviceIDCardService extends IIDCard.Stub {

    public static final String NAME = "dralero_device_idcard_service";

    /** 读卡区上的卡 (基本信息字节), null 为无卡 */
    public byte[] card;
    /** 卡的追加信息 (UTF-16LE 新住址) */
    public byte[] appendInfo;
    public byte[] sam;
    public String version;
    public int bps;
    public byte status;
    public int resets;

    public static DeviceIDCardService register() {
        DeviceIDCardService service = new DeviceIDCardService();
        ShadowServiceManager.addBinderService(NAME, IIDCard.class, service);
        return service;
    }

    @Override
    public BinderRet searchIDCard() {
        return search(new IDCardInfo());
    }

    @Override
    public BinderRet searchIDCard2() {
        try {
            // IDCardInfo2 stands only in 002_dev; a service without it lacks this call
            return search((IDCardInfo) Class.forName("com.dralero.dev.idcard.IDCardInfo2").getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private BinderRet search(IDCardInfo info) {
        if (card == null) {
            return new BinderRet(IDCardException.FIND_FAILED);
        }
        info.parseBaseInfo(card);
        info.parseAppendInfo(appendInfo);
        info.parseSAM(sam);
        byte[] photo = info.getPictureBytes();
        info.setPicture(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        return new BinderRet(0, info);
    }

    @Override
    public byte reset() {
        resets++;
        status = 0;
        return 0;
    }

    @Override
    public byte setBps(int bps) {
        this.bps = bps;
        return 0;
    }

    @Override
    public byte getStatus() {
        return status;
    }

    @Override
    public BinderRet readSAM() {
        return new BinderRet(0, sam, null);
    }

    @Override
    public BinderRet readMoreInfo() {
        if (card == null) {
            return new BinderRet(IDCardException.FIND_FAILED);
        }
        return new BinderRet(0, appendInfo, null);
    }

    @Override
    public String getIDBoardVersion() {
        // Returns the field the test assigned, null until it is set, instead of a version reported
        // by the module.
        return version;
    }
}
