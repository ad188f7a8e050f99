/*
 * Turns the magnetic stripe manager's swipe callbacks into card events. start issues a swipe
 * command with this object as the callback. A successful swipe stores the track data and reports
 * the find. A timed-out swipe is issued again, so the search runs until stopped. start and stop
 * wait in holdOn for up to 100 ms, and the success and cancel callbacks call release to end that
 * wait early.
 */
package com.dralero.dev.discovery;

import android.content.Context;
import android.os.Bundle;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.magcard.MagCardCmd;
import com.dralero.dev.magcard.MagCardManager;
import com.dralero.dev.magcard.MagCardTrackData;

/**
 * 磁条卡寻卡器。<br>
 * 注意：<b>启动前</b>需要手动调用 {@link #setOnCardStateChangeListener(OnCardStateChangeListener)}接收卡片事件。
 *
 */
public class MagCardDiscover extends CardDiscoverer implements MagCardManager.OnSwipedListener {
	private MagCardManager magManager;
	private OnCardStateChangeListener listener;
	private MagCardTrackData trackData;

	/**
	 * 创建一个寻卡器
	 *
	 * @param context
	 * @throws DeviceBaseException
	 */
	public MagCardDiscover(Context context) throws DeviceBaseException {
		magManager = MagCardManager.getManager(context);
	}

	@Override
	public Bundle getExtras() {
		Bundle bundle = new Bundle();
		// Before the first successful swipe trackData is null, so the bundle holds null under
		// "extras".
		bundle.putParcelable("extras", trackData);
		return bundle;
	}

	@Override
	public CardType getType() {
		return CardType.TYPE_MAGCARD;
	}

	@Override
	public void start() {
		startSwipe();
		holdOn();
	}

	/**
	 * 开始刷卡
	 */
	private void startSwipe() {
		MagCardCmd cmd = new MagCardCmd();
		magManager.swipe(cmd, this);
	}

	@Override
	public void stop() {
		magManager.cancel();
		holdOn();
	}

	@Override
	public void setOnCardStateChangeListener(OnCardStateChangeListener listener) {
		this.listener = listener;
	}

	// swipe callback //////////////////////////////////////////////////
	@Override
	public void onSwipeSuccess(MagCardTrackData trackData) {
		release();
		// The track data is stored before onCardFind, because the listener reads it back through
		// getExtras.
		this.trackData = trackData;
		listener.onCardFind(MagCardDiscover.this);
	}


	@Override
	public void onSwipeCanceled() {
		release();
	}

	@Override
	public void onSwipeFailed(int error, String message) {
		// -2: swipe timed out, start swiping again
		if (error == DeviceErrorHandler.ERROR_TIMEOUT) {
			startSwipe();
		} else if (listener != null) {
			// Other errors reach the listener only if one is set, while the success path calls it
			// without a check.
			listener.onSomethingWrong(getType(), error);
		}
	}

}
