/*
 * Holds the parameters of one encrypt/decrypt request for a PIN pad and turns them into the
 * command byte array the device expects. The same object can also travel between processes as an
 * Android Parcel. Callers set the five single-byte fields and the data through the setters, then
 * call getCmd. getCmd packs the three mode flags into one byte, then appends type, key index and
 * payload. The Parcel constructor and writeToParcel must agree on field order: the five bytes
 * first, then the array through ParcelableUtil.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

/**
 * <p>
 * TMS加解密命令参数解析对象
 * </p>*/
public class TmsDataDesCmd implements Parcelable {
    /**
     * 3des模式
     */
    public static final byte MODE_3DES = 0;
    /**
     * DES模式
     */
    public static final byte MODE_DES = 1;
    /**
     * 加密
     */
    public static final byte MODE_ENCRYPT = 0;
    /**
     * 解密
     */
    public static final byte MODE_DECRYPT = 1;
    /**
     * ECB模式
     */
    public static final byte MODE_ECB = 0;
    /**
     * CBC模式
     */
    public static final byte MODE_CBC = 1;

    /**
     * PIK类型
     */
    public static final byte TYPE_PIK = 0;
    /**
     * MAK类型
     */
    public static final byte TYPE_MAK = 1;
    /**
     * TDK类型
     */
    public static final byte TYPE_TDK = 2;
    /**
     * ISO8583 PIK类型
     */
    public static final byte TYPE_IS8_PIK = 3;
    /**
     * iso8583 MAK类型
     */
    public static final byte TYPE_IS8_MAK = 4;
    /**
     * iso8583 TDK类型
     */
    public static final byte TYPE_IS8_TDK = 5;
    /**
     *  TMS类型
     */
    public static final byte TYPE_TMS = 6;


    /**
     * Each of the three mode flags is shifted into its own bit by getMode, so only the values 0
     * and 1 keep them apart.
     */
    private byte mode_3des;
    private byte encryptOrDecrypt;
    private byte ecbOrCbc;
    private byte type;
    private byte wKeyId;
    private byte[] data;

    /**
     * 获取3des模式
     *
     * @return
     */
    public byte getMode_3des() {
        return mode_3des;
    }

    /**
     * 设置3des模式
     *
     * @param mode_3des
     */
    public void setMode_3des(byte mode_3des) {
        this.mode_3des = mode_3des;
    }

    /**
     * 获取加解密标识
     *
     * @return
     */
    public byte getEncryptOrDecrypt() {
        return encryptOrDecrypt;
    }


    /**
     * 设置加解密标识
     *
     * @param encryptOrDecrypt
     */
    public void setEncryptOrDecrypt(byte encryptOrDecrypt) {
        this.encryptOrDecrypt = encryptOrDecrypt;
    }

    /**
     * 获取ecb模式标识
     *
     * @return
     */
    public byte getEcbOrCbc() {
        return ecbOrCbc;
    }

    /**
     * 设置ecb模式标识
     *
     * @param ecbOrCbc
     */
    public void setEcbOrCbc(byte ecbOrCbc) {
        this.ecbOrCbc = ecbOrCbc;
    }

    /**
     * 获取type类型
     *
     * @return
     */
    public byte getType() {
        return type;
    }

    /**
     * 设置type类型
     *
     * @param type
     */
    public void setType(byte type) {
        this.type = type;
    }

    /**
     * 获取MKSKindex
     *
     * @return
     */
    public byte getwKeyId() {
        return wKeyId;
    }

    /**
     * 设置MKSKindex
     *
     * @param wKeyId
     */
    public void setwKeyId(byte wKeyId) {
        this.wKeyId = wKeyId;
    }

    /**
     * 获取数据
     *
     * @return
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Puts the 3DES/DES flag in bit 7, encrypt/decrypt in bit 6 and ECB/CBC in bit 5, leaving the
     * low five bits zero. For example, MODE_DES(1), MODE_DECRYPT(1) and MODE_CBC(1) give
     * 0x80|0x40|0x20 = 0xE0, which is -32 as a byte. A value of 2 in encryptOrDecrypt would land
     * in bit 7 instead of bit 6.
     */
    private byte getMode() {
        return (byte) ((mode_3des << 7) | (encryptOrDecrypt << 6) | (ecbOrCbc << 5));
    }

    /**
     * 获取加解密命令对应的字节数组
     *
     * @return
     */
    public byte[] getCmd() {
        // The command is the mode byte, type, key index and then the data bytes, so 8 data bytes
        // make an 11-byte command. data must be set first, because data.length on null throws
        // NullPointerException.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so a negative byte such as 0xE0 is written
        // unchanged.
        bos.write(getMode());
        bos.write(type);
        bos.write(wKeyId);
        bos.write(data, 0, data.length);
        return bos.toByteArray();
    }

    public TmsDataDesCmd() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so the two must always be
     * changed together.
     */
    public TmsDataDesCmd(Parcel in) {
        mode_3des = in.readByte();
        encryptOrDecrypt = in.readByte();
        ecbOrCbc = in.readByte();
        type = in.readByte();
        wKeyId = in.readByte();
        data = ParcelableUtil.readByteArray(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(mode_3des);
        out.writeByte(encryptOrDecrypt);
        out.writeByte(ecbOrCbc);
        out.writeByte(type);
        out.writeByte(wKeyId);
        // The array goes last and uses the ParcelableUtil helper that pairs with readByteArray in
        // the Parcel constructor.
        ParcelableUtil.writeByteArray(out, data);
    }

    /**
     * 把对象变成可传递的  一定要实现CREATOR接口
     */
    public static final Creator<TmsDataDesCmd> CREATOR = new Creator<TmsDataDesCmd>() {

        @Override
        public TmsDataDesCmd[] newArray(int size) {
            return new TmsDataDesCmd[size];
        }

        @Override
        public TmsDataDesCmd createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so unparcelling follows the same field order.
            return new TmsDataDesCmd(in);
        }
    };
}
