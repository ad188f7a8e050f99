/*
 * Forwards AT24C02 card operations to a remote service and keeps one lazily created static
 * instance per slot variant, normal or vertical. Each variant is a private subclass tagged with
 * its own @DeviceName bName. onServiceStart stores the IMemoryCardAT24C02 proxy that state, write
 * and read call. Each call hands the returned status to DeviceErrorHandler.throwException, and a
 * RemoteException is swallowed, leaving 0, false or null.
 */
package com.dralero.dev.memorycard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

public class MemoryCardAT24C02Manager extends AbstractDeviceManager {
    /**
     * Created by the first getManager call and reused, so the Context from later calls is ignored.
     */
    private static MemoryCardAT24C02Manager mInstance = null;
    private static MemoryCardAT24C02Manager mUprightInstance = null;
    /**
     * Assigned in onServiceStart; all three card methods call through it.
     */
    private IMemoryCardAT24C02 mService;

    public static MemoryCardAT24C02Manager getVerticalManager(Context context) throws DeviceBaseException {
        if (mUprightInstance == null) {
            // Uses the subclass whose bName ends in _vertical, which gives it a separate instance
            // from getManager.
            mUprightInstance = new MemoryCardAT24C02UprightManager(context);
        }
        return mUprightInstance;
    }

    public static MemoryCardAT24C02Manager getManager(Context context) throws DeviceBaseException {
        if (mInstance == null) {
            mInstance = new MemoryCardAT24C02NormalManager(context);
        }
        return mInstance;
    }

    @DeviceName(bName = "dralero_device_memorycard_2402_service", sName = "DeviceMemoryCardService")
    private static class MemoryCardAT24C02NormalManager extends MemoryCardAT24C02Manager {
        private MemoryCardAT24C02NormalManager(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    @DeviceName(bName = "dralero_device_memorycard_2402_service_vertical", sName = "DeviceMemoryCardService")
    private static class MemoryCardAT24C02UprightManager extends MemoryCardAT24C02Manager {
        private MemoryCardAT24C02UprightManager(Context context) throws DeviceBaseException {
            super(context);
        }
    }


    /**
     * Private, so instances exist only through the two nested subclasses.
     */
    private MemoryCardAT24C02Manager(Context context) throws DeviceBaseException {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        mService = IMemoryCardAT24C02.Stub.asInterface(service);
    }

    /**
     * 获取卡槽当前状态
     * @return 卡槽状态, 远程调用失败时返回0
     * @throws DeviceBaseException
     */
    public int state() throws DeviceBaseException {
        // Returned unchanged on a RemoteException, so 0 is also what a failed call yields.
        int ret = 0;
        try {
            ret = mService.state();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
        }
        return ret;
    }

    /**
     * 写入AT24C02数据
     * @param devAddr 设备地址
     * @param dataAddr 数据地址
     * @param buffer 写入数据
     * @return
     * @throws DeviceBaseException
     */
    public boolean write(byte devAddr, byte dataAddr, byte[] buffer) throws DeviceBaseException {
        boolean isWrote = false;
        try {
            // The buffer is sent without a length argument; true only once throwException returns
            // for the status, false silently on a RemoteException.
            int ret = mService.write(devAddr, dataAddr, buffer);
            DeviceErrorHandler.throwException(ret);
            isWrote = true;
        } catch (RemoteException e) {
        }
        return isWrote;
    }

    /**
     * 读取存储卡信息
     * @param devAddr 设备地址
     * @param dataAddr 数据地址
     * @return 读取信息
     * @throws DeviceBaseException
     */
    public byte[] read(byte devAddr, byte dataAddr) throws DeviceBaseException {
        byte[] data = null;
        try {
            // No length is passed, so the caller does not pick how many bytes come back; a
            // RemoteException returns null with nothing printed.
            BinderRet ret = mService.read(devAddr, dataAddr);
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
        }
        return data;
    }
}
