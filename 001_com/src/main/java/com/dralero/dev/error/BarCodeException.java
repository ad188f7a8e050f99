/*
 * Describes barcode scanner failures for device 15, which is also the error table key mapped to
 * this class, with texts for cancel (0x81) and failure (0x82) error IDs.
 */
package com.dralero.dev.error;

public class BarCodeException extends DeviceIndicationException {

	private static final long serialVersionUID = 1L;

	public final static short EXP_BARCODE_CANCELED = USER_ERROR_ID_START + 1;

	public final static short EXP_BARCODE_FAILED = USER_ERROR_ID_START + 2;

	public BarCodeException(short errorId) {
		super((byte) 15, errorId);
	}

	@Override
	public String getErrorReason() {
		switch (mErrorId) {
		case EXP_BARCODE_CANCELED:
			return "扫码被取消";
		case EXP_BARCODE_FAILED:
			return "扫码失败";
		default: {
			return "扫码设备错误：" + getErrorId();
		}
		}
	}

}
