/*
 * Carries the parameters of a key load: built with KeyParamBuilder, sent over Binder through
 * writeToParcel and CREATOR, and turned into a little-endian device command by toCmd. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together. toCmd narrows the int fields to one or two bytes, then appends the key, a
 * check-value block, and an IKSN block for DUKPT_IPEK keys. The builder has no setter for
 * extraFlags or extraData, so built instances leave them at 0 and null.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.pinpad.NewKeySystemManager.KeyAlgo;
import com.dralero.dev.pinpad.NewKeySystemManager.KeyType;
import com.dralero.dev.util.ParcelableUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KeyInfo implements Parcelable{

	private int keyAlgo;
	private int keyType;
	private int keyId;
	private int encryptAlgo;
	private int encryptKeyType;
	private int encryptId;
	private int extraFlags;
	private int useCount;
	private byte[] key;
	//check value type: 0 none; 2 allows up to 5 bytes of check value, other types up to 3
	private int checkValueType = 2;
    private byte[] checkValue;
	private int dukptCompatibleMode;
	private byte[] dukptIksn;
	private byte[] extraData;
	
	/**
	 * Every setter mutates the single KeyInfo created in the constructor, and build returns that
	 * same object, so setter calls made after build change the instance already returned.
	 */
	public static class KeyParamBuilder {
		
		private KeyInfo info = null;
		
		public KeyParamBuilder() {
			info = new KeyInfo();
		}
		
		public KeyParamBuilder setAlgo(KeyAlgo algo) {
			info.keyAlgo = algo.getValue();
			return this;
		}
		
		public KeyParamBuilder setType(KeyType type) {
			info.keyType = type.getValue();
			return this;
		}
		
		public KeyParamBuilder setId(int id) {
			info.keyId = id;
			return this;
		}
		
		public KeyParamBuilder setEncryptAlgo(KeyAlgo algo) {
			info.encryptAlgo = algo.getValue();
			return this;
		}
		
		public KeyParamBuilder setEncryptKeyType(KeyType type) {
			info.encryptKeyType = type.getValue();
			return this;
		}
		
		public KeyParamBuilder setKey(byte[] key) {
			// The key is cloned, so later changes to the caller's array do not reach it; a null
			// key throws NullPointerException here. setCheckValue and setDukptIKSN keep the
			// caller's reference.
			info.key = key.clone();
			return this;
		}
		public KeyParamBuilder setEncryptId(int encryptId) {
			info.encryptId = encryptId;
			return this;
		}
		
		public KeyParamBuilder setUseCount(int useCount) {
			info.useCount = useCount;
			return this;
		}
		
		public KeyParamBuilder setCheckValueType(int checkValueType) {
			info.checkValueType = checkValueType;
			return this;

		}
		
		public KeyParamBuilder setCheckValue(byte[] checkValue) {
			info.checkValue = checkValue;
			return this;
		}
		
		public KeyParamBuilder setDukptCompatibleMode(int mode) {
			info.dukptCompatibleMode = mode;
			return this;
		}
		
		public KeyParamBuilder setDukptIKSN(byte[] iksn) {
			info.dukptIksn = iksn;
			return this;
		}
		
		public KeyInfo build() {
			return info;
		}
	}
	
	private KeyInfo() {
		
	}
	
	private KeyInfo(Parcel in) {
		keyAlgo = in.readInt();
		keyType = in.readInt();
		keyId = in.readInt();
		encryptAlgo = in.readInt();
		encryptKeyType = in.readInt();
		encryptId = in.readInt();
		extraFlags = in.readInt();
		useCount = in.readInt();
		key = ParcelableUtil.readByteArray(in);
		checkValueType = in.readInt();
		checkValue = ParcelableUtil.readByteArray(in);
		dukptCompatibleMode = in.readInt();
		dukptIksn = ParcelableUtil.readByteArray(in);
		extraData = ParcelableUtil.readByteArray(in);
	}
	
	public static final Parcelable.Creator<KeyInfo> CREATOR = 
			new Creator<KeyInfo>() {
		
		@Override
		public KeyInfo[] newArray(int size) {
			return new KeyInfo[size];
		}
		
		@Override
		public KeyInfo createFromParcel(Parcel source) {
			return new KeyInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(keyAlgo);
		parcel.writeInt(keyType);
		parcel.writeInt(keyId);
		parcel.writeInt(encryptAlgo);
		parcel.writeInt(encryptKeyType);
		parcel.writeInt(encryptId);
		parcel.writeInt(extraFlags);
		parcel.writeInt(useCount);
		ParcelableUtil.writeByteArray(parcel, key);
		parcel.writeInt(checkValueType);
		ParcelableUtil.writeByteArray(parcel, checkValue);
		parcel.writeInt(dukptCompatibleMode);
		ParcelableUtil.writeByteArray(parcel, dukptIksn);
		ParcelableUtil.writeByteArray(parcel, extraData);
		
	}

	/**
	 * Serializes the key parameters into a little-endian command buffer.
	 * @return command bytes
	 */
	public byte[] toCmd() {
		// The fixed 4096-byte buffer throws BufferOverflowException if the key and the other
		// fields together exceed it.
		ByteBuffer buff = ByteBuffer.allocate(4096);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		// Narrowing keeps only the low byte; for example keyId 300 is written as 44.
		buff.put((byte) keyAlgo);
		// Two bytes, low byte first: MK_PIK (4) becomes 04 00.
		buff.putShort((short) keyType);
		buff.put((byte) keyId);
		buff.put((byte) encryptAlgo);
		buff.putShort((short) encryptKeyType);
		buff.put((byte) encryptId);
		buff.put((byte) extraFlags);
		buff.putShort((short) useCount);
		// A two-byte length prefix precedes the key bytes; key must have been set, or this throws
		// NullPointerException.
		buff.putShort((short) key.length);
		buff.put(key);
		if (checkValueType != 0 && checkValue != null) {
			// Type 2 allows 5 bytes and any other nonzero type allows 3; an 8-byte check value
			// with type 2 gives checkLen 5, and a 2-byte value with type 1 gives 2.
			int dataLength = checkValueType == 2 ? 5 : 3;
			int checkLen =  checkValue.length > dataLength ? dataLength : checkValue.length;
			buff.put((byte) checkValueType);
            buff.put((byte) checkLen);
			buff.put(checkValue,0,checkLen);
		}else{
			// With no check value, a zero type byte and a zero length byte are still written, so
			// the block always takes at least two bytes.
			buff.put((byte)  0);
			buff.put((byte) 0);
		}
		// The IKSN block is added only for DUKPT_IPEK keys; dukptIksn must then be non-null, and
		// its length is stored in one byte.
		if (keyType == KeyType.DUKPT_IPEK.getValue()) {
			buff.put((byte) dukptCompatibleMode);
			buff.put((byte) dukptIksn.length);
			buff.put(dukptIksn);
		}
		// flip sets the limit to the bytes written; a 16-byte key with no check value and no DUKPT
		// block yields 13 + 16 + 2 = 31 bytes.
		buff.flip();
		byte[] data = new byte[buff.limit()];
		buff.get(data);
		return data;
	}
	
}
