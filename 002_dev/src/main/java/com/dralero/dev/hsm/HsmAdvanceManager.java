package com.dralero.dev.hsm;

import android.content.Context;

import com.dralero.dev.error.DeviceNotSupportException;

/**
 * Facade over one HsmBackend chosen in the constructor. Every call is passed through unchanged, so
 * behaviour and return codes depend on which backend was picked.
 */
public class HsmAdvanceManager {

    /**
     * Format codes are passed through to the backend as they are.
     */
    public static final int FORMAT_PEM = 0;
    public static final int FORMAT_DER = 1;

    public static final int ALGORITHM_RSA = 1;

    /**
     * The key-server backend turns each CERT_TYPE into a label prefix; the native backend passes
     * the number itself.
     */
    public static final int CERT_TYPE_OWNER = 1;

    public static final int CERT_TYPE_PUBLICKEY = 2;

    public static final int CERT_TYPE_APPROOT = 3;

    public static final int CERT_TYPE_COMMUNICATION = 4;

    public static final int CERT_TYPE_DEFAULT = 5;

    private HsmBackend backend;

    /**
     * Prefers the key-server system service. If it is not registered, falls back to the native
     * library. A missing native library then fails here with an error.
     */
    public HsmAdvanceManager(Context ctx) {
        try {
            backend = new KeyServerHsmBackend();
        } catch (DeviceNotSupportException e) {
            e.printStackTrace();
            backend = new NativeHsmBackend();

        }
    }

    /**
     * 关闭加密模块
     * @return
     */
    public int close() {
        // With the key-server backend, open and close do nothing and always return 0.
        return backend.close();
    }

    /**
     * 导入私钥
     * @param label 标签
     * @param privateKey 私钥数据
     * @param format 数据类型见 {@link #FORMAT_DER}, {@link #FORMAT_PEM}
     * @return
     */
    public boolean injectPrivateKey(String label, byte[] privateKey, int format) {
        // True only when the backend reports success (0).
        return backend.injectPrivateKey(label, privateKey, format);
    }

    /**
     * 删除证书
     * @param type
     * @param label
     * @return
     */
    public boolean deleteCertificate(int type, String label) {
        return backend.deleteCertificate(type, label);
    }

    /**
     * 删除密钥对
     * @param label
     * @return
     */
    public boolean deleteKeyPair(String label) {
        // The key-server backend deletes two stored objects under this label, and succeeds only if
        // both deletions succeed.
        return backend.deleteKeyPair(label);
    }

    /**
     * 删除所有密钥和证书
     * @return
     */
    public boolean deleteAll() {
        return backend.deleteAll();
    }

    /**
     * RSA 解密
     * @param label 标签
     * @param enc 密文
     * @return
     */
    public byte[] doRSADecrypt(String label, byte[] enc) {
        // Returns null on failure.
        return backend.doRSADecrypt(label, enc);
    }

    /**
     * RSA 加密
     * @param label 标签
     * @param data 明文
     * @return
     */
    public byte[] doRSAEncrypt(String label, byte[] data) {
        return backend.doRSAEncrypt(label, data);
    }

    /**
     * 生成证书签名请求
     * @param label 标签
     * @return
     */
    public byte[] generateCSR(String label, String commonName) {
        return backend.generateCSR(label, commonName);
    }

    /**
     * 生成密钥对
     * @param label 密钥标签（唯一）
     * @return
     */
    public boolean generateKeyPair(String label) {
        return backend.generateKeyPair(label);
    }

    /**
     * 获取证书
     * @param type {@link #CERT_TYPE_OWNER}, {@link #CERT_TYPE_PUBLICKEY}, {@link #CERT_TYPE_APPROOT},
     *             {@link #CERT_TYPE_COMMUNICATION}, {@link #CERT_TYPE_DEFAULT}
     * @param label 标签
     * @param format 数据类型见 {@link #FORMAT_DER}, {@link #FORMAT_PEM}
     * @return DER 或者 PEM 的证书
     */
    public byte[] getCertificate(int type, String label, int format) {
        return backend.getCertificate(type, label, format);
    }

    /**
     * 生成随机数
     * @param len 随机数字节数
     * @return
     */
    public byte[] getRandom(int len) {
        // With the key-server backend, the bytes come from SecureRandom in this process, not from
        // the module.
        return backend.getRandom(len);
    }

    /**
     * 导入公钥证书
     * @param caCert         证书数据
     * @param caPublicKeyId  公钥ID
     * @param caPrimaryKeyId 主体ID
     * @param type           证书数据类型
     * @return 是否成功
     */
    public boolean injectPublicKeyCertificate(byte[] caCert, String caPublicKeyId, String caPrimaryKeyId, int type) {
        return backend.injectPublicKeyCertificate(caCert, caPublicKeyId, caPrimaryKeyId, type);
    }

    /**
     * 导入私钥
     *
     * @param key        私钥
     * @param privateKey 私钥标签
     * @return
     */
    public boolean injectPrivateKey(byte[] key, String privateKey) {
        return backend.injectPrivateKey(key, privateKey);
    }

    /**
     * 导入证书
     *
     * @param name     证书名称
     * @param cert     证书数据
     * @param issuers  证书数据类型
     * @param certType 证书类型
     *                 {@link HsmAdvanceManager#CERT_TYPE_OWNER},{@link HsmAdvanceManager#CERT_TYPE_PUBLICKEY},
     *                 {@link HsmAdvanceManager#CERT_TYPE_APPROOT},{@link HsmAdvanceManager#CERT_TYPE_COMMUNICATION},
     *                 {@link HsmAdvanceManager#CERT_TYPE_DEFAULT}
     * @return
     */
    public boolean injectRootCertificate(int certType, byte[] cert, String name, int issuers) {
        return backend.injectRootCertificate(certType, cert, name, issuers);
    }

    /**
     * 受信密钥系统是否被篡改
     * @return
     */
    public boolean isTampered() {
        // The key-server backend always returns false.
        return backend.isTampered();
    }

    /**
     * 打开加密模块
     * @return
     */
    public int open() {
        return backend.open();
    }

    /**
     * 查询证书数量
     * @param type {@link #CERT_TYPE_OWNER},{@link #CERT_TYPE_PUBLICKEY},
     *                 {@link #CERT_TYPE_APPROOT},{@link #CERT_TYPE_COMMUNICATION},
     *                 {@link #CERT_TYPE_DEFAULT}
     * @return
     */
    public int queryCertCount(int type) {
        // The key-server backend counts the labels returned by queryCertLabels, and returns 0 when
        // that list is null.
        return backend.queryCertCount(type);
    }

    /**
     * 查询已导入证书的标签
     * @param type {@link #CERT_TYPE_OWNER},{@link #CERT_TYPE_PUBLICKEY},
     *                 {@link #CERT_TYPE_APPROOT},{@link #CERT_TYPE_COMMUNICATION},
     *                 {@link #CERT_TYPE_DEFAULT}
     * @return
     */
    public String[] queryCertLabels(int type) {
        return backend.queryCertLabels(type);
    }

    /**
     * 查询私钥数量
     * @return
     */
    public int queryPrivateKeyCount() {
        return backend.queryPrivateKeyCount();
    }

    /**
     * 查询私钥标签
     * @return
     */
    public String[] queryPrivateKeyLabels() {
        return backend.queryPrivateKeyLabels();
    }

    /**
     * 删除私钥
     * @param label 标签
     * @return
     */
    public boolean deletePrivateKey(String label) {
        return backend.deletePrivateKey(label);
    }

    /**
     * 对csr签名
     * @param csr
     * @param privateKey
     * @param signerCert
     * @return 签名后的证书
     */
    public byte[] signCSR(byte[] csr, byte[] privateKey, byte[] signerCert) {
        return backend.signCSR(csr, privateKey, signerCert);
    }

}
