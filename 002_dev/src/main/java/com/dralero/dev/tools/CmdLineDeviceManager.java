/*
 * Turns the ICmdLine binder into plain calls for CmdLine, converting remote failures into null or
 * false instead of exceptions. The service field is filled by onServiceStart, so both methods rely
 * on that callback having run first.
 */
package com.dralero.dev.tools;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;

@DeviceName(bName = CmdLineDeviceManager.CM_SERVICE_NAME, sName = CmdLineDeviceManager.SERVICE_NAME)
class CmdLineDeviceManager extends AbstractDeviceManager {

    static final String CM_SERVICE_NAME = "dralero_device_cmdline";
    static final String SERVICE_NAME = "DeviceSystemService";

    private ICmdLine service;

    CmdLineDeviceManager(Context context) throws DeviceBaseException {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        service = ICmdLine.Stub.asInterface(binder);
    }

    public String executeWithResult(String cmd) {
        try {
            return service.executeWithResult(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starting at -1 means a RemoteException reports failure. Only a status of exactly 0 yields
     * true, so 1 and -1 both give false.
     */
    public boolean execute(String cmd) {
        int status = -1;
        try {
            status = service.execute(cmd);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return status == 0;
    }
}
