/*
 * Parcelable request for PIN entry: key index, input mode, card number, amount, length limits,
 * random value, PIN block mode, keyboard and UI flags, plus an extra map. The Parcel constructor
 * reads the fixed fields in the order writeToParcel writes them. It then judges from the bytes
 * left how many optional booleans follow, while writeToParcel picks how many to write from
 * CompactUtil.chonsePinInfo. getCardno turns the stored card number into a 16-character field
 * according to cardNoDealType.
 */
package com.dralero.smartpos.aidl.pinpad;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.dralero.smartpos.util.CompactUtil;
import com.dralero.smartpos.util.Utility;

import java.util.HashMap;

public class PinInfo implements Parcelable {
    //工作密钥索引索引 默认为0
    private byte wkIndex;
    
    //pin输入模式  是否支持大键盘输入
    private byte pinInputMode;
    
    //需要计算pinblock的卡号   如果传的参数为0000000000000000，则采用0000000000000000，16个0的方式进行计算pinblock
    private String cardno;
    
    /**
     * Selects the getCardno branch: 1, the default, keeps the 12 digits before the last one; 0
     * pads with F and takes positions 4 to 15; 2 returns the number unchanged; any other value
     * yields sixteen zeros.
     */
    private int cardNoDealType = 1;
    
    //参与计算的金额  默认为null
    private String amount;
    
    //pin密码的最小长度
    private int minLenth;

    //pin密码的最大长度
    private int maxLenth;
    
    //密钥随机数，进行二阶段密钥交换时使用 默认为null
    private String random;
    
    //pinblock计算方式 0 非银联计算
    //           1 epp模式  为银联acp使用
    private byte encryMode;
    
    //是否需要带入卡号的计算pinblock    0:不需要   1：需要
    private byte needCardCalc;
    
    //输入次数  0 进入输密界面 输入1次后退出       1  进入输密界面 输入1次后继续输入  第二次输入完成后退出 
    private byte inputTimes;
    
    /**
     * 是否可取消
     */
    private boolean isCanclable;
    
    /**
     * 是否提示音
     */
    private boolean isBeep;
    
    /**
     * 获取pin时，点取消键时的行为
     */
    private byte cancleType;
    
    /**
     * 输入界面色调模式
     */
    private byte wMode;
    
    /**
     * 是否显示输入框
     */
    private boolean isShowInputBox;
    
    
    public boolean isShowInputBox() {
        return isShowInputBox;
    }

    public void setShowInputBox(boolean isShowInputBox) {
        this.isShowInputBox = isShowInputBox;
    }

    public boolean isRandomKeybord() {
        return isRandomKeybord;
    }

    public void setRandomKeybord(boolean isRandomKeybord) {
        this.isRandomKeybord = isRandomKeybord;
    }

    /**
     * 是否随机键盘
     */
    private boolean isRandomKeybord;
    
    
    
    public byte getCancleType() {
        return cancleType;
    }

    public void setCancleType(byte cancleType) {
        this.cancleType = cancleType;
    }

    

    public PinInfo(Parcel source) {
        wkIndex=source.readByte();
        pinInputMode=source.readByte();
        cardno=source.readString();
        amount=source.readString();
        minLenth=source.readInt();
        maxLenth=source.readInt();
        random=source.readString();
        encryMode=source.readByte();
        needCardCalc=source.readByte();
        inputTimes=source.readByte();
        // writeValue stores each Boolean with a type tag and readValue returns it boxed; the cast
        // then unboxes it into the primitive field.
        isCanclable=(Boolean)source.readValue(Boolean.class.getClassLoader());
        isBeep=(Boolean)source.readValue(Boolean.class.getClassLoader());
        cancleType=source.readByte();
        wMode=source.readByte();
        cardNoDealType=source.readInt();
        // dataA is the number of unread bytes left after the fixed fields, for example 20 when a
        // 120-byte parcel has been read up to position 100.
        int dataPosition = source.dataPosition();
        int dataSize = source.dataSize();
        int dataA = dataSize - dataPosition;
        int baseSize = 4 * 4;
        boolean bitType = false;
        // On API 21 and later, a device that lists arm64-v8a among its ABIs raises the threshold
        // from 16 to 24 bytes; older API levels keep 16.
        if (Build.VERSION.SDK_INT >= 21) {
            for (String s : Build.SUPPORTED_ABIS) {
                if (s.equals("arm64-v8a")) {
                    bitType = true;
                    break;
                }

            }
        }
        if (bitType) {
            baseSize = 6 * 4;
        }
        Log.d("lhw2","dataA:"+dataA);
        // the remaining byte count tells which optional fields the sender wrote
        if(dataA<=baseSize){
            isShowInputBox=true;
            isRandomKeybord=false;
            isV8Mask=true;
        }else if(dataA<=baseSize+4*4){
            isShowInputBox=(Boolean)source.readValue(Boolean.class.getClassLoader());
            isRandomKeybord=(Boolean)source.readValue(Boolean.class.getClassLoader());
            isV8Mask=true;
        }else{
            isShowInputBox=(Boolean)source.readValue(Boolean.class.getClassLoader());
            isRandomKeybord=(Boolean)source.readValue(Boolean.class.getClassLoader());
            isV8Mask=(Boolean)source.readValue(Boolean.class.getClassLoader());
        }
        
        // The map is read only when Utility.isMoreParam reports more data, in step with the
        // version check in writeToParcel; otherwise it keeps its empty default.
        if(Utility.isMoreParam(source)){
            map=source.readHashMap(HashMap.class.getClassLoader());
        }
    } 
    
    
    /**
     * Leaves the cancel, beep, input-box, random-keyboard and mask flags false, cancleType and
     * wMode at zero, and cardNoDealType at 1.
     */
    public PinInfo(byte wkIndex,byte pinInputMode,String cardno,
            String amount,int minLenth,int maxLenth,String random,
            byte encryMode,byte needCardCalc,byte inputTimes) {
        super();
        this.wkIndex = wkIndex;
        this.pinInputMode = pinInputMode;
        this.cardno = cardno;
        this.amount = amount;
        this.minLenth = minLenth;
        this.maxLenth = maxLenth;
        this.random = random;
        this.encryMode = encryMode;
        this.needCardCalc = needCardCalc;
        this.inputTimes = inputTimes;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(wkIndex);
        dest.writeByte(pinInputMode);
        dest.writeString(cardno);
        dest.writeString(amount);
        dest.writeInt(minLenth);
        dest.writeInt(maxLenth);
        dest.writeString(random);
        dest.writeByte(encryMode);
        dest.writeByte(needCardCalc);
        dest.writeByte(inputTimes);
        dest.writeValue(isCanclable);
        dest.writeValue(isBeep);
        dest.writeByte(cancleType);
        dest.writeByte(wMode);
        dest.writeInt(cardNoDealType);
        // ver sets how many optional booleans follow: 1 writes two, 2 writes three, and any other
        // value writes none, which the reader then treats as the default case.
        int ver = -1;

        try {
            ver = CompactUtil.instance(null).chonsePinInfo();
        } catch (Exception e) {
            // An exception from CompactUtil selects the full three-flag layout.
            ver = 2;
        }
        Log.d("Lql", ver + "");
        switch (ver) {
        case 1:
            dest.writeValue(isShowInputBox);
            dest.writeValue(isRandomKeybord);
            
            break;
        case 2:
            dest.writeValue(isShowInputBox);
            dest.writeValue(isRandomKeybord);
            dest.writeValue(isV8Mask);
            break;
        }
        
        // The same "3.1.0" string comparison used in MacInfo decides whether the extra map is
        // appended.
        if(CompactUtil.instance(null).getVerionName().compareTo("3.1.0")>=0){
            dest.writeMap(map);
        }
    }
    
    public static final Parcelable.Creator<PinInfo> CREATOR = new Parcelable.Creator<PinInfo>() {


        @Override
        public PinInfo[] newArray(int size) {
            return new PinInfo[size];
        }


        @Override
        public PinInfo createFromParcel(Parcel source) {
            return new PinInfo(source);
        }
    };
    
    
    public byte getWkIndex() {
        return wkIndex;
    }

    public void setWkIndex(byte wkIndex) {
        this.wkIndex = wkIndex;
    }

    public byte getPinInputMode() {
        return pinInputMode;
    }

    public void setPinInputMode(byte pinInputMode) {
        this.pinInputMode = pinInputMode;
    }

    /**
     * An empty or null value returns sixteen zeros. In types 0 and 1 the spaces are stripped and
     * any padding is stored back into cardno, so the field itself changes on the first call.
     */
    public String getCardno() {
        if (TextUtils.isEmpty(cardno)) {
            return "0000000000000000";
        }
        // Example: "6225881234567890" gives the window from index 3 to 14, "588123456789", and
        // returns "0000588123456789". A shorter number such as "12345678901" is first left-padded
        // to "0012345678901" and returns "0000001234567890".
        if (1 == cardNoDealType) {
            if (13 > cardno.replaceAll(" ", "").trim().length()) {
                String str = "00000000";
                // Pads to 13 characters so that the 12-character window before the last digit
                // exists; the pad is taken from a string of eight zeros.
                cardno = str.substring(0, 13 - cardno.length()) + cardno;
            }
            cardno = cardno.replaceAll(" ", "");
            String strR = cardno.substring(cardno.length() - 1 - 12,
                    cardno.length() - 1);
            strR = "0000" + strR;
            return strR;
        } else if (0 == cardNoDealType) {
            cardno = cardno.replaceAll(" ", "");
            while (16 > cardno.length()) {
                cardno += "F";
            }
            String strR = cardno.substring(3, 15);
            strR = "0000" + strR;
            return strR;
        } else if (2 == cardNoDealType) {
            return cardno;
        }
        return "0000000000000000";
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getMinLenth() {
        return minLenth;
    }

    public void setMinLenth(int minLenth) {
        this.minLenth = minLenth;
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public int getCardNoDealType() {
        return cardNoDealType;
    }

    public byte getEncryMode() {
        return encryMode;
    }

    public void setEncryMode(byte encryMode) {
        this.encryMode = encryMode;
    }

    public byte getNeedCardCalc() {
        return needCardCalc;
    }

    public void setNeedCardCalc(byte needCardCalc) {
        this.needCardCalc = needCardCalc;
    }

    public byte getInputTimes() {
        return inputTimes;
    }

    public void setInputTimes(byte inputTimes) {
        this.inputTimes = inputTimes;
    }

    public void setCardNoDealType(int cardNoDealType) {
        this.cardNoDealType = cardNoDealType;
    }

    public boolean isCanclable() {
        return isCanclable;
    }

    public void setCanclable(boolean isCanclable) {
        this.isCanclable = isCanclable;
    }

    public boolean isBeep() {
        return isBeep;
    }

    public void isBeep(boolean isBeep) {
        this.isBeep = isBeep;
    }

    public byte getwMode() {
        return wMode;
    }

    public void setwMode(byte wMode) {
        this.wMode = wMode;
    }
    
    /**
     * 是否为安全掩码 false非安全 true安全
     */
    private boolean isV8Mask;

    
    
    public boolean isV8Mask() {
        return isV8Mask;
    }

    public void setV8Mask(boolean isV8Mask) {
        this.isV8Mask = isV8Mask;
    }


    /**
     * Non-null by default; the Parcel constructor replaces it only when extra data is present.
     */
    private HashMap<String, Object> map=new HashMap<String, Object>();

    public HashMap<String, Object> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }
}
