/*
 * Holds the parameters of an RSA encrypt or decrypt request, builds the byte command from them and
 * carries them across processes as a Parcelable. getCmd lays out the key ID, then the packed mode
 * byte, then the payload. writeToParcel and the private Parcel constructor must keep the same
 * field order.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class EDRSACmd implements Parcelable {
	private byte keyID;
	private byte mode_EncryptOrDecrypt;
	private byte mode_key;
	private byte[] data;

	public static byte MODE_ENCRYPT = 0;
	public static byte MODE_DECRYPT = 1;

	public static byte KEYMODE_PUBLIC = 0;
	public static byte KEYMODE_PRIVATE = 1;

	public void setKeyID(byte keyID) {
		this.keyID = keyID;
	}

	public void setMode_EncryptOrDecrypt(byte mode_EncryptOrDecrypt) {
		this.mode_EncryptOrDecrypt = mode_EncryptOrDecrypt;
	}

	public void setMode_key(byte mode_key) {
		this.mode_key = mode_key;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	private byte getMode() {
		// Bit 7 holds encrypt (0) or decrypt (1) and the low bits hold the key mode, so
		// MODE_DECRYPT with KEYMODE_PRIVATE gives 0x81.
		return (byte) ((mode_EncryptOrDecrypt << 7) | (mode_key));
	}

	public byte[] getCmd() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(keyID);
		bout.write(getMode());
		// data must be set before calling, since its length is read with no null check.
		bout.write(data, 0, data.length);
		return bout.toByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte(keyID);
		out.writeByte(mode_EncryptOrDecrypt);
		out.writeByte(mode_key);

		ParcelableUtil.writeByteArray(out, data);
	}

	private EDRSACmd(Parcel in) {
		// Reads the fields in the exact order writeToParcel writes them.
		keyID = in.readByte();
		mode_EncryptOrDecrypt = in.readByte();
		mode_key = in.readByte();
		data = ParcelableUtil.readByteArray(in);
	}

	public EDRSACmd() {
	}

	public static final Parcelable.Creator<EDRSACmd> CREATOR = new Creator<EDRSACmd>() {

		@Override
		public EDRSACmd[] newArray(int size) {
			return new EDRSACmd[size];
		}

		@Override
		public EDRSACmd createFromParcel(Parcel in) {

			return new EDRSACmd(in);
		}
	};

}
