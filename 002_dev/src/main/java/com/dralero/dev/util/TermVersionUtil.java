/*
 * Derives an integer hardware version for the device and uses it and other system properties to
 * answer model, debug, PQC-mode and directory questions. getVetsion reads a system property first
 * and falls back to Build.BRAND. It caches its result in a static field, except in the softwinners
 * and unknown-digit cases, which are worked out again on every call. The *_MIN_VERSION constants
 * are compared against this value.
 */
package com.dralero.dev.util;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TermVersionUtil {
    public final static int K9_MIN_VERSION = 70;
    public final static int V8_MIN_VERSION = 50;
    public final static int C960F_MIN_VERSION = 80;
    public final static int Q60_MIN_VERSION = 90;
    public final static int P20_MIN_VERSION = 100;
    public final static int P10_MIN_VERSION = 110;
    public final static int P10PRO_MIN_VERSION = 120;

    /**
     * -1 means the version is not yet known, so a computed result of -1 is never cached.
     */
    private static int cachedVersion = -1;

    @SuppressLint("DefaultLocale")
    public static int getVetsion() {

        if (cachedVersion != -1) {
            return cachedVersion;
        }

        // A missing property gives "-1" and falls through to the brand checks. Non-numeric text
        // makes parseInt throw NumberFormatException.
        int version = Integer.parseInt(SystemPropertyUtils.get("ro.ct.hw.version.int", "-1"));
        if (version != -1) {
            cachedVersion = version;
            return version;
        }

        // 兼容旧版
        String deviceName = Build.BRAND;
        if (deviceName.equals("softwinners")) {
            version = 1;

            return version;
        }

        // An empty brand throws instead of returning -1.
        if (deviceName.length() < 1) {
            throw new IllegalAccessError("unkown device");
        }
        if (deviceName.startsWith("C950E") || deviceName.startsWith("V8")) {
            // for v8
            version = V8_MIN_VERSION;
            cachedVersion = V8_MIN_VERSION;
            return version;
        }

        // The first character of the brand becomes the version, e.g. a brand starting with '7'
        // gives 7. A non-digit first character returns -1, which is not cached.
        String sub = deviceName.substring(0, 1);
        try {
            int ver = Integer.parseInt(sub);
            cachedVersion = ver;
            return ver;
        } catch (NumberFormatException e) {
            // 首字符不是数字，版本未知
        }
        version = -1;

        return version;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isV8Higher() {
        return getVetsion() >= V8_MIN_VERSION;
    }

    public static int getProjectId() {
        return SystemPropertyUtils.getInt("sys.config.project", 0);
    }

    public static boolean isDebug() {
        return SystemPropertyUtils.get("sys.config.secure", "").equals("1");
    }

    public static boolean isThisDevice(int reSetVersion) {
        int deviceVersion = getVetsion();
        // Integer division groups versions by tens. For example, 72 and 75 both give 7 and so
        // match, while 72 and 80 do not.
        return (deviceVersion / 10) == (reSetVersion / 10);
    }

    public static boolean isPQCMode() {
        final String PQC_FILE = "/data/pqc/default.txt";
        File pqcFile = new File(PQC_FILE);
        if (!pqcFile.exists()) {
            return false;
        }
        int flag = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(pqcFile);
            // Only the first byte counts. It must be the raw byte value 1; the character '1' reads
            // as 49. An empty file reads -1 and gives false.
            flag = fis.read();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag == 1;
    }

    /**
     * 获取产品根目录：P10 之前的机型为 /data，否则为 /product
     */
    public static String getProductDir() {
        // Any version below 110, including -1 and the single digits taken from the brand, maps to
        // /data.
        if (TermVersionUtil.getVetsion() < P10_MIN_VERSION) {
            return "/data";
        }
        return "/product";
    }

}
