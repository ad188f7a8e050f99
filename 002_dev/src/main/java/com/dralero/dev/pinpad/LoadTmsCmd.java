/*
 * Holds one key-load request that travels over Binder as a parcelable and is turned into device
 * command bytes by getCmd. The command is a header byte, the type, the TMS id and the master key
 * id, followed by the key and then the check value when one is set. The header packs key mode,
 * ECB/CBC mode and check value type into the bit fields described above buildHeader. The Parcel
 * constructor reads the fields in the order writeToParcel writes them.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class LoadTmsCmd implements Parcelable{
	
	public static final byte MODE_PLAIN = (byte) 0x00;
	public static final byte MODE_ENCRYPT = (byte) 0x01;
	
	public static final byte MODE_ECB = (byte) 0x00;
	public static final byte MODE_CBC = (byte) 0x01;
	
	public static final byte TYPE_PIKKEK = (byte) 0x00;
	public static final byte TYPE_MAKKEK = (byte) 0x01;
	public static final byte TYPE_TDKKEK = (byte) 0x02;
	public static final byte TYPE_IS8_PIKKEK = (byte) 0x03;
	public static final byte TYPE_IS8_MAKKEK = (byte) 0x04;
	public static final byte TYPE_IS8_TDKKEK = (byte) 0x05;
	public static final byte TYPE_TMS = (byte) 0x06;
	
	private byte keyMode;
	private byte ecbOrCbc;
	private byte type;
	private byte tmsId;
	private byte masterKeyId;
	private byte[] key;
	private byte[] checkValue;

	private int checkValueType;
	
	public byte getKeyMode() {
		return keyMode;
	}
	public void setKeyMode(byte keyMode) {
		this.keyMode = keyMode;
	}
	public byte getEcbOrCbc() {
		return ecbOrCbc;
	}
	public void setEcbOrCbc(byte ecbOrCbc) {
		this.ecbOrCbc = ecbOrCbc;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public byte getTmsId() {
		return tmsId;
	}
	public void setTmsId(byte tmsId) {
		this.tmsId = tmsId;
	}
	public byte getmKeyId() {
		return masterKeyId;
	}
	public void setmKeyId(byte masterKeyId) {
		this.masterKeyId = masterKeyId;
	}
	public byte[] getKey() {
		return key;
	}
	public void setKey(byte[] key) {
		this.key = key;
	}
	public byte[] getCheckValue() {
		return checkValue;
	}
	/**
	 * The check value and its type are set together, because buildHeader derives bits 6 and 5-4
	 * from the type.
	 */
	public void setCheckValue(byte[] checkValue,int checkValueType) {
		this.checkValue = checkValue;
		this.checkValueType = checkValueType;

	}
	
	// header bits: 7 key mode, 6 no check value, 5-4 check value type, 3 ecb/cbc
	private byte buildHeader() {
		// Bit 6 (0x40) is set only when checkValueType is 0.
		byte header = checkValueType == 0 ? (byte)0x40 : (byte)0;
		if(checkValueType != 0){
			// Only the low two bits of the type are kept; type 2 gives 0x20, and type 5 masks to
			// 1, giving 0x10.
			header |= ((checkValueType & 0x3) << 4);
		}
		// MODE_ENCRYPT sets bit 7; for example encrypt mode, CBC and type 2 combine to 0x80 | 0x08
		// | 0x20 = 0xA8.
		header |= (byte) (keyMode << 7);
		header |= (ecbOrCbc << 3);

		return header;
	}
	
	public byte[] getCmd() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// ByteArrayOutputStream.write(int) keeps only the low byte of the header.
		bos.write(buildHeader());
		bos.write(type);
		bos.write(tmsId);
		bos.write(masterKeyId);
		// The key must be non-null; neither the key nor the check value receives a length prefix.
		bos.write(key, 0, key.length);
		// When present, the check value is appended in full, without truncation.
		if (checkValue != null) {
			bos.write(checkValue, 0, checkValue.length);
		}
		
		return bos.toByteArray();
	}
	
	public LoadTmsCmd() {}
	
	public LoadTmsCmd(Parcel in) {
		keyMode = in.readByte();
		ecbOrCbc = in.readByte();
		type = in.readByte();
		tmsId = in.readByte();
		masterKeyId = in.readByte();
		key = ParcelableUtil.readByteArray(in);
		checkValue = ParcelableUtil.readByteArray(in);
		checkValueType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(keyMode);
		dest.writeByte(ecbOrCbc);
		dest.writeByte(type);
		dest.writeByte(tmsId);
		dest.writeByte(masterKeyId);
		ParcelableUtil.writeByteArray(dest, key);
		ParcelableUtil.writeByteArray(dest, checkValue);
		dest.writeInt(checkValueType);

	}

	public static final Parcelable.Creator<LoadTmsCmd> CREATOR = 
			new Creator<LoadTmsCmd>() {
		
		@Override
		public LoadTmsCmd[] newArray(int size) {
			return new LoadTmsCmd[size];
		}
		
		@Override
		public LoadTmsCmd createFromParcel(Parcel source) {
			return new LoadTmsCmd(source);
		}
	}; 
}
