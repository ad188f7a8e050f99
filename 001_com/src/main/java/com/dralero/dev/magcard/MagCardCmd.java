/*
 * Holds the swipe request sent to the card service: an encryption mode, a key index and optional
 * random bytes. getCmd flattens these into raw command bytes, and the Parcelable methods carry the
 * same three fields across a binder call, keeping null and empty random data apart.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MagCardCmd implements Parcelable {
    /** MODE_NONE_ENCRYPT_SECOND_AND_THIRD 无加密二、三磁道 1 */
    public static final byte MODE_NONE_ENCRYPT_SECOND_AND_THIRD = 1;
    /** MODE_ENCRYPT_SECOND_AND_THIRD 加密二、三磁道 2 */
    public static final byte MODE_ENCRYPT_SECOND_AND_THIRD = 2;
    /** MODE_NONE_ENCRYPT_SECOND_AND_ENCRYPT_SECOND_AND_THIRD 无加密二、三磁道并加密二、三磁道 3 */
    public static final byte MODE_NONE_ENCRYPT_SECOND_AND_ENCRYPT_SECOND_AND_THIRD = 3;
    /** MODE_ENCODED_SECOND_AND_THIRD 加密二、三磁道 4 */
    public static final byte MODE_ENCODED_SECOND_AND_THIRD = 4;
    /** MODE_NONE_ENCRYPT_ALL 无加密一、二、三磁道 5 */
    public static final byte MODE_NONE_ENCRYPT_ALL = 5;
    /** MODE_ENCODED_ALL 加密全部磁道 6 */
    public static final byte MODE_ENCODED_ALL = 6;
    /** 加解密模式参数 */
    private byte mode = 1;
    /** 加解密密钥索引 */
    private byte wKeyId = 0;
    /** 随机数 */
    private byte[] rnd;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getwKeyId() {
        return wKeyId;
    }

    public void setwKeyId(byte wKeyId) {
        this.wKeyId = wKeyId;
    }

    public byte[] getRnd() {
        return rnd;
    }

    public void setRnd(byte[] rnd) {
        this.rnd = rnd;
    }

    /**
     *
     * 获取控制刷卡命令的字节数组
     *
     * @return 刷卡命令
     */
    byte[] getCmd() {
        /** 加密模式 1byte
         *  加密密钥wKeyId 1byte
         *  随机数rnd
         *  无随机数时只写加密模式
         */

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With random bytes the command is mode, key index, then the random bytes; e.g. mode 2,
        // key 3 and four random bytes give six bytes 02 03 r0 r1 r2 r3. With rnd null or empty it
        // is the single mode byte, and the key index is dropped.
        if (rnd != null && rnd.length > 0) {
            out.write(mode);
            out.write(wKeyId);

            out.write(rnd, 0, rnd.length);
        } else {
            out.write(mode);
        }

        byte[] cmd = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cmd;
    }

    public MagCardCmd() {
    }

    /* parcelable implementation */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeByte(mode);
        dest.writeByte(wKeyId);
        // Length -1 marks null. A length of 0 is written alone, so the reader builds an empty
        // array without reading any bytes. A positive length is followed by the array itself.
        if (rnd != null) {
            dest.writeInt(rnd.length);
            if (rnd.length > 0) {
                dest.writeByteArray(rnd);
            }
        } else {
            dest.writeInt(-1);
        }
    }

    public static final Parcelable.Creator<MagCardCmd> CREATOR
            = new Parcelable.Creator<MagCardCmd>() {
        public MagCardCmd createFromParcel(Parcel in) {
            return new MagCardCmd(in);
        }

        public MagCardCmd[] newArray(int size) {
            return new MagCardCmd[size];
        }
    };

    /**
     * Fields are read in the exact order writeToParcel wrote them: mode, key, length, then bytes.
     * Changing one side without the other misaligns every later field.
     */
    private MagCardCmd(Parcel in) {
        mode = in.readByte();
        wKeyId = in.readByte();
        int len = in.readInt();
        // The -1 written for null fails the first test and leaves rnd null. A length larger than
        // the bytes left in the parcel is handled the same way, instead of allocating that much.
        if (len >= 0 && len <= in.dataAvail()) {
            rnd = new byte[len];
            if (len > 0) {
                in.readByteArray(rnd);
            }
        }
    }
}
