// Stands in for the terminal's device service "dralero_device_newkey_system" (the new key system).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.pinpad.DukptDerivedKeyInfo;
import com.dralero.dev.pinpad.GetEncryptDataCmd;
import com.dralero.dev.pinpad.GetMacCmd;
import com.dralero.dev.pinpad.INewKeySystem;
import com.dralero.dev.pinpad.KeyInfo;
import com.dralero.dev.pinpad.NewKeySystemManager.KeyType;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 新密钥体系替身. 密钥按 (KeyType, id) 连同算法保存; 下载时用 encryptKeyType / encryptId 所指的已存密钥解密,
 * 没有该密钥时为明文. DUKPT 的 IPEK 另存初始 KSN, dupktDerivedKey 返回下一次交易的 KSN.
 */
public class NewKeySystemService extends INewKeySystem.Stub {

    public static final String NAME = "dralero_device_newkey_system";

    public final Map<Integer, byte[]> keys = new HashMap<>();
    public final Map<Integer, Integer> algos = new HashMap<>();
    public final Map<Integer, byte[]> ksn = new HashMap<>();
    private final Map<Integer, Integer> counters = new HashMap<>();

    public static NewKeySystemService register() {
        NewKeySystemService service = new NewKeySystemService();
        ShadowServiceManager.addBinderService(NAME, INewKeySystem.class, service);
        return service;
    }

    public byte[] key(KeyType type, int id) {
        return keys.get(type.getValue() << 8 | id);
    }

    /** KeyAlgo: 0~1 TDES, 2~4 AES, 6 SM4 */
    private static String alg(int algo) {
        return algo <= 1 ? "DESede" : algo <= 4 ? "AES" : "SM4";
    }

    private static BinderRet result(byte[] data) {
        return data == null ? new BinderRet(DevicePinPadService.ERR_ARGS) : new BinderRet(0, data, null);
    }

    @Override
    public int loadkey(KeyInfo info) {
        // 小端: algo, type(2), id, encryptAlgo, encryptType(2), encryptId, flags, useCount(2), 长度(2), 密钥,
        // 校验值类型, 长度, 校验值, [IPEK: 模式, KSN 长度, KSN]
        ByteBuffer b = ByteBuffer.wrap(info.toCmd()).order(ByteOrder.LITTLE_ENDIAN);
        int algo = b.get();
        int slot = b.getShort() << 8 | b.get() & 0xFF;
        b.get();
        int under = b.getShort() << 8 | b.get() & 0xFF;
        b.position(b.position() + 3);
        byte[] key = new byte[b.getShort()];
        b.get(key);
        b.get();
        byte[] cv = new byte[b.get()];
        b.get(cv);
        if (keys.containsKey(under) && under != slot) {
            key = DevicePinPadService.cipher(alg(algos.get(under)), keys.get(under), key, false, false);
        }
        if (key == null || !DevicePinPadService.checks(alg(algo), key, cv)) {
            return DevicePinPadService.ERR_ARGS;
        }
        if (slot >> 8 == KeyType.DUKPT_IPEK.getValue()) {
            b.get();
            byte[] iksn = new byte[b.get()];
            b.get(iksn);
            ksn.put(slot, iksn);
            counters.remove(slot);
        }
        keys.put(slot, key);
        algos.put(slot, algo);
        return 0;
    }

    @Override
    public BinderRet encryptByTDK(GetEncryptDataCmd cmd) {
        // 小端: algo, type(2), mode, id, [iv], 数据; mode bit1 CBC, bit3 解密, bit4 有 iv
        ByteBuffer b = ByteBuffer.wrap(cmd.toCmd()).order(ByteOrder.LITTLE_ENDIAN);
        String alg = alg(b.get());
        int slot = b.getShort() << 8;
        int mode = b.get();
        slot |= b.get() & 0xFF;
        if (!keys.containsKey(slot)) {
            return new BinderRet(DevicePinPadService.ERR_KEY);
        }
        byte[] iv = new byte[(mode & 0x10) == 0 ? 0 : alg.equals("DESede") ? 8 : 16];
        b.get(iv);
        byte[] data = new byte[b.remaining()];
        b.get(data);
        boolean decrypt = (mode & 0x08) != 0;
        // CBC 的 iv: 加密前与第一块异或, 解密后与第一块异或
        for (int i = 0; !decrypt && i < iv.length && i < data.length; i++) {
            data[i] ^= iv[i];
        }
        byte[] out = DevicePinPadService.cipher(alg, keys.get(slot), data, !decrypt, (mode & 0x02) != 0);
        for (int i = 0; decrypt && out != null && i < iv.length && i < out.length; i++) {
            out[i] ^= iv[i];
        }
        return result(out);
    }

    @Override
    public BinderRet getMac(GetMacCmd cmd) {
        // 每包: algo, type(2, 小端), mode, id, mac 类型, 数据
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] last = null;
        for (byte[] p : cmd.getCmdList(true)) {
            data.write(p, 6, p.length - 6);
            last = p;
        }
        int slot = (last[1] & 0xFF | last[2] << 8) << 8 | last[4] & 0xFF;
        if (!keys.containsKey(slot)) {
            return new BinderRet(DevicePinPadService.ERR_KEY);
        }
        return result(DevicePinPadService.mac(alg(last[0]), keys.get(slot), last[5], data.toByteArray()));
    }

    @Override
    public BinderRet dupktDerivedKey(DukptDerivedKeyInfo info) {
        // 小端: algo, IPEK id, 计数(2, 0xFFFF 为下一个), 有效位, 最大计数(4); 返回 KSN, 末 21 位为计数
        ByteBuffer b = ByteBuffer.wrap(info.getCmd()).order(ByteOrder.LITTLE_ENDIAN);
        b.get();
        int slot = KeyType.DUKPT_IPEK.getValue() << 8 | b.get() & 0xFF;
        int counter = b.getShort() & 0xFFFF;
        b.get();
        int max = b.getInt();
        if (!ksn.containsKey(slot)) {
            return new BinderRet(DevicePinPadService.ERR_KEY);
        }
        int next = counter == 0xFFFF ? counters.getOrDefault(slot, 0) + 1 : counter;
        if (next > max) {
            return new BinderRet(DevicePinPadService.ERR_ARGS);
        }
        counters.put(slot, next);
        byte[] out = Arrays.copyOf(ksn.get(slot), 10);
        out[7] = (byte) (out[7] & 0xE0 | next >> 16 & 0x1F);
        out[8] = (byte) (next >> 8);
        out[9] = (byte) next;
        return result(out);
    }
}
