// Stands in for the terminal's device service "dralero_device_oled_service" (the two-line customer display).
package com.dralero.stubs;

import com.dralero.dev.oled.IOled;

import org.robolectric.shadows.ShadowServiceManager;

import java.nio.charset.Charset;

/**
 * 客显服务替身: 保存最后显示的两行文字 (GBK 解码) 以及是否已清屏
 */
public class DeviceOledService extends IOled.Stub {

    public static final String NAME = "dralero_device_oled_service";

    public String line1;
    public String line2;
    public boolean cleared;

    public static DeviceOledService register() {
        DeviceOledService service = new DeviceOledService();
        ShadowServiceManager.addBinderService(NAME, IOled.class, service);
        return service;
    }

    @Override
    public int show(byte[] one, byte[] two) {
        // The lines are only decoded and kept for the test to read; nothing is drawn, unlike the
        // customer display, which shows them.
        line1 = new String(one, Charset.forName("GBK"));
        line2 = new String(two, Charset.forName("GBK"));
        cleared = false;
        return 0;
    }

    @Override
    public int clear() {
        line1 = "";
        line2 = "";
        cleared = true;
        return 0;
    }
}
