/*
 * Root of the device exceptions: each subclass supplies a reason text, and getMessage puts it
 * before the plain message.
 */
package com.dralero.dev.error;

/**
 * 设备异常基类
 *
 *
 */
public abstract class DeviceBaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeviceBaseException() {
	}

	public DeviceBaseException(String message) {
		super(message);
	}

	/**
	 * 获取错误原因
	 *  
	 * 
	 * @return {@link String}
	 */
	public abstract String getErrorReason();

	/**
	 * 获取错误码
	 *  
	 * 
	 * @return 错误码, 设备内部错误码是ErrorId
	 */
	public int getErrorId() {
		// Returns the full negative code from DeviceErrorHandler, while DeviceIndicationException
		// overrides this to return its raw error ID.
		return DeviceErrorHandler.exceptionToCode(this);
	}

	public void printStackTrace() {
		super.printStackTrace();
	}

	/**
	 * 自定义异常消息内容
	 *  
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		// If the exception was built without a message, the text ends in " : null".
		return getErrorReason() + " : " + super.getMessage();
	}

}
