/*
 * Parses RSA keys from Base64 text, raw X.509 or PKCS#8 bytes, or a hex modulus and exponent, and
 * uses them to sign, verify and generate key pairs. It also encrypts and decrypts with either key
 * of a pair by passing the input through doFinal in slices. Encryption slices at
 * DEFAULT_BUFFERSIZE and decryption at the key's modulus size in bytes, so multi-block ciphertext
 * from one side is cut back into whole blocks by the other. The sign, cipher and key-generation
 * methods catch their exceptions, print them and return null, while key parsing and verification
 * throw. No state is shared: each call builds its own KeyFactory, Signature, Cipher or generator.
 */
package com.dralero.dev.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RsaUtil {
    /**
     * Algorithm used by the verifyByPublic overloads that take no algo argument.
     */
    public static final String SHA256WITHRSA = "sha256withRSA";
    /**
     * Transformation used by the encrypt and decrypt overloads that take none.
     */
    public static final String RSA_PADDING = "RSA/ECB/PKCS1Padding";
    private static final String RSA = "RSA";
    /**
     * Slice size used by doFinal when encrypting; decryption slices by the key's block. 245 is the
     * PKCS#1 v1.5 payload limit for a 2048-bit key (256 - 11 bytes).
     */
    private static final int DEFAULT_BUFFERSIZE = 245;

    /**
     * The string is Base64 of a DER X.509 public key, and algorithm picks the KeyFactory that
     * parses it.
     */
    private static PublicKey getPublicKeyFromX509(String algorithm, String bysKey) throws Exception {
        byte[] decodedKey = Base64.decode(bysKey, Base64.DEFAULT);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(x509);
    }

    public static PublicKey getPublicKey(byte[] keys) throws Exception {
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(keys);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePublic(x509);
    }

    /**
     * Both arguments are hexadecimal digits; for example an exponent of "10001" parses to 65537.
     */
    public static PublicKey getPublicKey(String modulus, String publicExponent) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        BigInteger bigIntModulus = new BigInteger(modulus, 16);
        BigInteger bigIntPublicExponent = new BigInteger(publicExponent, 16);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPublicExponent);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Same parse as parsePrivateKey, except that the PKCS#8 bytes arrive as Base64 text and are
     * decoded first.
     */
    public static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Any failure, such as an unknown algo or a key of the wrong type, is printed and turns into a
     * null result, so callers must check for null.
     */
    public static byte[] signWithPrivateKey(byte[] content, PrivateKey privateKey, String algo) {
        try {
            Signature signature = Signature.getInstance(algo);
            signature.initSign(privateKey);
            signature.update(content);
            return signature.sign();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A well-formed but non-matching signature gives false; an unknown algo or unusable key throws
     * instead.
     */
    public static boolean verifyByPublic(byte[] content, byte[] sign, PublicKey publickey, String algo) throws Exception {
        Signature signature = Signature.getInstance(algo);
        signature.initVerify(publickey);
        signature.update(content);
        return signature.verify(sign);
    }

    /**
     * The file is fed in 1 MiB reads and addon goes in last, so the signature must cover the file
     * bytes followed by addon in that order.
     */
    public static boolean verifyByPublic(File file, byte[] addon, byte[] sign, Certificate publickey, String algo) throws Exception {
        Signature signature = Signature.getInstance(algo);
        signature.initVerify(publickey);
        FileInputStream fin = new FileInputStream(file);
        byte[] buffer = new byte[1024 * 1024];
        int length = -1;
        while ((length = fin.read(buffer)) != -1) {
            signature.update(buffer, 0, length);
        }
        if (addon != null) {
            signature.update(addon);
        }
        fin.close();
        return signature.verify(sign);
    }

    /**
     * The certificate only supplies its public key; the algorithm is fixed to SHA256WITHRSA.
     */
    public static boolean verifyByPublic(byte[] content, byte[] sign, Certificate publickey) throws Exception {
        return verifyByPublic(content, sign, publickey.getPublicKey(), SHA256WITHRSA);
    }

    public static boolean verifyByPublic(byte[] content, byte[] sign, PublicKey publickey) throws Exception {
        return verifyByPublic(content, sign, publickey, SHA256WITHRSA);
    }

    /**
     * 得到私钥
     *
     * @param key PKCS8编码的密钥
     */
    public static PrivateKey parsePrivateKey(byte[] key) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        KeySpec keySpec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * 得到公钥
     *
     * @param key X509编码的密钥
     */
    public static PublicKey parsePublickKey(byte[] key) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        KeySpec keySpec = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 执行加解密，数据超过分段长度时分段传入
     */
    private static byte[] doFinal(Cipher cipher, byte[] data, int blockSize) throws BadPaddingException,
            IllegalBlockSizeException {
        // Input longer than blockSize bytes is passed in blockSize slices, each through its own
        // doFinal (an RSA cipher takes one block per call), and the outputs are joined. For
        // example, 600 bytes with 245-byte slices gives 0-244, 245-489, then a 110-byte slice.
        Log.d(RSA, "Data size is : " + data.length + " more then block size" + blockSize + " ? " + (data.length > blockSize));
        // Input exactly blockSize long, or empty, takes the single-call branch.
        if (data.length > blockSize) {
            // size counts the full slices and remain is the short tail; 600 bytes in 245-byte
            // slices give size 2 and remain 110.
            int size = data.length / blockSize;
            int remain = data.length % blockSize;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < size; i++) {
                // Each doFinal resets the cipher, which lets the same instance handle the next
                // slice.
                byte[] part = cipher.doFinal(data, i * blockSize, blockSize);
                out.write(part, 0, part.length);
            }
            if (remain > 0) {
                // The tail starts at data.length - remain, which equals size * blockSize, right
                // after the last full slice.
                byte[] part = cipher.doFinal(data, data.length - remain, remain);
                out.write(part, 0, part.length);
            }
            return out.toByteArray();
        } else {
            return cipher.doFinal(data);
        }

    }

    /**
     * 利用PublicKey加密数据
     */
    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The 245-byte slice assumes a key of at least 2048 bits, since a smaller key cannot
            // take that payload and the call then returns null. With a 2048-bit key, 600 bytes
            // become 3 slices and 768 bytes of ciphertext.
            return doFinal(cipher, data, DEFAULT_BUFFERSIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 利用PublicKey加密数据
     */
    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) {
        return encryptByPublicKey(data, publicKey, RSA_PADDING);

    }

    /**
     * 利用PublicKey解密数据
     */
    public static byte[] decryptByPublicKey(byte[] data, PublicKey publicKey, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // (bitLength + 7) / 8 rounds the modulus up to whole bytes, so 2048 bits give 256 and
            // a 1023-bit modulus gives 128. A key that is not an RSAKey fails the cast, which is
            // caught and returns null.
            return doFinal(cipher, data, (((RSAKey) publicKey).getModulus().bitLength() + 7) / 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 利用PublicKey解密数据
     */
    public static byte[] decryptByPublicKey(byte[] data, PublicKey publicKey) {
        return decryptByPublicKey(data, publicKey, RSA_PADDING);
    }

    /**
     * 利用PrivateKey 加密数据
     */
    public static byte[] encryptByPrivateKey(byte[] data, PrivateKey privateKey, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            // Slices like encryptByPublicKey; decryptByPublicKey with the matching public key
            // reverses it.
            return doFinal(cipher, data, DEFAULT_BUFFERSIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 利用privateKey解密数据
     */
    public static byte[] decryptPrivateKey(byte[] data, PrivateKey privateKey, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Ciphertext is cut into modulus-sized blocks, the same rounding as in
            // decryptByPublicKey.
            return doFinal(cipher, data, (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 产生RSA公私钥对
     */
    public static KeyPair generateRSAKeyPair(String algo, int keyLength) {
        try {
            // Only NoSuchAlgorithmException becomes null; a keyLength the generator rejects throws
            // InvalidParameterException out of this method.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(algo);
            kpg.initialize(keyLength);
            return kpg.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
