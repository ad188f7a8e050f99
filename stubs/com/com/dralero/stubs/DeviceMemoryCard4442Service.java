// Stands in for the terminal's device services "dralero_device_memorycard_4442_service" and "dralero_device_memorycard_4442_service_vertical" (the 4442 memory card readers).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.memorycard.IMemoryCard4442;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;

/**
 * 4442卡读卡器替身: 插入的卡 (card, 256字节, 前4字节为ATR, 密码0为3字节PSC) 回答读写;
 * 写入需先验证PSC, 前32字节可写保护
 */
public class DeviceMemoryCard4442Service extends IMemoryCard4442.Stub {

    public static final String NAME = "dralero_device_memorycard_4442_service";
    public static final String VERTICAL = "dralero_device_memorycard_4442_service_vertical";

    private final int devId;

    public MemoryCard card;

    private DeviceMemoryCard4442Service(int devId) {
        this.devId = devId;
    }

    /** Registers a reader under NAME (device 14) or VERTICAL (device 20). */
    public static DeviceMemoryCard4442Service register(String name) {
        DeviceMemoryCard4442Service service = new DeviceMemoryCard4442Service(VERTICAL.equals(name) ? 20 : 14);
        ShadowServiceManager.addBinderService(name, IMemoryCard4442.class, MemoryCard.slot(IMemoryCard4442.class, service, () -> service.card, service.devId));
        return service;
    }

    @Override
    public int state() {
        return card != null ? 1 : 0;
    }

    @Override
    public BinderRet read(byte addr, byte length) {
        return card.read(addr & 0xff, length & 0xff, devId);
    }

    @Override
    public BinderRet read2(byte addr, int length) {
        return card.read(addr & 0xff, length, devId);
    }

    @Override
    public BinderRet readAtrData() {
        return card.read(0, 4, devId);
    }

    @Override
    public BinderRet readProtectData() {
        return new BinderRet(0, Arrays.copyOf(card.registers, 4), null);
    }

    /** The security memory: the error counter, then the PSC (00 00 00 until it is verified). */
    @Override
    public BinderRet readSecureData() {
        byte[] data = new byte[4];
        data[0] = card.counter(0);
        if (card.verified[0]) {
            System.arraycopy(card.passwords[0], 0, data, 1, 3);
        }
        return new BinderRet(0, data, null);
    }

    @Override
    public int verify(byte ec, byte[] password) {
        return card.verify(0, password, devId);
    }

    @Override
    public int write(byte addr, byte[] buffer) {
        return write(addr & 0xff, buffer.length, buffer);
    }

    @Override
    public int write2(byte addr, int length, byte[] buffer) {
        return write(addr & 0xff, length, buffer);
    }

    /** Writes into the first 32 bytes and protects what it wrote for good (its protection bits go to 0). */
    @Override
    public int writeProtectData(byte addr, byte[] buffer) {
        int a = addr & 0xff;
        int ret = a + buffer.length > 32 ? MemoryCard.error(MemoryCard.BAD_ADDRESS, devId) : write(a, buffer.length, buffer);
        for (int i = a; ret == 0 && i < a + buffer.length; i++) {
            card.registers[i / 8] &= (byte) ~(1 << (i % 8));
        }
        return ret;
    }

    @Override
    public int changePassword(byte[] password) {
        return card.changePassword(0, password, devId);
    }

    @Override
    public int reset() {
        return MemoryCard.reset(card, devId);
    }

    private int write(int addr, int length, byte[] buffer) {
        for (int i = addr; i < addr + length && i < 32; i++) {
            if ((card.registers[i / 8] >> (i % 8) & 1) == 0) {
                return MemoryCard.error(MemoryCard.DENIED, devId);
            }
        }
        return card.write(addr, length, buffer, 0, devId);
    }
}
