/*
 * Sends debug-level messages under one fixed tag.
 */
package com.dralero.smartpos.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    private static final String TAG = "smartpos";

    public static void print(String msg) {
        Log.d(TAG, msg);
    }
}
