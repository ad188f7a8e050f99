/*
 * Pinpad PIN-entry failures carry device code 1 and an id, and getErrorReason turns ids 129 to 135
 * into fixed Chinese messages for mismatched entries, key and PIN block failures, timeout, cancel,
 * short input and a re-entry prompt.
 */
package com.dralero.dev.error;

/**
 * 密码键盘异常
 */
public class PinpadException extends DeviceIndicationException {

	private static final long serialVersionUID = 1L;
	
	/* 两次输入的PIN不相同 */
	public static final short GET_PIN_ERROR_PASSWORD_NOT_SAME = 129;
	/* 获取密钥失败 */
	public static final short GET_PIN_ENCRYPT_FAILED = 130;
	/* 获取PINBLOCK失败 */
	public static final short GET_PIN_BLOCK_FAILED = 131;
	/* 获取PINBLOCK超时 */
	public static final short GET_PIN_BLOCK_TIMEOUT = 132;
	/* 取消PIN输入 */
	public static final short GET_PIN_BLOCK_CANCEL = 133;
	/* 输入长度不够 */
	public static final short GET_PIN_NO_ENOUGH = 134;
	/* 请再次输入 */
	public static final short GET_PIN_INPUT_MORE = 135;

	public PinpadException(short errorId) {
		super((byte) 1, errorId);
	}

	@Override
	public String getErrorReason() {
		String errorReason = "";
		// Switches on the inherited mErrorId field; any id outside 129 to 135 falls to default,
		// which appends the number, so id 5 yields 密码键盘错误：5.
		switch (mErrorId) {
		case GET_PIN_ERROR_PASSWORD_NOT_SAME:
			errorReason = "两次密码输入不一致";
			break;
		case GET_PIN_ENCRYPT_FAILED:
			errorReason = "获取密钥失败";
			break;
		case GET_PIN_BLOCK_FAILED:
			errorReason = "获取pinblock失败";
			break;
		case GET_PIN_BLOCK_TIMEOUT:
			errorReason = "获取pinblock超时";
			break;
		case GET_PIN_BLOCK_CANCEL:
			errorReason = "取消pin输入";
			break;
		case GET_PIN_NO_ENOUGH:
			errorReason = "输入长度不够";
			break;
		case GET_PIN_INPUT_MORE:
			errorReason = "请再次输入......";
			break;
		default:
			errorReason = "密码键盘错误：" + getErrorId();
		}
		return errorReason;
	}

}
