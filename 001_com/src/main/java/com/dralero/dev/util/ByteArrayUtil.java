/*
 * Copies src[offset, offset+length); an end past src.length is zero-padded.
 */
package com.dralero.dev.util;

import java.util.Arrays;

/**
 * 字节数组工具
 */
public class ByteArrayUtil {

    public static byte[] subArray(byte[] src, int offset, int length) {
        return Arrays.copyOfRange(src, offset, offset + length);
    }
}
