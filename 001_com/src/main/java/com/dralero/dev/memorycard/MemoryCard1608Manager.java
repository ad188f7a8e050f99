/*
 * Exposes the AT1608 memory card service through two lazily created static instances, a normal one
 * and a vertical one. Each instance is a private subclass whose @DeviceName carries its own bName.
 * Once onServiceStart has stored the IMemoryCard1608 proxy, each method forwards its arguments,
 * passes the status code to DeviceErrorHandler.throwException and then returns the payload or a
 * success flag. RemoteExceptions do not reach the caller, who gets 0, null or false instead, and
 * only read and verify print a stack trace.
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

/**
 * AT1608卡片管理器.
 */

public class MemoryCard1608Manager extends AbstractDeviceManager {

    /**
     * Cached after the first getManager call; Context arguments on later calls are not used.
     */
    private static MemoryCard1608Manager mInstance = null;
    /**
     * Cache for getUprightManager, filled with the MemoryCard1608VerticalManager subclass.
     */
    private static MemoryCard1608Manager mUprightInstance = null;
    /**
     * Assigned in onServiceStart and used by every card method.
     */
    private IMemoryCard1608 mService;

    public static MemoryCard1608Manager getManager(Context context) throws DeviceBaseException {
        if (mInstance == null) {
            mInstance = new MemoryCard1608NormalManager(context);
        }
        return mInstance;
    }

    public static MemoryCard1608Manager getUprightManager(Context context) throws DeviceBaseException {
        if (mUprightInstance == null) {
            mUprightInstance = new MemoryCard1608VerticalManager(context);
        }
        return mUprightInstance;
    }

    @DeviceName(bName = "dralero_device_memorycard_1608_service", sName = "DeviceMemoryCardService")
    private static class MemoryCard1608NormalManager extends MemoryCard1608Manager {
        private MemoryCard1608NormalManager(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    @DeviceName(bName = "dralero_device_memorycard_1608_service_vertical", sName = "DeviceMemoryCardService")
    private static class MemoryCard1608VerticalManager extends MemoryCard1608Manager {
        private MemoryCard1608VerticalManager(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    /**
     * Private, reachable only through the nested subclasses that the two factory methods create.
     */
    private MemoryCard1608Manager(Context context) throws DeviceBaseException {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        // Converts the binder into the IMemoryCard1608 proxy; every other method depends on this
        // assignment.
        mService = IMemoryCard1608.Stub.asInterface(service);
    }


    /**
     * 获取当前卡槽状态
     * @return 卡槽状态, 远程调用失败时返回0
     * @throws DeviceBaseException
     */
    public int state() throws DeviceBaseException {
        // Returned as is when the RemoteException path is taken, so 0 is also the failure value.
        int ret = 0;
        try {
            ret = mService.state();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
        }
        return ret;
    }

    /**
     * 读取存储卡区域数据
     * @param area 区域
     * @param addr 读取地址
     * @param length 读取长度
     * @return
     * @throws DeviceBaseException
     */
    public byte[] read(byte area, byte addr, int length) throws DeviceBaseException {
        byte[] data = null;
        try {
            // area and addr are Java bytes, so an address above 127 has to be cast: (byte) 0xA0 is
            // held and sent as -96.
            BinderRet ret = mService.read(area, addr, length);
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
            // Prints the trace and falls through to return null.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 读取AR数据
     */
    public byte[] readArData() throws DeviceBaseException {
        byte[] data = null;
        try {
            // Takes no arguments and checks the status before getData, as read does, but a
            // RemoteException yields null with nothing printed.
            BinderRet ret = mService.readArData();
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
        }
        return data;
    }

    /**
     * 读取PAC数据
     * @param area
     * @param read
     * @return
     * @throws DeviceBaseException
     */
    public byte[] readPac(byte area, boolean read) throws DeviceBaseException {
        byte[] data = null;
        try {
            // area and the read flag are forwarded unchanged, and the bytes come from getData only
            // after the status check passes.
            BinderRet ret = mService.readPac(area, read);
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
        }
        return data;
    }

    /**
     * 验证密码
     * @param area
     * @param read
     * @param password
     * @return
     * @throws DeviceBaseException
     */
    public boolean verify(byte area, boolean read, byte[] password) throws DeviceBaseException {
        boolean isVerified = false;
        try {
            int ret = mService.verify(area, read, password);
            DeviceErrorHandler.throwException(ret);
            // true only after throwException returned for this status; a RemoteException prints a
            // trace and leaves false.
            isVerified = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isVerified;
    }

    /**
     * 写入数据
     * @param area
     * @param addr
     * @param buffer
     * @return
     * @throws DeviceBaseException
     */
    public boolean write(byte area, byte addr, byte[] buffer) throws DeviceBaseException {
        boolean isWrite = false;
        try {
            // No separate length is passed, so the service receives the buffer exactly as given; a
            // RemoteException leaves false silently.
            int ret = mService.write(area, addr, buffer);
            DeviceErrorHandler.throwException(ret);
            isWrite = true;
        } catch (RemoteException e) {
        }
        return isWrite;
    }

    /**
     * 复位
     * @return
     * @throws DeviceBaseException
     */
    public boolean reset() throws DeviceBaseException {
        boolean isReset = false;
        try {
            // Same status check as the other methods; true only when throwException returns.
            int ret = mService.reset();
            DeviceErrorHandler.throwException(ret);
            isReset = true;
        } catch (RemoteException e) {
        }
        return isReset;
    }
}
