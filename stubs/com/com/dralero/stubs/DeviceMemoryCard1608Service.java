// Stands in for the terminal's device services "dralero_device_memorycard_1608_service" and "dralero_device_memorycard_1608_service_vertical" (the 1608 memory card readers).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.memorycard.IMemoryCard1608;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 1608卡读卡器替身: 插入的卡 (card, 8个区每区256字节; 区n的写密码为密码2n, 读密码为2n+1) 回答读写;
 * 写入需先验证该区写密码. 认证: 卡以 secret 对主机的随机数做 DES 加密, 主机送来的结果须与之相同; 保险位只能熔断
 */
public class DeviceMemoryCard1608Service extends IMemoryCard1608.Stub {

    public static final String NAME = "dralero_device_memorycard_1608_service";
    public static final String VERTICAL = "dralero_device_memorycard_1608_service_vertical";

    private final int devId;

    public MemoryCard card;
    /** The inserted card's authentication secret (8 bytes) and its blown fuses. */
    public byte[] secret;
    public int fuses;
    /** The host's challenge from initAuthentication, and whether the last authentication passed. */
    public byte[] challenge;
    public boolean authenticated;

    private DeviceMemoryCard1608Service(int devId) {
        this.devId = devId;
    }

    /** Registers a reader under NAME (device 18) or VERTICAL (device 22). */
    public static DeviceMemoryCard1608Service register(String name) {
        DeviceMemoryCard1608Service service = new DeviceMemoryCard1608Service(VERTICAL.equals(name) ? 22 : 18);
        ShadowServiceManager.addBinderService(name, IMemoryCard1608.class, MemoryCard.slot(IMemoryCard1608.class, service, () -> service.card, service.devId));
        return service;
    }

    @Override
    public int state() {
        return card != null ? 1 : 0;
    }

    @Override
    public BinderRet read(byte area, byte addr, int length) {
        return card.read((area & 7) * 256 + (addr & 0xff), length, devId);
    }

    @Override
    public BinderRet readArData() {
        return new BinderRet(0, card.registers.clone(), null);
    }

    @Override
    public BinderRet readPac(byte area, boolean read) {
        return new BinderRet(0, new byte[] {card.counter((area & 7) * 2 + (read ? 1 : 0))}, null);
    }

    @Override
    public int verify(byte area, boolean read, byte[] password) {
        return card.verify((area & 7) * 2 + (read ? 1 : 0), password, devId);
    }

    @Override
    public int write(byte area, byte addr, byte[] buffer) {
        return card.write((area & 7) * 256 + (addr & 0xff), buffer.length, buffer, (area & 7) * 2, devId);
    }

    @Override
    public int reset() {
        authenticated = false;
        return MemoryCard.reset(card, devId);
    }

    @Override
    public int initAuthentication(byte[] data) {
        challenge = data.clone();
        authenticated = false;
        return 0;
    }

    @Override
    public int verifyAuthentication(byte[] data) {
        try {
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "DES"));
            authenticated = challenge != null && Arrays.equals(des.doFinal(challenge), data);
        } catch (Exception e) {
            authenticated = false;
        }
        return authenticated ? 0 : MemoryCard.error(MemoryCard.DENIED, devId);
    }

    @Override
    public int writeFuse(byte fuseData) {
        fuses |= fuseData & 0xff;
        return 0;
    }

    @Override
    public int readFuse() {
        return fuses;
    }
}
