package com.dralero.dev.discovery;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for card discoverers; start() and stop() use holdOn() to wait briefly until the worker
 * signals release().
 */
public abstract class CardDiscoverer {
	private Lock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();


	CardDiscoverer() {
	}

	public abstract CardType getType();

	public abstract Bundle getExtras();

	public abstract void setOnCardStateChangeListener(OnCardStateChangeListener listener);

	/**
	 * start discovering(seeking a card).
	 */
	public abstract void start();

	/**
	 * stop discovering.
	 */
	public abstract void stop();

	/**
	 * Waits up to 100 ms for {@link #release()} to be called.
	 */
	public void holdOn() {
		lock.lock();
		try {
			// Returns after about 100 ms even if release() never comes, so start() and stop()
			// block only briefly.
			condition.await(100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Wakes up threads waiting in {@link #holdOn()}.
	 */
	public void release() {
		// tryLock keeps the caller from blocking; while the lock is held, a new thread retries
		// until it is free.
		if (lock.tryLock()) {// lock acquired: signal the waiters
			condition.signalAll();
			lock.unlock();
		} else {// lock busy: retry on another thread
			new Thread() {
				@Override
				public void run() {
					release();
				}
			}.start();
		}
	}

	public interface OnCardStateChangeListener {

		/**
		 * 当需要出现异常时，将此方法回调。
		 *
		 * @param error the error code
		 */
		void onSomethingWrong(CardType type, int error);

		/**
		 * 当有卡片找到可用的卡片时，将此方法回调。
		 *
		 * @param discoverer
		 */
		void onCardFind(CardDiscoverer discoverer);
	}
}
