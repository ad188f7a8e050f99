/*
 * Gives callers access to the 4442 memory card service, with one lazily created static instance
 * for the normal slot and one for the vertical slot. Each instance is a private subclass marked
 * with its own @DeviceName bName. onServiceStart converts the binder into the IMemoryCard4442
 * proxy that every method uses, and each method checks the service status with
 * DeviceErrorHandler.throwException before returning data or true. Every read and changePassword
 * turn a RemoteException into DeviceUnkownException, while verify, the writes, state and reset
 * swallow it and return 0 or false. Deprecated overloads of read and write sit beside newer ones
 * that call read2 and write2 with a 16-bit length.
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
 * 4442卡管理器
 */

public class MemoryCard4442Manager extends AbstractDeviceManager {

    /**
     * Built on the first getManager call; Contexts passed on later calls are ignored.
     */
    private static MemoryCard4442Manager mInstance = null;
    /**
     * Separate cache for getVerticalManager, holding the subclass whose bName ends in _vertical.
     */
    private static MemoryCard4442Manager mUprightInstance = null;
    /**
     * Set in onServiceStart; every method calls through it.
     */
    private IMemoryCard4442 mService;

    public static MemoryCard4442Manager getManager(Context context) throws DeviceBaseException {
        if (mInstance == null) {
            mInstance = new MemoryCard4442NormalManager(context);
        }
        return mInstance;
    }

    public static MemoryCard4442Manager getVerticalManager(Context context) throws DeviceBaseException {
        if (mUprightInstance == null) {
            mUprightInstance = new MemoryCard4442UprightManager(context);
        }
        return mUprightInstance;
    }

    @DeviceName(bName = "dralero_device_memorycard_4442_service", sName = "DeviceMemoryCardService")
    private static class MemoryCard4442NormalManager extends MemoryCard4442Manager {
        private MemoryCard4442NormalManager(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    @DeviceName(bName = "dralero_device_memorycard_4442_service_vertical", sName = "DeviceMemoryCardService")
    private static class MemoryCard4442UprightManager extends MemoryCard4442Manager {
        private MemoryCard4442UprightManager(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    /**
     * Private, so only the two nested subclasses, and through them the factories, create
     * instances.
     */
    private MemoryCard4442Manager(Context context) throws DeviceBaseException {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        // Adapts the binder to IMemoryCard4442 for all the operations below.
        mService = IMemoryCard4442.Stub.asInterface(service);
    }

    /**
     * 获取当前卡槽状态
     * @return 卡槽状态, 远程调用失败时返回0
     * @throws DeviceBaseException
     */
    public int state() throws DeviceBaseException {
        // Stays 0 if the remote call throws, which makes 0 double as the failure value.
        int ret = 0;
        try {
            ret = mService.state();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
        }
        return ret;
    }

    /**
     * 读取存储卡数据
     * @param addr 读取地址
     * @param length 读取长度
     * @return
     * @throws DeviceBaseException
     */
    @Deprecated
    public byte[] read(byte addr, byte length) throws DeviceBaseException {
        byte[] data = null;
        try {
            // Older overload: length is a single byte, so any length above 127 needs a cast and is
            // held as a negative number.
            BinderRet ret = mService.read(addr, length);
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
            // A RemoteException becomes DeviceUnkownException, so a failed remote call reaches the
            // caller as an exception rather than a null return.
            throw new DeviceUnkownException();
        }
        return data;
    }

    /**
     * 读取存储卡数据
     * @param addr 读取地址
     * @param length 读取长度, 只取低16位
     * @return
     * @throws DeviceBaseException
     */
    public byte[] read(byte addr, int length) throws DeviceBaseException {
        byte[] data = null;
        try {
            // Masking keeps the low 16 bits: 70000 & 0xffff is 4464, and -1 becomes 65535, so the
            // value sent lies between 0 and 65535.
            BinderRet ret = mService.read2(addr, length & 0xffff);
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
        return data;
    }

    /**
     * 读取ATR数据
     * @return atr data
     * @throws DeviceBaseException
     */
    public byte[] readAtrData() throws DeviceBaseException {
        byte[] data = null;
        try {
            // Here and in readProtectData and readSecureData, a RemoteException is thrown as
            // DeviceUnkownException.
            BinderRet ret = mService.readAtrData();
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
        return data;
    }

    /**
     * 读取保护数据区数据
     * @return
     * @throws DeviceBaseException
     */
    public byte[] readProtectData() throws DeviceBaseException {
        byte[] data = null;
        try {
            // Takes no address or length, so the caller does not choose how much of the protection
            // area comes back.
            BinderRet ret = mService.readProtectData();
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
        return data;
    }

    /**
     * 读取加密区数据
     * @return
     * @throws DeviceBaseException
     */
    public byte[] readSecureData() throws DeviceBaseException {
        byte[] data = null;
        try {
            // Also takes no range; the status is checked before getData, and a RemoteException
            // surfaces as DeviceUnkownException.
            BinderRet ret = mService.readSecureData();
            DeviceErrorHandler.throwException(ret.getRet());
            data = ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
        return data;
    }

    /**
     * 验证密码
     * @param ec
     * @param password 密码
     * @return
     * @throws DeviceBaseException
     */
    public boolean verify(byte ec, byte[] password) throws DeviceBaseException {
        boolean isVerified = false;
        try {
            // ec is forwarded untouched along with the password; a RemoteException prints a trace
            // and returns false instead of throwing.
            int ret = mService.verify(ec, password);
            DeviceErrorHandler.throwException(ret);
            isVerified = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isVerified;
    }

    /**
     * 写入单个字节数据
     * @param addr
     * @param buffer
     * @return
     * @throws DeviceBaseException
     */
    @Deprecated
    public boolean write(byte addr, byte buffer) throws DeviceBaseException {
        boolean isWrite = false;
        try {
            // Wraps the single byte in a one-element array and calls write, not write2, so no
            // length is sent.
            int ret = mService.write(addr, new byte[]{buffer});
            DeviceErrorHandler.throwException(ret);
            isWrite = true;
        } catch (RemoteException e) {
        }
        return isWrite;
    }

    /**
     * 写入数据
     * @param addr 写入地址
     * @param buffer 写入数据
     * @return
     * @throws DeviceBaseException
     */
    public boolean write(byte addr, byte[] buffer) throws DeviceBaseException {
        boolean isWrite = false;
        try {
            // The length comes from the buffer and is masked to 16 bits: a 300-byte buffer sends
            // 300, and a 70000-byte buffer would send 4464.
            int ret = mService.write2(addr, buffer.length & 0xffff, buffer);
            DeviceErrorHandler.throwException(ret);
            isWrite = true;
        } catch (RemoteException e) {
        }
        return isWrite;
    }

    /**
     * 写入保护数据区数据
     * @param addr 写入地址
     * @param buffer 写入数据
     * @return
     * @throws DeviceBaseException
     */
    public boolean writeProtectData(byte addr, byte[] buffer) throws DeviceBaseException {
        boolean isWrite = false;
        try {
            // Uses a call without a length argument, like the deprecated write; a RemoteException
            // leaves false with nothing printed.
            int ret = mService.writeProtectData(addr, buffer);
            DeviceErrorHandler.throwException(ret);
            isWrite = true;
        } catch (RemoteException e) {
        }
        return isWrite;
    }

    /**
     * 修改密码
     * @param password 3个字节新密码
     * @throws DeviceBaseException
     */
    public void changePassword(byte[] password) throws DeviceBaseException {
        // Exactly 3 bytes are required, and anything else is rejected before the service is
        // called. A later RemoteException is thrown as DeviceUnkownException.
        if (password == null || password.length != 3) {
            System.err.println("Password length should specific be 3");
            // Example: a 2-byte array fails the check, prints the message and throws
            // DeviceArgsException before mService is reached.
            throw new DeviceArgsException();
        }
        try {
            int ret = mService.changePassword(password);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * 复位
     * @return
     * @throws DeviceBaseException
     */
    public boolean reset() throws DeviceBaseException {
        boolean isReset = false;
        try {
            // true only when throwException returns for the status; a RemoteException silently
            // leaves false.
            int ret = mService.reset();
            DeviceErrorHandler.throwException(ret);
            isReset = true;
        } catch (RemoteException e) {
        }
        return isReset;
    }
}
