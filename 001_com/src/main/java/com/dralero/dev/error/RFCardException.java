/*
 * RF card failures carry device code 8; only id 129, a failed listener registration, has its own
 * message, and any other id is shown after a generic prefix.
 */
package com.dralero.dev.error;

/**
 * RF卡异常
 */
public class RFCardException extends DeviceIndicationException {
	public static final short REGIST_FAILED = 129;		//注册失败
	 
	private static final long serialVersionUID = 5609543998278347822L;

	public RFCardException(short errorId) {
		super((byte) 8, errorId);
	}

	@Override
	public String getErrorReason() {
		String errorReason = "";
		switch (mErrorId) {
		case REGIST_FAILED:
			errorReason = "RF卡注册监听失败";
			break;
		default:
			errorReason = "RF卡错误：" + getErrorId();
		}
		return errorReason;
	}

}
