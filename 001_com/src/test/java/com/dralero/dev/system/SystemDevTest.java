/*
 * Checks SystemDevManager against a stub system service. Simple commands such as beep, cash box,
 * LEDs, logo, polling and sleep are checked by the state they leave on the stub. Storage, status
 * and the test calls are checked by their return values. Upgrade calls report through an
 * UpgradeListener, giving progress in chunks and then success or a failure message.
 */
package com.dralero.dev.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.stubs.DeviceSystemService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemDevTest {

    private DeviceSystemService device;
    private SystemDevManager manager;

    @Before
    public void bind() throws Exception {
        device = DeviceSystemService.register();
        Managers.reset(SystemDevManager.class);
        manager = SystemDevManager.getManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void beepCashBoxAndLeds() throws Exception {
        manager.beep((byte) 3);
        // The beep count reaches the device as given.
        assertEquals(3, device.beeps);
        // popCashBox returns 0 on success, and the stub counts each call once.
        assertEquals(0, manager.popCashBox());
        assertEquals(1, device.cashBoxPops);
        assertTrue(manager.setLed(new byte[]{1, 0, 1, 0}));
        assertArrayEquals(new byte[]{1, 0, 1, 0}, device.leds);
    }

    @Test
    public void remoteFailureOfTheCashBoxIsReported() throws Exception {
        // From here on, the system service name is registered as dead, so the remote calls below
        // fail.
        Managers.registerDead(DeviceSystemService.NAME, ISystemDev.class);
        Managers.reset(SystemDevManager.class);
        try {
            // A failing remote call surfaces as DeviceUnkownException, not as a return code.
            SystemDevManager.getManager(RuntimeEnvironment.getApplication()).popCashBox();
            fail();
        } catch (DeviceUnkownException expected) {
        }
        List<String> failures = new ArrayList<>();
        SystemDevManager.getManager(RuntimeEnvironment.getApplication()).updateK21("k21.bin", new SystemDevManager.UpgradeListener() {
            public void onProcess(int current, int total) {
            }

            public void onFailed(int errorCode, String message) {
                failures.add(message);
            }

            public void onSuccess() {
            }
        });
        // updateK21 does not throw here; the same failure arrives once through onFailed, with the
        // unknown-error text.
        assertEquals(List.of("未知错误"), failures);
    }

    @Test
    public void versionStatusAndTests() throws Exception {
        device.version = "K21 V1.2".getBytes();
        assertArrayEquals("K21 V1.2".getBytes(), manager.getSystemVersion());
        device.devStatus.put((byte) 2, 1);
        // The status stored for device 2 comes back as it is; device 9 has no entry and is
        // reported as unsupported.
        assertEquals(1, manager.checkDevStatus((byte) 2));
        try {
            manager.checkDevStatus((byte) 9);
            fail();
        } catch (DeviceNotSupportException expected) {
        }
        // commTest echoes the bytes sent.
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA}, manager.commTest(new byte[]{0x55, (byte) 0xAA}));
        assertEquals(0, manager.productionTest(new byte[]{7}));
        assertArrayEquals(new byte[]{7}, device.productionCmd);
        // the production test's status comes back raw, without an exception
        assertEquals(DeviceErrorHandler.ERROR_ARGS, manager.productionTest(new byte[0]));
    }

    @Test
    public void storageKeepsBytesAtTheirIndex() throws Exception {
        manager.writeStorage((short) 100, new byte[]{1, 2, 3});
        // Reading 5 bytes from 99 covers one unwritten byte on each side of the three written at
        // 100, and those read as 0.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 0}, manager.readStorage((short) 99, (short) 5));
        try {
            // A read of 8 bytes from 1020 is refused with DeviceArgsException.
            manager.readStorage((short) 1020, (short) 8);
            fail();
        } catch (DeviceArgsException expected) {
        }
    }

    @Test
    public void logoSleepAndPolling() throws Exception {
        manager.downloadLogo((byte) 1, new byte[]{0x42, 0x4D});
        // Logos are kept by their index byte, with the data unchanged.
        assertArrayEquals(new byte[]{0x42, 0x4D}, device.logos.get((byte) 1));
        manager.openPolling();
        assertTrue(device.polling);
        manager.closePolling();
        assertFalse(device.polling);
        manager.sleep();
        assertTrue(device.asleep);
    }

    @Test
    public void upgradesReportProgressThenOutcome() throws Exception {
        File image = File.createTempFile("k21", ".bin");
        Files.write(image.toPath(), new byte[10000]);
        List<String> events = new ArrayList<>();
        SystemDevManager.UpgradeListener listener = new SystemDevManager.UpgradeListener() {
            public void onProcess(int current, int total) {
                events.add(current + "/" + total);
            }

            public void onFailed(int errorCode, String message) {
                events.add(DeviceErrorHandler.getErrorReson(errorCode));
            }

            public void onSuccess() {
                events.add("ok");
            }
        };
        manager.updateK21(image.getPath(), listener);
        // The 10000-byte image goes up in 4096-byte chunks: 4096, then 8192, then the last 1808
        // bytes reach 10000, and only then does onSuccess run.
        assertEquals(List.of("4096/10000", "8192/10000", "10000/10000", "ok"), events);
        // The stub records the full 10000 bytes against the file path.
        assertEquals(10000L, (long) device.flashed.get(image.getPath()));

        events.clear();
        // A path with no file behind it fails through onFailed, with no progress reported first.
        manager.updateIDBoard(image.getPath() + ".missing", listener);
        // getErrorReson turns the failure code into this reason text.
        assertEquals(List.of("系统设备错误：1"), events);
        image.delete();
    }
}
