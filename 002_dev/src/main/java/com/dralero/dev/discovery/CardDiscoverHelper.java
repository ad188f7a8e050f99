package com.dralero.dev.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 寻找空闲的卡片。
 * 当找到了可用卡片，会将信息反馈给{@link OnCardDiscoverListener}监听器。<br>
 * Clients can add different types of card discoverers with {@link #addDiscoverer(CardDiscoverer)} by their own.
 *
 */
public class CardDiscoverHelper implements CardDiscoverer.OnCardStateChangeListener {
	// constants for handler
	private static final int AFTER_TIMEOUT = 0;
	private static final int ON_FOUND = 1;
	private static final int ON_ERROR = 2;

	// there is no card searching to be started so called IDLE;
	private boolean idle = true;
	// timeout for searching a card in millis
	private long timeoutMillis = 60 * 1000L;
	private List<CardDiscoverer> discoverers = new ArrayList<CardDiscoverer>();
	private OnCardDiscoverListener listener;
	// handler that delivers the listener callbacks
	private Handler handler;
	// if true we use main looper, or else we alloc a sub thread for looper;
	private boolean useMainLooper;

	public CardDiscoverHelper(Context context) {
		this(context, true);
	}

	public CardDiscoverHelper(Context context, boolean useMainLooper) {
		this.useMainLooper = useMainLooper;
		Looper looper;
		if (!this.useMainLooper) {
			HandlerThread thread = new HandlerThread("SEARCH_CARD_CALL_BACK");
			thread.start();
			looper = thread.getLooper();
		} else {
			looper = Looper.getMainLooper();
		}

		// Listener callbacks run on this handler's looper: the main thread by default, or the
		// private "SEARCH_CARD_CALL_BACK" thread.
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AFTER_TIMEOUT:
					// A timeout message that arrives after a find, an error or a cancel has
					// already stopped the search is dropped.
					synchronized (CardDiscoverHelper.this) {
						if (idle)
							return;
						stopSearch();
					}
					if (listener != null)
						listener.onTimeout();
					break;
				case ON_FOUND:
					if (listener == null)
						break;
					// obj is the discoverer that reported, so its type and extras are read here,
					// after the search has already stopped.
					CardDiscoverer discoverer = (CardDiscoverer) msg.obj;
					listener.onCardFind(discoverer.getType(), discoverer.getExtras());
					break;
				case ON_ERROR:
					if (listener == null)
						break;
					CardType type = (CardType) msg.obj;
					listener.onSomethingWrong(type, msg.arg1);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 增加一个寻卡器
	 *
	 * @param discoverer
	 */
	public void addDiscoverer(CardDiscoverer discoverer) {
		discoverers.add(discoverer);
		discoverer.setOnCardStateChangeListener(this);
	}


	/**
	 * 设置寻卡超时时间，默认60秒。当时间到了还没有找到卡片，就会回调onTimeout方法。
	 *
	 * @param timeoutMillis
	 */
	public void setTimeout(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * 设置卡片事件监听器
	 *
	 * @param listener
	 */
	public void setOnCardDiscoveredListener(OnCardDiscoverListener listener) {
		this.listener = listener;
	}

	/**
	 * 开启寻卡流程。
	 */
	public synchronized void doSearch() {
		// The timeout is rescheduled before the idle check, so a repeated call while searching
		// restarts the full window without starting the discoverers again.
		scheduleTimeout(timeoutMillis);
		if (!idle) {
			System.out.println("已开启寻卡");
			return;
		}
		idle = false;
		for (CardDiscoverer discoverer : discoverers) {
			discoverer.start();
		}
	}

	/**
	 * 设置多长时间判定超时
	 *
	 * @param millis
	 */
	private void scheduleTimeout(long millis) {
		// Removing the pending message first keeps at most one timeout outstanding.
		handler.removeMessages(AFTER_TIMEOUT);
		handler.sendEmptyMessageDelayed(AFTER_TIMEOUT, millis);
	}

	/**
	 * 取消寻卡流程，这也会阻止超时被调用。
	 */
	public void cancel() {
		stopSearch();
		if (listener != null)
			listener.onCanceled();
	}

	/**
	 * 结束寻卡，释放资源
	 */
	private synchronized void stopSearch() {
		// A second stop, or a stop after a find or error, does not call stop() on the discoverers
		// again.
		if (idle)
			return;
		idle = true;
		handler.removeMessages(AFTER_TIMEOUT);
		for (CardDiscoverer d : discoverers) {
			d.stop();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only the helper's own HandlerThread is quit; the main looper is left running.
		if (!useMainLooper) {
			handler.getLooper().quit();
		}
	}

	@Override
	public synchronized void onCardFind(CardDiscoverer discoverer) {
		if (idle)
			return;

		// The message is posted before the discoverers are stopped; the listener runs later on the
		// handler's looper.
		handler.obtainMessage(ON_FOUND, discoverer).sendToTarget();
		stopSearch();
		idle = true;
	}

	@Override
	public synchronized void onSomethingWrong(CardType type, int error) {
		if (idle)
			return;

		// arg1 carries the error code and obj the card type.
		handler.obtainMessage(ON_ERROR, error, 0, type).sendToTarget();
		stopSearch();
		idle = true;
	}

}
