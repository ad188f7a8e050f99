/*
 * Wraps a remote 1608 memory card service covering sector and block reads, key verification, AR
 * and PAC reads, writes, reset, a pair of authentication calls, and fuse writes and reads. Each
 * call forwards its arguments to the IMemoryCard1608 proxy and routes the returned status through
 * DeviceErrorHandler.throwException, whose exceptions reach the caller. Binder failures are
 * handled two ways: state, the read methods, verify, write and reset turn a RemoteException into
 * 0, null or false, while the authentication and fuse methods rethrow it as DeviceUnkownException.
 * Normal and vertical variants, told apart only by @DeviceName, are cached in separate static
 * fields.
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
import com.dralero.dev.error.DeviceUnkownException;

/**
 *
 * <code>MemoryCard1608Manager</code> 类是1608读卡器的外壳程序
 * 主要功能包括：芯片卡的读写，卡密钥密码的验证、重置，保险位的写入和读取操作。
 *
 */
public class MemoryCard1608Manager extends AbstractDeviceManager {

    @DeviceName(bName = "dralero_device_memorycard_1608_service", sName = "DeviceMemoryCardService")
    private static class NormalService1608 extends MemoryCard1608Manager {
        private NormalService1608(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    @DeviceName(bName = "dralero_device_memorycard_1608_service_vertical", sName = "DeviceMemoryCardService")
    private static class VerticalService1608 extends MemoryCard1608Manager {
        private VerticalService1608(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    private static MemoryCard1608Manager normalInstance = null;

    /**
     * Creates the normal instance on first use and returns it thereafter. A context passed on
     * later calls is ignored, and a constructor failure leaves the cache null, so the next call
     * retries.
     */
    public static MemoryCard1608Manager getManager(Context context) throws DeviceBaseException {
        if (normalInstance == null) {
            normalInstance = new NormalService1608(context);
        }
        return normalInstance;
    }

    private static MemoryCard1608Manager verticalInstance = null;

    /**
     * Same lazy caching for the vertical variant, kept in verticalInstance, so it is a distinct
     * object from the one getManager returns.
     */
    public static MemoryCard1608Manager getUprightManager(Context context) throws DeviceBaseException {
        if (verticalInstance == null) {
            verticalInstance = new VerticalService1608(context);
        }
        return verticalInstance;
    }

    private MemoryCard1608Manager(Context context) throws DeviceBaseException {
        super(context);
    }

    /**
     * Assigned only by onServiceStart; the operations call through it, so the binder must be
     * delivered before any of them is used.
     */
    private IMemoryCard1608 service;

    @Override
    protected void onServiceStart(IBinder service) {
        this.service = IMemoryCard1608.Stub.asInterface(service);
    }

    /**
     * 持久保险熔断状态值:熔断
     */
    public static final int FUSE_PER_STATE = 0x04;

    /**
     * CMA保险熔断状态值:熔断
     */
    public static final int FUSE_CMA_STATE = 0x02;

    /**
     * FAB保险熔断状态值:熔断
     */
    public static final int FUSE_FAB_STATE = 0x01;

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
     * @param secNum 要读取的扇区号
     * @param blkNum 要读取的块号
     * @param keyLen 密钥类型和密钥长度
     * @return 返回读出的数据信息，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public byte[] read(byte secNum, byte blkNum, int keyLen) throws DeviceBaseException {
        try {
            BinderRet ret = this.service.read(secNum, blkNum, keyLen);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取卡中AR数据
     *
     * @return 返回读出的AR数据信息，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public byte[] readArData() throws DeviceBaseException {
        try {
            BinderRet ret = this.service.readArData();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * 读取卡中PAC数据
     *
     * @param id          读取的数据类型
     * @param isKeepPower 是否保持供电
     * @return 返回读出的PAC数据信息，数据格式为byte[]
     * @throws DeviceBaseException 操作中抛出的异常
     */
    public byte[] readPac(byte id, boolean isKeepPower) throws DeviceBaseException {
        try {
            BinderRet ret = this.service.readPac(id, isKeepPower);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * 验证卡的密码
     *
     * @param secNum 要验证的扇区号
     * @param isKeyA 验证密钥A还是密钥B
     * @param key    密钥信息
     * @return 密码验证是否成功
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public boolean verify(byte secNum, boolean isKeyA, byte[] key) throws DeviceBaseException {
        try {
            // true means the handler did not throw for the returned status; false arises only from
            // a RemoteException, never from the status value itself.
            DeviceErrorHandler.throwException(this.service.verify(secNum, isKeyA, key));
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 写数据到卡中
     *
     * @param blockAdr   块地址
     * @param keyLen     密钥块
     * @param blockValue 写入的内容
     * @return true为成功 ,false为失败
     * @throws DeviceBaseException 可能抛出的异常
     */
    public boolean write(byte blockAdr, byte keyLen, byte[] blockValue) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(this.service.write(blockAdr, keyLen, blockValue));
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
     * 初始化验证
     *
     * @param data 验证的数据
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public void initAuthentication(byte[] data) throws DeviceBaseException {
        try {
            // Nothing is returned, so success is signalled only by the absence of an exception,
            // and a binder failure becomes DeviceUnkownException rather than a silent false.
            DeviceErrorHandler.throwException(this.service.initAuthentication(data));
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * 验证
     *
     * @param data 验证的数据
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public void verifyAuthentication(byte[] data) throws DeviceBaseException {
        try {
            // Same exception-only contract as initAuthentication; this wrapper itself does not
            // check whether initAuthentication ran earlier.
            DeviceErrorHandler.throwException(this.service.verifyAuthentication(data));
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * 写保险
     *
     * @param fuseData 保险熔断状态值
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public void writeFuse(byte fuseData) throws DeviceBaseException {
        try {
            // The FUSE_ constants fit in a byte, so a combination such as (byte) (FUSE_PER_STATE |
            // FUSE_CMA_STATE) = 0x06 can be passed. The value is forwarded unchanged.
            DeviceErrorHandler.throwException(this.service.writeFuse(fuseData));
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * 读保险
     *
     * @return 读取的保险数据
     * @throws DeviceBaseException 可能抛出的异常，异常类型详见对应错误码
     */
    public int readFuse() throws DeviceBaseException {
        try {
            int ret = this.service.readFuse();
            // The fuse reading doubles as the status code: it is checked by the handler and, if no
            // exception follows, returned as the fuse data.
            DeviceErrorHandler.throwException(ret);
            return ret;
        } catch (RemoteException e) {
            // Unlike the read methods, which return null on binder failure, this int result has no
            // spare value to mark failure, so an exception is raised instead.
            throw new DeviceUnkownException();
        }
    }

}
