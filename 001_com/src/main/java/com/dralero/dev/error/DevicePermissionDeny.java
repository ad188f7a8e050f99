/*
 * Permission-denied exception whose only behaviour is a fixed reason from getErrorReason.
 */
package com.dralero.dev.error;

public class DevicePermissionDeny extends DeviceBaseException {

	private static final long serialVersionUID = 1L;

	public DevicePermissionDeny() {
		super();
	}

	@Override
	public String getErrorReason() {
		return "没有权限";
	}

}
