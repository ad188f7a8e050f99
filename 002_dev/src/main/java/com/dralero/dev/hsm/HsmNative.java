package com.dralero.dev.hsm;

/**
 * Java side of the native HSM module (libHsmAdvanceNative, loaded by NativeHsmBackend). Ints are
 * 0 for success or a negative error; calls that fill a buffer return the number of bytes written.
 */
final class HsmNative {

    private HsmNative() {}

    static native int open();

    static native int close();

    /**
     * The last argument is the format for an injected key, or the key's length.
     */
    static native int injectPrivateKey(String label, byte[] key, int format);

    static native int deleteCertificate(int type, String label);

    static native int deleteKeyPair(String label);

    static native int deleteAll();

    static native int deletePrivateKey(String label);

    static native int doRSADecrypt(String label, byte[] enc, byte[] out, int outLen);

    static native int doRSAEncrypt(String label, byte[] data, byte[] out, int outLen);

    static native int generateCSR(String label, String commonName, byte[] out, int outLen);

    static native int generateKeyPair(String label, int algorithm, int bits);

    static native int getCertificate(int type, String label, byte[] out, int outLen, int format);

    static native int getRandom(byte[] out, int len);

    static native int injectPublicKeyCertificate(String caPublicKeyId, String caPrimaryKeyId, byte[] cert, int certLen, int type);

    static native int injectRootCertificate(int certType, String name, byte[] cert, int certLen, int issuers);

    /**
     * 1 when the module has been tampered with.
     */
    static native int isTampered();

    static native int queryCertCount(int type);

    /**
     * Writes the labels as one comma-separated string.
     */
    static native int queryCertLabels(int type, byte[] out, int outLen);

    static native int queryPrivateKeyCount();

    static native int queryPrivateKeyLabels(byte[] out, int outLen);

    static native int signCSR(byte[] csr, int csrLen, byte[] privateKey, int privateKeyLen, byte[] signerCert, int signerCertLen, byte[] out, int outLen);
}
