/*
 * Polls the IC card manager's state on a background thread until it returns 1 or the discoverer is
 * stopped, then reports the find to the registered listener. start and stop each wait in holdOn
 * for up to 100 ms, which the polling thread ends early by calling release.
 */
package com.dralero.dev.discovery;

import android.content.Context;
import android.os.Bundle;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.iccard.ICCardManager;

/**
 * IC卡寻卡器。<br>
 * 注意：<b>启动前</b>需要手动调用 {@link #setOnCardStateChangeListener(OnCardStateChangeListener)}接收卡片事件。
 *
 */
public class ICCardDiscoverer extends CardDiscoverer {
	private ICCardManager cardManager;
	private static final CardType cardType = CardType.TYPE_ICCARD;

	private volatile boolean stopped;
	private OnCardStateChangeListener listener;

	/**
	 * 创建一个寻卡器
	 *
	 * @param context
	 * @throws DeviceBaseException
	 */
	public ICCardDiscoverer(Context context) throws DeviceBaseException {
		cardManager = ICCardManager.getManager(context);
	}

	@Override
	public Bundle getExtras() {
		// An IC card find carries no extra data, so listeners receive a null bundle.
		return null;
	}

	@Override
	public CardType getType() {
		return cardType;
	}

	@Override
	public void start() {
		stopped = false;
		new Thread() {
			public void run() {
				// Wakes start(), which is waiting in holdOn, once this thread is running.
				release();
				int state = 0;
				while (state != 1 && !stopped) {
					try {
						state = cardManager.state();
						Thread.sleep(50);
					} catch (DeviceBaseException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// On stop, release ends the wait in stop() and no find is reported.
				if (stopped) {
					release();
					return;
				}

				// The listener must be set before start; if it is null, this throws on the polling
				// thread.
				listener.onCardFind(ICCardDiscoverer.this);
			}
		}.start();
		// hold on waiting..
		holdOn();
	}

	@Override
	public void stop() {
		stopped = true;
		holdOn();
	}

	@Override
	public void setOnCardStateChangeListener(OnCardStateChangeListener listener) {
		this.listener = listener;
	}
}
