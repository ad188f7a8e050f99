/*
 * Reports magnetic stripe reader errors for device 2, naming cancel (0x81) and swipe failure
 * (0x82), and printing any other error ID in signed decimal.
 */
package com.dralero.dev.error;

public class MagCardException extends DeviceIndicationException {

	private static final long serialVersionUID = -58970261665358686L;

	public final static short EXP_MAGCARD_CANCELED = USER_ERROR_ID_START + 1;

	public final static short EXP_MAGCARD_SWIP_FAILED = USER_ERROR_ID_START + 2;

	public MagCardException(short errorId) {
		super((byte) 2, errorId);
	}

	@Override
	public String getErrorReason() {
		switch (mErrorId) {
		case EXP_MAGCARD_CANCELED:
			return "刷卡被取消";
		case EXP_MAGCARD_SWIP_FAILED:
			return "刷卡失败";
		default: {
			return "磁条卡错误：" + getErrorId();
		}
		}
	}

}
