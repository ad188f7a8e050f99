/*
 * Packs the settings of a key-load request into one command byte array, and lets the same object
 * pass between Android components as a Parcelable. Callers fill the fields through the setters,
 * then getCmd reads them all. It writes a mode byte built from keyMode, ecbOrCbc and the
 * check-value length, then type, tmsId, mKeyId, the key bytes and any check value. writeToParcel
 * and the Parcel constructor carry the same fields plus ckLen in one fixed order.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class LoadTmsCmd implements Parcelable {
    public static final byte MODE_PLAIN = 0;
    public static final byte MODE_ENCRYPT = 1;

    public static final byte MODE_ECB = 0;
    public static final byte MODE_CBC = 1;

    public static final byte TYPE_PIKKEK = 0;
    public static final byte TYPE_MAKKEK = 1;
    public static final byte TYPE_TDKKEK = 2;
    public static final byte TYPE_IS8_PIKKEK = 3;
    public static final byte TYPE_IS8_MAKKEK = 4;
    public static final byte TYPE_IS8_TDKKEK = 5;
    public static final byte TYPE_TMS = 6;

    /**
     * keyMode is shifted into bit 7 and ecbOrCbc into bit 3 of the mode byte, so only the values 0
     * and 1 stay within their own bit.
     */
    private byte keyMode;
    private byte ecbOrCbc;
    private byte type;
    private byte tmsId;
    private byte mKeyId;
    private byte[] key;
    private byte[] checkValue;

    /**
     * ckLen is the length passed to setCheckValue and only shapes the mode byte; getCmd appends
     * the whole checkValue array whatever this number is.
     */
    private int ckLen;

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
        return mKeyId;
    }

    public void setmKeyId(byte mKeyId) {
        this.mKeyId = mKeyId;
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

    public void setCheckValue(byte[] checkValue, int length) {
        this.checkValue = checkValue;
        this.ckLen = length;
    }

    /**
     * With ckLen 0 and plain ECB the byte is 0x40. With MODE_ENCRYPT, MODE_CBC and ckLen 3: (3 &
     * 0x03) << 4 = 0x30, 1 << 7 = 0x80 and 1 << 3 = 0x08, giving 0xB8. Only the low two bits of
     * ckLen are used, so ckLen 4 adds nothing and also leaves 0x40 unset.
     */
    private byte getMode() {
        byte mode = (byte) (ckLen == 0 ? 0x40 : 0x00);
        mode |= ckLen == 0 ? 0x00 : ((ckLen & 0x03) << 4);
        mode |= keyMode << 7;
        mode |= ecbOrCbc << 3;

        return mode;
    }

    /**
     * ByteArrayOutputStream.write(int) keeps the low eight bits, so negative bytes such as 0xB8 go
     * out unchanged. key must be set first, because key.length throws NullPointerException on
     * null, while a null checkValue is simply left out.
     */
    public byte[] getCmd() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(getMode());
        bos.write(type);
        bos.write(tmsId);
        bos.write(mKeyId);
        bos.write(key, 0, key.length);

        if (checkValue != null) {
            bos.write(checkValue, 0, checkValue.length);
        }

        return bos.toByteArray();
    }

    public LoadTmsCmd() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(keyMode);
        out.writeByte(ecbOrCbc);
        out.writeByte(type);
        out.writeByte(tmsId);
        out.writeByte(mKeyId);
        ParcelableUtil.writeByteArray(out, key);
        ParcelableUtil.writeByteArray(out, checkValue);

        out.writeInt(ckLen);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, so a new field needs the
     * same position in both methods.
     */
    public LoadTmsCmd(Parcel in) {
        keyMode = in.readByte();
        ecbOrCbc = in.readByte();
        type = in.readByte();
        tmsId = in.readByte();
        mKeyId = in.readByte();
        key = ParcelableUtil.readByteArray(in);
        checkValue = ParcelableUtil.readByteArray(in);

        ckLen = in.readInt();
    }

    public static final Parcelable.Creator<LoadTmsCmd> CREATOR = new Parcelable.Creator<LoadTmsCmd>() {

        @Override
        public LoadTmsCmd[] newArray(int size) {
            return new LoadTmsCmd[size];
        }

        @Override
        public LoadTmsCmd createFromParcel(Parcel in) {
            return new LoadTmsCmd(in);
        }
    };
}
