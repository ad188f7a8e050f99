/*
 * Wraps the remote AT102 memory card service behind two lazily created static instances, one for
 * the normal slot and one for the vertical slot. onServiceStart turns the binder into the
 * IMemoryCard102 proxy held in mService, and each card operation forwards its arguments to that
 * proxy. Every operation hands the returned status code to DeviceErrorHandler.throwException, so a
 * device error reaches the caller as an exception. A RemoteException is mostly swallowed and shows
 * up only as a default return value (0, null or false). changePassword is the exception to this:
 * it checks its argument first and turns a RemoteException into DeviceUnkownException.
 */
package com.dralero.dev.memorycard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

/**
 * AT102卡管理器.
 */

public class MemoryCard102Manager extends AbstractDeviceManager {
    /**
     * Created on the first getManager call and reused afterwards, so the Context passed on any
     * later call is ignored.
     */
    private static MemoryCard102Manager mInstance = null;
    /**
     * Separate cache for the vertical variant, so getManager and getVertialManager hand out two
     * distinct objects.
     */
    private static MemoryCard102Manager mUprightInstance = null;
    /**
     * Assigned only in onServiceStart; every card operation below calls through it.
     */
    private IMemoryCard102 mService;

    /**
     * 获取存储卡管理器
     * @param context
     * @return
     * @throws DeviceBaseException
     */
    public static MemoryCard102Manager getManager(Context context) throws DeviceBaseException {
        if (mInstance == null) {
            // Builds the private subclass rather than this class, so the @DeviceName on
            // MemoryCard102NormalManager is the one attached to this instance.
            mInstance = new MemoryCard102NormalManager(context);
        }
        return mInstance;
    }

    /**
     * 获取竖式存储卡管理器
     * @param context
     * @return
     * @throws DeviceBaseException
     */
    public static MemoryCard102Manager getVertialManager(Context context) throws DeviceBaseException {
        if (mUprightInstance == null) {
            // Same pattern with the subclass whose bName ends in _vertical; in this code that
            // annotation is the only difference from the normal instance.
            mUprightInstance = new MemoryCard102UprightManager(context);
        }
        return mUprightInstance;
    }

    @DeviceName(bName = "dralero_device_memorycard_102_service", sName = "DeviceMemoryCardService")
    private static class MemoryCard102NormalManager extends MemoryCard102Manager {
        private MemoryCard102NormalManager(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    @DeviceName(bName = "dralero_device_memorycard_102_service_vertical", sName = "DeviceMemoryCardService")
    private static class MemoryCard102UprightManager extends MemoryCard102Manager {
        private MemoryCard102UprightManager(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    /**
     * Private, so instances come only from the two factory methods through the nested subclasses.
     */
    private MemoryCard102Manager(Context context) throws DeviceBaseException {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        // Stub.asInterface adapts the raw binder to the AIDL interface that all methods below use.
        mService = IMemoryCard102.Stub.asInterface(service);
    }

    /**
     * 卡槽状态
     * @return 卡槽状态, 远程调用失败时返回0
     * @throws DeviceBaseException
     */
    public int state() throws DeviceBaseException {
        // Stays 0 if the remote call throws, so callers cannot tell a RemoteException apart from a
        // state of 0 that throwException lets through.
        int ret = 0;
        try {
            ret = mService.state();
            // A status that throwException accepts is returned unchanged as the slot state; a
            // status it rejects leaves the method as an exception.
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
        }
        return ret;
    }

    /**
     * 读取存储卡数据
     * @param addr 起始地址
     * @param length 长度
     * @return 读取信息
     * @throws DeviceBaseException
     */
    public byte[] read(int addr, int length) throws DeviceBaseException {
        byte[] data = null;
        try {
            BinderRet ret = mService.read(addr, length);
            // The status is checked before getData is read, so data is taken only from a result
            // the error handler let through.
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
            // The stack trace is printed and null is returned, unlike device errors, which arrive
            // as DeviceBaseException.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 验证密码
     * @param password 密码
     * @return true 成功
     * @throws DeviceBaseException
     */
    public boolean verifyPassword(byte[] password) throws DeviceBaseException {
        boolean isVerify = false;
        try {
            int ret = mService.verifyPassword(password);
            DeviceErrorHandler.throwException(ret);
            // Reached only when throwException returned normally, so true means no exception was
            // raised for the returned status.
            isVerify = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isVerify;
    }

    /**
     * 写入数据
     * @param addr 起始地址
     * @param length 长度
     * @param buffer 写入数据内容
     * @return true 成功
     * @throws DeviceBaseException
     */
    public boolean write(int addr, int length, byte[] buffer) throws DeviceBaseException {
        boolean isWritten = false;
        try {
            // addr and length are sent as given; nothing here checks length against buffer.length.
            int ret = mService.write(addr, length, buffer);
            DeviceErrorHandler.throwException(ret);
            isWritten = true;
        } catch (RemoteException e) {
        }
        // A RemoteException is swallowed here without any logging, so the method returns false.
        return isWritten;
    }

    /**
     * 复位
     * @return
     * @throws DeviceBaseException
     */
    public boolean reset() throws DeviceBaseException {
        boolean isReset = false;
        try {
            int ret = mService.reset();
            DeviceErrorHandler.throwException(ret);
            isReset = true;
        } catch (RemoteException e) {
        }
        return isReset;
    }

    /**
     * 擦除数据
     * @param addr 起始地址
     * @param length 长度
     * @return
     * @throws DeviceBaseException
     */
    public boolean swipeData(int addr, int length) throws DeviceBaseException {
        boolean isSwiped = false;
        try {
            // Erases length bytes from addr, with the same status check as write and the same
            // silent false on a RemoteException.
            int ret = mService.swipeData(addr, length);
            DeviceErrorHandler.throwException(ret);
            isSwiped = true;
        } catch (RemoteException e) {
        }
        return isSwiped;
    }

    /**
     * 修改密码
     * 这里只做对参数进行检查，能否修改由硬件进行判断。
     * @param password 2个字节密码
     * @throws DeviceBaseException
     */
    public void changePassword(byte[] password) throws DeviceBaseException {
        // Only the length is checked here, before any remote call. Whether the card accepts the
        // change is left to the hardware. A later RemoteException is thrown as
        // DeviceUnkownException.
        if (password == null || password.length != 2) {
            System.err.println("Password length should specific be 2");
            // Example: a 3-byte array fails the length test, prints the message and throws
            // DeviceArgsException, so mService is not called at all.
            throw new DeviceArgsException();
        }
        try {
            int ret = mService.changePassword(password);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }
}
