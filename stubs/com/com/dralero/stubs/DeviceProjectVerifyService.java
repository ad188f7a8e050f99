// Stands in for the terminal's device service "dralero_device_verify_project" (the project whitelist); like any whitelist stand-in it refuses every verification.
package com.dralero.stubs;

import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.verify.IProjectVerify;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * 项目白名单服务替身: 记下写入的项目信息, 验证一律拒绝
 */
public class DeviceProjectVerifyService extends IProjectVerify.Stub {

    public static final String NAME = "dralero_device_verify_project";

    public String projectInfo;

    public static DeviceProjectVerifyService register() {
        DeviceProjectVerifyService service = new DeviceProjectVerifyService();
        ShadowServiceManager.addBinderService(NAME, IProjectVerify.class, service);
        return service;
    }

    @Override
    public int writeProjectInfo(String projectId) {
        projectInfo = projectId;
        return 0;
    }

    @Override
    public int verifyProjectInfo(String projectId) {
        return DeviceErrorHandler.ERROR_PERMISSION_DENY;
    }
}
