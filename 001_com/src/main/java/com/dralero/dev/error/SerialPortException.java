/*
 * Serial port errors share one base that maps id -110 to an open failure and -1 to a closed or
 * unopened port, printing any other id as its number. Each nested class fixes a device code and
 * puts a port label before the base text.
 */
package com.dralero.dev.error;

public abstract class SerialPortException extends DeviceIndicationException {

	private static final long serialVersionUID = 4467948701092148067L;

	public SerialPortException(byte devId, short id){
		super(devId, id);
	}
	
	@Override
	public String getErrorReason() {
		// Each case returns directly, so there is no fall-through; id 3 becomes just "3".
		switch(getErrorId()){
			case -110 : return "打开失败";
			case -1 : return "串口已关闭或未打开";

			default : return String.valueOf(getErrorId());
		}

	}

	public static class SerialPort1Exception extends SerialPortException{

		private static final long serialVersionUID = 2651239369633177805L;
		
		public SerialPort1Exception(short id) {
			super((byte) 0x81, id);
		}

		@Override
		public String getErrorReason() {
			return "串口1错误：" + super.getErrorReason();
		}
		
	}
	
	public static class SerialPort2Exception extends SerialPortException{

		private static final long serialVersionUID = -2062459329507510017L;
		
		public SerialPort2Exception(short id) {
			super((byte) 0x82, id);
		}

		@Override
		public String getErrorReason() {
			return "串口2错误：" + super.getErrorReason();
		}
		
	}

	public static class SerialPortUsbException extends SerialPortException{

		private static final long serialVersionUID = -2062459329593510017L;

		public SerialPortUsbException(short id) {
			// Uses the same device code 0x82 and port 2 label as SerialPort2Exception, so only the
			// class tells the two apart.
			super((byte) 0x82, id);
		}

		@Override
		public String getErrorReason() {
			return "串口2错误：" + super.getErrorReason();
		}

	}

	/**
	 * Device code 11 here, yet the text uses the port 2 label, as the USB variant also does.
	 */
	public static class SerialPortKKKException extends SerialPortException{


		public SerialPortKKKException(short id) {
			super((byte) 11, id);
		}

		@Override
		public String getErrorReason() {
			return "串口2错误：" + super.getErrorReason();
		}

	}
	
}
