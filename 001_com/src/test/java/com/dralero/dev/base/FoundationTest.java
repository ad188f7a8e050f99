/*
 * Checks the shared foundation under Robolectric: that a device manager binds its system service
 * or throws, that a hardware version can refuse a device, how negative error codes map to
 * exception types and reason texts and back, and how TermVersionUtil reads the terminal's version
 * and flags from system properties and the build brand. Singleton managers and the version cache
 * are static, so forget clears them around every test to keep one test's state out of the next.
 */
package com.dralero.dev.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceIndicationException;
import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.ExternalPinpadException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.error.TimeOutException;
import com.dralero.dev.oled.OledManager;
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

    /**
     * Runs both before and after each test, so a manager bound to a stub, or a version cached
     * under overridden properties, never carries over to another test, whatever the run order.
     */
    @Before
    @After
    public void forget() throws Exception {
        Managers.reset(OledManager.class);
        Managers.reset(SupportManager.class);
        cacheVersion(-1);
    }

    /**
     * Writes TermVersionUtil's private static cachedVersion by reflection; the null target works
     * because the field is static. -1 is the value forget restores, and terminalIdentity sets it
     * again before each brand change so getVetsion reads the brand under test.
     */
    private static void cacheVersion(int version) throws Exception {
        Field f = TermVersionUtil.class.getDeclaredField("cachedVersion");
        f.setAccessible(true);
        f.set(null, version);
    }

    @Test
    public void managerBindsItsServiceOrFails() throws Exception {
        // With the OLED service marked unavailable, getManager throws DeviceNotFoundException
        // instead of returning a manager with no service behind it.
        ShadowServiceManager.setServiceAvailability(DeviceOledService.NAME, false);
        try {
            OledManager.getManager(context);
            fail();
        } catch (DeviceNotFoundException expected) {
        }
        // Availability alone is not enough: the stub is registered next so the manager has a
        // binder to call.
        ShadowServiceManager.setServiceAvailability(DeviceOledService.NAME, true);
        DeviceOledService display = DeviceOledService.register();
        OledManager oled = OledManager.getManager(context);
        // A null second line reaches the display as an empty string, and show returns 0 on
        // success, as clear does below.
        assertEquals(0, oled.show("A中", null));
        assertEquals("A中", display.line1);
        assertEquals("", display.line2);
        assertEquals(0, oled.clear());
        assertTrue(display.cleared);
    }

    @Test
    public void unsupportedServiceIsRefused() throws Exception {
        // A hardware version of 99 makes getManager refuse OLED even though the stub service is
        // registered; the exception carries a reason text naming the device.
        ShadowSystemProperties.override("ro.ct.hw.version.int", "99");
        DeviceOledService.register();
        try {
            OledManager.getManager(context);
            fail();
        } catch (DeviceNotSupportException e) {
            assertEquals("不支持的设备 OLED", e.getErrorReason());
        }
    }

    @Test
    public void errorCodesMapToExceptions() {
        // -2 becomes a TimeOutException, and exceptionToCode maps it back to ERROR_TIMEOUT, so the
        // mapping holds in both directions.
        try {
            DeviceErrorHandler.throwException(-2);
            fail();
        } catch (DeviceBaseException e) {
            assertTrue(e instanceof TimeOutException);
            assertEquals(DeviceErrorHandler.ERROR_TIMEOUT, DeviceErrorHandler.exceptionToCode(e));
        }
        // Printer codes put the printer state above the low byte and 7 in the low byte, and the
        // whole value is negated; the exception must give back this same packed value, and the
        // reason text follows from the state.
        int paperOut = -((PrinterException.PRINTER_STATE_NOPAPER << 8) | 7);
        try {
            DeviceErrorHandler.throwException(paperOut);
            fail();
        } catch (DeviceBaseException e) {
            assertTrue(e instanceof PrinterException);
            assertEquals(paperOut, DeviceErrorHandler.exceptionToCode(e));
        }
        assertEquals("打印机缺纸", DeviceErrorHandler.getErrorReson(paperOut));
        // Zero is no error, so its reason is empty; -0x17E packs code 1 above device 0x7E, and
        // that device has no mapping, so it gets the generic unknown-error text.
        assertEquals("", DeviceErrorHandler.getErrorReson(0));
        // device 0x7E is not mapped
        assertEquals("未知错误", DeviceErrorHandler.getErrorReson(-0x17E));
        // byte overload: device 0x83 (external PIN pad) is mapped, 0x7E is not; both throw
        try {
            DeviceErrorHandler.throwException((byte) 0x83, (short) 1);
            fail();
        } catch (DeviceIndicationException e) {
            assertTrue(e instanceof ExternalPinpadException);
        }
        try {
            // The unmapped device still throws the base DeviceIndicationException, and its code is
            // rebuilt as -((1 << 8) | 0x7E) = -0x17E, the same packing as above.
            DeviceErrorHandler.throwException((byte) 0x7E, (short) 1);
            fail();
        } catch (DeviceIndicationException e) {
            assertEquals(-0x17E, e.getErrorCode());
        }
    }

    @Test
    public void terminalIdentity() throws Exception {
        // A version property of 70 is returned as is and counts as V8 or higher; project and
        // secure are read as numbers, and secure 1 makes isDebug true.
        ShadowSystemProperties.override("ro.ct.hw.version.int", "70");
        ShadowSystemProperties.override("sys.config.project", "12");
        ShadowSystemProperties.override("sys.config.secure", "1");
        assertEquals(70, TermVersionUtil.getVetsion());
        assertTrue(TermVersionUtil.isV8Higher());
        assertEquals(12, TermVersionUtil.getProjectId());
        assertTrue(TermVersionUtil.isDebug());
        assertFalse(TermVersionUtil.isPQCMode());

        // With the version property at -1, the version comes from Build's brand: V8-pos gives 50,
        // and 9xx gives 9, which is below the V8 line.
        ShadowSystemProperties.override("ro.ct.hw.version.int", "-1");
        cacheVersion(-1);
        ShadowBuild.setBrand("V8-pos");
        assertEquals(50, TermVersionUtil.getVetsion());
        cacheVersion(-1);
        ShadowBuild.setBrand("9xx");
        assertEquals(9, TermVersionUtil.getVetsion());
        assertFalse(TermVersionUtil.isV8Higher());
    }
}
