/*
 * Base for one kind of card detector, driven by start and stop and reporting through
 * OnCardStateChangeListener. It also gives subclasses a short handshake: the thread calling start
 * or stop waits in holdOn, and the worker side wakes it with release. holdOn gives up after 100
 * ms, so start and stop return within about that time even if release never comes.
 */
package com.dralero.dev.discovery;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CardDiscoverer {

    private Lock mLock;
    private Condition mCondition;

    /**
     * Package-private, so discoverers can only be declared inside this package.
     */
    CardDiscoverer() {
        mLock = new ReentrantLock();
        mCondition = mLock.newCondition();
    }

    public abstract CardType getType();
    public abstract Bundle   getExtras();

    public abstract void start() ;
    public abstract void stop() ;

    public abstract void setOnCardStateChangeListener(OnCardStateChangeListener l);

    public interface OnCardStateChangeListener {
        void onCardFind(CardDiscoverer discoverer);
        void onSomethingWrong(CardType cardType, int errorId);
    }

    /**
     * Waits at most 100 ms; a release that happens before this wait begins is lost, and the full
     * 100 ms is then spent.
     */
    public void holdOn() {
        mLock.lock();
        try {
            mCondition.await(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    public void release() {

        // If the lock is busy, signalling is retried on a new thread, so the caller never blocks
        // here.
        if (mLock.tryLock()) {
            mCondition.signalAll();
            mLock.unlock();
        } else {
            new Thread() {
                @Override
                public void run() {
                    release();
                }
            }.start();
        }
    }
}
