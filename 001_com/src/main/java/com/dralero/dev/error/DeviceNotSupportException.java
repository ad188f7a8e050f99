/*
 * Reports an unsupported device; an optional description follows the fixed reason text, and the
 * no-argument form appends nothing.
 */
package com.dralero.dev.error;

public class DeviceNotSupportException extends DeviceBaseException {

	private String mName;

	public DeviceNotSupportException() {
		super();
		mName = "";
	}

	public DeviceNotSupportException(String des) {
		super();
		mName = des;
	}

	@Override
	public String getErrorReason() {
		return "不支持的设备 " + mName;
	}

}
