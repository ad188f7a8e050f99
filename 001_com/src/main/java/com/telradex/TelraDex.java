/*
 * Keeps a Context together with its WifiManager and TelephonyManager, and loads the bc-jni native
 * library either by name, from a given path or from a fixed path. A load must succeed before
 * ttDecode is called, because the native method has no implementation until its library is loaded.
 * getCodeFormat turns the numeric format codes listed in its switch into names.
 */
package com.telradex;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.File;

public class TelraDex {
    
    Context mContext = null;
    WifiManager mwifiManager = null;
    TelephonyManager mTelephonyManager = null;
    
    /**
     * Both system services are fetched once, here, and then kept; the Context must not be null, or
     * this constructor fails.
     */
    public TelraDex(Context ncontext) {
        mContext = ncontext;
        mwifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    public WifiManager getWifiManager() {
        return mwifiManager;
    }
    
    public Context getContext() {
        return mContext;
    }
    
    public String getPackageName() {
        return mContext.getPackageName();
    }
    public TelephonyManager getPhoneManager() {
        return mTelephonyManager;
    }
    
    /**
     * With a null path the library is loaded by name, so "bc-jni" resolves to libbc-jni.so in the
     * app's library directories. With a path, a missing file returns false before any load is
     * tried. A library that is absent or cannot be loaded returns false too.
     */
    public boolean load(String path) {
        if (path == null) {
            try {
                System.loadLibrary("bc-jni");
                return true;
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        } else {
            File file = new File(path);
            if (file.exists()) {
                try {
                    System.load(path);
                    return true;
                } catch (Exception | UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    
    public boolean load() {
        try {
            // Uses a fixed path and returns false without trying a load when the file is missing,
            // so no exception escapes for that case.
            File file = new File("/data/ct/libbc-jni.so");
            if (!file.exists())
                return false;

            System.load("/data/ct/libbc-jni.so");
            return true;
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Calling this before one of the load methods has returned true throws UnsatisfiedLinkError.
     */
    public native int ttDecode(int width, int height, int flags, byte[] data, byte[] result);

    public String getCodeFormat(int type) {
        String result = "Other";
        // Codes are matched as whole values, not as bit flags: 0x0022 gives "QR_CODE", while a
        // value such as 0x0026 or any code not listed falls through and stays "Other".
        switch (type) {
            case 0x0004:
                result = "Code_128";
                break;
            case 0x0010:
                result = "EAN_8";
                break;
            case 0x0021:
                result = "PDF_417";
                break;
            case 0x0022:
                result = "QR_CODE";
                break;
            case 0x0024:
                result = "AZTEC";
                break;
            case 0x0028:
                result = "DATA_MATRIX";
                break;
            case 0x0040:
                result = "UPC_E";
                break;
            case 0x0080:
                result = "UPC_A";
                break;
            case 0x00A0:
                result = "Han Xin";
                break;
            case 0x0100:
                result = "Code-2of5 Interleaved";
                break;
        }
        return result;
    }

}
