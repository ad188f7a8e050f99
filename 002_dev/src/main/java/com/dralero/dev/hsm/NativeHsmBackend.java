/*
 * Implements the backend over native methods of the HsmAdvanceNative library, reached through
 * HsmNative. Most calls that return data pass a preallocated Java buffer and its size. The native
 * side reports a length, where 0 or less means failure, and exactly that many bytes are copied
 * out. Status calls treat 0 as success, except isTampered, which treats 1 as tampered.
 */
package com.dralero.dev.hsm;

import java.util.Arrays;

class NativeHsmBackend implements HsmBackend {
    static {
        System.loadLibrary("HsmAdvanceNative");
    }

    public NativeHsmBackend() {}

    @Override
    public int close() {
        return HsmNative.close();
    }

    @Override
    public boolean injectPrivateKey(String label, byte[] privateKey, int format) {
        return HsmNative.injectPrivateKey(label, privateKey, format) == 0;
    }

    @Override
    public boolean deleteCertificate(int type, String label) {
        return HsmNative.deleteCertificate(type, label) == 0;
    }

    @Override
    public boolean deleteKeyPair(String label) {
        return HsmNative.deleteKeyPair(label) == 0;
    }

    @Override
    public boolean deleteAll() {
        return HsmNative.deleteAll() == 0;
    }

    @Override
    public byte[] doRSADecrypt(String label, byte[] enc) {
        // The output buffer is twice the input length, but at least 1024 bytes: 100 bytes of
        // ciphertext get 1024, and 700 bytes get 1400.
        int bufLen = enc.length <<1;
        if (bufLen < 1024) {
            bufLen = 1024;
        }
        byte[] buff = new byte[bufLen];
        int decLen =  HsmNative.doRSADecrypt(label, enc, buff, bufLen);
        if (decLen <= 0) {
            return null;
        }
        byte[] dec = new byte[decLen];
        System.arraycopy(buff, 0, dec, 0, decLen);
        return dec;
    }

    @Override
    public byte[] doRSAEncrypt(String label, byte[] data) {
        System.out.println("加密长度：" + data.length);
        // Sizing works as in decryption; for example, 245 bytes of data double to 490, which is
        // raised to 1024.
        int bufLen = data.length <<1;
        if (bufLen < 1024) {
            bufLen = 1024;
        }
        byte[] buff = new byte[bufLen];
        int encLen =  HsmNative.doRSAEncrypt(label, data, buff, bufLen);
        if (encLen <= 0) {
            return null;
        }
        byte[] enc = new byte[encLen];
        System.arraycopy(buff, 0, enc, 0, encLen);
        return enc;
    }

    @Override
    public byte[] generateCSR(String label, String commonName) {
        // Normalises the subject to a "CN:" string: null becomes "CN: ", "dev01" becomes
        // "CN:dev01", and "CN:dev01" is kept as it is.
        if (commonName == null) {
            commonName = "CN: ";
        } else if (!commonName.startsWith("CN:")) {
            commonName = "CN:" + commonName;
        }
        // The CSR must fit in this fixed 2048-byte buffer, whose size is passed to the native
        // call.
        byte[] buff = new byte[2048];
        int csrLen =  HsmNative.generateCSR(label, commonName, buff, buff.length);
        if (csrLen <= 0) {
            return null;
        }
        byte[] csr = new byte[csrLen];
        System.arraycopy(buff, 0, csr, 0, csrLen);
        return csr;
    }

    @Override
    public boolean generateKeyPair(String label) {
        return HsmNative.generateKeyPair(label, HsmAdvanceManager.ALGORITHM_RSA, 2048) == 0;
    }

    @Override
    public byte[] getCertificate(int type, String label, int format) {
        // format is forwarded to the native call, and the certificate must fit in 10240 bytes.
        byte[] buf = new byte[10240];
        int certLen = HsmNative.getCertificate(type, label, buf, buf.length, format);
        if (certLen <= 0) {
            return null;
        }
        byte[] cert = new byte[certLen];
        System.arraycopy(buf, 0, cert, 0, certLen);
        return cert;
    }

    @Override
    public byte[] getRandom(int len) {
        byte[] random = new byte[len];
        int ret = HsmNative.getRandom(random, random.length);
        // Only a negative status counts as failure here; 0 or more returns the array as filled by
        // the native call.
        return ret < 0 ? null : random;
    }

    @Override
    public boolean injectPublicKeyCertificate(byte[] caCert, String caPublicKeyId, String caPrimaryKeyId, int type) {
        // caCert must not be null, because its length is read for the call. The native call takes
        // the two IDs before the certificate bytes.
        return HsmNative.injectPublicKeyCertificate(caPublicKeyId, caPrimaryKeyId, caCert, caCert.length, type) == 0;
    }

    @Override
    public boolean injectPrivateKey(byte[] key, String privateKey) {
        return HsmNative.injectPrivateKey(privateKey, key, key.length) == 0;
    }

    @Override
    public boolean injectRootCertificate(int certType, byte[] cert, String name, int issuers) {
        return HsmNative.injectRootCertificate(certType, name, cert, cert.length, issuers) == 0;
    }

    @Override
    public boolean isTampered() {
        // Only a result of exactly 1 counts as tampered.
        return HsmNative.isTampered() == 1;
    }

    @Override
    public int open() {
        return HsmNative.open();
    }

    @Override
    public int queryCertCount(int type) {
        return HsmNative.queryCertCount(type);
    }

    @Override
    public String[] queryCertLabels(int type) {
        // The labels come back comma-separated, so "a,b" becomes ["a", "b"]. The bytes decode with
        // the platform default charset.
        byte[] buf = new byte[10 * 1024];
        int labelLen = HsmNative.queryCertLabels(type, buf, buf.length);
        if (labelLen <= 0) {
            return null;
        }
        byte[] labels = new byte[labelLen];
        System.arraycopy(buf, 0, labels, 0, labelLen);
        String strLabels = new String(labels);
        return strLabels.split(",");
    }

    @Override
    public int queryPrivateKeyCount() {
        return HsmNative.queryPrivateKeyCount();
    }

    @Override
    public String[] queryPrivateKeyLabels() {
        byte[] buf = new byte[10 * 1024];
        int labelLen = HsmNative.queryPrivateKeyLabels(buf, buf.length);
        if (labelLen <= 0) {
            return null;
        }
        byte[] labels = new byte[labelLen];
        System.arraycopy(buf, 0, labels, 0, labelLen);
        String strLabels = new String(labels);
        return strLabels.split(",");
    }

    @Override
    public boolean deletePrivateKey(String label) {
        return HsmNative.deletePrivateKey(label) == 0;
    }

    @Override
    public byte[] signCSR(byte[] csr, byte[] privateKey, byte[] signerCert) {
        byte[] buf = new byte[10 * 1024];
        // csr, privateKey and signerCert must all be non-null, because each length is read for the
        // call. The output is limited to the 10 KiB buffer.
        int outLen = HsmNative.signCSR(csr, csr.length, privateKey, privateKey.length, signerCert, signerCert.length, buf, buf.length);
        // A length of 0 or less is failure; otherwise the first outLen bytes are returned.
        if (outLen <= 0) {
            return null;
        }
        return Arrays.copyOfRange(buf, 0, outLen);
    }
}
