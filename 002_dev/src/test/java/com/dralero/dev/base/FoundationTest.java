package com.dralero.dev.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.oled.OledManager;
import com.dralero.dev.util.SystemPropertyUtils;
import com.dralero.dev.util.TermVersionUtil;
import com.dralero.stubs.DeviceOledService;
import com.dralero.stubs.Managers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forget() throws Exception {
        Managers.reset(OledManager.class);
        Field f = TermVersionUtil.class.getDeclaredField("cachedVersion");
        f.setAccessible(true);
        f.set(null, -1);
    }

    @Test
    public void managerBindsItsServiceOrFails() throws Exception {
        ShadowServiceManager.setServiceAvailability(DeviceOledService.NAME, false);
        try {
            OledManager.getManager(context);
            fail();
        } catch (DeviceNotFoundException expected) {
        }
        ShadowServiceManager.setServiceAvailability(DeviceOledService.NAME, true);
        DeviceOledService display = DeviceOledService.register();
        OledManager oled = OledManager.getManager(context);
        assertEquals(0, oled.show(null, "B中"));
        assertEquals("", display.line1);
        assertEquals("B中", display.line2);
        assertEquals(0, oled.clear());
        assertTrue(display.cleared);
    }

    @Test
    public void terminalIdentity() throws Exception {
        ShadowSystemProperties.override("ro.ct.hw.version.int", "115");
        SystemPropertyUtils.set("sys.config.project", "7");
        assertEquals("7", SystemPropertyUtils.get("sys.config.project"));
        assertEquals(7, SystemPropertyUtils.getInt("sys.config.project", 0));
        assertEquals(115, TermVersionUtil.getVetsion());
        assertEquals(7, TermVersionUtil.getProjectId());
        assertTrue(TermVersionUtil.isThisDevice(TermVersionUtil.P10_MIN_VERSION));
        assertFalse(TermVersionUtil.isThisDevice(TermVersionUtil.P20_MIN_VERSION));
        assertEquals("/product", TermVersionUtil.getProductDir());
        assertFalse(TermVersionUtil.isDebug());
        assertFalse(TermVersionUtil.isPQCMode());

        ShadowSystemProperties.override("ro.ct.hw.version.int", "-1");
        forget();
        ShadowBuild.setBrand("C950E");
        assertEquals(50, TermVersionUtil.getVetsion());
        assertTrue(TermVersionUtil.isV8Higher());
        assertEquals("/data", TermVersionUtil.getProductDir());
    }
}
