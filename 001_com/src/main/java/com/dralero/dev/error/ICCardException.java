/*
 * IC-card error that passes the fixed device id 3 and the caller's error id to
 * DeviceIndicationException; its reason text ends with that error id.
 */
package com.dralero.dev.error;

public class ICCardException extends DeviceIndicationException {

	private static final long serialVersionUID = 1L;

	public ICCardException(short errorId) {
		super((byte) 3, errorId);
	}

	@Override
	public String getErrorReason() {
		return "IC卡错误：" + getErrorId();
	}

}
