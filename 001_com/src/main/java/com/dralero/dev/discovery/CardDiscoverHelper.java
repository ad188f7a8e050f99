/*
 * Runs several card discoverers at once and reports the first result to one listener. doSearch
 * starts every discoverer and arms a timeout. The first card or error a discoverer reports through
 * this class's listener methods is posted to a Handler, and the search stops all discoverers.
 * Listener calls run on the main looper, or on a dedicated HandlerThread when mainCallback is
 * false. mTheEnd is true while idle and false while a search runs, and every path checks it so
 * that only one outcome is delivered per search.
 */
package com.dralero.dev.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class CardDiscoverHelper implements CardDiscoverer.OnCardStateChangeListener {

    private List<CardDiscoverer> mDiscovers;
    private Handler mCallbackAsync;
    /**
     * Starts true, meaning no search is running; cancelInternal and the two result callbacks set
     * it back to true.
     */
    private boolean mTheEnd;
    private OnCardDiscoverListener mListener;
    private long mTimeout;
    private boolean mMainLoopCallback;

    public CardDiscoverHelper(Context c) {
        this(c, true);
    }

    public CardDiscoverHelper(Context c, boolean mainCallback) {
        mDiscovers = new ArrayList<>();
        mTheEnd = true;
        // The default timeout is 60 seconds; setTimeout only takes effect from the next doSearch.
        mTimeout = 60 * 1000;
        mMainLoopCallback = mainCallback;
        Looper looper = null;

        // With mainCallback false, the HandlerThread created here lives until finalize quits its
        // looper.
        if (!mMainLoopCallback) {
            HandlerThread handlerThread = new HandlerThread("SEARCH_CARD_CALL_BACK");
            handlerThread.start();
            looper = handlerThread.getLooper();
        } else {
            looper = Looper.getMainLooper();
        }

        mCallbackAsync = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TIMEOUT: {
                        // Ignores a timeout that arrives after a search has already ended through
                        // a result or a cancel.
                        if (mTheEnd) return;
                        cancelInternal();
                        if (mListener != null) mListener.onTimeout();
                        break;
                    }
                    case SUCCESS: {
                        if (mListener != null) {
                            CardDiscoverer discoverer = (CardDiscoverer) msg.obj;
                            // getExtras is read here on the callback thread, when the message is
                            // handled, not when the card was found.
                            mListener.onCardFind(discoverer.getType(), discoverer.getExtras());
                        }
                        break;
                    }
                    case FAILED: {
                        if (mListener != null) {
                            CardType cardType = (CardType) msg.obj;
                            mListener.onSomethingWrong(cardType, msg.arg1);
                        }
                        break;
                    }
                }
            }
        };
    }

    public void setOnCardDiscoveredListener(OnCardDiscoverListener listener) {
        mListener = listener;
    }

    public void addDiscoverer(CardDiscoverer discoverer) {
        mDiscovers.add(discoverer);
        discoverer.setOnCardStateChangeListener(this);
    }


    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    public void doSearch() {
        // The countdown is re-armed before the running check, so calling doSearch again during a
        // search pushes the timeout back without restarting the discoverers.
        countdown(mTimeout);
        if (!mTheEnd) {
            System.out.println("已开启寻卡");
            return;
        }
        mTheEnd = false;
        for (CardDiscoverer d : mDiscovers) {
            d.start();
        }
    }

    private void countdown(long timeout) {
        mCallbackAsync.removeMessages(TIMEOUT);
        mCallbackAsync.sendEmptyMessageDelayed(TIMEOUT, timeout);
    }

    public void cancel() {
        cancelInternal();
        // onCanceled is called directly on the caller's thread, and it is called even when no
        // search was running.
        if (mListener != null) mListener.onCanceled();
    }

    private void cancelInternal() {
        if (mTheEnd) return;
        mTheEnd = true;
        mCallbackAsync.removeMessages(TIMEOUT);
        for (CardDiscoverer d : mDiscovers) {
            d.stop();
        }
    }

    @Override
    public synchronized void onCardFind(CardDiscoverer discoverer) {
        if (mTheEnd) return;
        Message msg = mCallbackAsync.obtainMessage(SUCCESS, discoverer);
        msg.sendToTarget();
        cancelInternal();
        mTheEnd = true;
    }

    @Override
    public void onSomethingWrong(CardType cardType, int errorId) {
        if (mTheEnd) return;

        Message msg = mCallbackAsync.obtainMessage(FAILED, errorId, 0, cardType);
        msg.sendToTarget();
        cancelInternal();
        mTheEnd = true;
    }

    private static final int TIMEOUT = 0;
    private static final int SUCCESS = 1;
    private static final int FAILED  = 2;

    /**
     * Quits the private HandlerThread's looper once the helper is garbage-collected; the main
     * looper is left alone.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (!mMainLoopCallback) {
            mCallbackAsync.getLooper().quit();
        }
    }
}
