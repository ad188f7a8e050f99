/*
 * Computes SHA-256 digests of byte arrays and of a file's leading bytes, with an optional suffix
 * appended after them. It can also digest several whole files as one stream, and encrypt a digest
 * with RSA. Files are read in 1 MiB chunks.
 */
package com.dralero.dev.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class SHAUtil {

    public static byte[] sha256(byte[] src) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(src);
        return md.digest();
    }

    /**
     * At most length bytes are hashed. For length 1,500,000, a first full 1,048,576-byte read is
     * followed by a second read trimmed to 451,424 bytes, and then the loop stops. If length
     * exceeds the file size, the whole file is hashed; a length of 0 gives the digest of empty
     * input.
     */
    public static byte[] sha256WithFile(String src, long length) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        FileInputStream fin = new FileInputStream(src);
        byte[] buffer = new byte[1024 * 1024];
        int len;
        long index = 0;
        while ((len = fin.read(buffer)) != -1) {
            if (index + len > length) {
                len = (int) (length - index);
            }
            md.update(buffer, 0, len);
            index += len;
            if (index == length) {
                break;
            }
        }
        return md.digest();
    }

    /**
     * Hashes the file prefix first and then addon, the same file-then-addon order that
     * RsaUtil.verifyByPublic uses over a file.
     */
    public static byte[] sha256WithFile(String src, long length, byte[] addon) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        FileInputStream fin = new FileInputStream(src);
        byte[] buffer = new byte[1024 * 1024];
        int len;
        long index = 0;

        while ((len = fin.read(buffer)) != -1) {
            if (index + len > length) {
                len = (int) (length - index);
            }
            md.update(buffer, 0, len);
            index += len;
            if (index == length) {
                break;
            }
        }
        if (addon != null) {
            md.update(addon);
        }
        return md.digest();
    }

    /**
     * Same capped read as sha256WithFile, but the int length limits the prefix to
     * Integer.MAX_VALUE bytes.
     */
    public static byte[] hash(String src, int length) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        FileInputStream fin = new FileInputStream(src);
        byte[] buffer = new byte[1024 * 1024];
        int len;
        int index = 0;
        while ((len = fin.read(buffer)) != -1) {
            if (index + len > length) {
                len = length - index;
            }
            md.update(buffer, 0, len);
            index += len;
            if (index == length) {
                break;
            }
        }
        return md.digest();
    }


    /**
     * The result is RSA ciphertext of the 32-byte digest, not a signature. With PKCS#1 v1.5
     * encryption padding it differs on every call, and it is null if encryption fails.
     */
    public static byte[] sha256WithRSA(byte[] src, PublicKey pubk) throws Exception {
        byte[] sha256 = sha256(src);
        return RsaUtil.encryptByPublicKey(sha256, pubk);
    }

    /**
     * Every file goes into one digest in argument order, so swapping two files changes the result,
     * and passing no files gives the digest of empty input.
     */
    public static byte[] sha256WithFiles(String algo, String... files) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algo);
        for (String f : files) {
            FileInputStream fin = new FileInputStream(f);
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = fin.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        }
        return md.digest();
    }
}
