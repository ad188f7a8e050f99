/*
 * Static conversions between bytes, text and numbers; each method stands alone and keeps no state.
 */
package com.dralero.dev.util;

import java.nio.charset.StandardCharsets;

/**
 * 字节与字符串转换工具
 */
public class HexUtil {

    /**
     * 将 b[start, end) 按 UTF-16LE 解码
     */
    public static String Byte2Unicode(byte[] b, int start, int end) {
        // Reads end - start bytes, two per char, low byte first, so {0x41, 0x00} gives "A".
        return new String(b, start, end - start, StandardCharsets.UTF_16LE);
    }

    /**
     * 两个字节(高位在前)转 short
     */
    public static short bytes2short(byte[] b) {
        // Masking with 0xFF stops sign extension; only b[0] and b[1] are read, so {0x12, 0x34}
        // gives 0x1234 and {0xFF, 0xFF} gives -1.
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }

    /**
     * 以 0 结尾的字符数组转字符串
     */
    public static String charBytesToString(byte[] b) {
        if (b == null) {
            return null;
        }
        int len = 0;
        // Stops at the first zero or at the array end, so {0x41, 0x42, 0, 0x43} gives "AB"; the
        // bytes are decoded with the platform default charset.
        while (len < b.length && b[len] != 0) {
            len++;
        }
        return new String(b, 0, len);
    }

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] hexStringToByte(String hex) {
        // An odd-length string drops its last character, "0A1F" gives {0x0A, 0x1F}, and a pair
        // that is not hex throws NumberFormatException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * BCD 码转字符串
     */
    public static String bcd2str(byte[] bcd) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bcd) {
            // Two digits per byte, high nibble first: {0x12, 0x34} gives "1234", and nibbles above
            // 9 come out as lowercase letters.
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }

    /**
     * short 转两个字节, bigEndian 为 false 时低位在前
     */
    public static byte[] short2bytes(short s, boolean bigEndian) {
        // 0x1234 gives {0x12, 0x34} when bigEndian is true and {0x34, 0x12} when it is false.
        byte high = (byte) (s >> 8);
        byte low = (byte) s;
        return bigEndian ? new byte[]{high, low} : new byte[]{low, high};
    }
}
