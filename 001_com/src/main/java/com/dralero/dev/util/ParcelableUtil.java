/*
 * Thin wrappers over Parcel's own byte-array calls; a length prefix precedes the bytes, so reads
 * must mirror writes in order.
 */
package com.dralero.dev.util;

import android.os.Parcel;

/**
 * Parcel 读写工具: null 数组写为 -1, 读回仍为 null
 */
public class ParcelableUtil {

    public static void writeByteArray(Parcel p, byte[] data) {
        p.writeByteArray(data);
    }

    public static byte[] readByteArray(Parcel p) {
        return p.createByteArray();
    }
}
