/*
 * Returns the device IMEI from the telephony system service obtained through the given context.
 */
package com.dralero.dev.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimStatusUtil {
    public static String getImei(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return phoneMgr.getImei();
    }
}
