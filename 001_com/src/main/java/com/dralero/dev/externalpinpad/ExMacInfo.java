/*
 * Describes one MAC calculation on an external pinpad: working-key index, a calculation type, SM4
 * choice, diversification, key rotation and a diversification factor. toCmd builds the command as
 * key index, a mode byte from getMode, a type byte from getType, and the factor only when
 * diversification and rotation are both set. Parceling writes the same fields in a fixed order
 * that the private Parcel constructor reads back.
 */
package com.dralero.dev.externalpinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExMacInfo implements Parcelable{
    private byte wkIndex; 
    private byte methodType;   
    /**
     * Null until setRandomFactor; toCmd reads it only when diversification and rotation are both
     * on.
     */
    private byte[] random = null;
    private boolean disperseFlag = false;
    private boolean processKey = false;
    private boolean useSm4 = false;

    public ExMacInfo() {
    }

    /**
     * Field order here must match writeToParcel; flags are restored by comparing with 1, which is
     * the only true value writeToParcel writes.
     */
    private ExMacInfo(Parcel source){
        this.wkIndex = source.readByte();
        this.methodType = source.readByte();
        this.disperseFlag = (source.readByte() == 1);
        this.processKey = (source.readByte() == 1);
        this.useSm4 = (source.readByte() ==1);
        this.random = ParcelableUtil.readByteArray(source);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(wkIndex);
        dest.writeByte(methodType);
        dest.writeByte((byte)(disperseFlag?1:0));
        dest.writeByte((byte)(processKey?1:0));
        dest.writeByte((byte)(useSm4?1:0));
        ParcelableUtil.writeByteArray(dest, random);
    }
    
    public static final Creator<ExMacInfo> CREATOR = new Creator<ExMacInfo>() {

        @Override
        public ExMacInfo[] newArray(int size) {
            
            return new ExMacInfo[size];
        }
        
        @Override
        public ExMacInfo createFromParcel(Parcel source) {
            return new ExMacInfo(source);
        }
    };
    

    /**
     * 获取工作密钥索引
     * @return
     */
    public byte getWkIndex() {
        return wkIndex;
    }

    /**
     * 设置工作密钥索引
     * @param wkIndex
     */
    public void setWkIndex(byte wkIndex) {
        this.wkIndex = wkIndex;
    }

    /**
     * 获取计算类型
     * @return
     */
    public byte getMethodType() {
        return methodType;
    }

    /**
     * 设置计算类型
     * @param methodType
     */
    public void setMethodType(byte methodType) {
        this.methodType = methodType;
    }

    /**
     * 设置分散因子
     * @param random 
     */
    public void setRandomFactor(byte[] random) {
        this.random = random;
    }

    /**
     * 获取分散因子
     * @return
     */
      public byte[] getRandomFactor(){
	return random;
   }
  

    /**
     * 获取是否需要分散
     * @return
     */
    public boolean isDisperseFlag() {
        return disperseFlag;
    }

     /**
     * 设置是否需要分散
     * @param disperseFlag 默认否
     */
    public void setDisperseFlag(boolean disperseFlag) {
        this.disperseFlag = disperseFlag;
    }

    /**
     * 获取是否需要做轮换工作密钥
     * @return
     */
    public boolean isProcessKey() {
        return processKey;
    }

    /**
     * 设置是否需要做轮换工作密钥
     * @param processKey 默认否
     */
    public void setProcessKey(boolean processKey) {
        this.processKey = processKey;
    }

    /**
     * 获取是否国密算法
     * @return
     */
    public boolean isUseSm4() {
        return useSm4;
    }

    /**
     * 设置是否需要做国密算法
     * @param useSm4
     */
    public void setUseSm4(boolean useSm4){
        this.useSm4 = useSm4;
    }
    /**
     * Bit 7 set means not SM4, bit 6 diversification, bit 0 rotation; for example 3DES with both
     * gives 0xC1, and SM4 with diversification only gives 0x40.
     */
    private byte getMode(){
        int mode = (useSm4?0:1)<<7;
        if(disperseFlag){//需要分散
            mode = mode|(1<<6);
        }
        if(processKey){//需要轮转密钥
            mode =mode|(1<<0);
        }
        return (byte)mode;
    }

    /**
     * Always sets bit 7 over methodType, so type 0x01 becomes 0x81 and a type already above 0x7F
     * is unchanged.
     */
    private byte getType(){
        int type = 1<<7;
        type |=this.methodType;
        return (byte)type;
    }

    public byte[] toCmd() throws IOException{
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // OutputStream.write(int) keeps only the low 8 bits, so a negative index byte passes
        // through unchanged.
        bout.write(wkIndex);
        bout.write(getMode());
        bout.write(getType());
        // With either flag off the command is three bytes and the factor is left out.
        if(disperseFlag && processKey){
            bout.write(random);
        }

        return bout.toByteArray();
    }
}
