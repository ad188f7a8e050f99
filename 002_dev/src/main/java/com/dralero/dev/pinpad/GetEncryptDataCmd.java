/*
 * Describes a data encrypt or decrypt request. Instances come only from EncryptDataCmdBuilder or
 * CREATOR, because both constructors are private. toCmd writes a little-endian command: keyAlgo (1
 * byte), keyType (2 bytes), the mode byte from getMode, keyId (1 byte), then random, iv and data.
 * algoReserved and decodeFlag are not parcelled as fields of their own. They travel inside the
 * two-byte flagBytes array, which writeToParcel rebuilds and the Parcel constructor unpacks.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 数据加解密指令包
 *
 */
public class GetEncryptDataCmd implements Parcelable{
    /**加密算法*/
    private int keyAlgo;

    /**密钥类型*/
    private int keyType;

    /** 加密模式 0:ECB /1:CBC */
    private int ecbFlag;

    /** 使用过程密钥标志，默认为0 */
    private int processKeyFlag;
    
    /**秘钥索引*/
    private int keyId;
    
    /**  附加数据 */
    private byte[] random;
    
    
    /** 待加解密的数据*/
    private byte[] data;

    /** 保留标志，对应mode的bit2 */
    private int algoReserved;
    
    /** 加解密标志，对应mode的bit3，1为解密 */
    private int decodeFlag;

    /**
     * Rebuilt from algoReserved and decodeFlag on every writeToParcel, and split back into them
     * when the object is read from a Parcel.
     */
    private byte[] flagBytes;

    private byte[] iv;
    private GetEncryptDataCmd(){

    }

    private GetEncryptDataCmd(Parcel in) {
        keyAlgo=in.readInt();
        keyType=in.readInt();
        ecbFlag=in.readInt();
        processKeyFlag =in.readInt();
        keyId=in.readInt();
        random = ParcelableUtil.readByteArray(in);
        data = ParcelableUtil.readByteArray(in);
        flagBytes = ParcelableUtil.readByteArray(in);
        // A null or empty array leaves both flags at 0. A one-byte array sets only algoReserved.
        if(flagBytes != null && flagBytes.length > 0){
            algoReserved = flagBytes[0];

            if(flagBytes.length > 1){
                decodeFlag = flagBytes[1];
            }
        }
        iv = ParcelableUtil.readByteArray(in);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<GetEncryptDataCmd> CREATOR = new Creator<GetEncryptDataCmd>() {
        @Override
        public GetEncryptDataCmd createFromParcel(Parcel in) {
            return new GetEncryptDataCmd(in);
        }

        @Override
        public GetEncryptDataCmd[] newArray(int size) {
            return new GetEncryptDataCmd[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyAlgo);
        dest.writeInt(keyType);
        dest.writeInt(ecbFlag);
        dest.writeInt(processKeyFlag);
        dest.writeInt(keyId);
        ParcelableUtil.writeByteArray(dest,random);
        ParcelableUtil.writeByteArray(dest,data);
        // write(int) keeps only the low byte of each value, so flagBytes is always exactly two
        // bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(algoReserved);
        bos.write(decodeFlag);
        flagBytes = bos.toByteArray();
        ParcelableUtil.writeByteArray(dest,flagBytes);
        ParcelableUtil.writeByteArray(dest,iv);
    }

    /**
     * After the 5 fixed bytes, random, iv and data together must fit in the 4096-byte buffer, or
     * put throws BufferOverflowException.
     */
    public byte[] toCmd(){
        ByteBuffer byteBuffer = ByteBuffer.allocate(0x1000);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.put((byte) keyAlgo);
        // keyType is written as a little-endian short, so a value of 0x0102 is sent as 02 01.
        byteBuffer.putShort((short)keyType);
        byteBuffer.put(getMode());

        byteBuffer.put((byte) keyId);
        // random is sent only when the process key is not in use. With processKeyFlag at 1 it is
        // left out even if it has been set.
        if (processKeyFlag!=1 && random!=null){
            byteBuffer.put(random);
        }
        if(iv!=null){
            byteBuffer.put(iv);
        }

        if (data!=null){
            byteBuffer.put(data);
        }
        // flip trims cmd to the bytes actually written.
        byteBuffer.flip();
        byte[] cmd = new byte[byteBuffer.limit()];
        byteBuffer.get(cmd);
        return cmd;
    }

    /**
     * Bit 0 is processKeyFlag, bit 1 is ecbFlag (1 means CBC), bit 2 is algoReserved, bit 3 is
     * decodeFlag, and bit 4 is set when an iv is present. For example, CBC decrypt with an iv
     * gives 0x02|0x08|0x10 = 0x1A.
     */
    public byte getMode(){
        int mode = 0;
        mode = mode | (processKeyFlag & 0x1) | ((ecbFlag << 1) & 0x2) ;
        mode = mode | ((algoReserved <<2) & 0x4);
        mode = mode | ((decodeFlag <<3) & 0x8);
        mode = iv!=null?(mode | 0x10):mode;
        return (byte) (mode & 0xFF);
    }
    public static class EncryptDataCmdBuilder {
        /**
         * Every setter changes this one instance, and build returns it without copying.
         */
        private GetEncryptDataCmd cmd = new GetEncryptDataCmd();

        public EncryptDataCmdBuilder setKeyAlgo(NewKeySystemManager.KeyAlgo algo) {
            cmd.keyAlgo = algo.getValue();
            return this;
        }

        public EncryptDataCmdBuilder setKeyType(NewKeySystemManager.KeyType keyType){
            cmd.keyType = keyType.getValue();
            return this;
        }

        /**
         * @param useEcb true for ecb;false for cbc
         */
        public EncryptDataCmdBuilder setUseECB(boolean useEcb) {
            // The flag is inverted: ECB gives 0 and CBC gives 1, which becomes bit 1 of the mode
            // byte.
            cmd.ecbFlag = useEcb? 0:1;
            return this;
        }
        public EncryptDataCmdBuilder algoResever(){
            // 置保留标志位
            cmd.algoReserved =1;
            return this;
        }
        public EncryptDataCmdBuilder setUseProcessKey(boolean use) {
            cmd.processKeyFlag = use? 1 :0;
            return this;
        }

        public EncryptDataCmdBuilder setKeyId(int id) {
            cmd.keyId = id;
            return this;
        }

        public EncryptDataCmdBuilder setRandom(byte[] random){
            cmd.random = random;
            return this;
        }

        public EncryptDataCmdBuilder setData(byte[] data) {
            cmd.data = data;
            return this;
        }

        public EncryptDataCmdBuilder decode() {
            // 设置为解密
            cmd.decodeFlag = 0x1;
            return this;
        }

        public EncryptDataCmdBuilder encode() {
            // 设置为加密
            cmd.decodeFlag =0x0;
            return this;
        }
        public EncryptDataCmdBuilder setIv(byte[] iv){
            cmd.iv = iv;
            return this;
        }
        public GetEncryptDataCmd build() {
            return cmd;
        }

    }
}
