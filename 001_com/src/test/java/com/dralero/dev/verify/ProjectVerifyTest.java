package com.dralero.dev.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralero.dev.error.DevicePermissionDeny;
import com.dralero.stubs.DeviceProjectVerifyService;
import com.dralero.stubs.Managers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectVerifyTest {

    @Test
    public void writtenProjectIsStillRefused() throws Exception {
        DeviceProjectVerifyService whitelist = DeviceProjectVerifyService.register();
        Managers.reset(ProjectVerifyManager.class);
        ProjectVerifyManager manager = ProjectVerifyManager.getManager(RuntimeEnvironment.getApplication());
        manager.writeProjectInfo("P0012");
        assertEquals("P0012", whitelist.projectInfo);
        try {
            manager.verify("P0012");
            fail();
        } catch (DevicePermissionDeny expected) {
        }
    }
}
