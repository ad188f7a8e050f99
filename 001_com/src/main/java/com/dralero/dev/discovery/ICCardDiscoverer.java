/*
 * Detects an IC card by polling ICCardManager.state on a worker thread until it returns 1. The
 * result goes to the listener from that worker thread. stop sets a volatile flag that the poll
 * loop checks, and start and stop both use the base handshake so they return once the worker has
 * started or stopped, or after 100 ms.
 */
package com.dralero.dev.discovery;

import android.content.Context;
import android.os.Bundle;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.iccard.ICCardManager;

public class ICCardDiscoverer extends CardDiscoverer {

    private ICCardManager mManager;
    private OnCardStateChangeListener mListener;

    /**
     * Volatile so the poll loop on the worker thread sees a stop made on another thread.
     */
    private volatile boolean mCanceled;

    private static final CardType mType = CardType.TYPE_ICCARD;
    public ICCardDiscoverer(Context c) throws DeviceBaseException {
        mManager =  ICCardManager.getManager(c);
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public CardType getType() {
        return mType;
    }

    @Override
    public void start() {
        mCanceled = false;
        Thread iccThread = new Thread() {
            @Override
            public void run() {
                // Wakes the holdOn in start as soon as the worker is running.
                release();
                int ret = 0;
                // Keeps polling while state returns anything other than 1. A DeviceBaseException
                // skips the 50 ms sleep, so the next poll follows at once.
                while (ret != 1 && !mCanceled) {
                    try {
                        ret = mManager.state();
                        Thread.sleep(50);
                    } catch (DeviceBaseException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (mCanceled) {
                    release();
                    return;
                }
                // Runs on the worker thread; the listener must be set before start, which
                // CardDiscoverHelper.addDiscoverer does.
                mListener.onCardFind(ICCardDiscoverer.this);
            }
        };
        iccThread.start();
        holdOn();
    }

    @Override
    public void stop() {
        // The worker calls release when it sees this flag, so holdOn returns once polling has
        // stopped or after 100 ms.
        mCanceled = true;
        holdOn();
    }

    @Override
    public void setOnCardStateChangeListener(OnCardStateChangeListener l) {
        mListener = l;
    }
}
