// Stands in for the terminal's device services "dralero_device_memorycard_102_service" and "dralero_device_memorycard_102_service_vertical" (the 102 memory card readers).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.memorycard.IMemoryCard102;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;

/**
 * 102卡读卡器替身: 插入的卡 (card, 密码0为2字节密码) 回答读写; 写入、擦除和改密需先验证密码
 */
public class DeviceMemoryCard102Service extends IMemoryCard102.Stub {

    public static final String NAME = "dralero_device_memorycard_102_service";
    public static final String VERTICAL = "dralero_device_memorycard_102_service_vertical";

    private final int devId;

    public MemoryCard card;

    private DeviceMemoryCard102Service(int devId) {
        this.devId = devId;
    }

    /** Registers a reader under NAME (device 17) or VERTICAL (device 21). */
    public static DeviceMemoryCard102Service register(String name) {
        DeviceMemoryCard102Service service = new DeviceMemoryCard102Service(VERTICAL.equals(name) ? 21 : 17);
        ShadowServiceManager.addBinderService(name, IMemoryCard102.class, MemoryCard.slot(IMemoryCard102.class, service, () -> service.card, service.devId));
        return service;
    }

    @Override
    public int state() {
        return card != null ? 1 : 0;
    }

    @Override
    public BinderRet read(int addr, int length) {
        return card.read(addr, length, devId);
    }

    @Override
    public int verifyPassword(byte[] password) {
        return card.verify(0, password, devId);
    }

    @Override
    public int write(int addr, int length, byte[] buffer) {
        return card.write(addr, length, buffer, 0, devId);
    }

    @Override
    public int reset() {
        return MemoryCard.reset(card, devId);
    }

    /** Erases length bytes at addr back to FF. */
    @Override
    public int swipeData(int addr, int length) {
        byte[] erased = new byte[Math.max(length, 0)];
        Arrays.fill(erased, (byte) 0xFF);
        return card.write(addr, length, erased, 0, devId);
    }

    @Override
    public int changePassword(byte[] password) {
        return card.changePassword(0, password, devId);
    }
}
