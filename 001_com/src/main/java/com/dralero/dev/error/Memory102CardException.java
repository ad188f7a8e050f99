/*
 * Reports Memory102 card errors under device 17, and is also built for table key 21; every error
 * ID gets the same text.
 */
package com.dralero.dev.error;

public class Memory102CardException extends DeviceIndicationException {

	private static final long serialVersionUID = 5609543998278347822L;

	public Memory102CardException(short errorId) {
		super((byte) 17, errorId);
	}

	@Override
	public String getErrorReason() {
		switch (mErrorId) {
		default: {
			return "Memory102卡错误：" + getErrorId();
		}
		}
	}

}
