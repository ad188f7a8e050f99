/*
 * Manages the built-in contactless reader through the IRFCard binder service bound in
 * onServiceStart, offering card-presence callbacks plus LED and beeper control. A caller's
 * RFCardHostListener is wrapped in a binder stub that the service calls back. The stub reposts
 * every event onto the main looper, so listener code always runs on the main thread. LED and beep
 * requests return true on success, throw through DeviceErrorHandler on an error code, and return
 * false if the remote call fails.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

@DeviceName(bName = "dralero_device_rfcard", sName = "DeviceRFCardService")
public class RFCardManager extends AbstractDeviceManager {
    private static RFCardManager mInstance;

    private IRFCard mService;
    /**
     * Bound to the main looper so that callbacks arriving on binder threads are delivered on the
     * main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Card type flags, each a distinct bit: 1, 2, 4 and 8.
     */
    public static final int NFC_A = 0x01;
    public static final int NFC_B = 0x02;
    public static final int NFC_F = 0x04;
    public static final int MIFARE_CLASSIC = 0X08;


    private RFCardManager(Context ctx) throws Exception{
        super(ctx);
    }

    /**
     * Creates the single instance on first use. A constructor failure propagates to the caller and
     * leaves mInstance null.
     */
    public static RFCardManager getManager(Context context) throws Exception{
        if(mInstance == null){
            mInstance = new RFCardManager(context);
        }
        return mInstance;
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        mService = IRFCard.Stub.asInterface(binder);
    }

    /**
     * 注册读卡器监听器，直至调用unRegistCardHostListener
     * */
    public void registCardHostListener(RFCardHostListener listener) throws DeviceBaseException {
        try {
            // A new proxy is created for each registration. A RemoteException is only printed, so
            // the method then returns normally without telling the caller.
            BinderRet ret = mService.registCardHostListener(new RFCardHostListenerProxy(listener));
            DeviceErrorHandler.throwException(ret.getRet());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unRegistCardHostListener(){
        try {
            // No listener is passed, so the service is asked to drop whatever listener it
            // currently holds.
            mService.unregistCardHostListener();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private class RFCardHostListenerProxy extends ICardStateListener.Stub{
        private RFCardHostListener mListener;

        public RFCardHostListenerProxy(RFCardHostListener listener){
            this.mListener = listener;
        }

        @Override
        public void onCardDetected(final int type, final Tag tag){
            // type and tag are final so the posted Runnable can capture them. The listener runs
            // later on the main thread, not inside the binder call.
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    mListener.onCardDetected(type, tag);
                }
            });
        }

        @Override
        public void onCardLost() throws RemoteException {
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    mListener.onCardLost();
                }
            });
        }
    }

    public interface RFCardHostListener{
        /**
         * 当读卡器检测到IC卡接入时使用
         * */
        void onCardDetected(int type, Tag tag);

        /**
         * 当IC卡离开时，将调用该方法
         * */
        void onCardLost();
    }

    public boolean setLed(byte[] data) throws DeviceBaseException {
        try {
            int ret = mService.setLed(data);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean pwmBeep(byte[] data) throws DeviceBaseException {
        try {
            int ret = mService.pwmBeep(data);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
}
