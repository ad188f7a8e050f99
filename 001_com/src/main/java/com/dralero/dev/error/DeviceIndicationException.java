/*
 * Carries a device ID and a device-specific error ID, and packs them into one negative int code.
 * The low 16 bits of the error ID sit above the device byte, and the result is negated. The int
 * constructor undoes this packing, and the static getters decode a code through a temporary
 * instance.
 */
package com.dralero.dev.error;

/**
 * 设备返回错误信息
 *
 *
 */
public class DeviceIndicationException extends DeviceBaseException {

	private static final long serialVersionUID = 1218905775878782539L;

	public final static byte DEVICE_BUSY_ERR = (byte) 0x81;
	public final static byte DEVICE_TIME_OUT_ERR = (byte) 0x87;
	public final static byte DEVICE_NOT_INIT_ERR = (byte) 0x91;
	public final static byte DEVICE_OPEN_ERR = (byte) 0x92;
	public final static byte DEVICE_WAKE_UP_ERR = (byte) 0x93;

	/**
	 * 自定义异常内容
	 *
	 * @param msg 异常描述
	 */
	public DeviceIndicationException(String msg) {
		// Both IDs stay zero, so getErrorCode returns 0, which the handler treats as success.
		super(msg);
	}

	public DeviceIndicationException(byte deviceId, short errorId) {
		mDeviceId = deviceId;
		mErrorId = errorId;
	}

	public DeviceIndicationException(int errorCode) {
		// Negating first makes the packed code positive again, so -33039 decodes back to device
		// 0x0F and error 0x81.
		errorCode = -errorCode;
		mDeviceId = (byte) (errorCode & 0xFF);
		mErrorId = (short) ((errorCode >> 8) & 0xFFFF);
	}

	protected byte mDeviceId;
	protected short mErrorId;

	protected final static short USER_ERROR_ID_START = (short) 0x80;

	public int getErrorCode() {
		// Example: device 15 with error 0x81 gives 0x810F = 33039, returned as -33039; a negative
		// error ID keeps only its low 16 bits.
		int errorCode = ((mErrorId << 8) & 0xFFFF00) | (mDeviceId & 0xFF);
		return -errorCode;
	}

	public static byte getDeviceId(int errorCode) {
		return new DeviceIndicationException(errorCode).getDeviceId();
	}

	public static short getErrorId(int errorCode) {
		return (short) new DeviceIndicationException(errorCode).getErrorId();
	}

	public byte getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(byte mDeviceId) {
		this.mDeviceId = mDeviceId;
	}

	public int getErrorId() {
		return mErrorId;
	}

	public void setErrorId(short mErrorId) {
		this.mErrorId = mErrorId;
	}

	public void printStackTrace() {
		System.err.println("Device indication exception, [Device: 0x" + Integer.toHexString(mDeviceId & 0xFF).toUpperCase() + " | Error: 0x"
				+ Integer.toHexString(mErrorId & 0xFFFF).toUpperCase() + "]");
		super.printStackTrace();
	}

	@Override
	public String getErrorReason() {
		return "DeviceIndicationException 异常";
	}
}
