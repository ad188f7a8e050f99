/*
 * Gives access to the remote ID card service through a single shared instance. The @DeviceName
 * values and onServiceStart come from AbstractDeviceManager, and onServiceStart stores the IIDCard
 * proxy that every operation calls. Each operation narrows the service's return code to a byte and
 * passes it to throwException. That method throws IDCardException for any nonzero value. On
 * RemoteException the trace is printed and a fallback is returned: null or -1.
 */
package com.dralero.dev.idcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.IDCardException;
import com.dralero.dev.util.HexUtil;

/**
 * 二代证识别管理类
 */
@DeviceName(bName = "dralero_device_idcard_service", sName =
        "DeviceRFCardService")
public class IDCardManager extends AbstractDeviceManager {

    /**
     * Created by the first getManager call and reused afterwards; later context arguments are
     * ignored.
     */
    private static IDCardManager mInstance;
    private IIDCard mService;

    private IDCardManager(Context ctx) throws DeviceBaseException {
        super(ctx);
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        mService = IIDCard.Stub.asInterface(binder);
    }

    public static IDCardManager getManager(Context context) throws DeviceBaseException {
        if (mInstance == null) {
            mInstance = new IDCardManager(context);
        }
        return mInstance;
    }

    /**
     * 识别二代证卡获得IDCardInfo
     */
    public IDCardInfo searchIDCard() throws DeviceBaseException {
        IDCardInfo info = null;
        try {
            BinderRet ret = mService.searchIDCard();
            // Only the low 8 bits of the code are checked; for example 0x0105 is checked as 0x05.
            throwException((byte) ret.getRet());
            // The result object is cast to IDCardInfo, so the service must supply that type on
            // success.
            info = (IDCardInfo) ret.getObj();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 二代证模块复位
     *
     * @return 返回码，通讯异常时返回-1
     */
    public int reset() throws DeviceBaseException {
        // Returns -1 when the remote call throws; otherwise it returns the raw code, which has
        // already passed throwException.
        int ret = -1;
        try {
            ret = mService.reset();
            throwException((byte) ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 二代证模块波特率设置
     *
     * @return 返回码，通讯异常时返回-1
     */
    public int setBps(int bps) throws DeviceBaseException {
        int ret = -1;
        try {
            ret = mService.setBps(bps);
            throwException((byte) ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 查看二代证模块状态
     *
     * @return 状态码，通讯异常时返回-1
     */
    public int getStatus() throws DeviceBaseException {
        int ret = -1;
        try {
            ret = mService.getStatus();
            throwException((byte) ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 读取sam信息
     */
    public byte[] readSAM()throws DeviceBaseException{

        byte[] samData=null;
        try {
            BinderRet ret = mService.readSAM();
            throwException((byte) ret.getRet());
            samData = ret.getData();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return samData;
    }


    /**
     * 读取其他信息
     */
    public String readMoreInfo()throws DeviceBaseException{
        String info = null;
        try {
            BinderRet ret = mService.readMoreInfo();
            throwException((byte) ret.getRet());
            byte[] datas = ret.getData();

            // A null or empty payload returns null rather than an empty string.
            if (datas != null && datas.length>0) {
                info = HexUtil.Byte2Unicode(datas, 0, datas.length);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The byte is sign-extended to short, so 0xFF becomes error code -1.
     */
    public void throwException(byte ret) throws DeviceBaseException {
        if (ret != 0) {
            throw new IDCardException((short) ret);
        }
    }

    /**
     * 获取二代证模块版本号
     */
    public String getIDBoardVersion() {
        // The version string is returned without any status check, or null on RemoteException.
        try {
            return mService.getIDBoardVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
