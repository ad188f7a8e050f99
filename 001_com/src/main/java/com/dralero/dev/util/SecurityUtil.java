/*
 * Both directions share des, which builds a fresh Cipher on every call.
 */
package com.dralero.dev.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 单倍长 DES 运算 (ECB, 不填充)
 */
public class SecurityUtil {

    /**
     * 用 8 字节密钥加密 8 字节数据
     */
    public static byte[] encryptDes(byte[] key, byte[] data) {
        return des(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * 用 8 字节密钥解密 8 字节数据
     */
    public static byte[] decryptDes(byte[] key, byte[] data) {
        return des(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            // With NoPadding the data length must be a multiple of 8 and the key must be 8 bytes;
            // a violation surfaces from init or doFinal as a GeneralSecurityException.
            cipher.init(mode, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures are rethrown unchecked, with the original exception as the
            // cause.
            throw new IllegalArgumentException(e);
        }
    }
}
