/*
 * Static wrappers over the platform SystemProperties API for reading and writing system
 * properties. Only set catches exceptions; the getters let any exception reach the caller.
 */
package com.dralero.dev.util;

import android.os.SystemProperties;

public class SystemPropertyUtils {

    public static final void set(String key, String val) {
        // Any exception from the write is discarded, so callers get no sign that the property was
        // left unchanged.
        try {
            SystemProperties.set(key, val);
        } catch (Exception e) {
            // ignored
        }
    }

    public static final String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static final String get(String key) {
        return SystemProperties.get(key);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
