/*
 * Runs shell commands through a single shared instance. When the system service is registered,
 * commands go through it; otherwise they run locally through ShellCommands. Callers obtain the
 * instance with get, then call execute for a success flag or executeWithStream for standard
 * output.
 */
package com.dralero.dev.tools;

import android.content.Context;
import android.os.ServiceManager;

import com.dralero.dev.error.DeviceBaseException;

import java.io.IOException;

public class CmdLine {

    private static CmdLine instance = null;
    private CmdLineDeviceManager manager;

    private CmdLine(Context context) {
        // The manager is built only when the service is registered. When the service is absent or
        // construction throws, manager stays null and every call takes the local path.
        if (ServiceManager.getService(CmdLineDeviceManager.CM_SERVICE_NAME) != null) {
            try {
                manager = new CmdLineDeviceManager(context);
            } catch (DeviceBaseException e) {
                e.printStackTrace();
            }
        }
    }

    public static CmdLine get(Context context) {
        // Later calls return the first instance, and the context they pass is not used.
        if (instance == null) {
            instance = new CmdLine(context);
        }
        return instance;
    }

    public String executeWithStream(String cmd) throws IOException {
        if (manager != null) {
            return manager.executeWithResult(cmd);
        } else {
            String[] result = ShellCommands.runCommand(cmd);
            return result != null ? result[0] : null;
        }
    }

    public boolean execute(String cmd) {
        if (manager != null) {
            return manager.execute(cmd);
        } else {
            return ShellCommands.executeSucceeds(cmd);
        }
    }
}
