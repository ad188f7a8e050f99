// Stands in for the terminal's device service "dralero_device_cmdline" (runs shell commands for the app).
package com.dralero.stubs;

import com.dralero.dev.tools.ICmdLine;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 命令服务替身: 用 /bin/sh -c 执行命令, execute 答退出码, executeWithResult 答标准输出
 */
public class DeviceCmdLineService extends ICmdLine.Stub {

    public static final String NAME = "dralero_device_cmdline";

    public final List<String> commands = new ArrayList<>();

    public static DeviceCmdLineService register() {
        DeviceCmdLineService service = new DeviceCmdLineService();
        ShadowServiceManager.addBinderService(NAME, ICmdLine.class, service);
        return service;
    }

    private Process run(String cmd) throws IOException {
        commands.add(cmd);
        return new ProcessBuilder("/bin/sh", "-c", cmd).start();
    }

    @Override
    public int execute(String cmd) {
        try {
            return run(cmd).waitFor();
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    @Override
    public String executeWithResult(String cmd) {
        try {
            Process p = run(cmd);
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            p.waitFor();
            return out;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
