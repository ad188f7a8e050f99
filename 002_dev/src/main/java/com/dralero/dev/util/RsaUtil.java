package com.dralero.dev.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Static RSA helpers for parsing keys, signing, verifying, encrypting and generating keys. The
 * sign, encrypt, decrypt and key-generation methods print failures and return null instead of
 * throwing, so callers must check for null.
 */
public class RsaUtil {

    public final static String SHA256WITHRSA = "sha256withRSA";
    /**
     * Default transformation used by the encrypt and decrypt overloads that take no padding
     * argument.
     */
    public final static String RSA_PADDING = "RSA/ECB/PKCS1Padding";

    /**
     * 从X509编码取公钥
     * 
     * @param encodedKey X509编码的公钥
     * @return PublicKey 公钥
     * @throws Exception
     */
    public static PublicKey getPublicKey(byte[] encodedKey) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
        KeyFactory kf = KeyFactory.getInstance("RSA");

        return kf.generatePublic(keySpec);
    }

    /**
     * 从基数取公钥
     * 
     * @param modulus 基数
     * @param exponent 公钥指数
     * @return PublicKey 公钥
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey getPublicKey(String modulus, String exponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Both strings are parsed as hexadecimal without a "0x" prefix, e.g. exponent "10001"
        // becomes 65537. A non-hex character throws NumberFormatException.
        BigInteger b1 = new BigInteger(modulus, 16);
        BigInteger b2 = new BigInteger(exponent, 16);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(b1, b2);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Used to get the private key from the private key string.
     */
    public static PrivateKey getPrivateKey(String base64KeyString) throws Exception {
        // The string must be Base64 of a PKCS#8 DER key. Malformed Base64 throws
        // IllegalArgumentException, and a non-PKCS#8 body throws InvalidKeySpecException.
        byte[] base64Key = Base64.decode(base64KeyString, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(base64Key);
        KeyFactory factory = KeyFactory.getInstance("RSA");

        return factory.generatePrivate(keySpec);
    }

    /**
     * 使用私钥签名
     * 
     * @param origin 原文
     * @param priKey
     * @return
     */
    public static byte[] signWithPrivateKey(byte[] origin, PrivateKey priKey, String algorithm) {
        // 用私钥对信息生成数字签名
        byte[] sign = null;
        // Any failure, such as an unknown algorithm name or a key of the wrong type, is printed,
        // and the method then returns null.
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(priKey);
            signature.update(origin);
            sign = signature.sign();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sign;
    }

    /**
     * 使用公钥验证签名
     * 
     * @param origin 原文
     * @param sign 签名
     * @param publicKey 公钥
     * @return
     * @throws Exception
     */
    public static boolean verifyByPublic(byte[] origin, byte[] sign, PublicKey publicKey, String algorithm) throws Exception {

        // Unlike signing, failures here reach the caller as exceptions. A false result only means
        // the signature did not match.
        Signature signetcheck = Signature.getInstance(algorithm);
        signetcheck.initVerify(publicKey);

        signetcheck.update(origin);
        return signetcheck.verify(sign);
    }

    /**
     * 使用公钥验证签名
     * 
     * @param file 原文
     * @param sign 签名
     * @param publicKey 公钥
     * @return
     * @throws Exception
     */
    public static boolean verifyByPublic(File file, byte[] extraBuffer, byte[] sign, Certificate publicKey,
            String algorithm) throws Exception {

        Signature signetcheck = Signature.getInstance(algorithm);
        // Initialising from a Certificate takes its public key, and the JCA also checks the
        // certificate's key-usage extension.
        signetcheck.initVerify(publicKey);
        FileInputStream is = new FileInputStream(file);
        // The file is read in 1 MiB chunks, so its size does not set how much memory is used.
        byte[] buffer = new byte[1024 * 1024];
        int readSize = -1;
        while ((readSize = is.read(buffer)) != -1) {
            signetcheck.update(buffer, 0, readSize);
        }

        // The extra bytes are fed after the whole file. The signature must therefore cover the
        // file content followed by these bytes, in that order.
        if (extraBuffer != null) {
            signetcheck.update(extraBuffer);
        }
        is.close();

        return signetcheck.verify(sign);
    }

    /**
     * 使用证书验证SHA256WITHRSA签名
     * 
     * @param origin 原文
     * @param sign 签名
     * @param publicKey 证书
     * @return
     * @throws Exception
     */
    public static boolean verifyByPublic(byte[] origin, byte[] sign, Certificate publicKey) throws Exception {
        // Always verifies as SHA256withRSA, using the key taken from the certificate.
        return verifyByPublic(origin, sign, publicKey.getPublicKey(), SHA256WITHRSA);
    }

    /**
     * 使用公钥验证SHA256WITHRSA签名
     * 
     * @param origin 原文
     * @param sign 签名
     * @param publicKey 公钥
     * @return
     * @throws Exception
     */
    public static boolean verifyByPublic(byte[] origin, byte[] sign, PublicKey publicKey) throws Exception {
        return verifyByPublic(origin, sign, publicKey, SHA256WITHRSA);
    }

    /*
     * Parse the private key from binary stream.
     */
    public static PrivateKey parsePrivateKey(byte[] privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Same parsing as getPrivateKey, but takes raw PKCS#8 DER bytes instead of Base64 text.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory factory = KeyFactory.getInstance("RSA");

        return factory.generatePrivate(keySpec);
    }

    /*
     * Parse the public key from binary stream.
     */
    public static PublicKey parsePublickKey(byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Expects the DER X.509 SubjectPublicKeyInfo structure, not a bare modulus and exponent.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory factory = KeyFactory.getInstance("RSA");

        return factory.generatePublic(keySpec);
    }

    private static byte[] cryptInChunks(Cipher cipher, byte[] data, boolean encrypt) throws BadPaddingException, IllegalBlockSizeException, IOException {
        byte[] cryptData = null;
        // 245 = 256 - 11. PKCS#1 v1.5 padding takes 11 bytes of a 256-byte block, which is the
        // block size of a 2048-bit key; decryption takes whole 256-byte blocks.
        int chunkLimit = encrypt ? 256 - 11 : 256;
        boolean overLimit = data.length > chunkLimit;
        // Logs on every call at debug level under the tag "RSA".
        Log.d("RSA", "Data size is : " + data.length + " more then default" + chunkLimit + " ? " + overLimit);
        if (data.length > chunkLimit) {
            // Each chunk is its own RSA block. Example: encrypting 500 bytes gives 2 full chunks
            // (490 bytes), then the last 10 bytes, and the three results joined.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int chunks = data.length / chunkLimit;
            int extra = data.length % chunkLimit;
            for (int i = 0; i < chunks; i++) {
                out.write(cipher.doFinal(data, i * chunkLimit, chunkLimit));
            }
            if (extra > 0) {
                out.write(cipher.doFinal(data, data.length - extra, extra));
            }
            cryptData = out.toByteArray();
        } else {
            cryptData = cipher.doFinal(data);
        }
        return cryptData;
    }

    /**
     * Used to encrypt data by using public key.
     */
    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey, String padding) {
        byte[] enData = null;
        try {
            Cipher rsa = Cipher.getInstance(padding);

            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            enData = cryptInChunks(rsa, data, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enData;
    }

    /**
     * Used to encrypt data by using public key.
     */
    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) {
        return encryptByPublicKey(data, publicKey, RSA_PADDING);
    }

    /**
     * Used to decrypt data by using public key.
     */
    public static byte[] decryptByPublicKey(byte[] data, PublicKey publicKey, String padding) {
        byte[] deData = null;
        try {
            Cipher rsa = Cipher.getInstance(padding);

            // Decrypting with the public key is the counterpart of encryptByPrivateKey. Data
            // encrypted with the matching private key is recovered here.
            rsa.init(Cipher.DECRYPT_MODE, publicKey);
            deData = cryptInChunks(rsa, data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deData;
    }

    /**
     * Used to decrypt data by using public key.
     */
    public static byte[] decryptByPublicKey(byte[] data, PublicKey publicKey) {
        return decryptByPublicKey(data, publicKey, RSA_PADDING);
    }

    /**
     * Used to encrypt data by using private key.
     */
    public static byte[] encryptByPrivateKey(byte[] data, PrivateKey privateKey, String padding) {
        byte[] enData = null;
        try {
            Cipher rsa = Cipher.getInstance(padding);

            rsa.init(Cipher.ENCRYPT_MODE, privateKey);
            enData = cryptInChunks(rsa, data, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enData;
    }

    /**
     * Used to decrypt data by using private key.
     */
    public static byte[] decryptPrivateKey(byte[] data, PrivateKey privateKey, String padding) {
        byte[] deData = null;
        try {
            Cipher rsa = Cipher.getInstance(padding);

            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            deData = cryptInChunks(rsa, data, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deData;
    }

    /**
     * Used to generate RSA key pair.
     */
    public static KeyPair generateRSAKeyPair(String algorithm, int bit) {
        KeyPair keyPair = null;
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm);
            // bit is the key size in bits. Only NoSuchAlgorithmException is caught, so an
            // unsupported size throws InvalidParameterException to the caller.
            keyPairGen.initialize(bit);
            keyPair = keyPairGen.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return keyPair;
    }

}
