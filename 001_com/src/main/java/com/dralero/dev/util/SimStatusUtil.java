/*
 * Returns the device IMEI through the telephony system service of the given context.
 */
package com.dralero.dev.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimStatusUtil {
	public static String getImei(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getImei();
	}
}
