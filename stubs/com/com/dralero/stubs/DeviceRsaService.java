// Stands in for the terminal's device service "dralero_device_rsa_storage" (RSA keys, public keys and signatures in slots).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.rsa.IRsaService;

import org.robolectric.shadows.ShadowServiceManager;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA 服务替身: 每个槽位保存 JDK 生成或导入的公钥 (X.509 DER)、私钥和签名;
 * 加密用公钥, 解密和签名 (对调用方给出的摘要, PKCS#1) 用私钥.
 */
public class DeviceRsaService extends IRsaService.Stub {

    public static final String NAME = "dralero_device_rsa_storage";
    static final int DEV_ID = 137;
    static final int ERROR_UNKNOWN = 0x01, ERROR_NO_KEY = 0x02, ERROR_SIGN = 0x03, ERROR_VERIFY = 0x04, ERROR_ENCRYPT = 0x05, ERROR_DECRYPT = 0x06;

    public final Map<Integer, PublicKey> publicKeys = new HashMap<>();
    public final Map<Integer, PrivateKey> privateKeys = new HashMap<>();
    public final Map<Integer, byte[]> signatures = new HashMap<>();

    public static DeviceRsaService register() {
        DeviceRsaService service = new DeviceRsaService();
        ShadowServiceManager.addBinderService(NAME, IRsaService.class, service);
        return service;
    }

    static int error(int errId) {
        return -((errId << 8) | DEV_ID);
    }

    @Override
    public BinderRet genRSAKey(int index, String algo, int keyLength) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keyLength);
            KeyPair pair = generator.generateKeyPair();
            publicKeys.put(index, pair.getPublic());
            privateKeys.put(index, pair.getPrivate());
            return new BinderRet(0, pair.getPublic().getEncoded(), null);
        } catch (Exception e) {
            return new BinderRet(error(ERROR_UNKNOWN));
        }
    }

    @Override
    public BinderRet getRSAPubkey(int index) {
        PublicKey key = publicKeys.get(index);
        return key == null ? new BinderRet(error(ERROR_NO_KEY)) : new BinderRet(0, key.getEncoded(), null);
    }

    @Override
    public BinderRet getRSASignature(int index) {
        byte[] signature = signatures.get(index);
        return signature == null ? new BinderRet(error(ERROR_NO_KEY)) : new BinderRet(0, signature, null);
    }

    @Override
    public int storeKey(int keyType, int index, byte[] key) {
        if (keyType == 5) {
            signatures.put(index, key.clone());
            return 0;
        }
        if (keyType != 4) {
            return DeviceErrorHandler.ERROR_ARGS;
        }
        try {
            publicKeys.put(index, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            privateKeys.remove(index);
            return 0;
        } catch (Exception e) {
            return DeviceErrorHandler.ERROR_ARGS;
        }
    }

    @Override
    public BinderRet encryptWithRSA(int index, byte[] data) {
        return crypt(Cipher.ENCRYPT_MODE, publicKeys.get(index), data, ERROR_ENCRYPT);
    }

    @Override
    public BinderRet decryptWithRSA(int index, byte[] data) {
        return crypt(Cipher.DECRYPT_MODE, privateKeys.get(index), data, ERROR_DECRYPT);
    }

    private static BinderRet crypt(int mode, java.security.Key key, byte[] data, int errId) {
        if (key == null) {
            return new BinderRet(error(ERROR_NO_KEY));
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            return new BinderRet(0, cipher.doFinal(data), null);
        } catch (Exception e) {
            return new BinderRet(error(errId));
        }
    }

    @Override
    public BinderRet signWithRSA(int index, byte[] data) {
        PrivateKey key = privateKeys.get(index);
        if (key == null) {
            return new BinderRet(error(ERROR_NO_KEY));
        }
        try {
            Signature signer = Signature.getInstance("NONEwithRSA");
            signer.initSign(key);
            signer.update(data);
            return new BinderRet(0, signer.sign(), null);
        } catch (Exception e) {
            return new BinderRet(error(ERROR_SIGN));
        }
    }

    @Override
    public int verifySignatureWithRSA(int index, byte[] data, byte[] signature) {
        PublicKey key = publicKeys.get(index);
        if (key == null) {
            return error(ERROR_NO_KEY);
        }
        try {
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature) ? 0 : error(ERROR_VERIFY);
        } catch (Exception e) {
            return error(ERROR_VERIFY);
        }
    }
}
