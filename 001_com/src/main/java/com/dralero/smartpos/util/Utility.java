/*
 * dataAvail is the data size minus the read position, so true means unread bytes remain.
 */
package com.dralero.smartpos.util;

import android.os.Parcel;

/**
 * Parcel 读取辅助
 */
public class Utility {

    /**
     * 是否还有未读的参数 (较新的发送方会在末尾多写参数)
     */
    public static boolean isMoreParam(Parcel parcel) {
        return parcel.dataAvail() > 0;
    }
}
