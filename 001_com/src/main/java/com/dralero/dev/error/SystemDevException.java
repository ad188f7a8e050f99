/*
 * System device errors, mainly upgrade outcomes, carry device code 0 with result ids 0 to 11,
 * where 0 means success.
 */
package com.dralero.dev.error;

/**
 * 系统设备异常
 */

public class SystemDevException extends DeviceIndicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * getErrorReason does not read these constants; they only name the id values.
	 */
	public static final short UPGRADE_SUCCESS = 0;										//成功
	public static final short UPGRADE_FAILED_FILE_NOT_FOUND = 1;     					//文件未找到
	public static final short UPGRADE_FAILED_FILE_NOT_READABLE = 2;						//文件不可读
	public static final short UPGRADE_FAILED_IO_ERROR = 3;								//内容读写异常
	public static final short UPGRADE_FAILED_NOTIFY_ERROR = 4;          				//通知异常
	public static final short UPGRADE_FAILED_AUTH_ERROR = 5;     						//授权异常
	public static final short UPGRADE_FAILED_ERASE_ERROR = 6;							//擦除异常
	public static final short UPGRADE_FAILED_WRITE_ERROR = 7;          					//写入异常
	public static final short UPGRADE_FAILED_READ_ERROR = 8;     						//读取异常
	public static final short UPGRADE_FAILED_CHECK_WRITE_ERROR = 9;						//校验写入异常
	public static final short UPGRADE_FAILED_VERIFY_ERROR = 10;							//校验升级包异常
	public static final short UPGRADE_FAILED_REBOOT_ERROR = 11; 						//启动升级Activity失败

	
	public SystemDevException(short id) {
		super((byte) 0, id);
	}

	@Override
	public String getErrorReason() {
		// Every id, including the success value 0, gives the same prefix and number, for example
		// 系统设备错误：7 for a write error.
		return "系统设备错误：" + getErrorId();
	}

}
