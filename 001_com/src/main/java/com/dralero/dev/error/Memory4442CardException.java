/*
 * Reports Memory4442 card errors under device 14, and is also built for table key 20; every error
 * ID gets the same text.
 */
package com.dralero.dev.error;

public class Memory4442CardException extends DeviceIndicationException {

	private static final long serialVersionUID = 5609543998278347822L;

	public Memory4442CardException(short errorId) {
		super((byte) 14, errorId);
	}

	@Override
	public String getErrorReason() {
		switch (mErrorId) {
		default: {
			return "Memory4442卡错误：" + getErrorId();
		}
		}
	}

}
