/*
 * Polls the contactless manager with reset on a background thread until it returns an answer, then
 * sorts the card by the answer's first byte, halts the manager and reports the find. The byte
 * constants name the card kinds stored in cardType, which getExtras returns under "type". start
 * and stop use holdOn and release in the same way as the other discoverers, waiting up to 100 ms
 * for the polling thread.
 */
package com.dralero.dev.discovery;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.rfcard.RFLegacyManager;

/**
 * 非接卡寻卡器。<br>
 * 注意：<b>启动前</b>需要手动调用 {@link #setOnCardStateChangeListener(OnCardStateChangeListener)}接收卡片事件。
 *
 */
public class RFCardDiscoverer extends CardDiscoverer {
	public static final byte RFCARD_NO_TYPE = 0x00;
	public static final byte RFCARD_ISO14443_A = 0x01;
	public static final byte RFCARD_ISO14443_B = 0x02;
	public static final byte RFCARD_FELICA = 0x04;
	public static final byte RFCARD_MIFARE_ONE = 0x10;
	public static final byte RFCARD_MIFARE_S50 = 0x20;
	public static final byte RFCARD_MIFARE_S70 = 0x40;

	private RFLegacyManager rfManager;
	private volatile boolean stopped;
	/**
	 * Stays -1 until a card is sorted. The value is kept across runs, so a later card whose first
	 * byte matches no case reports the type from the earlier run.
	 */
	private int cardType = -1;
	private OnCardStateChangeListener listener;


	/**
	 * 创建一个寻卡器
	 *
	 * @param context
	 * @throws DeviceBaseException
	 */
	public RFCardDiscoverer(Context context) throws DeviceBaseException {
		rfManager = RFLegacyManager.getManager(context);
	}

	@Override
	public Bundle getExtras() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", cardType);
		return bundle;
	}

	@Override
	public CardType getType() {
		return CardType.TYPE_RFCARD;
	}

	@Override
	public void start() {
		stopped = false;
		new Thread() {
			public void run() {
				release();
				while (!stopped) {
					byte[] retATR;
					try {
						retATR = rfManager.reset();
						if (retATR == null) {
							SystemClock.sleep(10);
						} else {
							// Masking with 0xFF reads the byte as unsigned, so a first byte of
							// 0x3c gives 60 and selects RFCARD_MIFARE_ONE.
							switch (retATR[0] & 0xFF) {
								case 0x3b:
									cardType = RFCARD_ISO14443_A;
									break;
								case 0x3c:
									cardType = RFCARD_MIFARE_ONE;
									break;
								case 0x3d:
									cardType = RFCARD_ISO14443_B;
									break;
								case 0x3e:
									cardType = RFCARD_FELICA;
									break;
							}
							// This break leaves the while loop, not the switch, so any non-null
							// answer ends polling.
							break;
						}
					} catch (DeviceBaseException e) {
						System.err.println("no rfcard found " + e.getMessage());
					}
				}

				try {
					// halt runs whether polling ended with a find or with stop.
					rfManager.halt();
				} catch (DeviceBaseException e) {
					e.printStackTrace();
				}

				if (stopped) {
					release();
					return;
				}

				listener.onCardFind(RFCardDiscoverer.this);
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
