/*
 * Posts activity.finish on the main looper once, at construction, after the bean's timeout;
 * shutdown cancels it.
 */
package com.dralero.smartpos.qrscan.base.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dralero.smartpos.aidl.qrscan.CameraBeanZbar;

/**
 * 扫码超时计时: 超过摄像头参数的超时时间(毫秒)仍未停止时关闭扫码页面.
 */
public class InactivityTimerZbar {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public InactivityTimerZbar(Activity activity, CameraBeanZbar cameraBean) {
        mHandler.postDelayed(activity::finish, cameraBean.getTimeout());
    }

    public void shutdown() {
        // A null token clears everything on this timer's own handler, so only its own pending
        // finish is cancelled.
        mHandler.removeCallbacksAndMessages(null);
    }
}
