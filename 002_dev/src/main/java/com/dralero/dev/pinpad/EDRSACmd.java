/*
 * Holds an RSA encrypt or decrypt request and can travel in a Parcel. getCmd sends the key id byte
 * first, then a header byte that combines the direction with the key type, then the data
 * unchanged. The parcel constructor and writeToParcel use the same field order.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

/**
 * RSA数据加解密命令
 *
 */
public class EDRSACmd implements Parcelable {
    //加密模式 默认是0
    public static byte MODE_ENCRYPT = 0;
    public static byte MODE_DECRYPT = 1;
    //加载的RSA秘钥类型,默认 0
    public static byte KEYMODE_PUBLIC = 0;
    public static byte KEYMODE_PRIVATE = 1;
    
    private byte keyId;
    //mode[7:7] 0:encrypt/1:decrypt
    private byte mode;
    private byte keyMode;
    //要加解密的数据
    private byte[] data;
    
    public void setKeyID(byte keyID){
        this.keyId=keyID;
    }
    public void setMode_EncryptOrDecrypt(byte mode){
        this.mode = mode;
    }
    public void setMode_key(byte key){
        this.keyMode=key;
    }
    public void setData(byte[] data){
        this.data=data;
    }
    /**
     * The direction goes into bit 7 and the key type into the low bits. For example, decrypting
     * with the private key gives (1<<7)|1 = 0x81.
     */
    private byte header(){
        return (byte) ((mode <<7) | (keyMode));
    }
    /**
     * data must be set, because its length is read here. The single-byte write calls keep only the
     * low 8 bits of each value.
     */
    public byte[] getCmd(){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(keyId);
        bos.write(header());
        bos.write(data,0,data.length);
        return bos.toByteArray();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the same order the private Parcel constructor reads them, keyId, mode,
        // keyMode, then data.
        dest.writeByte(keyId);
        dest.writeByte(mode);
        dest.writeByte(keyMode);
        ParcelableUtil.writeByteArray(dest,data);
    }
    
    private EDRSACmd(Parcel in) {
        keyId=in.readByte();
        mode = in.readByte();
        keyMode = in.readByte();
        data = ParcelableUtil.readByteArray(in);
    }
    
    public EDRSACmd() {
    }
    
    public static final Creator<EDRSACmd> CREATOR = new Creator<EDRSACmd>() {
        @Override
        public EDRSACmd createFromParcel(Parcel in) {
            return new EDRSACmd(in);
        }
        
        @Override
        public EDRSACmd[] newArray(int size) {
            return new EDRSACmd[size];
        }
    };
}
