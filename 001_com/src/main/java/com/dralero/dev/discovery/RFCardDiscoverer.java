/*
 * Detects a contactless card by calling RFLegacyManager.reset on a worker thread until it returns
 * data. The first byte of the reply selects a protocol type, which getExtras reports under "type".
 * The listener is then told from the worker thread. start and stop use the base handshake, and a
 * cancel flag ends the retry loop.
 */
package com.dralero.dev.discovery;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.rfcard.RFLegacyManager;

public class RFCardDiscoverer extends CardDiscoverer {

    /**
     * Starts at -1 and keeps its last value between searches, because start does not reset it.
     */
    private int type = -1;

    private RFLegacyManager mManager;
    private OnCardStateChangeListener mListener;

    private boolean mCanceled;

    public RFCardDiscoverer(Context c) throws DeviceBaseException {
        mManager = RFLegacyManager.getManager(c);
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        return bundle;
    }

    @Override
    public CardType getType() {
        return CardType.TYPE_RFCARD;
    }

    @Override
    public void start() {
        mCanceled = false;
        Thread rfThread = new Thread() {
            @Override
            public void run() {
                // Wakes the holdOn in start as soon as the worker is running.
                release();
                while (true) {
                    if (mCanceled) break;
                    try {
                        byte[] data = mManager.reset();
                        // No card yet: sleep 10 ms and try again. A DeviceBaseException is only
                        // printed, and the next reset follows without a sleep.
                        if (data == null) {
                            SystemClock.sleep(10);
                            continue;
                        }
                        // The & 0xff reads the byte as 0 to 255. For example, a first byte of 0x3C
                        // sets type to RFCARD_MIFARE_ONE (0x10), so getExtras holds type 16.
                        switch (data[0] & 0xff) {
                            case 0x3B:
                                type = RFCARD_ISO14443_A;
                                break;
                            case 0x3C:
                                type = RFCARD_MIFARE_ONE;
                                break;
                            case 0x3D:
                                type = RFCARD_ISO14443_B;
                                break;
                            case 0x3E:
                                type = RFCARD_FELICA;
                                break;
                            // Any other first byte leaves type unchanged, and the card is still
                            // reported as found.
                            default: break;
                        }
                        break;
                    } catch (DeviceBaseException e) {
                        // 复位失败，继续寻卡
                        System.err.println("no rfcard found " + e.getMessage());
                    }
                }
                // When stopped, the worker releases instead of reporting, which lets the holdOn in
                // stop return.
                if (mCanceled) {
                    release();
                    return;
                }
                mListener.onCardFind(RFCardDiscoverer.this);
            }
        };
        rfThread.start();
        holdOn();
    }

    @Override
    public void stop() {
        // The worker reads this flag only at the top of each loop, so a reset call already in
        // progress finishes first.
        mCanceled = true;
        holdOn();
    }

    @Override
    public void setOnCardStateChangeListener(OnCardStateChangeListener l) {
        mListener = l;
    }


    /**
     * Possible values of the extras "type" entry; start assigns one of them from the first byte of
     * the reset reply.
     */
    public final static byte RFCARD_NO_TYPE = 0x00;// 未定义的协议
    public final static byte RFCARD_ISO14443_A = 0x01;// ISO 14443-A协议
    public final static byte RFCARD_ISO14443_B = 0x02;// ISO 14443-B协议
    public final static byte RFCARD_FELICA = 0x04;// felica协议
    public final static byte RFCARD_MIFARE_ONE = 0x10;// mifare one协议
    public final static byte RFCARD_MIFARE_S50 = 0x20;// Mifare S50
    public final static byte RFCARD_MIFARE_S70 = 0X40;// Mifare S70
}
