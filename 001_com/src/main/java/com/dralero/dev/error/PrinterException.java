package com.dralero.dev.error;

public class PrinterException extends DeviceIndicationException{
    public static final short PRINTER_STATE_NORMAL = 0x0;

    public static final short PRINTER_STATE_OTHER = 0x88;
    public static final short PRINTER_STATE_HOT = 0x10;
    public static final short PRINTER_STATE_NOPAPER = 0x20;
    public static final short PRINTER_STATE_HIGHTEMP = 0x08;
    public static final short PRINTER_STATE_LOW_POWER = 0x04;
    public static final short PRINTER_STATE_DATA_ERROR = 0x02;
	private static final long serialVersionUID = 1L;
	
    public PrinterException(short errorId){
        super((byte) 7, errorId);
        // Collapses a status bitmask to one flag, checked in this order: 0x10, 0x08, 0x20, 0x04.
        // For example 0x30 becomes 0x10. An id with none of these bits keeps its raw value, so
        // 0x02 alone still maps to the data error text, and PRINTER_STATE_OTHER stays 0x88.
        if ((errorId & PRINTER_STATE_HOT) != 0) {
            mErrorId = PRINTER_STATE_HOT;
        } else if ((errorId & PRINTER_STATE_HIGHTEMP) != 0 && errorId != PRINTER_STATE_OTHER) {
            mErrorId = PRINTER_STATE_HIGHTEMP;
        } else if ((errorId & PRINTER_STATE_NOPAPER) != 0) {
            mErrorId = PRINTER_STATE_NOPAPER;
        } else if ((errorId & PRINTER_STATE_LOW_POWER) != 0) {
            mErrorId = PRINTER_STATE_LOW_POWER;
        }
	}

	@Override
	public String getErrorReason() {
		String errorReason = "";
		switch (getErrorId()) {
		case PRINTER_STATE_DATA_ERROR:
			errorReason = "打印数据格式错误";
			break;
		case PRINTER_STATE_LOW_POWER:
			errorReason = "打印机电量过低";
			break;
		case PRINTER_STATE_HIGHTEMP:
			errorReason = "打印机过热";
			break;
		case PRINTER_STATE_HOT:
			errorReason = "打印机高温";
			break;
		case PRINTER_STATE_NOPAPER:
			errorReason = "打印机缺纸";
			break;
		default:
			errorReason = "打印机错误：" + getErrorId();
		}
		return errorReason;
	}
	
}
