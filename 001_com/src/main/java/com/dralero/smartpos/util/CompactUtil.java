/*
 * Lazily created singleton whose answers are constants: this module's build version name, and
 * format 2 for PinInfo.
 */
package com.dralero.smartpos.util;

import android.content.Context;

import com.dralero.dev.BuildConfig;

/**
 * 版本兼容工具: 按 SDK 版本决定 PinInfo / MacInfo 写入 Parcel 的格式
 */
public class CompactUtil {

    private static CompactUtil mInstance;

    private CompactUtil() {
    }

    /**
     * 获取单例, context 可以为 null (版本取自 SDK 本身)
     */
    public static CompactUtil instance(Context context) {
        // context is ignored; the first call creates the instance and every later call returns
        // that same instance.
        if (mInstance == null) {
            mInstance = new CompactUtil();
        }
        return mInstance;
    }

    /**
     * SDK 版本名, 例如 "3.1.7"
     */
    public String getVerionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * PinInfo 的格式: 1 带输入框、随机键盘两个可选值, 2 再带安全掩码; 本版本为 2
     */
    public int chonsePinInfo() {
        return 2;
    }
}
