// Stands in for the terminal's native HSM module (libHsmAdvanceNative behind com.dralero.dev.hsm.HsmNative).
package com.dralero.stubs;

import com.dralero.dev.hsm.HsmAdvanceManager;
import com.dralero.dev.keyserver.CertItem;
import com.dralero.dev.keyserver.ObjectProp;
import com.dralero.dev.keyserver.SubjectNames;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * 加密模块替身: 与 KeyServerService 做同样的事, 结果写进调用方给的缓冲区 (返回长度, 失败为 -1).
 * 证书以 "类型/标签" 保存.
 */
@Implements(className = "com.dralero.dev.hsm.HsmNative", isInAndroidSdk = false)
public class ShadowHsmNative {

    public static KeyServerService module = new KeyServerService();
    public static boolean opened;
    public static boolean tampered;

    @Resetter
    public static void reset() {
        module = new KeyServerService();
        opened = false;
        tampered = false;
    }

    private static ObjectProp prop(int type, String label) {
        ObjectProp prop = new ObjectProp();
        prop.setType(type);
        prop.setLabel(label);
        return prop;
    }

    private static int save(int type, String label, byte[] data, int len, int itemType) {
        CertItem item = new CertItem();
        item.setContens(Arrays.copyOf(data, len));
        item.setType(itemType);
        return module.saveObject(prop(type, label), item);
    }

    private static int fill(byte[] result, byte[] out, int outLen) {
        if (result == null || result.length > outLen) {
            return -1;
        }
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }

    private static int fill(String[] labels, byte[] out, int outLen) {
        return labels.length == 0 ? 0 : fill(String.join(",", labels).getBytes(StandardCharsets.UTF_8), out, outLen);
    }

    private static String[] certLabels(int type) {
        return Arrays.stream(module.queryCertLabels(type + "/")).map(l -> l.substring(l.indexOf('/') + 1)).toArray(String[]::new);
    }

    @Implementation
    protected static int open() {
        opened = true;
        return 0;
    }

    @Implementation
    protected static int close() {
        opened = false;
        return 0;
    }

    @Implementation
    protected static int injectPrivateKey(String label, byte[] key, int format) {
        return save(ObjectProp.TYPE_PRIVATE_KEY, label, key, key.length, 0);
    }

    @Implementation
    protected static int deleteCertificate(int type, String label) {
        return module.deleteObject(prop(ObjectProp.TYPE_CERT, type + "/" + label));
    }

    @Implementation
    protected static int deleteKeyPair(String label) {
        int ret = module.deleteObject(prop(ObjectProp.TYPE_PUBLICK_KEY, label));
        return ret != 0 ? ret : module.deleteObject(prop(ObjectProp.TYPE_PRIVATE_KEY, label));
    }

    @Implementation
    protected static int deleteAll() {
        return module.deleteAll();
    }

    @Implementation
    protected static int deletePrivateKey(String label) {
        return module.deleteObject(prop(ObjectProp.TYPE_PRIVATE_KEY, label));
    }

    @Implementation
    protected static int doRSADecrypt(String label, byte[] enc, byte[] out, int outLen) {
        return fill(module.decrptDataByLable(label, 0, enc), out, outLen);
    }

    @Implementation
    protected static int doRSAEncrypt(String label, byte[] data, byte[] out, int outLen) {
        return fill(module.encrptDataByLabel(label, 0, data), out, outLen);
    }

    /** commonName 形如 "CN:pos01" */
    @Implementation
    protected static int generateCSR(String label, String commonName, byte[] out, int outLen) {
        SubjectNames names = new SubjectNames();
        int colon = commonName.indexOf(':');
        names.add(commonName.substring(0, colon), commonName.substring(colon + 1));
        return fill(module.genCsr(label, names), out, outLen);
    }

    @Implementation
    protected static int generateKeyPair(String label, int algorithm, int bits) {
        return algorithm == HsmAdvanceManager.ALGORITHM_RSA ? module.genKeyPair(label, bits) : -1;
    }

    @Implementation
    protected static int getCertificate(int type, String label, byte[] out, int outLen, int format) {
        CertItem item = module.loadObject(prop(ObjectProp.TYPE_CERT, type + "/" + label), format);
        return fill(item == null ? null : item.getContens(), out, outLen);
    }

    @Implementation
    protected static int getRandom(byte[] out, int len) {
        byte[] random = new byte[len];
        new SecureRandom().nextBytes(random);
        return fill(random, out, out.length);
    }

    /** 公钥证书以 CERT_TYPE_PUBLICKEY (2) 和公钥 ID 保存 */
    @Implementation
    protected static int injectPublicKeyCertificate(String caPublicKeyId, String caPrimaryKeyId, byte[] cert, int certLen, int type) {
        return save(ObjectProp.TYPE_CERT, HsmAdvanceManager.CERT_TYPE_PUBLICKEY + "/" + caPublicKeyId, cert, certLen, type);
    }

    @Implementation
    protected static int injectRootCertificate(int certType, String name, byte[] cert, int certLen, int issuers) {
        return save(ObjectProp.TYPE_CERT, certType + "/" + name, cert, certLen, issuers);
    }

    @Implementation
    protected static int isTampered() {
        return tampered ? 1 : 0;
    }

    @Implementation
    protected static int queryCertCount(int type) {
        return certLabels(type).length;
    }

    @Implementation
    protected static int queryCertLabels(int type, byte[] out, int outLen) {
        return fill(certLabels(type), out, outLen);
    }

    @Implementation
    protected static int queryPrivateKeyCount() {
        return module.queryPrivateKeyLabels().length;
    }

    @Implementation
    protected static int queryPrivateKeyLabels(byte[] out, int outLen) {
        return fill(module.queryPrivateKeyLabels(), out, outLen);
    }

    @Implementation
    protected static int signCSR(byte[] csr, int csrLen, byte[] privateKey, int privateKeyLen, byte[] signerCert, int signerCertLen, byte[] out, int outLen) {
        return fill(module.signCsr(Arrays.copyOf(csr, csrLen), Arrays.copyOf(signerCert, signerCertLen),
                Arrays.copyOf(privateKey, privateKeyLen)), out, outLen);
    }
}
