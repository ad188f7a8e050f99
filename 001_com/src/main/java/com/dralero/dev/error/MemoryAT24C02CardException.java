/*
 * Reports MemoryAT24C02 card errors under device 19, and is also built for table key 23; every
 * error ID gets the same text.
 */
package com.dralero.dev.error;

public class MemoryAT24C02CardException extends DeviceIndicationException {

	private static final long serialVersionUID = 5609543998278347822L;

	public MemoryAT24C02CardException(short errorId) {
		super((byte) 19, errorId);
	}

	@Override
	public String getErrorReason() {
		switch (mErrorId) {
		default: {
			return "MemoryAT24C02卡错误：" + getErrorId();
		}
		}
	}

}
