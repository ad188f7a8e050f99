// Stands in for the terminal's JH key service (IJHKeyService), which the PIN pad service hands out through
// getJHServiceBinder.
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.pinpad.IJHKeyService;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * JH 密钥服务替身, 与 PIN 键盘替身同样的规则: 密钥按 (类型, 标记) 保存, 类型用 DevicePinPadService 的
 * MK / TDK / SM4_MK; 工作密钥用主密钥解密, 公钥加密的主密钥用 rsa 私钥解密; TDK 为 3DES ECB, SM4 为 ECB.
 */
public class JHKeyService extends IJHKeyService.Stub {

    public final Map<Integer, byte[]> keys = new HashMap<>();
    public final KeyPair rsa;

    private JHKeyService() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsa = generator.generateKeyPair();
    }

    /** 挂到 PIN 键盘替身上, getJHServiceBinder 返回它 */
    public static JHKeyService register(DevicePinPadService pinpad) throws GeneralSecurityException {
        JHKeyService service = new JHKeyService();
        pinpad.jhService = service;
        return service;
    }

    public byte[] key(int type, int flag) {
        return keys.get(type << 8 | flag & 0xFF);
    }

    private int load(int type, int flag, byte[] key, byte[] checkValue) {
        String alg = type == DevicePinPadService.SM4_MK ? "SM4" : "DESede";
        if (key == null || !DevicePinPadService.checks(alg, key, checkValue)) {
            return DevicePinPadService.ERR_ARGS;
        }
        keys.put(type << 8 | flag & 0xFF, key);
        return 0;
    }

    private BinderRet crypt(String alg, byte[] key, boolean encrypt, byte[] data) {
        if (key == null) {
            return new BinderRet(DevicePinPadService.ERR_KEY);
        }
        byte[] out = DevicePinPadService.cipher(alg, key, data, encrypt, false);
        return out == null ? new BinderRet(DevicePinPadService.ERR_ARGS) : new BinderRet(0, out, null);
    }

    @Override
    public int loadJHMainKeyByPkEncrypt(int keyType, int decryptId, int keyFlag, byte[] key, byte[] checkValue) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return load(DevicePinPadService.MK, keyFlag, c.doFinal(key), checkValue);
        } catch (GeneralSecurityException e) {
            return DevicePinPadService.ERR_ARGS;
        }
    }

    @Override
    public int loadJHSm4Mainkey(int keyIndex, int keyFlag, byte[] key, byte[] checkValue) {
        return load(DevicePinPadService.SM4_MK, keyIndex, key, checkValue);
    }

    @Override
    public BinderRet encryptByJHTDK(boolean encrypt, byte keyFlag, byte[] data) {
        return crypt("DESede", key(DevicePinPadService.TDK, keyFlag), encrypt, data);
    }

    @Override
    public BinderRet encryptDataUseJHSM4(boolean encrypt, byte keyFlag, byte[] data) {
        return crypt("SM4", key(DevicePinPadService.SM4_MK, keyFlag), encrypt, data);
    }

    @Override
    public int loadJHWorkKey(int keyType, int mKeyIndex, int workKeyFlag, byte[] key, byte[] checkValue) {
        byte[] mk = key(DevicePinPadService.MK, mKeyIndex);
        if (mk == null) {
            return DevicePinPadService.ERR_KEY;
        }
        return load(keyType, workKeyFlag, DevicePinPadService.cipher("DESede", mk, key, false, false), checkValue);
    }

    @Override
    public int loadJHMainkey(int keyFlag, byte[] key, byte[] checkValue) {
        return load(DevicePinPadService.MK, keyFlag, key, checkValue);
    }
}
