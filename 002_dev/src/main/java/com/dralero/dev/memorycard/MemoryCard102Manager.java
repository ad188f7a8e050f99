/*
 * Wraps a remote CM102 memory card reader service in a Java API for reading, writing, password
 * checks and changes, reset and swipe. Public operations forward their arguments to the
 * IMemoryCard102 proxy. They hand the returned status code to DeviceErrorHandler.throwException,
 * so any exception it raises reaches the caller, and then return data or true. A RemoteException
 * becomes 0, null or false, except in changePassword, which throws DeviceUnkownException. Two
 * cached singletons share this code and differ only in their @DeviceName values.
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
 * <code>MemoryCard102Manager</code> 类是CM102读卡器的外壳程序
 * 主要功能包括：芯片卡的读写，卡密钥密码的修改、重置。
 *
 */
public class MemoryCard102Manager extends AbstractDeviceManager {

    @DeviceName(bName = "dralero_device_memorycard_102_service", sName = "DeviceMemoryCardService")
    private static class NormalService102 extends MemoryCard102Manager {
        private NormalService102(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    @DeviceName(bName = "dralero_device_memorycard_102_service_vertical", sName = "DeviceMemoryCardService")
    private static class VerticalService102 extends MemoryCard102Manager {
        private VerticalService102(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    private static MemoryCard102Manager normalInstance = null;

    /**
     * Builds the normal instance on the first call and returns the cached object afterwards. The
     * context is used only on that first call. If the constructor throws, the field stays null and
     * the next call tries again.
     */
    public static MemoryCard102Manager getManager(Context context) throws DeviceBaseException {
        if (normalInstance == null) {
            normalInstance = new NormalService102(context);
        }
        return normalInstance;
    }

    private static MemoryCard102Manager verticalInstance = null;

    /**
     * Mirror of getManager for the vertical variant, with its own cache field, so it returns a
     * different object from getManager.
     */
    public static MemoryCard102Manager getVertialManager(Context context) throws DeviceBaseException {
        if (verticalInstance == null) {
            verticalInstance = new VerticalService102(context);
        }
        return verticalInstance;
    }

    /**
     * Because the constructor is private, only the nested variants declared inside this class can
     * create instances, and callers must use the two static getters.
     */
    private MemoryCard102Manager(Context context) throws DeviceBaseException {
        super(context);
    }

    /**
     * Assigned only in onServiceStart; the operations below call through it, so they depend on
     * that callback having delivered the binder first.
     */
    private IMemoryCard102 service;

    @Override
    protected void onServiceStart(IBinder service) {
        this.service = IMemoryCard102.Stub.asInterface(service);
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
     * @param index  起始地址
     * @param length 数据长度
     * @return 返回读出的数据信息，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public byte[] read(int index, int length) throws DeviceBaseException {
        try {
            BinderRet ret = this.service.read(index, length);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 验证卡的密码
     *
     * @param data 需要验证的密码，{@code byte[]}类型
     * @return 是否验证成功。true: 成功; false: 失败。
     * @throws DeviceBaseException 操作中可能抛出的异常
     */
    public boolean verifyPassword(byte[] data) throws DeviceBaseException {
        try {
            // The boolean carries no data from the service: true means the handler did not throw
            // for the status, and false comes only from a failed binder call.
            DeviceErrorHandler.throwException(this.service.verifyPassword(data));
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 写数据到卡中
     *
     * @param sectorNumber   写入扇区号
     * @param blockNumber    写入块号
     * @param data            写入数据
     * @return true为成功 ,false为失败
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public boolean write(int sectorNumber, int blockNumber, byte[] data) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(this.service.write(sectorNumber, blockNumber, data));
            return true;
        } catch (RemoteException e) {
            return false;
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
            DeviceErrorHandler.throwException(this.service.reset());
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * 刷卡
     *
     * @param timeout   刷卡超时时间
     * @param cardType  读卡类型
     * @return true为成功
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public boolean swipeData(int timeout, int cardType) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(this.service.swipeData(timeout, cardType));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }


    /**
     * 修改密码
     *
     * @param pwd	新的密码，密码长度必须是2
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public void changePassword(byte[] pwd) throws DeviceBaseException {
        if(pwd == null || pwd.length != 2) {
            // Rejection happens before any remote call, so a null or 3-byte array never reaches
            // the service; the message goes to standard error and DeviceArgsException is thrown.
            System.err.println("Password length should specific be 2");
            throw new DeviceArgsException();
        }
        try {
            DeviceErrorHandler.throwException(this.service.changePassword(pwd));
        } catch (RemoteException e) {
            // A binder failure is not swallowed here but raised as DeviceUnkownException, the only
            // signal available because the method returns nothing.
            throw new DeviceUnkownException();
        }
    }

}
