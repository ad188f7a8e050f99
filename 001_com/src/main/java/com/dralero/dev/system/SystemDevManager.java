/*
 * Wraps a bound system-device binder service as a process-wide singleton, turning each public
 * method into a synchronous call on mService. Status codes from the service are passed to
 * DeviceErrorHandler.throwException, so callers usually see failures as DeviceBaseException
 * subclasses, while data results come back in a BinderRet holding both status and payload. The two
 * firmware-update calls instead report progress and outcome through an UpgradeListener wrapped in
 * a binder callback stub.
 */
package com.dralero.dev.system;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

@DeviceName(
        bName = "dralero_device_system",
        sName = "DeviceSystemService"
)
public class SystemDevManager extends AbstractDeviceManager {

    /**
     * Created lazily by getManager; the Context passed on the first call is the one kept, and
     * later ones are ignored.
     */
    private static SystemDevManager mInstance;
    /**
     * Every operation goes through this field, and it is assigned only in onServiceStart, so
     * operations need the base class to have delivered the binder first.
     */
    private ISystemDev mService;

    private SystemDevManager(Context ctx) throws DeviceBaseException {
        super(ctx);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        mService = ISystemDev.Stub.asInterface(service);
    }

    /**
     * Returns the same instance on every later call, whatever ctx is passed.
     */
    public static SystemDevManager getManager(Context ctx) throws DeviceBaseException {
        if (mInstance == null) mInstance = new SystemDevManager(ctx);
        return mInstance;
    }

    /**
     * In most methods of this class a RemoteException is thrown as DeviceUnkownException, and a
     * failure status from the service reaches the caller as an exception too.
     */
    public void beep(byte times) throws DeviceBaseException {
        try {
            int ret = mService.beeper(times);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public int popCashBox() throws DeviceBaseException {
        // Starts at 0; a RemoteException throws DeviceUnkownException instead of returning it.
        int openStatus = 0;
        try {
            openStatus = mService.popCashBox();
            DeviceErrorHandler.throwException(openStatus);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
        return openStatus;
    }

    public byte[] getSystemVersion() throws DeviceBaseException {
        try {
            BinderRet ret = mService.getSystemVersion();
            // The status is checked before the payload is read, so getData is reached only when
            // the service reports success.
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * index and length are forwarded unchanged as shorts; their meaning and valid range are
     * decided by the service.
     */
    public byte[] readStorage(short index, short length) throws DeviceBaseException {
        try {
            BinderRet ret = mService.readStorage(index, length);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public void writeStorage(short index, byte[] data) throws DeviceBaseException {
        try {
            int ret = mService.writeStorage(index, data);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * Unlike most calls here, a RemoteException is only printed and -1 is returned, so callers
     * must read -1 as a transport failure; a failing service status is still thrown by the
     * handler, and only statuses it accepts are returned.
     */
    public int checkDevStatus(byte devId) throws DeviceBaseException {
        try {
            int ret = mService.checkDevStatus(devId);
            DeviceErrorHandler.throwException(ret);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void sleep() throws DeviceBaseException {
        try {
            int ret = mService.sleep();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public byte[] commTest(byte[] data) throws DeviceBaseException {
        try {
            BinderRet ret = mService.comTest(data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public  void downloadLogo(byte index, byte[] data) throws DeviceBaseException {
        try {
            int ret = mService.downloadLogo(index, data);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public void openPolling() throws DeviceBaseException {
        try {
            int ret = mService.openPolling();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public void closePolling() throws DeviceBaseException {
        try {
            int ret = mService.closePolling();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public void updateK21(String imagePath, UpgradeListener listener) {
        try {
            // A new proxy stub is handed to the service on each call, and progress and the final
            // result reach the listener through it.
            mService.updateK21(imagePath, new UpgradeListenerProxy(listener));
        } catch (RemoteException e) {
            // A transport failure is not thrown but delivered as onFailed with the
            // DeviceUnkownException's id and reason, on the calling thread.
            DeviceUnkownException error = new DeviceUnkownException();
            new UpgradeListenerProxy(listener).onFailed(error.getErrorId(), error.getErrorReason());
        }
    }

    /**
     * Returns true when the service accepts the data, throws on a failure status, and returns
     * false only when the binder call itself fails.
     */
    public boolean setLed(byte[] data) throws DeviceBaseException {
        try {
            int ret = mService.setRFLed(data);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * Returns the raw service code without passing it to DeviceErrorHandler, so failure statuses
     * are not thrown; -2 is kept when the binder call fails.
     */
    public int productionTest(byte[] bytes) {
        int ret = -2;
        try {
            ret = mService.productionTest(bytes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void updateIDBoard(String imagePath, UpgradeListener listener) {
        try {
            mService.updateIDBoard(imagePath, new UpgradeListenerProxy(listener));
        } catch (RemoteException e) {
            DeviceUnkownException error = new DeviceUnkownException();
            new UpgradeListenerProxy(listener).onFailed(error.getErrorId(), error.getErrorReason());
        }
    }

    /**
     * Binder stub forwarding upgrade callbacks to the caller's listener; the null checks let an
     * upgrade start with a null listener.
     */
    private class UpgradeListenerProxy extends IUpgradeCallBack.Stub {
        private UpgradeListener mListener;

        UpgradeListenerProxy(UpgradeListener listener) {
            mListener = listener;
        }

        @Override
        public void onProcess(int current, int total) throws RemoteException {
            if (mListener != null)
                mListener.onProcess(current, total);
        }

        @Override
        public void onFailed(int errorCode, String message) {
            if (mListener != null)
                mListener.onFailed(errorCode,message);
        }

        @Override
        public void onSuccess() throws RemoteException {
            if (mListener != null)
                mListener.onSuccess();
        }
    }

    /**
     * Implemented by callers of updateK21 and updateIDBoard; onProcess receives current and total
     * exactly as the service reports them.
     */
    public interface UpgradeListener {
        void onProcess(int current, int total);

        void onFailed(int errorCode, String message);

        void onSuccess();
    }


}
