/*
 * Wraps a remote AT24C02 contact card service, with extra calls for 24C256 cards, exposing status,
 * read and write. Each method forwards its arguments to the IMemoryCardAT24C02 proxy and passes
 * the returned status to DeviceErrorHandler.throwException, whose exceptions reach the caller; a
 * RemoteException is turned into 0, false or null instead. Normal and vertical variants,
 * distinguished only by @DeviceName, are each lazily created and cached in their own static field.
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
 *
 * <code>MemoryCardAT24C02Manager</code> 类是AT24C02卡的外壳程序
 * 主要功能包括：接触芯片卡的读写。
 *
 */
public class MemoryCardAT24C02Manager extends AbstractDeviceManager{

    @DeviceName(bName = "dralero_device_memorycard_2402_service", sName = "DeviceMemoryCardService")
    private static class NormalServiceAT24C02 extends MemoryCardAT24C02Manager {
        private NormalServiceAT24C02(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    @DeviceName(bName = "dralero_device_memorycard_2402_service_vertical", sName = "DeviceMemoryCardService")
    private static class VerticalServiceAT24C02 extends MemoryCardAT24C02Manager {
        private VerticalServiceAT24C02(Context context) throws DeviceBaseException {
            super(context);
        }
    }

    private static MemoryCardAT24C02Manager normalInstance = null;

    /**
     * Creates the normal instance on the first call and returns the cached one after that. The
     * context of later calls is ignored, and a failed construction leaves the field null, so the
     * next call retries.
     */
    public static MemoryCardAT24C02Manager getManager(Context context) throws DeviceBaseException {
        if (normalInstance == null) {
            normalInstance = new NormalServiceAT24C02(context);
        }
        return normalInstance;
    }

    private static MemoryCardAT24C02Manager verticalInstance = null;

    public static MemoryCardAT24C02Manager getVerticalManager(Context context) throws DeviceBaseException {
        if (verticalInstance == null) {
            verticalInstance = new VerticalServiceAT24C02(context);
        }
        return verticalInstance;
    }

    private MemoryCardAT24C02Manager(Context context) throws DeviceBaseException {
        super(context);
    }

    /**
     * Set only by onServiceStart; the operations call through it, so the binder must have been
     * delivered first.
     */
    private IMemoryCardAT24C02 service;

    @Override
    protected void onServiceStart(IBinder service) {
        this.service = IMemoryCardAT24C02.Stub.asInterface(service);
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
     * 写数据到卡中
     *
     * @return true为成功 ,false为远程调用失败
     */
    public boolean write(byte type, byte byteAddr, byte[] data) throws DeviceBaseException {
        try {
            // type is forwarded unchanged for the service to interpret; as a byte, byteAddr can
            // express positive addresses only up to 127.
            DeviceErrorHandler.throwException(this.service.write(type, byteAddr, data));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * 读取卡中数据
     *
     * @return 读出的数据，远程调用失败时为null
     */
    public byte[] read(byte type, byte length) throws DeviceBaseException {
        try {
            // The byte length cannot express positive counts above 127; the int-based read24C256
            // below takes wider addresses and lengths.
            BinderRet ret = this.service.read(type, length);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * 向24C256卡写数据
     *
     * @return true为成功 ,false为远程调用失败
     */
    public boolean write24C256(int byteAddr, int length, byte[] data) throws DeviceBaseException {
        try {
            // length is passed as given alongside data; unlike the 4442 write2 path, this wrapper
            // does not derive it from data.length.
            DeviceErrorHandler.throwException(this.service.write24C256(byteAddr, length, data));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * 从24C256卡读数据
     *
     * @return 读出的数据，远程调用失败时为null
     */
    public byte[] read24C256(int startAddr, int length, int addrBytes) throws DeviceBaseException {
        try {
            // addrBytes is forwarded unchanged with startAddr and length, and the payload is
            // returned only after the status passes the handler.
            BinderRet ret = this.service.read24C256(startAddr, length, addrBytes);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }
}
