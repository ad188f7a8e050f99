/*
 * Gives access to a contact IC card reader through a bound service, with a standard variant and an
 * upright variant, each kept as one shared instance. The static getters create a manager with
 * device id 3 or 13. The constructor then builds the matching inner AbstractDeviceManager
 * subclass, whose onServiceStart stores the service interface in the outer service field. Every
 * command method forwards to that field and checks the returned status through DeviceErrorHandler.
 * On RemoteException a command prints the trace and returns a fallback value (0, null or false)
 * instead of throwing.
 */
package com.dralero.dev.iccard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

/**
 * IC卡管理类
 */
public class ICCardManager {

    /**
     * Created on the first getNormalManager call and returned unchanged afterwards; the context
     * passed to later calls is not used.
     */
    private static ICCardManager normalManager;
    /**
     * Same lazily created single instance as normalManager, but for device id 13.
     */
    private static ICCardManager verticalManager;

    /**
     * Assigned only in the inner managers' onServiceStart and null until then, so a command method
     * called before that would fail with a NullPointerException.
     */
    private IICCard service;

    /**
     *
     * 获取标准型IC卡管理类
     *
     * @param context 上下文对象
     * @return 标准型IC卡管理类
     */
    public static ICCardManager getManager(Context context) throws DeviceBaseException {
        // Lets callers that do not pick a variant get the standard reader.
        return getNormalManager(context);
    }


    /**
     *
     * 获取标准型IC卡管理类
     *
     * @param context 上下文对象
     * @return 标准型IC卡管理类
     */
    public static ICCardManager getNormalManager(Context context) throws DeviceBaseException {
        if (normalManager == null) {
            normalManager = new ICCardManager(context, 3);
        }
        return normalManager;
    }

    /**
     *
     * 获取立式机(栓机)IC卡管理类
     *
     * @param context 上下文对象
     * @return 立式机(栓机)IC卡管理类
     */
    public static ICCardManager getVerticalManager(Context context) throws DeviceBaseException {
        if (verticalManager == null) {
            verticalManager = new ICCardManager(context, 13);
        }
        return verticalManager;
    }


    /**
     * The inner manager built here is not stored; it links to this instance only through its
     * onServiceStart, which writes this object's service field. The getters pass only ids 3 and
     * 13, and any other id would create no binding.
     */
    private ICCardManager(Context context, int deviceId) throws DeviceBaseException {
        if (deviceId == 3) {
            new NormalICManager(context);
        } else if (deviceId == 13) {
            new UpRightICManager(context);
        }
    }


    /**
     * Binding for the standard reader, chosen by device id 3.
     */
    @DeviceName(bName = "dralero_device_iccard", sName = "DeviceICCardService")
    @Permission("android.permission.CLOUDPOS_SMARTCARD")
    public class NormalICManager extends AbstractDeviceManager {
        public NormalICManager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder iBinder) {
            service = IICCard.Stub.asInterface(iBinder);
        }
    }

    /**
     * Binding for the upright reader, chosen by device id 13; apart from its annotations it
     * matches NormalICManager.
     */
    @DeviceName(bName = "dralero_device_iccard_vertical", sName = "DeviceICCardServiceUpRight")
    @Permission("android.permission.CLOUDPOS_SMARTCARD")
    public class UpRightICManager extends AbstractDeviceManager {

        public UpRightICManager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder iBinder) {
            service = IICCard.Stub.asInterface(iBinder);
        }
    }


    /**
     * 获取IC卡状态
     *
     * @return 当前IC卡状态
     * @throws DeviceBaseException
     */
    public int state() throws DeviceBaseException {
        try {
            // The status is itself the result, and it is returned only after the error handler has
            // accepted it.
            int ret = service.state();
            DeviceErrorHandler.throwException(ret);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Returned only when the binder call failed with RemoteException.
        return 0;
    }

    /**
     * IC卡上电复位
     *
     * @return 复位命令的响应
     * @throws DeviceBaseException
     */
    public byte[] reset() throws DeviceBaseException {
        try {
            BinderRet ret = service.reset();
            // The status is checked before the data is read, so a rejected reset throws and its
            // data is not returned.
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发送APDU指令，并获取响应
     *
     * @param apdu 标准APDU命令
     * @return 标准APDU响应
     * @throws DeviceBaseException
     */
    public byte[] apdu(byte[] apdu) throws DeviceBaseException {
        try {
            // Goes through the service's sendApdu; sendApduDirectly uses sendApdu2 instead, with
            // the same status and data handling.
            BinderRet ret = service.sendApdu(apdu);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean set(byte[] apdu) throws DeviceBaseException {
        try {
            // True means the call reached the service and its status was accepted; false means
            // only that a RemoteException occurred.
            DeviceErrorHandler.throwException(service.setInfo(apdu));
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 关闭IC卡读卡器
     *
     * @return 命令执行状态
     * @throws DeviceBaseException
     */
    public boolean halt() throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(service.halt());
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置接触式IC卡电压
     *
     * @return 命令执行状态
     * @throws DeviceBaseException
     */
    public boolean setVol(byte vol) throws DeviceBaseException {
        try {
            // The voltage byte is forwarded unchanged, and no range check is made here.
            DeviceErrorHandler.throwException(service.setVol(vol));
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 直接发送APDU与IC卡进行交互
     *
     * @return APDU响应
     * @throws DeviceBaseException
     */
    public byte[] sendApduDirectly(byte[] apdu) throws DeviceBaseException {
        try {
            BinderRet ret = service.sendApdu2(apdu);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 更改IC卡模块与主机通信波特率
     * @param mod 波特率索引
     * @return 命令执行状态
     * @throws DeviceBaseException
     */
    public boolean setSignalRate(byte mod) throws DeviceBaseException {
        try {
            // mod is passed through as an index, with no check on its value here.
            DeviceErrorHandler.throwException(service.setSignalRate(mod));
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
