/*
 * Talks to the ID card module through a bound service, kept as one shared instance. onServiceStart
 * stores the service interface, and each read or control method calls it. A method treats any
 * non-zero status byte as an IDCardException via throwException and otherwise returns the payload.
 * On RemoteException the methods print the trace and return null or -1 rather than throwing.
 */
package com.dralero.dev.idcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.IDCardException;
import com.dralero.dev.util.HexUtil;

/**
 * IDCard manager
 * You can use this class to operater ID card.
 * You can get an object of IDCardManager by static method getManager()
 */

@DeviceName(bName = "dralero_device_idcard_service", sName = "DeviceRFCardService")
@Permission("android.permission.CLOUDPOS_SMARTCARD")
public class IDCardManager extends AbstractDeviceManager {

    /**
     * Stores the interface that every command method calls; until this runs, service is null.
     */
    @Override
    protected void onServiceStart(IBinder idCardService) {
        service = IIDCard.Stub.asInterface(idCardService);
    }

    private static IDCardManager instance;

    /**
     * Created on the first call and returned unchanged afterwards; the context passed to later
     * calls is not used.
     */
    public static IDCardManager getManager(Context context) throws DeviceBaseException {
        if (instance == null) {
            instance = new IDCardManager(context);
        }
        return instance;
    }

    private IIDCard service;

    private IDCardManager(Context context) throws DeviceBaseException {
        super(context);
    }

    /**
     * 读取身份证信息
     *
     * @return 读取成功返回IDCardInfo对象，否则抛出异常
     */
    public IDCardInfo searchIDCard() throws DeviceBaseException {
        try {
            BinderRet ret = service.searchIDCard();
            // Only the low 8 bits of the int status are checked, and a non-zero byte throws before
            // the object is read.
            byte err = (byte) ret.getRet();
            throwException(err);
            // The payload is cast directly, so a result that is not an IDCardInfo would throw
            // ClassCastException.
            return (IDCardInfo) ret.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 复位身份证模块
     *
     * @return 成功则为0
     */
    public int reset() throws DeviceBaseException {
        try {
            byte err = service.reset();
            throwException(err);
            // Once throwException passes, err is always 0, so success returns 0 and -1 marks only
            // a RemoteException.
            return err;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 波特率设置
     *
     * @param bps 设置波特率
     * @return 成功则为0
     */
    public int setBps(int bps) throws DeviceBaseException {
        try {
            byte err = service.setBps(bps);
            throwException(err);
            return err;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取身份证模块状态
     *
     * @return 成功则为0
     */
    public int getStatus() throws DeviceBaseException {
        try {
            byte err = service.getStatus();
            throwException(err);
            return err;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * 获取SAM1/SAM2的编号
     *
     * @return SAM编号
     * @throws DeviceBaseException
     */
    public byte[] readSAM() throws DeviceBaseException {
        try {
            BinderRet ret = service.readSAM();
            byte err = (byte) ret.getRet();
            throwException(err);
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String readMoreInfo() throws DeviceBaseException {
        try {
            BinderRet ret = service.readMoreInfo();
            byte err = (byte) ret.getRet();
            throwException(err);
            byte[] data = ret.getData();
            if (data != null && data.length > 0) {
                // Null or empty data falls through and returns null, the same as after a
                // RemoteException.
                return HexUtil.Byte2Unicode(data, 0, data.length);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: status byte 0x81 is non-zero and becomes code -127, because the byte is
     * sign-extended to short.
     */
    public void throwException(byte err) throws DeviceBaseException {
        if (err != 0) throw new IDCardException((short) err);
    }

    /**
     * 获取身份证模块版本
     *
     * @return 模块版本
     */
    public String getIDBoardVersion() {
        try {
            // The version string is returned without any status check.
            return service.getIDBoardVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 读取身份证信息（含通行证号码、签发次数等扩展信息）
     *
     * @return 读取成功返回IDCardInfo2对象，否则抛出异常
     */
    public IDCardInfo2 searchIDCard2() throws DeviceBaseException {
        try {
            BinderRet ret = service.searchIDCard2();
            // A null result is taken to mean the service lacks this call, and it is reported as
            // DeviceNotSupportException.
            if (ret == null)
                throw new DeviceNotSupportException("Un support new id card interface, please upgrade idcard service");
            byte err = (byte) ret.getRet();
            throwException(err);
            return (IDCardInfo2) ret.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
