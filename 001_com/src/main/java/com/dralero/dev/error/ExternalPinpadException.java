/*
 * Reports errors from the external PIN pad, device 0x83 (table key 131). The reason looks up the
 * low byte of the error ID in a fixed message table and wraps the result with the signed decimal
 * error ID. Bytes missing from the table get a generic unknown text instead.
 */
package com.dralero.dev.error;

import android.util.SparseArray;

/**
 * 外置密码键盘的错误异常类
 *
 *
 */
public class ExternalPinpadException extends DeviceIndicationException {

	/**
	 * Keys stay within 0x00 to 0xFF because lookups mask the error ID to one byte; entry 0x81
	 * matches EXP_EXTERNAL_PINPAD_OPEN_FAILED.
	 */
	public final static SparseArray<String> ERROR_LIST = new SparseArray<String>();

	static {
		ERROR_LIST.put(0x01, "PED锁死");
		ERROR_LIST.put(0x02, "不识别的指令");
		ERROR_LIST.put(0x03, "参数错误");
		ERROR_LIST.put(0x04, "目录错误");
		ERROR_LIST.put(0x05, "AuthCode错误");
		ERROR_LIST.put(0x06, "重复设置UID");
		ERROR_LIST.put(0x07, "重复设置PSW");
		ERROR_LIST.put(0x08, "重复设置主秘钥");
		ERROR_LIST.put(0x09, "重复设置认证秘钥");
		ERROR_LIST.put(0x0A, "认证失败");
		ERROR_LIST.put(0x0B, "工作秘钥无效");
		ERROR_LIST.put(0x0C, "主秘钥无效");
		ERROR_LIST.put(0x0D, "认证秘钥无效");
		ERROR_LIST.put(0x0E, "两次输入的PIN不一致");
		ERROR_LIST.put(0x0F, "输入密码为空");
		ERROR_LIST.put(0x10, "操作太频繁");
		ERROR_LIST.put(0x11, "秘钥非法(密码键盘内存在相同秘钥)");
		ERROR_LIST.put(0x12, "PIN输入超时");
		ERROR_LIST.put(0x13, "传输主秘钥无效");
		ERROR_LIST.put(0x14, "用户取消PIN输入");
		ERROR_LIST.put(0x15, "随机数错误");
		ERROR_LIST.put(0x16, "秘钥模式错误");
		ERROR_LIST.put(0x17, "秘钥位置错误");
		ERROR_LIST.put(0x18, "主秘钥位置错误");
		ERROR_LIST.put(0x19, "主秘钥获取错误");
		ERROR_LIST.put(0x1A, "DES加密错误");
		ERROR_LIST.put(0x1B, "秘钥保存错误");
		ERROR_LIST.put(0x1C, "主秘钥下载步骤错误");
		ERROR_LIST.put(0x1D, "清除工作秘钥错误");
		ERROR_LIST.put(0x1E, "秘钥删除错误");
		ERROR_LIST.put(0x1F, "主秘钥索引错误");
		ERROR_LIST.put(0x20, "秘钥错误");
		ERROR_LIST.put(0xF0, "SN读写失败");
		ERROR_LIST.put(0xF1, "主秘钥不存在");
		ERROR_LIST.put(0xF2, "MAC主秘钥不存在");
		ERROR_LIST.put(0xF3, "PIN主秘钥不存在");
		ERROR_LIST.put(0xF4, "DATA主秘钥不存在");
		ERROR_LIST.put(0xF5, "CheckValue错误");
		ERROR_LIST.put(0xF6, "MAC工作秘钥CheckValue错误");
		ERROR_LIST.put(0xF7, "PIN工作秘钥CheckValue错误");
		ERROR_LIST.put(0xF8, "数据工作秘钥CheckValue错误");
		ERROR_LIST.put(0xF9, "按键取消");
		ERROR_LIST.put(0xFA, "命令取消");
		ERROR_LIST.put(0xFB, "超时取消");
		ERROR_LIST.put(0xFC, "ESAM应答错误");
		ERROR_LIST.put(0xFD, "目录不存在");
		ERROR_LIST.put(0xFF, "未知异常");
		ERROR_LIST.put(0x81, "打开外接密码键盘失败错误,请确认串口已连接");
	}

	public final static short EXP_EXTERNAL_PINPAD_OPEN_FAILED = USER_ERROR_ID_START + 1;

	public ExternalPinpadException(short errorId) {
		super((byte) 0x83, errorId);
	}

	@Override
	public String getErrorReason() {
		// Masking lets a sign-extended byte still match: error ID -7 looks up 0xF9, and the
		// wrapper shows "[-7:" before that entry's text.
		String mes = ERROR_LIST.get(getErrorId() & 0xFF);
		if (mes == null) {
			// For unknown IDs the number is printed twice, once here and once in the wrapper.
			mes = "未知错误：" + getErrorId();
		}
		return "外置密码键盘错误：[" + getErrorId() + ":" + mes + "]";
	}

}
