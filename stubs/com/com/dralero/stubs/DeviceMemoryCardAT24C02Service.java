// Stands in for the terminal's device services "dralero_device_memorycard_2402_service" and "dralero_device_memorycard_2402_service_vertical" (the AT24Cxx memory card readers).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.memorycard.IMemoryCardAT24C02;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * AT24C02卡读卡器替身: 插入的卡 (card, 24C02为256字节, 24C256为32K字节, 无密码) 回答读写;
 * 只应答 1010xxxx 的器件地址
 */
public class DeviceMemoryCardAT24C02Service extends IMemoryCardAT24C02.Stub {

    public static final String NAME = "dralero_device_memorycard_2402_service";
    public static final String VERTICAL = "dralero_device_memorycard_2402_service_vertical";

    private final int devId;

    public MemoryCard card;

    private DeviceMemoryCardAT24C02Service(int devId) {
        this.devId = devId;
    }

    /** Registers a reader under NAME (device 19) or VERTICAL (device 23). */
    public static DeviceMemoryCardAT24C02Service register(String name) {
        DeviceMemoryCardAT24C02Service service = new DeviceMemoryCardAT24C02Service(VERTICAL.equals(name) ? 23 : 19);
        ShadowServiceManager.addBinderService(name, IMemoryCardAT24C02.class, MemoryCard.slot(IMemoryCardAT24C02.class, service, () -> service.card, service.devId));
        return service;
    }

    @Override
    public int state() {
        return card != null ? 1 : 0;
    }

    @Override
    public int write(byte devAddr, byte dataAddr, byte[] buffer) {
        if ((devAddr & 0xF0) != 0xA0) {
            return MemoryCard.error(MemoryCard.NO_CARD, devId);
        }
        return card.write(dataAddr & 0xff, buffer.length, buffer, -1, devId);
    }

    /** Reads from dataAddr to the end of the card. */
    @Override
    public BinderRet read(byte devAddr, byte dataAddr) {
        if ((devAddr & 0xF0) != 0xA0) {
            return new BinderRet(MemoryCard.error(MemoryCard.NO_CARD, devId));
        }
        return card.read(dataAddr & 0xff, card.memory.length - (dataAddr & 0xff), devId);
    }

    @Override
    public int write24C256(int byteAddr, int length, byte[] data) {
        return card.write(byteAddr, length, data, -1, devId);
    }

    /** With one address byte only the low byte of startAddr reaches the card. */
    @Override
    public BinderRet read24C256(int startAddr, int length, int addrBytes) {
        return card.read(addrBytes == 1 ? startAddr & 0xff : startAddr, length, devId);
    }
}
