/*
 * Detects a magnetic card swipe through MagCardManager's asynchronous swipe callbacks instead of a
 * polling thread. start begins a swipe request, and a success stores the track data for getExtras
 * before telling the listener. A timeout error starts a new swipe, while other errors go to the
 * listener. onSwipeSuccess and onSwipeCanceled call release, which ends the wait in holdOn.
 */
package com.dralero.dev.discovery;

import android.content.Context;
import android.os.Bundle;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.magcard.MagCardCmd;
import com.dralero.dev.magcard.MagCardManager;
import com.dralero.dev.magcard.MagCardTrackData;

public class MagCardDiscover extends CardDiscoverer implements MagCardManager.OnSwipedListener {

    private MagCardManager mManager;
    private OnCardStateChangeListener mListener;

    private MagCardTrackData extras;

    public MagCardDiscover(Context c) throws DeviceBaseException {
        mManager = MagCardManager.getManager(c);
    }

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extras", extras);
        return bundle;
    }

    @Override
    public CardType getType() {
        return CardType.TYPE_MAGCARD;
    }

    @Override
    public void start() {
        doSwipeListen();
        // Returns when a swipe result or a cancel calls release, or after 100 ms.
        holdOn();
    }

    private void doSwipeListen() {
        MagCardCmd cmd = new MagCardCmd();
        mManager.swipe(cmd, this);
    }

    @Override
    public void stop() {
        // Cancelling is expected to end in onSwipeCanceled, whose release lets this holdOn return
        // early.
        mManager.cancel();
        holdOn();
    }

    @Override
    public void setOnCardStateChangeListener(OnCardStateChangeListener l) {
        mListener = l;
    }

    @Override
    public void onSwipeSuccess(MagCardTrackData trackData) {
        release();
        // Stored before onCardFind so that getExtras, read later on the helper's callback thread,
        // sees this swipe's track data.
        extras = trackData;
        mListener.onCardFind(this);
    }

    @Override
    public void onSwipeCanceled() {
        release();
    }

    @Override
    public void onSwipeFailed(int errorCode, String reason) {

        if (errorCode == DeviceErrorHandler.ERROR_TIMEOUT) { // 错误码-2时重新监听刷卡
            // A timeout only means no card was swiped, so listening starts again and the listener
            // hears nothing.
            doSwipeListen();
        } else if (mListener != null) {
            mListener.onSomethingWrong(getType(), errorCode);
        }
    }
}
