/*
 * Collects the options for one PIN entry on an external pinpad and turns them into its command:
 * working key index, a mode byte, minimum and maximum PIN length, the card number field, the
 * diversification factor when diversification and rotation are both on, and an optional prompt.
 * Setters for format and lengths reject out-of-range values, and setCardno builds a 16-character
 * card field from a card number. Timeout, the twice-entry flag, the new-interface flag and the SM4
 * flag travel only through the parcel, not in toCmd.
 */
package com.dralero.dev.externalpinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * PinBlock输入模式,密钥索引
 */

public class ExPinInfo implements Parcelable {

    private byte wkeyID = (byte) 0;
    
    private boolean disperFlag = false;
    
    /**
     * Defaults to true; getMode sets bit 5 only when beep is false, so the default adds nothing to
     * the mode.
     */
    private boolean beep = true;
    
    private boolean cancleMode = false;
    
    private boolean useNewInterface =true;
    
    private boolean useSm4 = false;

    /**
     * PIN block format, 0 to 3 through setFormat; getMode shifts it into bits 1 and 2.
     */
    private byte format = (byte) 0;
    
    private boolean processKeyFlag = false;
    
    private boolean mInputTwice;

    /**
     * Defaults 6 and 12 lie inside the 4 to 12 range the setters enforce; each bound is checked on
     * its own.
     */
    private byte min = (byte) 6;
    
    private byte max = (byte) 12;
    
    private byte[] cardno;

    private byte[] randomFactor;

    private byte[] msg;

    private int timeout;

    public ExPinInfo() {
    }

    /**
     * Reads in writeToParcel's order: key index, then the disperse, beep, cancel, format,
     * rotation, twice-entry and new-interface bytes, min, max, timeout, the three arrays, and the
     * SM4 flag last; any change must be made on both sides.
     */
    private ExPinInfo(Parcel in) {
        wkeyID = in.readByte();
        disperFlag = in.readByte() != 0;
        beep = in.readByte() != 0;
        cancleMode = in.readByte() != 0;
        format = in.readByte();
        processKeyFlag = in.readByte() != 0;
        mInputTwice = in.readByte() != 0;
        useNewInterface = in.readByte() != 0;

        min = in.readByte();
        max = in.readByte();
        timeout = in.readInt();
        cardno = ParcelableUtil.readByteArray(in);
        randomFactor = ParcelableUtil.readByteArray(in);
        msg = ParcelableUtil.readByteArray(in);
        useSm4 = in.readByte() == 1;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(wkeyID);
        dest.writeByte((byte)(disperFlag?1:0));
        dest.writeByte((byte)(beep?1:0));
        dest.writeByte((byte)(cancleMode?1:0));
        dest.writeByte(format);
        dest.writeByte((byte)(processKeyFlag?1:0));
        dest.writeByte((byte)(mInputTwice?1:0));
        dest.writeByte((byte)(useNewInterface?1:0));

        dest.writeByte(min);
        dest.writeByte(max);
        dest.writeInt(timeout);
        ParcelableUtil.writeByteArray(dest,cardno);
        ParcelableUtil.writeByteArray(dest,randomFactor);
        ParcelableUtil.writeByteArray(dest,msg);
        dest.writeByte((byte) (useSm4 ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExPinInfo> CREATOR = new Creator<ExPinInfo>() {
        @Override
        public ExPinInfo createFromParcel(Parcel in) {
            return new ExPinInfo(in);
        }

        @Override
        public ExPinInfo[] newArray(int size) {
            return new ExPinInfo[size];
        }
    };

    /**
     * 获取主密钥索引
     * @return
     */
    public byte getWkeyID() {
        return wkeyID;
    }

    /**
     * 设置主密钥索引
     * @param wkeyID
     */
    public void setWkeyID(byte wkeyID) {
        this.wkeyID = wkeyID;
    }

    /**
     * 获取是否需要分散
     * @return
     */
    public boolean isDisperFlag() {
        return disperFlag;
    }

    /**
     * 设置是否需要分散
     * @param disperFlag 默认否
     */
    public void setDisperFlag(boolean disperFlag) {
        this.disperFlag = disperFlag;
    }

    /**
     * 获取pinblock输入是否需要beep音
     * @return
     */
    public boolean isBeep() {
        return beep;
    }

    /**
     * 设置pinblock输入需要beep音
     * @param beep 默认true
     */
    public void setBeep(boolean beep) {
        this.beep = beep;
    }

    /**
     * 获取PinBlock输入是否可以取消
     * @return
     */
    public boolean isCancleMode() {
        return cancleMode;
    }

    /**
     * 设置PinBlock输入意外终端时是否需要取消
     * @param cancleMode 默认否
     */
    public void setCanclable(boolean cancleMode) {
        this.cancleMode = cancleMode;
    }

    /**
     * 获取pinblock计算方式
     * @return
     */
    public byte getFormat() {
        return format;
    }

    /**
     * 设置PinBlock计算方式
     * @param format only support 0~3
     */
    public void setFormat(byte format) {
        // Format occupies bits 1 and 2 of the mode byte, so only 0 to 3 fit; anything else throws
        // before the field changes.
        if(format < 0 || format > 3){
            throw new IllegalArgumentException("only support 0~3 format");
        }
        this.format = format;
    }


    /**
     * 是否需要使用轮询密钥
     * @return
     */
    public boolean isUseProcessKey() {
        return processKeyFlag;
    }

    /**
     * 设置PinBlock输入时需要轮询密钥
     * @param useProcessKey 默认否
     */
    public void setUseProcessKey(boolean useProcessKey) {
        this.processKeyFlag = useProcessKey;
    }

    /**
     * 获取最小PinBlock输入长度
     * @return
     */
    public byte getMin() {
        return min;
    }

    /**
     * 设置最小PinBlock输入长度
     * @param min [4-12]
     */
    public void setMin(byte min) {
        if(min < 4 || min > 12){
            throw new IllegalArgumentException("pin block min length between [4,12] "+min+" is invalid");
        }
        this.min = min;
    }

    /**
     * 获取最大PinBlock输入长度
     * @return
     */
    public byte getMax() {
        return max;
    }

    /**
     * 设置最大PinBlock输入长度
     * @param max [4-12]
     */
    public void setMax(byte max) {
        if(max < 4 || max > 12){
            throw new IllegalArgumentException("pin block max length between [4,12], "+max+" is invalid");
        }
        this.max = max;
    }

    /**
     * 获取卡号
     * @return
     */
    public byte[] getCardno() {
        return cardno;
    }

    /**
     * 设置卡号
     * @param cardStr 取末位之前的12位，不足的在前面补0
     */
    public void setCardno(String cardStr) {
        // Worked example: "12345" is padded to 21 characters, the 12 before the last are taken
        // ("000000001234"), and four zeros are prepended, giving "0000000000001234"; the final
        // digit is always dropped.
        cardStr = "0000000000000000" + cardStr;
        cardStr = cardStr.substring(cardStr.length() - 13, cardStr.length() - 1);
        cardStr = "0000" + cardStr;
        cardno = cardStr.getBytes();
    }

    /**
     * Stores the bytes as given, skipping the padding and trimming that setCardno does.
     */
    public void setCardRawData(byte[] cardRawData){
        this.cardno = cardRawData;
    }

    /**
     * 分散因子
     * @param randomFactor
     */
    public void setRandomFactor(byte[] randomFactor) {
        this.randomFactor = randomFactor;
    }

    /**
     * 获取输入PinBlock时的提示信息
     * @return
     */
    public byte[] getMsg() {
        return msg;
    }

    /**
     * 设置输入PinBlock时的提示信息
     * @param msg
     */
    public void setMsg(byte[] msg) {
        this.msg = msg;
    }
    
    /**
     * Bit 7 always, bit 6 diversification, bit 5 beep off, bit 4 cancellable, bits 1 and 2 format,
     * bit 0 rotation. Defaults give 0x80; diversification, format 1 and rotation give
     * 0x80|0x40|0x02|0x01 = 0xC3.
     */
    public byte getMode() {
        byte result = 0;
        result |= (1 << 7);
        result |= this.disperFlag?(1<<6):0;
        result |= this.beep?0:(1<<5);
        result |= this.cancleMode?(1<<4):0;
        result |= format << 1;
        result |= this.processKeyFlag?1:0;
        return result;
    }

    public boolean isInputTwice() {
        return mInputTwice;
    }
    
    public void setInputTwice(boolean inputTwice) {
        this.mInputTwice = inputTwice;
    }

    
    public boolean isUseNewInterface() {
        return useNewInterface;
    }
    
    public void setUseNewInterface(boolean useNewInterface) {
        this.useNewInterface = useNewInterface;
    }

    
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isUseSm4() {
        return useSm4;
    }

    public void setUseSm4(boolean useSm4) {
        this.useSm4 = useSm4;
    }

    /**
     * Writes to an in-memory stream; on IOException the trace is printed and null is returned, so
     * callers must check for null.
     */
    public byte[] toCmd() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(wkeyID);
            out.write(getMode());
            out.write(min);
            out.write(max);
            // cardno goes in whole: 16 bytes when set by setCardno, or any length when set by
            // setCardRawData.
            out.write(cardno);
            // isUseProcessKey reads processKeyFlag, so the factor is added only with both
            // diversification and rotation on.
            if(disperFlag && isUseProcessKey()){
                out.write(randomFactor);
            }

            // The prompt is last and optional; when msg is null nothing follows the card field or
            // factor.
            if (msg!=null){
                out.write(msg);
            }
            return out.toByteArray();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
