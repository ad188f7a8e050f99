/*
 * Gives access to a remote IC card service through one shared instance per reader type, normal or
 * vertical. The private constructor creates a non-static inner AbstractDeviceManager subclass
 * chosen by type. When that subclass's onServiceStart is invoked, it stores the IICCard proxy into
 * the outer mService. Every card operation goes through mService, passes the returned status code
 * to DeviceErrorHandler.throwException, and returns the payload. If the remote call throws
 * RemoteException, the trace is printed and a fallback is returned: 0, null or false.
 */
package com.dralero.dev.iccard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

/**
 * ic卡
 */
public class ICCardManager {
    /**
     * Type codes passed to the private constructor to pick the inner manager; any other value
     * would create neither.
     */
    private static final int NORMAL_IC = 0x03;
    private static final int VERTICAL_IC = 0x0D;
    /**
     * Created on the first request for each type and reused afterwards, so the context given to
     * later calls is ignored.
     */
    private static ICCardManager normalManager;
    private static ICCardManager verticalManager;
    
    private IICCard mService;

    /**
     * Same instance as getNormalManager.
     */
    public static ICCardManager getManager(Context context) throws
            DeviceBaseException {
        return getNormalManager(context);
    }

    public static ICCardManager getNormalManager(Context context) throws
            DeviceBaseException {
        if (normalManager == null) {
            normalManager = new ICCardManager(context, NORMAL_IC);
        }
        return normalManager;
    }

    public static ICCardManager getVerticalManager(Context context) throws
            DeviceBaseException {
        if (verticalManager == null) {
            verticalManager = new ICCardManager(context, VERTICAL_IC);
        }
        return verticalManager;
    }


    /**
     * The inner manager object is not kept; its only link back to this instance is onServiceStart
     * writing mService.
     */
    private ICCardManager(Context context, int type) throws DeviceBaseException {

        if (type == NORMAL_IC) {
             new NormalICManager(context);
        } else if (type == VERTICAL_IC) {
             new UpRightICManager(context);
        }
    }

    @DeviceName(bName = "dralero_device_iccard", sName =
            "DeviceICCardService")
    public class NormalICManager extends AbstractDeviceManager {
        public NormalICManager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder binder) {
            mService = IICCard.Stub.asInterface(binder);
        }
    }

    @DeviceName(bName = "dralero_device_iccard_vertical", sName =
            "DeviceICCardServiceUpRight")
    public class UpRightICManager extends AbstractDeviceManager {
        public UpRightICManager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder binder) {
            mService = IICCard.Stub.asInterface(binder);
        }
    }



    /**
     * 查询卡状态
     *
     * @return 卡状态
     * @throws DeviceBaseException IC卡错误时抛出
     */
    public int state() throws DeviceBaseException {
        // Stays 0 if the remote call throws, so a communication failure and a zero state return
        // the same value.
        int result = 0;
        try {
            result = mService.state();
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * IC卡复位
     *
     * @return 复位返回数据，通讯异常时返回null
     * @throws DeviceBaseException IC卡错误时抛出
     */
    public byte[] reset() throws DeviceBaseException {
        byte[] response = null;
        try {
            // The status is checked before the data is taken, so the response is returned only
            // when throwException did not throw.
            BinderRet ret = mService.reset();
            DeviceErrorHandler.throwException(ret.getRet());
            response = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 发送APDU，并获取响应结果
     *
     * @param apduTxd 待发 APDU
     * @return 卡片响应信息，通讯异常时返回null
     * @throws DeviceBaseException IC卡错误时抛出
     */
    public byte[] apdu(byte[] apduTxd) throws DeviceBaseException {

        byte[] response = null;
        try {
            // Uses sendApdu, while sendApduDirectly below uses sendApdu2; otherwise the two
            // methods are handled the same way.
            BinderRet ret = mService.sendApdu(apduTxd);
            DeviceErrorHandler.throwException(ret.getRet());
            response = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * 选择使用何种工作
     *
     * @param info 设置信息
     * @return true 设置成功 false设置失败
     */
    public boolean set(byte[] info) throws DeviceBaseException {
        // Set to true only after throwException returns normally; a RemoteException leaves it
        // false. halt and setVol follow the same pattern.
        boolean isOk = false;
        try {
            int ret = mService.setInfo(info);
            DeviceErrorHandler.throwException(ret);
            isOk = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * IC卡下电
     *
     * @return true 操作成功
     * @throws DeviceBaseException IC卡错误时抛出
     */
    public boolean halt() throws DeviceBaseException {
        boolean isOk = false;
        try {
            int ret = mService.halt();
            DeviceErrorHandler.throwException(ret);
            isOk = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * IC卡声音设置
     *
     * @param voiceFlag 声音设置标志
     * @return true 操作成功
     * @throws DeviceBaseException IC卡错误时抛出
     */
    public boolean setVol(byte voiceFlag) throws DeviceBaseException {
        boolean isOk = false;
        try {
            int ret = mService.setVol(voiceFlag);
            DeviceErrorHandler.throwException(ret);
            isOk = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isOk;
    }

    /**
     * 直接发送APDU
     *
     * @param apduTxd 待发 APDU
     * @return 卡片响应信息，通讯异常时返回null
     * @throws DeviceBaseException IC卡错误时抛出
     */
    public byte[] sendApduDirectly(byte[] apduTxd) throws DeviceBaseException {
        byte[] response = null;
        try {
            // Same status-then-data order as apdu, with null left in place on RemoteException.
            BinderRet ret = mService.sendApdu2(apduTxd);
            DeviceErrorHandler.throwException(ret.getRet());
            response = ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return response;
    }
}
