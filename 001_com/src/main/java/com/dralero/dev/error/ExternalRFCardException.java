/*
 * Reports errors from the external contactless reader, device 0x85 (table key 133), mapping four
 * 16-bit status words to texts.
 */
package com.dralero.dev.error;

import android.util.SparseArray;

public class ExternalRFCardException extends DeviceIndicationException {

	public final static SparseArray<String> ERROR_LIST = new SparseArray<String>();

	static {
		ERROR_LIST.put(0x6FF0, "卡通讯失败或其他未知的错误");
		ERROR_LIST.put(0x6D00, "不识别的读卡器命令");
		ERROR_LIST.put(0x6200, "指定操作的卡不存在");
		ERROR_LIST.put(0x6D01, "设备冲突（卡座被打开了）");
	}

	public ExternalRFCardException(short errorId) {
		super((byte) 0x85, errorId);
	}

	@Override
	public String getErrorReason() {
		// Masking reads negative shorts unsigned: -28672 becomes 0x9000, which is not listed, so
		// the text ends with "[ 0x9000]".
		int errorId = getErrorId() & 0xFFFF;
		String reason = ERROR_LIST.get(errorId);
		if (reason == null) {
			reason = "外置RF设备其他未知错误: [ 0x" + Integer.toHexString(errorId) + "]";
		}
		return reason;
	}

}
