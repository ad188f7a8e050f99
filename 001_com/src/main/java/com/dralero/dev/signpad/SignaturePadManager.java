/*
 * Drives signature capture on a pad reached through an external PIN pad link. open and close only
 * delegate to the ExternalPinPadManager obtained at construction, while startSign and stopSign go
 * to the ISignaturePad proxy set in onServiceStart. startSign wraps the caller's OnSignListener in
 * a Binder stub that posts its callbacks to the main thread. There the result bytes are split into
 * a serial number and a decoded bitmap.
 */
package com.dralero.dev.signpad;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.externalpinpad.ExternalPinPadManager;
import com.dralero.dev.util.HexUtil;

import java.util.Arrays;

@DeviceName(bName = "dralero_device_signature_pad", sName = "DevicePinPadService")
public class SignaturePadManager extends AbstractDeviceManager {

    private ISignaturePad mService;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread instead of a Binder
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static SignaturePadManager mInstance;

    private ExternalPinPadManager mManager;

    /**
     * The external pad manager fetched here is the only object that open and close use; mService
     * plays no part in them.
     */
    private SignaturePadManager(Context context) throws DeviceBaseException {
        super(context);
        mManager = ExternalPinPadManager.getManager(context);
    }

    public static SignaturePadManager getManager(Context context) throws DeviceBaseException {
        if (mInstance == null) {
            mInstance = new SignaturePadManager(context);
        }
        return mInstance;
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        mService = ISignaturePad.Stub.asInterface(binder);
    }

    /**
     * Opens the external link at a fixed 115200 baud and selects directory 1; startSign does not
     * call this itself.
     */
    public void open() throws DeviceBaseException {
        mManager.open(115200);
        mManager.selectDirectory((byte) 1);
    }

    public void close() {
        mManager.close();
    }

    public void startSign(String title,
                          OnSignListener listener) throws DeviceBaseException {
        try {
            // A status code becomes an exception through DeviceErrorHandler, and a RemoteException
            // is printed and then rethrown as DeviceUnkownException.
            int error = mService.startSign(title, new SignCallbackProxy(listener));
            DeviceErrorHandler.throwException(error);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    public void stopSign() {
        try {
            // Failures of the remote call are printed only, so this method never throws.
            mService.stopSign();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private class SignCallbackProxy extends IOnSignListener.Stub {

        private OnSignListener mListener;

        public SignCallbackProxy(OnSignListener listener) {
            mListener = listener;
        }

        @Override
        public void onSignSucceed(final byte[] data) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // First 3 bytes: BCD serial number, then the bitmap data
                    byte[] sn = Arrays.copyOfRange(data, 0, 3);
                    // data must hold at least 3 bytes; with fewer, this copyOfRange throws because
                    // its start exceeds its end. BitmapFactory.decodeByteArray returns null for
                    // bytes it cannot decode, so the listener may receive a null bitmap.
                    byte[] img = Arrays.copyOfRange(data, 3, data.length);
                    if (mListener != null) {
                        mListener.onSignSucceed(
                                HexUtil.bcd2str(sn),
                                BitmapFactory.decodeByteArray(img, 0, img.length));
                    }
                }
            });
        }

        @Override
        public void onSignFailed(final int errorId) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // errorId is passed through unchanged, on the main thread like the success
                    // callback.
                    if (mListener != null) {
                        mListener.onSignFailed(errorId);
                    }
                }
            });
        }
    }
}
