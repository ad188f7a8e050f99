/*
 * Reports Memory1608 card errors under device 18, and is also built for table key 22; every error
 * ID gets the same text.
 */
package com.dralero.dev.error;

public class Memory1608CardException extends DeviceIndicationException {

	private static final long serialVersionUID = 5609543998278347822L;

	public Memory1608CardException(short errorId) {
		super((byte) 18, errorId);
	}

	@Override
	public String getErrorReason() {
		switch (mErrorId) {
		default: {
			return "Memory1608卡错误：" + getErrorId();
		}
		}
	}

}
