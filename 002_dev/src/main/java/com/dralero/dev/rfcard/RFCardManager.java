/*
 * Manages the built-in contactless reader through its bound service: card-presence events, LEDs
 * and the beeper. getManager creates the singleton lazily, and onServiceStart stores the proxy
 * that every call uses. registCardHostListener wraps the caller's listener in
 * CardHostListenerAdapter, which reposts the service's detect and lost events onto the main
 * thread. setLed and pwmBeep return false on RemoteException and pass the service's result codes
 * to DeviceErrorHandler.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

/**
 * 非接管理服务类
 *
 */
@DeviceName(bName = "dralero_device_rfcard", sName = "DeviceRFCardService")
@Permission("android.permission.CLOUDPOS_CONTACTLESS_CARD")
public class RFCardManager extends AbstractDeviceManager {

    /**
     * NFC_A
     */
    public static final int NFC_A = 1;

    /**
     * NFC_B
     */
    public static final int NFC_B = 2;

    /**
     * NFC_F
     */
    public static final int NFC_F = 4;

    /**
     * MIFARE_CLASSIC
     */
    public static final int MIFARE_CLASSIC = 8;

    /**
     * Set in onServiceStart; each method calls through it.
     */
    private IRFCard rfCard;
    private static RFCardManager instance = null;

    /**
     * Creates the instance on the first call; later calls reuse it and ignore context.
     */
    public static RFCardManager getManager(Context context) throws Exception
    {
        if (instance == null)
        {
            instance = new RFCardManager(context);
        }

        return instance;
    }

    private RFCardManager(Context context) throws Exception {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder service) {
        this.rfCard = IRFCard.Stub.asInterface(service);
    }


    public interface RFCardHostListener
    {
        void onCardDetected(int cardType, Tag tag);
        void onCardLost();
    }

    /**
     * 注册卡状态监听器
     *
     * @param listener
     * @throws DeviceBaseException
     */
    public void registCardHostListener(RFCardHostListener listener)  throws DeviceBaseException
    {
        try {
            // Registration's result code goes to DeviceErrorHandler. A RemoteException is only
            // printed, so the caller sees no failure.
            int ret = rfCard.registCardHostListener(new CardHostListenerAdapter(listener)).getRet();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消卡状态监听器
     */
    public void unRegistCardHostListener()
    {
        try {
            // Takes no listener argument; the service drops whichever listener it holds.
            rfCard.unregistCardHostListener();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the caller's listener strongly, unlike the printer's SoftListenerAdapter, so events
     * keep arriving while the service keeps this stub.
     */
    private class CardHostListenerAdapter extends ICardStateListener.Stub
    {
        private RFCardHostListener listener;

        public CardHostListenerAdapter(RFCardHostListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onCardDetected(final int cardType, final Tag tag)
        {
            // Service events arrive on a binder thread; posting moves the caller's callback to the
            // main looper.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCardDetected(cardType, tag);
                }
            });
        }

        @Override
        public void onCardLost()
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCardLost();
                }
            });
        }
    }

    /**
     * Initialized as a field when the manager is built, so it exists before any adapter can post.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 控制灯
     *
     * @param data 控制灯数据
     * @return
     */
    public boolean setLed(byte[] data) throws DeviceBaseException {

        try {
            // LED data is passed to the service unchanged. true means DeviceErrorHandler returned
            // for the code.
            int ret = rfCard.setLed(data);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            return false;
        }

    }

    /**
     * 声音
     *
     * @param data
     * @return
     */
    public boolean pwmBeep(byte[] data) throws DeviceBaseException
    {
        try {
            // Beep data is passed unchanged. A RemoteException gives false rather than an
            // exception.
            int ret = rfCard.pwmBeep(data);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

}
