/*
 * Describes a symmetric encrypt or decrypt request. It packs four option flags into one mode byte
 * and appends the payload and an optional MAC to form the byte command. It also passes the same
 * fields between processes as a Parcelable whose write and read orders match.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class EDSCmd implements Parcelable {
	private byte enryptMode;
	private byte enryptOrDecrypt;
	/**
	 * The 3DES and MAC flags default to off, so the mode byte leaves bits 1 and 0 clear unless a
	 * setter turns them on.
	 */
	private byte enrypt3DES = 0x00;
	private byte enryptMAC = 0x00;
	private byte[] packData;
	private byte[] mac;

	public static byte MODE_ENCRYPT_COMMUNICATION = 0;
	public static byte MODE_ENCRYPT_STORAGE = 1;
	public static byte MODE_ENCRYPT = 0;
	public static byte MODE_DECRYPT = 1;
	public static byte MODE_3DES = 1;
	public static byte MODE_MAC = 1;

	public void setEnryptMode(byte enryptMode) {
		this.enryptMode = enryptMode;
	}

	public void setEnryptOrDecrypt(byte enryptOrDecrypt) {
		this.enryptOrDecrypt = enryptOrDecrypt;
	}

	public void setEnrypt3DES(byte enrypt3des) {
		this.enrypt3DES = enrypt3des;
	}

	public void setEnryptMAC(byte enryptMAC) {
		this.enryptMAC = enryptMAC;
	}

	public void setPackData(byte[] packData) {
		this.packData = packData;
	}

	public void setMac(byte[] mac) {
		this.mac = mac;
	}

	private byte getMode() {
		// Bit 7 is storage (1) or communication (0), bit 6 decrypt, bit 1 3DES and bit 0 MAC;
		// storage, decrypt and 3DES without MAC give 0xC2.
		return (byte) ((enryptMode << 7) | (enryptOrDecrypt << 6)
				| (enrypt3DES << 1) | enryptMAC);
	}

	public byte[] getCmd() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(this.getMode());

		// A null packData or mac is skipped, so the command can be just the mode byte.
		if (packData != null) {
			bout.write(packData, 0, packData.length);
		}

		if (mac != null) {
			bout.write(mac, 0, mac.length);
		}
		return bout.toByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte(enryptMode);
		out.writeByte(enryptOrDecrypt);
		out.writeByte(enrypt3DES);
		out.writeByte(enryptMAC);

		ParcelableUtil.writeByteArray(out, packData);
		ParcelableUtil.writeByteArray(out, mac);
	}

	private EDSCmd(Parcel in) {
		// Reads in the same order writeToParcel writes: the four flag bytes, then packData, then
		// mac.
		enryptMode = in.readByte();
		enryptOrDecrypt = in.readByte();
		enrypt3DES = in.readByte();
		enryptMAC = in.readByte();

		packData = ParcelableUtil.readByteArray(in);
		mac = ParcelableUtil.readByteArray(in);
	}

	public EDSCmd() {
	}

	public static final Parcelable.Creator<EDSCmd> CREATOR = new Creator<EDSCmd>() {

		@Override
		public EDSCmd[] newArray(int size) {
			return new EDSCmd[size];
		}

		@Override
		public EDSCmd createFromParcel(Parcel in) {
			return new EDSCmd(in);
		}
	};
}
