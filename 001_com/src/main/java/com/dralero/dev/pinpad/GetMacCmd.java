/*
 * Builds MAC calculation commands for a device that accepts at most MAX_LENGTH bytes per command.
 * Callers set the key, the algorithm type and the data, optionally padding the data to a multiple
 * of 8 with setData(data, format). getCmdList then cuts the data into chunks and puts the same
 * mode, key ID and type header in front of each chunk, flagging every chunk but the last as
 * continued. The same fields travel between processes as a Parcelable.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetMacCmd implements Parcelable {
	private byte mode = 0x00;
	private byte wKeyID = (byte) 0x00;
	private byte type;
	private byte random[];
	private byte[] data;
	private byte useSm4 = 0x01;	//是否使用国密算法计算mac
	private int splitIndex = 0;
	private static final int MAX_LENGTH = 2000;	//设备能接收的最大的数据长度

	public static byte DATA_FORMAT_00 = (byte) 0x00;	//数据要用00补齐到8的倍数
	public static byte DATA_FORMAT_80 = (byte) 0x01;	//数据填充80补齐到8的倍数
	public static byte DATA_FORMAT_NOTENOUGH_00 = (byte) 0x02;	//数据要用00补齐到8的倍数

	public static byte MODE_DEFAULT = (byte) 0x00;
	public static byte MODE_DEFINE = (byte) 0x01;
	public static byte MODE_SERIALNUM_KEY = (byte) 0x02;
	public static byte MODE_DEFINE_SR = (byte) 0x41;
	public static byte TYPE_X919 = 0x02;
	public static byte TYPE_CUP_ECB = 0x03;
	public static byte TYPE_X919_MP = 0x04;
	public static byte TYPE_BOC_EXTENED = 0x05;
	public static byte TYPE_X919_00 = 0x06;
	public static byte TYPE_XOR_3DES = 0x07;
	
	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setwKeyID(byte wKeyID) {
		this.wKeyID = wKeyID;
	}

	public void setUseSm4(boolean useSm4){
		// Stores 0 when true and 1 when false; getCmd shifts this byte into bit 7 of the mode
		// byte.
		this.useSm4 = (byte) (useSm4 ? 0 : 1);
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setData(byte[] data, byte format) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// Take 13 input bytes as an example. DATA_FORMAT_00 and DATA_FORMAT_80 add one marker byte
		// (0x00 or 0x80) to make 14, then two zeros to reach 16. DATA_FORMAT_NOTENOUGH_00 adds
		// three zeros, and any other format keeps the 13 bytes as they are.
		if (format == DATA_FORMAT_00) {
			bout.write(data);
			bout.write(0x00);
			byte[] datas = bout.toByteArray();
			if (datas.length % 8 != 0) {
				for (int i = 0; i < 8 - datas.length % 8; i++) {
					bout.write(0x00);
				}
			}
		} else if (format == DATA_FORMAT_80) {
			bout.write(data);
			bout.write(0x80);
			byte[] datas = bout.toByteArray();
			if (datas.length % 8 != 0) {
				for (int i = 0; i < 8 - datas.length % 8; i++) {
					bout.write(0x00);
				}
			}
		}else if (format == DATA_FORMAT_NOTENOUGH_00) {
			bout.write(data);
			byte[] datas = bout.toByteArray();
			if (datas.length % 8 != 0) {
				for (int i = 0; i < 8 - datas.length % 8; i++) {
					bout.write(0x00);
				}
			}
		} else {
			bout.write(data);
		}

		this.data = bout.toByteArray();
	}

	private byte[] getCmd(boolean last, byte[] data) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		int mode = this.mode;
		// Bit 7 carries useSm4 and bit 5 marks a chunk that is not the last. MODE_DEFINE with the
		// default useSm4 gives 0xA1 for a middle chunk and 0x81 for the last one.
		mode |= (useSm4 << 7);
		mode |= (last ? 0 : 1) << 5;

		bout.write(mode);

		bout.write(wKeyID);
		bout.write(type);

		// random is appended only when bit 0 of the combined mode is set, as with MODE_DEFINE and
		// MODE_DEFINE_SR; the header bits added above leave bit 0 unchanged.
		if ((mode & 0x01) == MODE_DEFINE || mode == MODE_DEFINE_SR) {
			if (random != null) {
				bout.write(random, 0, random.length);
			}
		}

		if (data != null) {
			bout.write(data, 0, data.length);
		}
		return bout.toByteArray();
	}

	public List<byte[]> getCmdList() {
		List<byte[]> cmds = new ArrayList<byte[]>();
		int length = data.length;
		// Ceiling division: 4500 bytes give 3 chunks of 2000, 2000 and 500, and empty data gives
		// no commands at all. data must not be null.
		int count = length / MAX_LENGTH + (length % MAX_LENGTH == 0 ? 0 : 1);
		for (int i = 0; i < count; i++) {
			boolean last = i == count - 1;
			int start = i * MAX_LENGTH;
			int end = (i + 1) * MAX_LENGTH;
			if (end > length) {
				end = length;
			}
			cmds.add(getCmd(last, Arrays.copyOfRange(data, start, end)));
		}
		return cmds;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte(mode);
		out.writeByte(wKeyID);
		out.writeByte(type);

		ParcelableUtil.writeByteArray(out, random);
		ParcelableUtil.writeByteArray(out, data);
		
		out.writeByte(useSm4);
	}

	private GetMacCmd(Parcel in) {
		mode = in.readByte();
		wKeyID = in.readByte();
		type = in.readByte();

		random = ParcelableUtil.readByteArray(in);
		data = ParcelableUtil.readByteArray(in);
		useSm4 = in.readByte();
	}

	public GetMacCmd() {
	}

	public static final Parcelable.Creator<GetMacCmd> CREATOR = new Creator<GetMacCmd>() {

		@Override
		public GetMacCmd[] newArray(int size) {
			return new GetMacCmd[size];
		}

		@Override
		public GetMacCmd createFromParcel(Parcel in) {
			return new GetMacCmd(in);
		}
	};
}
