/*
 * Wraps a remote 4442 contact card service covering data reads, ATR, protection and security area
 * reads, password verify and change, plain and protection writes, and reset. Calls forward their
 * arguments to the IMemoryCard4442 proxy and pass the returned status to
 * DeviceErrorHandler.throwException, whose exceptions reach the caller. The overload pairs take
 * different service paths. The deprecated read(byte, byte) calls service.read, while read(byte,
 * int) calls read2 with the length masked to 16 bits. The deprecated write(byte, byte) wraps one
 * byte for service.write, while write(byte, byte[]) calls write2 with an explicit length. A
 * RemoteException becomes 0, null or false, except in changePassword, which throws
 * DeviceUnkownException.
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
 *
 * <code>MemoryCard4442Manager</code> 类是4442卡的外壳程序
 * 主要功能包括：接触芯片卡的读写，卡密钥密码的修改、重置。
 *
 */
public class MemoryCard4442Manager extends AbstractDeviceManager{

    @DeviceName(bName = "dralero_device_memorycard_4442_service", sName = "DeviceMemoryCardService")
    private static class NormalService4442 extends MemoryCard4442Manager {
        private NormalService4442(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    @DeviceName(bName = "dralero_device_memorycard_4442_service_vertical", sName = "DeviceMemoryCardService")
    private static class VerticalService4442 extends MemoryCard4442Manager {
        private VerticalService4442(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    private static MemoryCard4442Manager normalInstance = null;

    /**
     * Lazily creates and caches the normal instance. A context passed on later calls is ignored,
     * and a constructor exception leaves the field null, so the next call retries.
     */
    public static MemoryCard4442Manager getManager(Context context) throws DeviceBaseException {
        if (normalInstance == null) {
            normalInstance = new NormalService4442(context);
        }
        return normalInstance;
    }

    private static MemoryCard4442Manager verticalInstance = null;

    /**
     * Vertical counterpart with its own cache field, returning a different object from getManager.
     */
    public static MemoryCard4442Manager getVerticalManager(Context context) throws DeviceBaseException {
        if (verticalInstance == null) {
            verticalInstance = new VerticalService4442(context);
        }
        return verticalInstance;
    }

    private MemoryCard4442Manager(Context context) throws DeviceBaseException {
        super(context);
    }

    /**
     * Only onServiceStart assigns this, and the operations call through it, so the binder must
     * have arrived before any operation is used.
     */
    private IMemoryCard4442 service;

    @Override
    protected void onServiceStart(IBinder service) {
        this.service = IMemoryCard4442.Stub.asInterface(service);
    }

    /**
     * 获取当前设备状态信息
     *
     * @return 设备状态，远程调用失败时返回0
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public int state() throws DeviceBaseException {
        try {
            int state = this.service.state();
            DeviceErrorHandler.throwException(state);
            return state;
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * 读取卡中信息
     *
     * @param index 地址
     * @param length 数据长度
     * @return 返回读出的数据，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    @Deprecated
    public byte[] read(byte index, byte length) throws DeviceBaseException {
        try {
            // A byte length cannot express positive values over 127, which the int overload below
            // can.
            BinderRet ret = this.service.read(index, length);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 读取卡中信息
     *
     * @param offset  起始地址
     * @param length 数据长度，只取低16位
     * @return 返回读出的数据，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public byte[] read(byte offset, int length) throws DeviceBaseException {
        try {
            // Masking keeps the low 16 bits, so 300 passes unchanged, -1 becomes 65535, and 70000
            // (0x11170) becomes 4464 (0x1170).
            BinderRet ret = this.service.read2(offset, length & 0xffff);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取卡中ATR信息
     *
     * @return 返回读出的数据，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public byte[] readAtrData() throws DeviceBaseException {
        try {
            BinderRet ret = this.service.readAtrData();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * 读取保护数据
     *
     * @return 返回读出的数据，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public byte[] readProtectData() throws DeviceBaseException {
        try {
            BinderRet ret = this.service.readProtectData();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * 读加密状态区数据
     *
     * @return 返回读出的数据，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public byte[] readSecureData() throws DeviceBaseException {
        try {
            BinderRet ret = this.service.readSecureData();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }
    /**
     * 验证卡的密码
     *
     * @param index 验证密码的地址
     * @param data    需要验证的密码
     * @return 密码验证是否成功
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public boolean verify(byte index, byte[] data) throws DeviceBaseException {
        try {
            // true means the handler did not throw for the returned status; false comes solely
            // from a RemoteException.
            DeviceErrorHandler.throwException(this.service.verify(index, data));
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 写一个字节到卡中
     *
     * @param index 写入地址
     * @param data  写入数据
     * @return true为成功 ,false为失败
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    @Deprecated
    public boolean write(byte index, byte data) throws DeviceBaseException {
        try {
            // The single byte is wrapped in a one-element array and sent through service.write
            // rather than write2, so this path sends no separate length.
            DeviceErrorHandler.throwException(this.service.write(index, new byte[]{data}));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * 写数据到卡中
     *
     * @param offset 写入地址
     * @param data  写入数据
     * @return true为成功 ,false为失败
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public boolean write(byte offset, byte[] data) throws DeviceBaseException {
        try {
            // data must be non-null, since data.length is read before the remote call; a 16-byte
            // array sends 16 as the length.
            DeviceErrorHandler.throwException(this.service.write2(offset, data.length&0xffff,data));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
    /**
     * 修改系统保护数据
     *
     * @param index 写入地址
     * @param data  需要写入的数据
     * @return true为成功 ,false为失败
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public boolean writeProtectData(byte index, byte[] data) throws DeviceBaseException {
        try {
            // Uses the separate writeProtectData service call rather than write or write2, with
            // index and data forwarded unchanged.
            DeviceErrorHandler.throwException(this.service.writeProtectData(index, data));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }



    /**
     * 修改密码
     *
     * @param pwd	新的密码，密码长度必须是3
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public void changePassword(byte[] pwd) throws DeviceBaseException {
        if(pwd == null || pwd.length != 3) {
            // The check runs before any remote call: null, or any length other than 3 such as a
            // 2-byte array, is reported to standard error and rejected with DeviceArgsException.
            System.err.println("Password length should specific be 3");
            throw new DeviceArgsException();
        }
        try {
            DeviceErrorHandler.throwException(this.service.changePassword(pwd));
        } catch (RemoteException e) {
            // With no return value to carry failure, a binder error is raised as
            // DeviceUnkownException instead of being swallowed.
            throw new DeviceUnkownException();
        }
    }

    /**
     * 重置读卡器设备
     *
     * @return true为成功
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public boolean reset() throws DeviceBaseException {
        try {
            // true means the handler accepted the reset status; false means only that the binder
            // call failed.
            DeviceErrorHandler.throwException(this.service.reset());
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

}
