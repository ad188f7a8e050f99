// Stands in for the terminal's device service "dralero_device_soft_sm" (SM2 / SM3 / SM4 with keys and signatures in slots).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.sm.ISmService;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;
import org.robolectric.shadows.ShadowServiceManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 国密服务替身 (BouncyCastle): 槽位保存 SM2 公钥 (04||X||Y)、私钥 (32 字节 D)、SM4 密钥和签名;
 * SM2 密文为 C1C3C2, 签名为 DER, SM4 为 ECB 无填充.
 */
public class DeviceSmService extends ISmService.Stub {

    public static final String NAME = "dralero_device_soft_sm";
    static final int DEV_ID = 135;
    static final int ERROR_NO_KEY = 0x02, ERROR_SIGN = 0x03, ERROR_VERIFY = 0x04, ERROR_ENCRYPT = 0x05, ERROR_DECRYPT = 0x06;
    static final X9ECParameters SM2P256V1 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2P256V1);

    public final Map<Integer, byte[]> sm2PublicKeys = new HashMap<>();
    public final Map<Integer, byte[]> sm2PrivateKeys = new HashMap<>();
    public final Map<Integer, byte[]> sm4Keys = new HashMap<>();
    public final Map<Integer, byte[]> signatures = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static DeviceSmService register() {
        DeviceSmService service = new DeviceSmService();
        ShadowServiceManager.addBinderService(NAME, ISmService.class, service);
        return service;
    }

    static int error(int errId) {
        return -((errId << 8) | DEV_ID);
    }

    @Override
    public BinderRet genSM2Key(int index) {
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE, DOMAIN.getN().subtract(BigInteger.ONE), random);
        byte[] publicKey = DOMAIN.getG().multiply(d).normalize().getEncoded(false);
        sm2PrivateKeys.put(index, BigIntegers.asUnsignedByteArray(32, d));
        sm2PublicKeys.put(index, publicKey);
        return new BinderRet(0, publicKey, null);
    }

    @Override
    public int genSM4Key(int index) {
        byte[] key = new byte[16];
        random.nextBytes(key);
        sm4Keys.put(index, key);
        return 0;
    }

    @Override
    public int storeKey(int keyType, int index, byte[] key) {
        Map<Integer, byte[]> slots = keyType == 1 ? sm2PublicKeys : keyType == 2 ? sm2PrivateKeys
                : keyType == 7 ? signatures : null;
        if (slots == null) {
            return DeviceErrorHandler.ERROR_ARGS;
        }
        slots.put(index, key.clone());
        return 0;
    }

    private static ECPublicKeyParameters publicKey(byte[] key) {
        return new ECPublicKeyParameters(SM2P256V1.getCurve().decodePoint(key), DOMAIN);
    }

    private static ECPrivateKeyParameters privateKey(byte[] key) {
        return new ECPrivateKeyParameters(new BigInteger(1, key), DOMAIN);
    }

    private BinderRet sm2(boolean encrypt, byte[] key, byte[] data) {
        if (key == null) {
            return new BinderRet(error(ERROR_NO_KEY));
        }
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(encrypt, encrypt ? new ParametersWithRandom(publicKey(key), random) : privateKey(key));
            return new BinderRet(0, engine.processBlock(data, 0, data.length), null);
        } catch (Exception e) {
            return new BinderRet(error(encrypt ? ERROR_ENCRYPT : ERROR_DECRYPT));
        }
    }

    @Override
    public BinderRet encryptWithSM2(int keyIndex, byte[] data) {
        return sm2(true, sm2PublicKeys.get(keyIndex), data);
    }

    @Override
    public BinderRet decryptWithSM2(int keyIndex, byte[] data) {
        return sm2(false, sm2PrivateKeys.get(keyIndex), data);
    }

    private BinderRet sm4(boolean encrypt, int keyIndex, byte[] data) {
        byte[] key = sm4Keys.get(keyIndex);
        if (key == null) {
            return new BinderRet(error(ERROR_NO_KEY));
        }
        if (data.length % 16 != 0) {
            return new BinderRet(error(encrypt ? ERROR_ENCRYPT : ERROR_DECRYPT));
        }
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return new BinderRet(0, out, null);
    }

    @Override
    public BinderRet encryptWithSM4(int keyIndex, byte[] data) {
        return sm4(true, keyIndex, data);
    }

    @Override
    public BinderRet decryptWithSM4(int keyIndex, byte[] data) {
        return sm4(false, keyIndex, data);
    }

    @Override
    public BinderRet digestWithSM3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return new BinderRet(0, out, null);
    }

    private static CipherParameters withId(CipherParameters key, String id) {
        return id == null ? key : new ParametersWithID(key, id.getBytes());
    }

    @Override
    public BinderRet signWithSM2(int index, String id, byte[] data) {
        return signWithSM2ByDefinedKey(sm2PublicKeys.get(index), sm2PrivateKeys.get(index), id, data);
    }

    @Override
    public BinderRet signWithSM2ByDefinedKey(byte[] publicKey, byte[] privateKey, String id, byte[] data) {
        if (privateKey == null) {
            return new BinderRet(error(ERROR_NO_KEY));
        }
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(true, withId(new ParametersWithRandom(privateKey(privateKey), random), id));
            signer.update(data, 0, data.length);
            return new BinderRet(0, signer.generateSignature(), null);
        } catch (Exception e) {
            return new BinderRet(error(ERROR_SIGN));
        }
    }

    @Override
    public int verifySignatureWithSM2(int index, String id, byte[] data, byte[] signature) {
        return verifySignatureWithSM2ByDefinedPublicKey(sm2PublicKeys.get(index), id, data, signature);
    }

    @Override
    public int verifySignatureWithSM2ByDefinedPublicKey(byte[] publicKey, String id, byte[] data, byte[] signature) {
        if (publicKey == null) {
            return error(ERROR_NO_KEY);
        }
        try {
            SM2Signer verifier = new SM2Signer();
            verifier.init(false, withId(publicKey(publicKey), id));
            verifier.update(data, 0, data.length);
            return verifier.verifySignature(signature) ? 0 : error(ERROR_VERIFY);
        } catch (Exception e) {
            return error(ERROR_VERIFY);
        }
    }

    @Override
    public BinderRet getSM2PubKey(int index) {
        byte[] key = sm2PublicKeys.get(index);
        return key == null ? new BinderRet(error(ERROR_NO_KEY)) : new BinderRet(0, key, null);
    }

    @Override
    public BinderRet getSMSignature(int index) {
        byte[] signature = signatures.get(index);
        return signature == null ? new BinderRet(error(ERROR_NO_KEY)) : new BinderRet(0, signature, null);
    }
}
