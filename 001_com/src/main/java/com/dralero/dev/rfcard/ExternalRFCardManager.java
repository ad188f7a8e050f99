/*
 * Controls an external contactless card reader through two channels: open and close drive the
 * shared ExternalPinPadManager, while reset, state, halt and apdu call the IExternalRFCard binder
 * that onServiceStart installs. The card calls pass each service return code to
 * DeviceErrorHandler, which turns failures into DeviceBaseException, and return the BinderRet
 * payload. Any RemoteException is printed and rethrown as DeviceUnkownException, so callers handle
 * a single exception type for transport failures.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.externalpinpad.ExternalPinPadManager;

/**
 * 外置的射频卡读卡器
 */
@DeviceName(bName = "dralero_device_ex_rfcard", sName = "DeviceRFCardService")
public class ExternalRFCardManager extends AbstractDeviceManager {
    private static ExternalRFCardManager mInstance;
    private IExternalRFCard mService;
    private ExternalPinPadManager mPinpadManager;

    /**
     * The pin pad manager is fetched here because open and close use it for the reader link
     * instead of the binder service.
     */
    private ExternalRFCardManager(Context c) throws Exception {
        super(c);
        mPinpadManager = ExternalPinPadManager.getManager(c);
    }

    /**
     * Creates the single instance on first use. If the constructor throws, the error is only
     * printed, null is returned, and the next call tries again.
     */
    public static ExternalRFCardManager getManager(Context c) {
        if (mInstance == null) {
            try {
                mInstance = new ExternalRFCardManager(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInstance;
    }
    @Override
    protected void onServiceStart(IBinder binder) {
        mService = IExternalRFCard.Stub.asInterface(binder);
    }

    /**
     * open the device
     * @throws DeviceBaseException
     */
    public void open() throws DeviceBaseException {
        // Opens the pin pad link at 115200 and then selects directory 0x01. Both steps run on
        // every open, in this order.
        mPinpadManager.open(115200);
        mPinpadManager.selectDirectory((byte)0x01);
    }

    /**
     * close the device
     */
    public void close() {
        mPinpadManager.close();
    }


    /**
     * 复位卡，返回复位数据
     *
     * @return 复位数据
     * @throws DeviceBaseException 设备异常
     */
    public byte[] reset() throws DeviceBaseException {
        try {
            BinderRet ret = mService.reset();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }


    /**
     * 查询卡片状态
     */
    public int state() throws DeviceBaseException {
        try {
            // Unlike reset and halt, the raw state value is returned without going through
            // DeviceErrorHandler.
            return mService.state();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }

    }


    /**
     * 使卡片进入HALT状态
     */
    public void halt() throws DeviceBaseException {
        try {
            int ret = mService.halt();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 向卡片发送APDU
     *
     * @param apdu apdu指令
     * @return 返回数据
     */
    public byte[] apdu(byte[] apdu) throws DeviceBaseException {
        try {
            BinderRet ret = mService.sendApdu(apdu);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }
}
