package com.dralero.dev.util;

import android.os.SystemProperties;

public class SystemPropertyUtils {

    /**
     * Any failure, such as lacking rights to write the property, is swallowed. Callers cannot tell
     * whether the value was stored.
     */
    public static final void set(String key, String val) {
        try {
            SystemProperties.set(key, val);
        } catch (Exception e) {
            // ignored
        }
    }

    public static final String get(String key, String defaultValue) {
        String value = null;
        value = SystemProperties.get(key, defaultValue);
        return value;
    }

    /**
     * SystemProperties.get returns an empty string, not null, for an unset key.
     */
    public static final String get(String key) {
        String value = null;
        value = SystemProperties.get(key);
        return value;
    }

    /**
     * Returns def when the key is unset or its value is not an integer.
     */
    public static int getInt(String key, int def) {
        int value = def;
        value = SystemProperties.getInt(key, def);
        return value;
    }

    public static boolean getBoolean(String key, boolean def) {
        boolean value = def;
        value = SystemProperties.getBoolean(key, def);
        return value;
    }
}
