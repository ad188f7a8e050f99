/*
 * Holds the settings for one encryption request to an external pinpad: master key index,
 * diversification, working-key rotation, CBC versus ECB, SM4 versus 3DES, and a diversification
 * factor. getMode packs the flags into one byte, and toCmd emits the key index, that mode byte
 * and, only when diversification and rotation are both on, the factor. The object crosses process
 * boundaries as a Parcelable, whose read and write orders must match.
 */
package com.dralero.dev.externalpinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExEncryptDataInfo implements Parcelable {

    private byte keyId;
    private boolean disperFlag;
    private boolean processKeyFlag;
    private boolean useCBC;
    private boolean useSM4;
    private byte[] random;
    
    public ExEncryptDataInfo(){
       
    }
    
    /**
     * Reads in exactly the order writeToParcel writes: key index, then the disperse, CBC, SM4 and
     * rotation flags, then the factor; reordering either side shifts every later field.
     */
    protected ExEncryptDataInfo(Parcel in) {
        keyId = in.readByte();
        disperFlag = in.readByte() != 0;
        useCBC = in.readByte() != 0;
        useSM4 = in.readByte() != 0;
        processKeyFlag = in.readByte() != 0;
        random = ParcelableUtil.readByteArray(in);
    }

    public static final Creator<ExEncryptDataInfo> CREATOR = new Creator<ExEncryptDataInfo>() {
        @Override
        public ExEncryptDataInfo createFromParcel(Parcel in) {
            return new ExEncryptDataInfo(in);
        }

        @Override
        public ExEncryptDataInfo[] newArray(int size) {
            return new ExEncryptDataInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取主密钥索引
     * @return
     */
    public byte getKeyId() {
        return keyId;
    }

    /**
     * 主密钥索引
     * @param keyId
     */
    public void setKeyId(byte keyId) {
        this.keyId = keyId;
    }

    public boolean isDisperFlag() {
        return disperFlag;
    }

    /**
     * 是否需要分散
     * @param disperFlag
     */
    public void setDisperFlag(boolean disperFlag) {
        this.disperFlag = disperFlag;
    }

    public boolean isUseCBC() {
        return useCBC;
    }

    /**
     * 是否CBC模式加密
     * @param useCBC 不设置为ECB模式 
     */
    public void setUseCBC(boolean useCBC) {
        this.useCBC = useCBC;
    }

    public boolean isUseSM4() {
        return useSM4;
    }

    /**
     * 是否使用国密算法SM4加密
     * @param useSM4 不设置为3DES算法
     */
    public void setUseSM4(boolean useSM4) {
        this.useSM4 = useSM4;
    }
    
    public boolean isProcessKeyFlag() {
        return processKeyFlag;
    }

    /**
     * 是否需要做轮换工作密钥，工作密钥加密前使用
     * @param processKeyFlag
     */
    public void setProcessKeyFlag(boolean processKeyFlag) {
        this.processKeyFlag = processKeyFlag;
    }

    public byte[] getRandomFactor() {
        return random;
    }

    /**
     * 分散因子
     * @param random
     */
    public void setRandomFactor(byte[] random) {
        this.random = random;
    }
    
    /**
     * Example without SM4: disperse, rotation and CBC give 0x80|0x40|0x01|0x20 = 0xE1.
     */
    public byte getMode(){
        byte mode = (byte) (1<<7);
        if(disperFlag){
            mode |= (1<<6);
        }
        if(processKeyFlag){
            mode |= 1;
        }
        // SM4 resets the byte to 0x10, dropping the 0x80, 0x40 and 0x01 bits set above, so SM4
        // with CBC gives 0x30 whatever the other flags are.
        if(useSM4){
            mode = 0;
            mode |= (1<<4);
        }
        if(useCBC){
            mode |= (1<<5);
        }
        return mode;
    }
    
    public byte[] toCmd() throws IOException{
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bout.write(keyId);
        bout.write(getMode());
        // The non-short-circuit & on booleans gives the same result as &&; the factor is appended
        // only when both flags are true, so otherwise the command is 2 bytes.
        if(disperFlag & processKeyFlag){
            bout.write(random);
        }
        return bout.toByteArray();
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte(keyId);
        parcel.writeByte((byte)(disperFlag?1:0));
        parcel.writeByte((byte)(useCBC?1:0));
        parcel.writeByte((byte)(useSM4?1:0));
        parcel.writeByte((byte)(processKeyFlag?1:0));
        ParcelableUtil.writeByteArray(parcel,random);
    }
}
