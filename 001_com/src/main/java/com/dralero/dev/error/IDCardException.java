package com.dralero.dev.error;

public class IDCardException extends DeviceIndicationException {
	private static final long serialVersionUID = -58970261665358686L;

	public IDCardException(short errorId) {
		// 0x84 is 132, the sDeviceMap key for this class.
		super((byte) 0x84, errorId);
	}

	@Override
	public String getErrorReason() {
		// mErrorId is compared as a 16-bit value, and the byte labels from 0x80 up are negative.
		// For example, FIND_FAILED is -128 and matches only error ID 0xFF80.
		switch (mErrorId) {
		// 找卡不成功
		case FIND_FAILED:
			return "找卡不成功";
		// 选卡不成功
		case SELECT_FAILED:
			return "选卡不成功";
		// 校验和错误
		case CRC_RESULT_ERROR:
			return "较验和错误";
		// 长度错误
		case CRC_LENGTH_ERROR:
			return "较验长度错误";
		// 收到的数据有错，数值错误或者搭配逻辑
		case RECIVE_COMMAND_ERROR:
			return "收到的数据有错，数值错误或者搭配逻辑";
		// 无法识别的错误
		case UNKNOW_COMMAND_ERROR:
			return "无法识别的错误";
		// 卡认证机具失败
		case CARD_AUTH_DEVICE_FAILED:
			return "卡认证机具失败";
		// 机具认证卡失败
		case DEVICE_AUTH_CARD_FAILED:
			return "机具认证卡失败";
		// 信息验证错误
		case INFO_AUTH_ERROR:
			return "信息验证错误";
		// 卡错误
		case CARD_ERROR:
			return "错误的卡";
		// 读卡操作失败
		case READ_CARD_FAILED:
			return "读卡操作失败";
		// 取随机数失败
		case GET_RANDOM_FAILED:
			return "取随机数失败";
		// 取随机数失败
		case UNAUTH_DEVICE_ERROR:
			return "取随机数失败";
		// 操作操时
		case (byte) 0xFE:
			return "操作操时";
		// 未知错误
		case (byte) 0xFF:
			return "未知错误";
		// 身份证阅读器自检失败,不能接收命令
		case CHECKSELF_FAILED:
			return "身份证阅读器自检失败,不能接收命令";
		default:
			// Only the low byte is shown, so error ID 0x0125 prints as 37.
			return "身份证读取错误：" + (getErrorId() & 0xFF);
		}
	}

	/**
	 * 0x10 – 校验和错误
	 */
	public static final byte CRC_RESULT_ERROR = (byte) 0x10;

	/**
	 * 0x11 – 较验长度错误
	 */
	public static final byte CRC_LENGTH_ERROR = (byte) 0x11;

	/**
	 * 0x21 – 收到的数据有错，数值错误或者搭配逻辑
	 */
	public static final byte RECIVE_COMMAND_ERROR = (byte) 0x21;

	/**
	 * 0x24 – 无法识别的错误
	 */
	public static final byte UNKNOW_COMMAND_ERROR = (byte) 0x24;

	/**
	 * 0x31 – 卡认证机具失败
	 */
	public static final byte CARD_AUTH_DEVICE_FAILED = (byte) 0x31;

	/**
	 * 0x32 – 机具认证卡失败
	 */
	public static final byte DEVICE_AUTH_CARD_FAILED = (byte) 0x32;

	/**
	 * 0x33 – 信息验证错误
	 */
	public static final byte INFO_AUTH_ERROR = (byte) 0x33;

	/**
	 * 0x40 – 错误的卡
	 */
	public static final byte CARD_ERROR = (byte) 0x40;

	/**
	 * 0x41 –读卡操作失败
	 */
	public static final byte READ_CARD_FAILED = (byte) 0x41;

	/**
	 * 0x47 –取随机数失败
	 */
	public static final byte GET_RANDOM_FAILED = (byte) 0x47;

	/**
	 * 0x60 –身份证阅读器自检失败,不能接收命令
	 */
	public static final byte CHECKSELF_FAILED = (byte) 0x60;

	/**
	 * 0x66 –取随机数失败
	 */
	public static final byte UNAUTH_DEVICE_ERROR = (byte) 0x66;

	/**
	 * 找卡不成功
	 */
	public static final byte FIND_FAILED = (byte) 0x80;

	/**
	 * 选卡不成功
	 */
	public static final byte SELECT_FAILED = (byte) 0x81;

	/**
	 * NFC阅读身份证错误码
	 */
	public interface NFCIDCARD {
		/**
		 * 解析超时
		 */
		public static final int RECEIVE_TIMEOUT = -1;

		/**
		 * 读取失败
		 */
		public static final int READ_FAILED = -2;

		/**
		 * 未找到服务
		 */
		public static final int NOT_FOUND_SERVER = -3;

		/**
		 * 服务端繁忙
		 */
		public static final int SERVER_BUSY = -4;

		/**
		 * 手机不支持NFC
		 */
		public static final int NOT_SUPPORT_NFC = -5;

		/**
		 * 网络不可用
		 */
		public static final int NETWORK_NOT_AVAILABLE = -6;

		/**
		 * 其他错误
		 */
		public static final int ERROR_OTHER = -7;

	}

}
