/*
 * RSA key-store and crypto failures carry device code 0x89, and getErrorReason names ids 1 to 6
 * (unknown, missing key, sign, verify, encrypt, decrypt), always behind one RSA prefix.
 */
package com.dralero.dev.error;

public class RSAException extends DeviceIndicationException {

	public static final short ERROR_UNKOWN = 0X01;
	public static final short ERROR_NO_KEY_FOUNDED = 0X02;
	public static final short ERROR_SIGN = 0X03;
	public static final short ERROR_VERIFY_SIGNATURE = 0X04;
	public static final short ERROR_ENCRYPT = 0X05;
	public static final short ERROR_DECRYPT = 0X06;

	public RSAException(short errorId) {
		// Ids match SMException; the device code 0x89 and the prefix tell them apart.
		super((byte) 0x89, errorId);
	}

	@Override
	public String getErrorReason() {
		// Starts from the fallback so ids with no case keep it: id 9 gives the RSA prefix followed
		// by 其他错误 9.
		String errorReason = "其他错误 " + getErrorId();
		switch (getErrorId()) {
		case ERROR_UNKOWN:
			errorReason = "未知错误";
			break;
		case ERROR_NO_KEY_FOUNDED:
			errorReason = "查无此KEY";
			break;
		case ERROR_SIGN:
			errorReason = "签名失败";
			break;
		case ERROR_DECRYPT:
			errorReason = "解密失败";
			break;
		case ERROR_ENCRYPT:
			errorReason = "加密失败";
			break;
		case ERROR_VERIFY_SIGNATURE:
			errorReason = "验证签名失败";
			break;
		}

		return "RSA加解密存储错误:" + errorReason;
	}

}
