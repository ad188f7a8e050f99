/*
 * Collects the options for a PIN entry request and turns them into device commands. getPinCmd asks
 * the device to collect a PIN of min to max digits, while getCmd wraps a PIN that is already
 * encrypted. Both start with the key ID and a mode byte built by getMode, then append random and
 * card data when the chosen modes need them. Display options such as the mask, input box, keyboard
 * layout, backspace behaviour and timeout go only into the parcel form, not into either command.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class GetPinCmd implements Parcelable {
	public static byte MODE_ISO_ENCRYPT_ZERO = (byte) 0x00;
	public static byte MODE_ISO_ENCRYPT_ONE = (byte) 0x01;
	public static byte MODE_ISO_ENCRYPT_TWO = (byte) 0x02;
	public static byte MODE_ISO_ENCRYPT_THREE = (byte) 0x03;
	public static byte MODE_ISO_ENCRYPT_FOUR = (byte) 0x04;

	public static byte MODE_NEED_CARD = (byte) 0x01;
	public static byte MODE_NO_NEED_CARD = (byte) 0x00;

	public static byte MODE_INPUT_TIMES_ONCE = (byte) 0x00;
	public static byte MODE_INPUT_TIMES_TWICE = (byte) 0x01;


	public static byte MODE_SELECT_PIN_MODE_WKEY = (byte) 0x00;
	public static byte MODE_SELECT_PIN_MODE_PROCESSKEY = (byte) 0x01;

	private byte wKeyId = (byte) 0x00;
	/**
	 * With the defaults the mode byte is 0x10: ISO format 1, no SM4, no card, one entry,
	 * cancelable and working key.
	 */
	private byte encryMode = MODE_ISO_ENCRYPT_ONE;
	private byte needCardCalc;
	private byte inputTimes;
	private byte PINMode;
	private byte isSm4 ;
	private byte min = (byte) 0x06;
	private byte max = (byte) 0x06;
	private byte[] cardNo = null;
	private byte[] random;
	private boolean cancelable = true;
	private boolean showMask = true;
	private boolean showInputBox = false;
	private boolean randomKeybord = false;
	private boolean cleanWhenBackspace = false;

	private int timeout = 60*1000;
	/**
	 * logo is not written to the parcel, so a copy rebuilt from a parcel holds this default.
	 */
	private String logo = "Dralero";
	private String extrasMessage = null;


	public void setRandom(byte[] random) {
		this.random = random;
	}

	public void setwKeyId(byte wKeyId) {
		this.wKeyId = wKeyId;
	}

	/**
	 * 组合指令中的模式字节
	 */
	private byte getMode() {
		int needTwoInputTimes = 0;
		// MODE_INPUT_TIMES_TWICE (1) or more sets bit 2; MODE_INPUT_TIMES_ONCE (0) leaves it clear.
		if (inputTimes >= MODE_INPUT_TIMES_TWICE) {
			needTwoInputTimes = 1;
		}
		// Bit 7 is SM4, bits 4 to 6 the ISO format, bit 3 card hashing, bit 2 double entry, bit 1
		// set when not cancelable, and bit 0 the PIN key mode. Format 1 with card hashing and one
		// cancelable entry gives 0x18.
		return (byte) ((isSm4 << 7) | (encryMode << 4) | (needCardCalc << 3)
				| (needTwoInputTimes << 2) | ((cancelable?0:1) << 1) | PINMode);
	}

	/**
	 * @param encryMode
	 *            加密模式 取值范围MODE_ISO_ENCRYPT_ZERO
	 *            ,MODE_ISO_ENCRYPT_ONE,MODE_ISO_ENCRYPT_TWO,
	 *            MODE_ISO_ENCRYPT_THREE,MODE_ISO_ENCRYPT_FOUR
	 */
	public void setEncryMode(byte encryMode) {
		this.encryMode = encryMode;
	}

	public void setUseSm4(boolean enable){
		this.isSm4 = (byte) (enable?1:0);
	}
	
	/**
	 * @param needCardCalc
	 *            是否需要参加散列计算 取值范围MODE_NEED_CARD,MODE_NO_NEED_CARD
	 */
	public void setNeedCardCalc(byte needCardCalc) {
		this.needCardCalc = needCardCalc;
	}

	/**
	 * @param inputTimes
	 *            需要输入PIN的次数
	 */
	public void setInputTimes(byte inputTimes) {
		this.inputTimes = inputTimes;
	}


	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public byte getInputTimes() {
		return this.inputTimes;
	}

	/**
	 * 设置PIN加密计算方式，默认MODE_SELECT_PIN_MODE_WKEY，取值范围
	 * MODE_SELECT_PIN_MODE_WKEY, MODE_SELECT_PIN_MODE_PROCESSKEY
	 */
	public void setPINEncryMode(byte pINMode) {
		PINMode = pINMode;
	}

	public void setMin(byte min) {
		// Clamps to the range 4 to 12, so 2 becomes 4 and 20 becomes 12; setMax applies no clamp.
		if (min < 4) {
			min = 4;
		} else if (min > 12) {
			min = 12;
		}
		this.min = min;
	}

	public void setMax(byte max) {
		this.max = max;
	}

	/**
	 * 设置卡号信息
	 */
	public void setCardNo(byte[] cardNo) {
		// Keeps the 12 characters before the last one and puts four zeros in front, so
		// 1234567890123456 becomes 0000456789012345. Input shorter than 13 characters throws
		// StringIndexOutOfBoundsException.
		String cardStr = new String(cardNo);
		cardStr = cardStr.substring(cardStr.length() - 13,
				cardStr.length() - 1);
		cardStr = "0000" + cardStr;
		this.cardNo = cardStr.getBytes();

	}

	/**
	 * 直接设置指令数据中的卡号
	 * @param cardNo 注意：一定要符合规则的卡号，否则会出现计算PIN错误情况
	 */
	public void setRawCardNo(byte[] cardNo) {
		this.cardNo = cardNo;
	}

	public byte getPINMode() {
		return PINMode;
	}

	public void setPINMode(byte pINMode) {
		PINMode = pINMode;
	}

	public byte getwKeyId() {
		return wKeyId;
	}

	public byte getEncryMode() {
		return encryMode;
	}

	public byte getNeedCardCalc() {
		return needCardCalc;
	}

	public byte getMin() {
		return min;
	}

	public byte getMax() {
		return max;
	}

	public byte[] getCardNo() {
		return cardNo;
	}

	public byte[] getRandom() {
		return random;
	}
	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isShowMask() {
		return showMask;
	}
	public boolean isShowInputBox() {
		return showInputBox;
	}
	public void setShowMask(boolean showMask) {
		this.showMask = showMask;
	}
	public void setShowInputBox(boolean showInputBox) {
		this.showInputBox = showInputBox;
	}
	public boolean isRandomKeybord() {
		return randomKeybord;
	}
	public void setRandomKeybord(boolean randomKeybord) {
		this.randomKeybord = randomKeybord;
	}

	public void setCleanInputWhenBackspace(boolean enable){
		cleanWhenBackspace = enable;
	}

	public boolean isCleanInputWhenBackspace(){
		return cleanWhenBackspace;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getExtrasMessage() {
		return extrasMessage;
	}

	public void setExtrasMessage(String extrasMessage) {
		this.extrasMessage = extrasMessage;
	}

	public byte[] getCmd(byte[] enPsw) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(wKeyId);
		bout.write(getMode());
		// The PIN block length goes in a single byte ahead of the block.
		bout.write((byte) enPsw.length);
		bout.write(enPsw, 0, enPsw.length);
		// random must be set whenever the format is not ISO 2 and PINMode is
		// MODE_SELECT_PIN_MODE_PROCESSKEY, because write(byte[]) throws on null.
		if (encryMode!= MODE_ISO_ENCRYPT_TWO && PINMode == MODE_SELECT_PIN_MODE_PROCESSKEY) {
			bout.write(random);
		}
		// cardNo, set through setCardNo or setRawCardNo, is required whenever needCardCalc is
		// MODE_NEED_CARD.
		if (needCardCalc == MODE_NEED_CARD) {
			bout.write(cardNo);
		}
		return bout.toByteArray();
	}

	public byte[] getPinCmd() throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(wKeyId);
		bout.write(getMode());
		// In place of a PIN block, this command carries the allowed PIN length range.
		bout.write(min);
		bout.write(max);
		if (encryMode!= MODE_ISO_ENCRYPT_TWO && PINMode == MODE_SELECT_PIN_MODE_PROCESSKEY) {
			bout.write(random);
		}
		if (needCardCalc == MODE_NEED_CARD) {
			bout.write(cardNo);
		}
		return bout.toByteArray();
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeByte(wKeyId);
		dest.writeByte(encryMode);
		dest.writeByte(needCardCalc);
		dest.writeByte(inputTimes);
		dest.writeByte(PINMode);
		dest.writeByte(min);
		dest.writeByte(max);

		ParcelableUtil.writeByteArray(dest, cardNo);
		ParcelableUtil.writeByteArray(dest, random);

		// Booleans travel as ints, 1 for true, and are read back with a == 1 test.
		dest.writeInt(cancelable?1:0);
		dest.writeInt(showMask ? 1 : 0);
		dest.writeInt(showInputBox ? 1 : 0);
		dest.writeInt(randomKeybord ? 1 : 0);


		dest.writeInt(timeout);

		// The trailing array packs isSm4, the backspace flag, and then an optional one-byte length
		// followed by the extras message bytes. Those bytes use the platform default charset, and
		// the constructor decodes them the same way.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(isSm4);
		bout.write(cleanWhenBackspace?1:0);
		if (extrasMessage != null) {
			bout.write(extrasMessage.getBytes().length);
			try {
				bout.write(extrasMessage.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ParcelableUtil.writeByteArray(dest, bout.toByteArray());
	}

	private GetPinCmd(Parcel in) {

		wKeyId = in.readByte();
		encryMode = in.readByte();
		needCardCalc = in.readByte();
		inputTimes = in.readByte();
		PINMode = in.readByte();
		// Goes through setMin, so a min outside 4 to 12 is clamped on arrival.
		setMin(in.readByte());
		setMax(in.readByte());

		cardNo = ParcelableUtil.readByteArray(in);
		random = ParcelableUtil.readByteArray(in);
		cancelable = in.readInt() == 1;
		showMask = in.readInt() == 1;
		showInputBox = in.readInt() == 1;
		randomKeybord = in.readInt() == 1;
		timeout = in.readInt();
		byte[] buffer = ParcelableUtil.readByteArray(in);
		// writeToParcel always writes at least two bytes into this array, so index 1 exists
		// whenever the array came from it.
		if (buffer.length > 0) {
			isSm4 = buffer[0];
			cleanWhenBackspace = buffer[1] == 1;
		}
		if (buffer.length > 2) {
			// Masks the length byte so that messages of 128 to 255 bytes read back as positive
			// lengths.
			int len = buffer[2] & 0xFF;
			extrasMessage = new String(Arrays.copyOfRange(buffer, 3, 3 + len));
		}
	}

	public GetPinCmd() {
	}

	public static final Parcelable.Creator<GetPinCmd> CREATOR = new Creator<GetPinCmd>() {

		@Override
		public GetPinCmd[] newArray(int size) {
			return new GetPinCmd[size];
		}

		@Override
		public GetPinCmd createFromParcel(Parcel in) {
			return new GetPinCmd(in);
		}
	};
}
