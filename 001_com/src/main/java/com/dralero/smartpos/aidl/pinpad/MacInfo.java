/*
 * Parcelable request describing a MAC computation: key index, MAC method, encrypt mode, input
 * data, a random value and an extra map. writeToParcel and the Parcel constructor mirror each
 * other field by field. The trailing map is written only when CompactUtil reports a version name
 * of at least "3.1.0", and it is read only when Utility.isMoreParam reports that more data
 * follows.
 */
package com.dralero.smartpos.aidl.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.LogUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

public class MacInfo implements Parcelable {
    //工作密钥索引 默认为0
    //终端主密钥索引
    private byte wkIndex;
    
    //计算mac的方式
    private byte methodType;
    
    //mac的结果是否进行3des加密
    private byte encryptMode;
    
    //待计算的数据,默认为null
    private String data=null;
    /**
     * Stored as given, with none of the length check that applies to data.
     */
    private String random=null;
    
    public MacInfo(Parcel source) {
        wkIndex=source.readByte();
        methodType=source.readByte();
        encryptMode=source.readByte();
        data=source.readString();
        random=source.readString();
        // When no map follows, the field keeps its empty default.
        if(Utility.isMoreParam(source)){
            map=source.readHashMap(HashMap.class.getClassLoader());
        }
    } 
    
    public MacInfo(byte wkIndex,byte methodType,byte encryptMode,String data,String random){
        this.wkIndex=wkIndex;
        this.methodType=methodType;
        this.encryptMode=encryptMode;
        // Data of up to 2,097,152 characters (1024*1024*2) is accepted; null or longer input is
        // only logged, and data stays null.
        if(data!=null&&data.length()<=1024*1024*2){
            this.data=data;
        }else{
            LogUtil.print("illegal data");
        }
        this.random=random;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(wkIndex);
        dest.writeByte(methodType);
        dest.writeByte(encryptMode);
        dest.writeString(data);
        dest.writeString(random);
        // String compareTo compares character by character, so "3.1.0", "3.2.0" or "4.0" pass,
        // while "3.0.9" does not.
        if(CompactUtil.instance(null).getVerionName().compareTo("3.1.0")>=0){
            dest.writeMap(map);
        }
    }
    
    public static final Parcelable.Creator<MacInfo> CREATOR = new Parcelable.Creator<MacInfo>() {


        @Override
        public MacInfo[] newArray(int size) {
            return new MacInfo[size];
        }


        @Override
        public MacInfo createFromParcel(Parcel source) {
            return new MacInfo(source);
        }
    }; 
    
    
    public byte getWkIndex() {
        return wkIndex;
    }

    public void setWkIndex(byte wkIndex) {
        this.wkIndex = wkIndex;
    }

    public byte getMethodType() {
        return methodType;
    }

    public void setMethodType(byte methodType) {
        this.methodType = methodType;
    }

    public byte getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(byte encryptMode) {
        this.encryptMode = encryptMode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        // Unlike the constructor, a rejected value leaves the previous data in place instead of
        // null.
        if(data!=null&&data.length()<=1024*1024*2){
            this.data=data;
        }else{
            LogUtil.print("illegal data");
        }
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    /**
     * Field initializers run before any constructor body, so map is already non-null when the
     * Parcel constructor runs, even though it is declared further down.
     */
    private HashMap<String, Object> map=new HashMap<String, Object>();

    public HashMap<String, Object> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }
    
}
