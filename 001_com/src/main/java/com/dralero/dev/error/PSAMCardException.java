/*
 * Abstract base for PSAM card errors: each nested slot class fixes its own device id (4, 5 or 6)
 * and passes the caller's error id up unchanged. getErrorReason is layered, so a slot class
 * prefixes its slot label to the parent's text, which ends with the error id. For example,
 * PSAMCard2Exception with error id 7 reports the slot-2 label, then the PSAM text, then 7.
 */
package com.dralero.dev.error;

public abstract class PSAMCardException extends DeviceIndicationException {

	private static final long serialVersionUID = 1L;

	public PSAMCardException(byte devId, short errorId) {
		super(devId, errorId);
	}

	@Override
	public String getErrorReason() {
		return "PSAM卡错误：" + getErrorId();
	}

	public static class PSAMCard1Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		public PSAMCard1Exception(short errorId) {
			super((byte) 4, errorId);
		}

		@Override
		public String getErrorReason() {
			return "卡槽1" + super.getErrorReason();
		}
	}

	public static class PSAMCard2Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		public PSAMCard2Exception(short errorId) {
			super((byte) 5, errorId);
		}

		@Override
		public String getErrorReason() {
			return "卡槽2" + super.getErrorReason();
		}
	}

	public static class PSAMCard3Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		public PSAMCard3Exception(short errorId) {
			super((byte) 6, errorId);
		}

		@Override
		public String getErrorReason() {
			return "卡槽3" + super.getErrorReason();
		}
	}

}
