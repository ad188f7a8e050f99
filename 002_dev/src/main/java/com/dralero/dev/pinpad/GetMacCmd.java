/*
 * Builds MAC calculation commands and can travel in a Parcel. setData with a format pads the data
 * to a multiple of 8 bytes. getCmdList splits the stored data into 2000-byte chunks and wraps each
 * one in a header from buildCmd or buildCmdWithKeyAlgo, setting bit 5 on every chunk except the
 * last. keyAlgo and keyType are parcelled together as the two-byte keyInfo array after the other
 * fields.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;
import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetMacCmd implements Parcelable {
    //计算方式
    //bit0:0:本地密钥/1：自定义密钥
    //bit5: 分包标志
    //bit7: 非SM4标志
    public static byte DATA_FORMAT_00=0;//原始数据尾部追加1个字节的00h，如果不足8位，补0
    public static byte DATA_FORMAT_80=1;// 原始数据尾部追加1个字节的80h，如果不足8位，补0
    public static byte DATA_FORMAT_NOTENOUGH_00=2;//如果不足8位则补0


    public static byte MODE_DEFAULT = 0 ;
    public static byte MODE_DEFINE = 1 ;
    public static byte MODE_SERIALNUM_KEY = 2 ;

    /**
     * Equals 0x41: bit 0 (custom key) plus bit 6.
     */
    public static byte MODE_DEFINE_SR = (1<<6)|1;


    /**
     * These byte constants equal the MacType values of the same names, 2 to 7.
     */
    public static byte TYPE_X919=2;
    public static byte TYPE_CUP_ECB=3;
    public static byte TYPE_X919_MP=4;
    public static byte TYPE_BOC_EXTENED=5;
    public static byte TYPE_X919_00=6;
    public static byte TYPE_XOR_3DES=7;

    /**
     * MAC算法类型
     */
    public enum MacType {
        X99(0),
        X919(2),
        CUP_ECB(3),
        X919_MP(4),
        BOC(5),
        X919_00(6),
        XOR_3DES(7),
        CUP_SM4CBC_TDSECB(8),
        CUP_ECB_00(9),
        _9606(10),
        CUP_SM4_ECB(11),
        AES(12);

        private int value;
        MacType(int val) {
            value=val;
        }
        public int getValue() {
            return value;
        }

        /**
         * Declared as an instance method, so it is called on an existing constant. A value of 1,
         * or anything outside 0 and 2 to 12, throws IllegalArgumentException.
         */
        public MacType fromeValue(int v){
            switch (v){
                case 0:
                    return X99;
                case 2:
                    return X919;
                case 3:
                    return CUP_ECB;
                case 4:
                    return X919_MP;
                case 5:
                    return BOC;
                case 6:
                    return X919_00;
                case 7:
                    return XOR_3DES;
                case 8:
                    return CUP_SM4CBC_TDSECB;
                case 9:
                    return CUP_ECB_00;
                case 10:
                    return _9606;
                case 11:
                    return CUP_SM4_ECB;
                case 12:
                    return AES;
                default:
                    throw new IllegalArgumentException("unsupport value "+v);
            }
        }
    }

    private byte mode=0;

    private byte keyId=0;
    private byte type;  //mac计算算法

    //按2000字节分包发送
    private byte[] random; //mac计算密钥random
    private byte[] data; // 需计算mac的数据
    private byte nonSm4Flag=1;    //mode的bit7，不使用SM4时为1
    private byte[] keyInfo;
    /**
     * @param data 待计算的数据，按补位模式补齐到8字节的倍数，</br>
     *             支持DATA_FORMAT_00、DATA_FORMAT_80、DATA_FORMAT_NOTENOUGH_00
     *             nDataFormat出现其他值时，将不进行补位处理
     * @param nDataFormat 补位模式
     */
    public void setData(byte[] data, byte nDataFormat) throws Exception {
        
        // destData is a snapshot taken before padding, so the loop bound stays the same while bos
        // grows. For example, 13 bytes in DATA_FORMAT_00 become 14 with the 00 byte; 14 % 8 = 6,
        // so 2 zeros are added, giving 16.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (nDataFormat == DATA_FORMAT_00) {
            bos.write(data);
            bos.write(0x00);
            byte[] destData = bos.toByteArray();
            if (destData.length % 8 != 0) {
                for (int i = 0; i < 8 - destData.length % 8; ++i) {
                    bos.write(0x00);
                }
            }
        }else if (nDataFormat == DATA_FORMAT_80) {
            // Same padding as the 00 format, but the marker is 0x80. 7 input bytes plus the marker
            // give exactly 8, so no zeros are added.
            bos.write(data);
            bos.write(0x80);
            byte[] destData = bos.toByteArray();
            if (destData.length % 8 != 0) {
                for (int i = 0; i < 8 - destData.length % 8; ++i) {
                    bos.write(0x00);
                }
            }
        }else if (nDataFormat == DATA_FORMAT_NOTENOUGH_00){
            // No marker byte is added. 16 bytes stay 16, and 10 bytes get 6 zeros, giving 16.
            bos.write(data);
            byte[] destData = bos.toByteArray();
            if (destData.length % 8 != 0) {
                for (int i = 0; i < 8 - destData.length % 8; ++i) {
                    bos.write(0x00);
                }
            }
        }else{
            // Any other format value copies the data unchanged, with no padding.
            bos.write(data);
        }
        this.data=bos.toByteArray();
    }
    public void setMode(byte mode){
        this.mode= mode;
    }
    
    public void setwKeyID(byte keyID){
        this.keyId=keyID;
    }
    public void setUseSm4(boolean use){
        nonSm4Flag = (byte) (use?0:1);
    }

    public void setType(byte type){
        this.type=type;
    }
    /**
     * 自定义密钥模式下使用的随机数
     * @param random
     */
    public void setRandom(byte[] random){
        this.random=random;
    }
    /**
     * Stores the array as given, with no padding.
     */
    public void setData(byte[] data){
        this.data=data;
    }

    private byte[] buildCmd(boolean isEnd,byte[] data){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // nonSm4Flag defaults to 1, so bit 7 is set unless setUseSm4(true) was called.
        int headerMode = mode |  (nonSm4Flag<<7);
        //whether need packed
        headerMode |= ((isEnd?0:1)<<5);  //0:最后一包/1:还有后续包
        bos.write(headerMode);
        bos.write(keyId);
        bos.write(type);
        // random is sent only when bit 0 of the header (custom key) is set and random is not null.
        // It comes between the type byte and the data chunk.
        if(((headerMode&1)==MODE_DEFINE || headerMode== MODE_DEFINE_SR) && random!=null){
            bos.write(random,0,random.length);
        }
        if(data!=null) {
            bos.write(data, 0, data.length);
        }
        return  bos.toByteArray();
    }

    public List<byte[]> getCmdList(){
        return getCmdList(false);
    }
    /**
     * The chunk count is len/2000 rounded up. For example, 4500 bytes give chunks of 2000, 2000
     * and 500, and only the last one has bit 5 clear. Empty data gives an empty list, and data
     * must be set before calling.
     */
    public List<byte[]> getCmdList(boolean includeKeyAlgo){
        List<byte[]> cmdList =new ArrayList<>();
        int len = this.data.length;
        int count = len/2000 + (len%2000==0?0:1);
        for(int i=0;i<count;i++){
            boolean last = i==(count-1);
            int start = i*2000;
            int end = (i+1)*2000;
            if(end>len){
                end=len;
            }
            byte[] chunk = Arrays.copyOfRange(data,start,end);
            if(includeKeyAlgo){
                cmdList.add(buildCmdWithKeyAlgo(last,chunk));
            }else {
                cmdList.add(buildCmd(last, chunk));
            }
        }
        return cmdList;
    }

    /**
     * Puts keyAlgo (1 byte) and keyType (2 bytes from HexUtil.short2bytes) in front of the usual
     * header. Unlike buildCmd, it does not add the nonSm4Flag bit 7, so the header keeps only mode
     * and the packet bit.
     */
    private byte[] buildCmdWithKeyAlgo(boolean isEnd,byte[] data){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //keyAlgo
        bos.write(keyAlgo);
        //key type
        bos.write(HexUtil.short2bytes((short) keyType,false),0,2);
        int headerMode = mode ;
        //whether need packed
        headerMode |= ((isEnd?0:1)<<5);  //0:最后一包/1:还有后续包
        bos.write(headerMode);
        bos.write(keyId);
        bos.write(type);
        if(((headerMode&1)==MODE_DEFINE || headerMode== MODE_DEFINE_SR) && random!=null){
            bos.write(random,0,random.length);
        }
        if(data!=null) {
            bos.write(data, 0, data.length);
        }
        return  bos.toByteArray();
    }

    /**
     * Used only by buildCmdWithKeyAlgo and by the keyInfo parcel round trip.
     */
    private int keyAlgo;
    private int keyType;
    public void setKeyAlgo(NewKeySystemManager.KeyAlgo keyAlgo) {
        this.keyAlgo = keyAlgo.getValue();
    }
    public void setKeyType(NewKeySystemManager.KeyType keyType){
        this.keyType = keyType.getValue();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the private Parcel constructor: mode, keyId, type, random, data,
        // nonSm4Flag, keyInfo.
        dest.writeByte(mode);
        dest.writeByte(keyId);
        dest.writeByte(type);
        ParcelableUtil.writeByteArray(dest,random);
        ParcelableUtil.writeByteArray(dest,data);
        dest.writeByte(nonSm4Flag);

        // Each value keeps only its low byte and is read back as a signed byte, so only values
        // from 0 to 127 survive the round trip unchanged.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(keyAlgo);
        bos.write(keyType);
        keyInfo = bos.toByteArray();

        ParcelableUtil.writeByteArray(dest,keyInfo);
    }
    
    private GetMacCmd(Parcel in) {
        mode = in.readByte();
        keyId = in.readByte();
        type = in.readByte();
        random = ParcelableUtil.readByteArray(in);
        data = ParcelableUtil.readByteArray(in);
        nonSm4Flag = in.readByte();
        keyInfo = ParcelableUtil.readByteArray(in);
        // writeToParcel always writes two bytes, so reading index 1 relies on keyInfo coming from
        // that method.
        if(keyInfo != null && keyInfo.length > 0){
            keyAlgo = keyInfo[0];
            keyType = keyInfo[1];

        }
    }
    
    public GetMacCmd() {
    }
    
    public static final Creator<GetMacCmd> CREATOR = new Creator<GetMacCmd>() {
        @Override
        public GetMacCmd createFromParcel(Parcel in) {
            return new GetMacCmd(in);
        }
        
        @Override
        public GetMacCmd[] newArray(int size) {
            return new GetMacCmd[size];
        }
    };
}
