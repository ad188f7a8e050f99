/*
 * Parcelable holder for one decoded code: an int format and the decoded bytes. It is written as
 * the int followed by the byte array through ParcelableUtil, and it is read back in that same
 * order.
 */
package com.dralero.dev.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

/** 解码结果类
 * 
 *
 */
public class DecodeRet implements Parcelable {
	/**
	 * Stays -1 until a format is set, and so it also marks "no format" after a round trip.
	 */
	private int decodeFormat = -1;
	private byte[] decodeData;
	
	public void setDecodeFormat(int decodeFormat) {
		this.decodeFormat = decodeFormat;
	}
	
	public int getDecodeFormat() {
		return decodeFormat;
	}

	public void setDecodeData(byte[] decodeData) {
		this.decodeData = decodeData;
	}
	
	public byte[] getDecodeData() {
		return decodeData;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(decodeFormat);
		ParcelableUtil.writeByteArray(dest, decodeData);
	}

	public static final Parcelable.Creator<DecodeRet> CREATOR = new Creator<DecodeRet>() {

		@Override
		public DecodeRet createFromParcel(Parcel source) {
			DecodeRet ret = new DecodeRet();
			
			// Reads must follow the write order, format first and then data, or both fields come
			// out wrong.
			ret.decodeFormat = source.readInt();
			ret.decodeData = ParcelableUtil.readByteArray(source);
			
			return ret;
		}

		@Override
		public DecodeRet[] newArray(int size) {
			return new DecodeRet[size];
		}
		
	};
}
