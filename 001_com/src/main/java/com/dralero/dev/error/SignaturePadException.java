/*
 * Signature pad failures carry device code 0x86; ids 1 to 4 map to handshake, cancel, timeout and
 * not-ready messages.
 */
package com.dralero.dev.error;

/**
 * 签名板异常
 */
public class SignaturePadException extends DeviceIndicationException {

	public static final short EXP_HANDSHAKE_ERROR = 0X01;
	public static final short EXP_SIGNATURE_CANCLED = 0X02;
	public static final short EXP_SIGNATURE_TIMEOUT = 0X03;
	public static final short EXP_SIGNATUREPAD_NOT_READY = 0X04;

	public SignaturePadException(short errorId) {
		super((byte) 0x86, errorId);
	}

	@Override
	public String getErrorReason() {
		// The generic label is kept for every other id, and unlike the other exceptions here the
		// id number is not appended.
		String errorReason = "签名板错误";
		switch (getErrorId()) {
		case EXP_HANDSHAKE_ERROR:
			errorReason = "握手失败";
			break;
		case EXP_SIGNATURE_CANCLED:
			errorReason = "签名取消";
			break;
		case EXP_SIGNATURE_TIMEOUT:
			errorReason = "签名超时";
			break;
		case EXP_SIGNATUREPAD_NOT_READY:
			errorReason = "签名板未准备好";
			break;
		default:
			break;
		}
		return errorReason;
	}

}
