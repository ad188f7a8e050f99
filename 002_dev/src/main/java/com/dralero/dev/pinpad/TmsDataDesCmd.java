/*
 * Holds the settings for a TMS data encrypt or decrypt request to the PIN pad and turns them into
 * a command byte array or an Android Parcel. Three mode bytes are packed into a single flags byte,
 * followed by the key type, the KEK index and the data. writeToParcel and the Parcel constructor
 * must read and write the fields in the same order, which CREATOR relies on to rebuild the object
 * on the receiving side.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

/**
 * TMS数据加解密指令
 */
public class TmsDataDesCmd implements Parcelable {

    /**
     * 3DES加解密
     */
    public static final byte MODE_3DES = (byte) 0x00;
    /**
     * DES加解密
     */
    public static final byte MODE_DES = (byte) 0x01;

    /**
     * 加密
     */
    public static final byte MODE_ENCRYPT = (byte) 0x00;
    /**
     * 解密
     */
    public static final byte MODE_DECRYPT = (byte) 0x01;

    /**
     * ECB加解密
     */
    public static final byte MODE_ECB = (byte) 0x00;
    /**
     * CBC加解密
     */
    public static final byte MODE_CBC = (byte) 0x01;
    /**
     * PIK: PIN密钥
     */
    public static final byte TYPE_PIK = (byte) 0x00;
    /**
     * MAK: MAC密钥
     */
    public static final byte TYPE_MAK = (byte) 0x01;
    /**
     * TDK: 数据密钥
     */
    public static final byte TYPE_TDK = (byte) 0x02;
    /**
     * IS8 PIN密钥
     */
    public static final byte TYPE_IS8_PIK = (byte) 0x03;
    /**
     * IS8 MAC密钥
     */
    public static final byte TYPE_IS8_MAK = (byte) 0x04;
    /**
     * IS8 数据密钥
     */
    public static final byte TYPE_IS8_TDK = (byte) 0x05;
    /**
     * TMS密钥
     */
    public static final byte TYPE_TMS = (byte) 0x06;

    /**
     * 加解密模式、DES算法位
     */
    private byte mode3des;
    /**
     * 加解密模式、是否加密
     */
    private byte encryptOrDecrypt;
    /**
     * 加解密模式、是否为cbc模式
     */
    private byte ecbOrCbc;

    /**
     * 密钥类型
     */
    private byte type;

    /**
     * 密钥加密密钥索引(KEK-index) 0~255
     */
    private byte wKeyId;

    /**
     * 数据信息
     */
    private byte[] data;

    public byte getMode_3des() {
        return mode3des;
    }

    public void setMode_3des(byte mode3des) {
        this.mode3des = mode3des;
    }

    public byte getEncryptOrDecrypt() {
        return encryptOrDecrypt;
    }

    public void setEncryptOrDecrypt(byte encryptOrDecrypt) {
        this.encryptOrDecrypt = encryptOrDecrypt;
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

    public byte getwKeyId() {
        return wKeyId;
    }

    public void setwKeyId(byte wKeyId) {
        this.wKeyId = wKeyId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }


    /**
     * Puts mode3des in bit 7, encryptOrDecrypt in bit 6 and ecbOrCbc in bit 5, leaving bits 0 to 4
     * zero; each field must be 0 or 1 to stay inside its own bit. Example: MODE_DES (1),
     * MODE_DECRYPT (1), MODE_CBC (1) gives 0x80 | 0x40 | 0x20 = 0xE0, while the all-zero defaults
     * (3DES, encrypt, ECB) give 0x00.
     */
    private byte buildFlags() {
        byte s0 = (byte) (mode3des << 7);
        byte s1 = (byte) (encryptOrDecrypt << 6);
        byte s2 = (byte) (ecbOrCbc << 5);
        return (byte) (s0 | s1 | s2);
    }

    /**
     * Command layout is flags byte, key type byte, KEK index byte, then the raw data, so the
     * result is always data.length + 3 bytes.
     */
    public byte[] getCmd() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(buildFlags());
        out.write(this.type);
        out.write(this.wKeyId);
        // data must be set first; a null data throws NullPointerException here.
        out.write(this.data, 0, this.data.length);
        return out.toByteArray();
    }

    public TmsDataDesCmd() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format and must stay in step with the TmsDataDesCmd(Parcel)
     * constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mode3des);
        dest.writeByte(encryptOrDecrypt);
        dest.writeByte(ecbOrCbc);
        dest.writeByte(type);
        dest.writeByte(wKeyId);
        ParcelableUtil.writeByteArray(dest, data);
    }

    /**
     * Reads the five single bytes and then the data array in exactly the order writeToParcel wrote
     * them; reordering either side corrupts every field.
     */
    public TmsDataDesCmd(Parcel in) {
        mode3des = in.readByte();
        encryptOrDecrypt = in.readByte();
        ecbOrCbc = in.readByte();
        type = in.readByte();
        wKeyId = in.readByte();
        this.data = ParcelableUtil.readByteArray(in);
    }

    /**
     * Required by Parcelable so Android can rebuild instances and arrays of this class from a
     * Parcel.
     */
    public static final Parcelable.Creator<TmsDataDesCmd> CREATOR
            = new Parcelable.Creator<TmsDataDesCmd>() {
        public TmsDataDesCmd[] newArray(int size) {
            return new TmsDataDesCmd[size];
        }

        @Override
        public TmsDataDesCmd createFromParcel(Parcel in) {
            return new TmsDataDesCmd(in);
        }
    };
}
