/*
 * Exercises LakalaPackageHandler against a registered stub service. Both observers log
 * "packageName returnCode" into answers, so one list records every install and delete outcome in
 * call order. The second test switches the service off in ServiceManager and expects both calls to
 * throw instead of reporting through an observer.
 */
package com.dralero.dev.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;

import com.dralero.stubs.LakalaPackageHandlerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LakalaPackageHandlerTest {

    private final List<String> answers = new ArrayList<>();

    private final IPackageInstallObserver installed = new IPackageInstallObserver.Stub() {
        public void packageInstalled(String packageName, int returnCode) {
            answers.add(packageName + " " + returnCode);
        }
    };

    private final IPackageDeleteObserver deleted = new IPackageDeleteObserver.Stub() {
        public void packageDeleted(String packageName, int returnCode) {
            answers.add(packageName + " " + returnCode);
        }
    };

    @Test
    public void installThenUninstall() throws Exception {
        LakalaPackageHandlerService service = LakalaPackageHandlerService.register();
        // The test expects the package name to come from the file name, so this file installs as
        // com.example.pay.
        File apk = new File(System.getProperty("java.io.tmpdir"), "com.example.pay.apk");
        // The file must exist; a missing one is reported with an invalid-URI code, as the last
        // install below shows.
        apk.createNewFile();
        LakalaPackageHandler handler = new LakalaPackageHandler();
        handler.installBackground(apk.getPath(), installed);
        assertEquals(List.of("com.example.pay"), service.installed);
        handler.uninstallBackground("com.example.pay", deleted);
        // A second uninstall of the same package is expected to fail with the internal-error code.
        handler.uninstallBackground("com.example.pay", deleted);
        handler.installBackground(new File(apk.getParent(), "gone.apk").getPath(), installed);
        assertEquals(List.of("com.example.pay " + PackageManager.INSTALL_SUCCEEDED,
                "com.example.pay " + PackageManager.DELETE_SUCCEEDED,
                "com.example.pay " + PackageManager.DELETE_FAILED_INTERNAL_ERROR,
                "gone " + PackageManager.INSTALL_FAILED_INVALID_URI), answers);
        // The uninstall emptied the stub's list, and the failed install of gone.apk added nothing
        // to it.
        assertEquals(List.of(), service.installed);
        apk.delete();
    }

    @Test
    public void withoutTheServiceItIsNotSupported() throws Exception {
        ShadowServiceManager.setServiceAvailability(LakalaPackageHandlerService.NAME, false);
        try {
            new LakalaPackageHandler().installBackground("/sdcard/a.apk", installed);
            fail();
        } catch (Exception e) {
            assertEquals("Not support", e.getMessage());
        }
        try {
            new LakalaPackageHandler().uninstallBackground("a", deleted);
            fail();
        } catch (Exception e) {
            assertEquals("Not support", e.getMessage());
        } finally {
            // Restored in finally so later tests see the service again.
            ShadowServiceManager.setServiceAvailability(LakalaPackageHandlerService.NAME, true);
        }
        // No observer ran, because the unsupported calls throw before any callback.
        assertEquals(List.of(), answers);
    }
}
