/*
 * Reports the terminal's hardware version and configuration flags, read from system properties,
 * the build brand and a marker file.
 */
package com.dralero.dev.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TermVersionUtil {
    /**
     * Version thresholds to compare against getVetsion results; isV8Higher uses V8_MIN_VERSION.
     */
    public static final int K9_MIN_VERSION = 70;
    public static final int V8_MIN_VERSION = 50;
    public static final int C960F_MIN_VERSION = 80;
    public static final int Q60_MIN_VERSION = 90;
    /**
     * -1 marks the version as not yet known; other values are returned at once.
     */
    private static int cachedVersion = -1;
    @SuppressLint("DefaultLocale")
    public static int getVetsion() {
        if(cachedVersion!=-1){
            return cachedVersion;
        }
        // The hardware version property wins when it is set. When it is absent, "-1" keeps the
        // cache empty and the brand is checked instead.
        String verStr = SystemProperties.get("ro.ct.hw.version.int","-1");
        cachedVersion = Integer.parseInt(verStr);
        if(cachedVersion!=-1){
            return cachedVersion;
        }
        String brand = Build.BRAND;
        // This brand returns 1 without caching it, so the lookup repeats on every call.
        if (brand.equals("softwinners")){
            return 1;
        }
        if(brand.length()<1){
            throw new IllegalAccessError("unkown device");
        }
        if (brand.startsWith("C950E") || brand.startsWith("V8")) {
            cachedVersion = V8_MIN_VERSION;
            return cachedVersion;
        }
        // Otherwise the first brand character is read as a digit; a brand beginning "7" gives 7. A
        // non-digit gives -1, which is not cached.
        String ver = brand.substring(0, 1);
        try {
            cachedVersion = Integer.parseInt(ver);
            return cachedVersion;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getAndroidVersion(){
        return Build.VERSION.SDK_INT;
    }

    public static boolean isV8Higher() {
        return getVetsion() >= V8_MIN_VERSION;
    }

    public static boolean isIdCardBoardInUse() {
        // True when the property holds any non-empty value.
        return !SystemProperties.get("ro.ct.idboard.version", "").equals("");

    }
    public static int getProjectId() {
        // The property falls back to 0 when it is unset.
        return SystemProperties.getInt("sys.config.project",0);
    }


    public static boolean isDebug() {
        // Only the exact value "1" counts.
        return SystemProperties.get("sys.config.secure","").equals("1");
    }

    public static boolean isPQCMode() {
        File file = new File("/data/pqc/default.txt");
        if (!file.exists()) {
            return false;
        }

        int result = 0;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            // Reads just the first byte. An empty file yields -1 and a failed read leaves 0, so
            // both report false.
            result = input.read();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // True only when that first byte has the raw value 1, not the character '1'.
        return result == 1;
    }
}
