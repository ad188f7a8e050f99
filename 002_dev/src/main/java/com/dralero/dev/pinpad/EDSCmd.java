/*
 * Holds a symmetric encrypt or decrypt request and can travel in a Parcel. getCmd packs four flags
 * into one header byte, then adds the packet data and the MAC when each is present. The parcel
 * constructor and writeToParcel use the same order: the four flags, then packData, then mac.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

/**
 * 数据加解密指令
 */
public class EDSCmd implements Parcelable {
    public static byte MODE_ENCRYPT_COMMUNICATION=0;
    public static byte MODE_ENCRYPT_STORAGE=1;

    public static byte MODE_ENCRYPT=0;
    public static byte MODE_DECRYPT=1;

    public static byte MODE_3DES=1;
    
    public static byte MODE_MAC=1;

    private byte encryptMode;
    private byte decryptFlag;
    /**
     * Both default to 0, so a command that never calls their setters has bits 1 and 0 clear.
     */
    private byte use3DES=0;
    private byte macFlag=0;
    //分包数据
    private byte[] packData;
    private byte[] mac;

    public void setEnryptMode(byte mode){
        encryptMode=mode;
    }

    public void setEnryptOrDecrypt(byte mode){
        decryptFlag=mode;
    }
    
    public void setEnrypt3DES(byte des){
        use3DES=des;
    }
    
    public void setEnryptMAC(byte flag){
        macFlag=flag;
    }
    public void setPackData(byte[] data){
        packData = data;
    }
    public void setMac(byte[] mac){
        this.mac=mac;
    }
    /**
     * Layout: encryptMode in bit 7, decryptFlag in bit 6, use3DES in bit 1, macFlag in bit 0. For
     * example, storage mode with decrypt, 3DES and MAC gives 0x80|0x40|0x02|0x01 = 0xC3. Nothing
     * masks the shifted values, so only flag values of 0 or 1 stay in their own bit.
     */
    private byte header(){
       return (byte) (encryptMode<<7 | decryptFlag<<6 | use3DES<<1 | macFlag);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null packData or mac is simply left out, so a command with neither one is just the single
     * header byte.
     */
    public byte[] getCmd(){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(header());

        if(packData!=null){
            stream.write(packData,0,packData.length);
        }
        if(mac!=null) {
            stream.write(mac, 0, mac.length);
        }
        return stream.toByteArray();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the private Parcel constructor.
        dest.writeByte(encryptMode);
        dest.writeByte(decryptFlag);
        dest.writeByte(use3DES);
        dest.writeByte(macFlag);
        ParcelableUtil.writeByteArray(dest,packData);
        ParcelableUtil.writeByteArray(dest,mac);
    }
    
    private EDSCmd(Parcel in) {
        encryptMode = in.readByte();
        decryptFlag = in.readByte();
        use3DES = in.readByte();
        macFlag = in.readByte();
        packData = ParcelableUtil.readByteArray(in);
        mac = ParcelableUtil.readByteArray(in);
    }
    
    public EDSCmd() {
    }
    
    public static final Creator<EDSCmd> CREATOR = new Creator<EDSCmd>() {
        @Override
        public EDSCmd createFromParcel(Parcel in) {
            return new EDSCmd(in);
        }
        
        @Override
        public EDSCmd[] newArray(int size) {
            return new EDSCmd[size];
        }
    };
}
