/*
 * Checks that CmdLine runs commands through DeviceCmdLineService, which records each command in
 * order, when that service exists. When the service is unavailable, CmdLine falls back to a local
 * shell. The cached CmdLine is cleared before each test so the service lookup happens again.
 */
package com.dralero.dev.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralero.stubs.DeviceCmdLineService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CmdLineTest {

    @Before
    public void forget() throws Exception {
        Managers.reset(CmdLine.class);
    }

    @Test
    public void commandsRunThroughTheTerminalsService() throws Exception {
        DeviceCmdLineService service = DeviceCmdLineService.register();
        CmdLine cmd = CmdLine.get(RuntimeEnvironment.getApplication());
        // executeWithStream returns the command's output. execute returns true for true and false
        // for exit 3, so a nonzero exit status maps to false.
        assertEquals("a b\n", cmd.executeWithStream("echo a b"));
        assertTrue(cmd.execute("true"));
        assertFalse(cmd.execute("exit 3"));
        assertEquals(List.of("echo a b", "true", "exit 3"), service.commands);
    }

    @Test
    public void withoutTheServiceTheLocalShellIsTried() throws Exception {
        // Restored in the finally block so a failed assertion does not leave the service missing.
        ShadowServiceManager.setServiceAvailability(DeviceCmdLineService.NAME, false);
        try {
            CmdLine cmd = CmdLine.get(RuntimeEnvironment.getApplication());
            // no /system/bin/ctsu here, so the command cannot run
            assertNull(cmd.executeWithStream("echo a"));
            assertFalse(cmd.execute("true"));
        } finally {
            ShadowServiceManager.setServiceAvailability(DeviceCmdLineService.NAME, true);
        }
    }
}
