/*
 * Declares the operations that a crypto backend must offer, so that HsmAdvanceManager can forward
 * every call to whichever implementation it chose at construction.
 */
package com.dralero.dev.hsm;

/**
 * The interface is package-private, so only this package implements it. The two implementations
 * report failure as false or null, while open, close and the count queries return plain ints.
 */
interface HsmBackend {

    int open();

    int close();

    boolean injectPrivateKey(String label, byte[] privateKey, int format);

    boolean deleteCertificate(int type, String label);

    boolean deleteKeyPair(String label);

    boolean deleteAll();

    byte[] doRSADecrypt(String label, byte[] enc);

    byte[] doRSAEncrypt(String label, byte[] data);

    byte[] generateCSR(String label, String commonName);

    boolean generateKeyPair(String label);

    byte[] getCertificate(int type, String label, int format);

    byte[] getRandom(int len);

    boolean injectPublicKeyCertificate(byte[] caCert, String caPublicKeyId, String caPrimaryKeyId, int type);

    boolean injectPrivateKey(byte[] key, String privateKey);

    boolean injectRootCertificate(int certType, byte[] cert, String name, int issuers);

    boolean isTampered();

    int queryCertCount(int type);

    String[] queryCertLabels(int type);

    int queryPrivateKeyCount();

    String[] queryPrivateKeyLabels();

    boolean deletePrivateKey(String label);

    byte[] signCSR(byte[] csr, byte[] privateKey, byte[] signerCert);
}
