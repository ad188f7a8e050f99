/*
 * Holds the settings for one PIN entry request, turns them into byte frames for the PIN pad, and
 * carries them between processes as a Parcelable. Callers set fields through the setters and then
 * build one of three frames: getCmd wraps data the caller supplies, getPinCmd asks for PIN entry,
 * and getHwPinCmd builds a longer frame that adds the key type and input flags. packFlags and
 * packInputFlags fold several fields into single flag bytes that these frames share. getHwPinCmd
 * can rewrite encryMode, so the order of building calls matters, and clear zeroes the card number
 * and random bytes in place once the request is finished.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class GetPinCmd implements Parcelable {

    /**
     * Encryption mode values for encryMode. packFlags shifts them into bits 4 to 6, and
     * getHwPinCmd writes them as a whole byte. Modes 0, 3 and 4 make getPinCmd and getHwPinCmd
     * append the card number, and mode 2 skips the random block. These fields are static but not
     * final, so assigning to one changes it for every instance.
     */
    public static byte MODE_ISO_ENCRYPT_ZERO = 0;
    public static byte MODE_ISO_ENCRYPT_ONE = 1;
    public static byte MODE_ISO_ENCRYPT_TWO = 2;
    public static byte MODE_ISO_ENCRYPT_THREE = 3;
    public static byte MODE_ISO_ENCRYPT_FOUR = 4;
    /**
     * Values for needCardCalc. getCmd appends the card number only when needCardCalc equals
     * MODE_NEED_CARD, and packFlags puts the value in bit 3.
     */
    public static byte MODE_NEED_CARD = 1;
    public static byte MODE_NO_NEED_CARD = 0;
    /**
     * Values for inputTimes. packFlags and packInputFlags treat any value of 1 or more as two
     * entries.
     */
    public static byte MODE_INPUT_TIMES_ONCE = 0;
    public static byte MODE_INPUT_TIMES_TWICE = 1;
    /**
     * Values for pinMode. MODE_SELECT_PIN_MODE_PROCESSKEY makes every frame builder append the
     * random bytes unless encryMode is MODE_ISO_ENCRYPT_TWO.
     */
    public static byte MODE_SELECT_PIN_MODE_WKEY = 0; // 工作密钥加密
    public static byte MODE_SELECT_PIN_MODE_PROCESSKEY = 1; // 过程密钥加密

    /**
     * Key index. When DUKPT is on, getCmd shifts it left by 3 and ORs in keyAlgo; getPinCmd and
     * getHwPinCmd write it unchanged.
     */
    private byte wKeyId = 0;
    private byte encryMode = MODE_ISO_ENCRYPT_ONE;
    private byte pinMode;//密钥使用方式（0：工作密钥、1：过程密钥）
    /**
     * Returns the stored array itself, so a later clear also zeroes the array this returned.
     */
    public byte[] getRandom() {
        return random;
    }

    /**
     * Stores the caller's array without copying it, so clear zeroes the caller's bytes too. The
     * array must be non-null whenever a frame builder appends the random block, because writing a
     * null array throws NullPointerException.
     */
    public void setRandom(byte[] random) {
        this.random = random;
    }

    public void setwKeyId(byte wKeyId) {
        this.wKeyId = wKeyId;
    }

    /**
     * Packs the settings into one byte: bit 7 SM4, bits 4 to 6 encryMode, bit 3 needCardCalc, bit
     * 2 set for MODE_INPUT_TIMES_TWICE, bit 1 DUKPT, bit 0 pinMode. Example: encryMode 1,
     * needCardCalc 1, pinMode 1 and the rest 0 give 0x19. An encryMode of 8 or more spills into
     * bit 7.
     */
    private byte packFlags() {
        int needTwoInputTimes = 0;
        if (inputTimes >= MODE_INPUT_TIMES_TWICE) {
            needTwoInputTimes = 1;
        }
        return (byte) ((useSm4 << 7) | (encryMode << 4) | (needCardCalc << 3)
                | (needTwoInputTimes << 2) | (useDukpt << 1) | (pinMode << 0 ));
    }

    /**
     * Bit 0 is set for MODE_INPUT_TIMES_TWICE, bit 1 when entry cannot be cancelled, bit 2 when
     * backspace clears all input. Example: not cancelable and clearing on backspace, with
     * inputTimes 0, gives 0x06.
     */
    private byte packInputFlags() {
        int needTwoInputTimes = 0;
        if (inputTimes >= MODE_INPUT_TIMES_TWICE) {
            needTwoInputTimes = 1;
        }
        return (byte) ((needTwoInputTimes << 0) | ((cancelable ? 0 : 1) << 1) | ((cleanInputWhenBackspace ? 1 : 0) << 2));
    }


    public void setEncryMode(byte encryMode) {
        this.encryMode = encryMode;
    }

    /**
     * Stored as 0 or 1, so packFlags can shift it into bit 7 and getHwPinCmd can compare it with
     * 1.
     */
    public void setUseSm4(boolean useSm4) {
        this.useSm4 = (byte) (useSm4 ? 1 : 0);
    }

    public void setNeedCardCalc(byte needCardCalc) {
        this.needCardCalc = needCardCalc;
    }

    public void setInputTimes(byte inputTimes) {
        this.inputTimes = inputTimes;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public byte getInputTimes() {
        return inputTimes;
    }

    /**
     * 工作密钥加密或过程密钥加密 byte 0：工作密钥 ，1：过程密钥
     * */
    public void setPINEncryMode(byte pinMode) {
        this.pinMode = pinMode;
    }

    /**
     * 设置密码长度的最小值
     * */
    public void setMin(byte min) {
        // Values read from a parcel also pass through here, so a received minimum is clamped in
        // the same way; for example 2 becomes 4 and 20 becomes 12.
        if (min < 4) { // 限制在4到12位之间
            min = 4;
        } else if (min > 12) {
            min = 12;
        }
        this.min = min;
    }

    /**
     * 设置密码长度的最大值
     * */
    public void setMax(byte max) {
        // No clamping is applied here: the value is stored and sent exactly as given.
        this.max = max;
    }

    /**
     * cardNo 与个人帐户主要帐号，截取主帐号。
     */
    public void setCardNo(byte[] cardNo) {
        // Decodes the bytes with the platform default charset. The input needs at least 13
        // characters, or substring throws StringIndexOutOfBoundsException.
        String tempStr = new String(cardNo);
        int len = tempStr.length();
        // Keeps the twelve characters before the last one, and the next line prefixes four '0'
        // characters to give 16 bytes. For example, "1234567890123456" keeps "456789012345" and
        // stores "0000456789012345".
        tempStr = tempStr.substring(len - 13, len - 1);
        cardNo = ("0000" + tempStr).getBytes();
        this.cardNo = cardNo;
    }

    /**
     * cardNo 与个人帐户主要帐号
     */
    public void setRawCardNo(byte[] cardNo) {
        // Stores the caller's array as it is, with no trimming, so clear zeroes the caller's bytes
        // as well.
        this.cardNo = cardNo;
    }

    /**
     * 工作密钥加密或过程密钥加密 byte 0:工作密钥 ，1：过程密钥
     */
    public byte getPINMode() {
        return pinMode;
    }

    /**
     * 工作密钥加密或过程密钥加密 byte 0：工作密钥 ，1：过程密钥
     */
    public void setPINMode(byte pinMode) {
        this.pinMode = pinMode;
    }

    public byte getwKeyId() {
        return wKeyId;
    }

    public byte getEncryMode() {
        return encryMode;
    }

    public byte getNeedCardCalc() {
        return needCardCalc;
    }

    public byte getMin() {
        return min;
    }

    public byte getMax() {
        return max;
    }

    public byte[] getCardNo() {
        return cardNo;
    }

    /**
     * 是否可以取消
     */
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * 是否在输入密码长度是显示密码mask
     */
    public boolean isShowMask() {
        return showMask;
    }

    /**
     * 是否显示密码框的边框
     */
    public boolean isShowInputBox() {
        return showInputBox;
    }

    /**
     * 是否在输入密码长度是显示密码mask
     */
    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
    }

    /**
     * 是否显示密码框的边框
     */
    public void setShowInputBox(boolean showInputBox) {
        this.showInputBox = showInputBox;
    }

    /**
     * 是否随机键盘显示
     */
    public boolean isRandomKeybord() {
        return randomKeybord;
    }

    /**
     * 是否随机键盘显示
     */
    public void setRandomKeybord(boolean randomKeybord) {
        this.randomKeybord = randomKeybord;
    }

    /**
     * 设置退格键是清除所有的输入
     */
    public void setCleanInputWhenBackspace(boolean flag) {
        cleanInputWhenBackspace = flag;
    }

    /**
     * 判断是否退格键清除所有的输入
     */
    public boolean isCleanInputWhenBackspace() {
        return cleanInputWhenBackspace;
    }

    public int getTimeout() {
        return timeout;
    }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * writeToParcel does not write logo, so an object rebuilt from a parcel has the default text.
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * 获取更多信息字符串
     */
    public String getExtrasMessage() {
        return extrasMessage;
    }

    /**
     * 设置更多信息字符串
     */
    public void setExtrasMessage(String extrasMessage) {
        // A null message comes back as an empty string after a parcel round trip.
        this.extrasMessage = extrasMessage;
    }

    /**
     * 获取交易金额颜色
     */
    public int getAmountColor() {
        return amountColor;
    }

    /**
     * 设置交易金额颜色
     */
    public void setAmountColor(int amountColor) {
        this.amountColor = amountColor;
    }

    /**
     * The frame is laid out as key byte, flag byte, one length byte, the data, and then the
     * optional random bytes and card number. With DUKPT on, the key byte holds wKeyId in its upper
     * bits and keyAlgo in its low bits; for example, wKeyId 2 and keyAlgo 1 give 0x11. Every int
     * passed to write keeps only its low 8 bits.
     */
    public byte[] getCmd(byte[] data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(useDukpt == 0 ? wKeyId : (wKeyId << 3 | keyAlgo));
        baos.write(packFlags());// 算法和模式
        // The length field is one byte, so it holds data lengths up to 255.
        baos.write((byte) data.length);// 密码数据长度
        baos.write(data, 0, data.length);// 数据多少
        // 计算是否使用过程密钥
        if(encryMode != MODE_ISO_ENCRYPT_TWO &&  pinMode == MODE_SELECT_PIN_MODE_PROCESSKEY){
            baos.write(random);
        }
        //如果需要使用卡号，发送卡号
        if (needCardCalc == MODE_NEED_CARD) {
            // Unlike the other two builders, getCmd decides on the card number from needCardCalc
            // and not from encryMode.
            baos.write(cardNo);
        }
        return baos.toByteArray();
    }

    /**
     * The frame is laid out as key index, flag byte, minimum and maximum length, the random bytes
     * when a process key is used, and the card number for encryMode 0, 3 or 4. In those modes
     * cardNo must already be set.
     */
    public byte[] getPinCmd() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(wKeyId);
        baos.write(packFlags());// 算法和模式
        baos.write(min);// 最大和最小的密码位数
        baos.write(max);
        // 计算是否使用过程密钥
        if(encryMode != MODE_ISO_ENCRYPT_TWO &&  pinMode == MODE_SELECT_PIN_MODE_PROCESSKEY){
            baos.write(random);
        }
        //如果需要使用卡号，发送卡号
        if (encryMode == MODE_ISO_ENCRYPT_ZERO
                || encryMode == MODE_ISO_ENCRYPT_THREE
                || encryMode == MODE_ISO_ENCRYPT_FOUR) {
            baos.write(cardNo);
        }
        return baos.toByteArray();
    }


    /**
     * The frame is laid out as algorithm byte, encryMode, input flags, keyType in two bytes,
     * pinMode, key index, minimum, maximum, an optional length-prefixed random block, and the card
     * number.
     */
    public byte[] getHwPinCmd() throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.write(useSm4 == 1? 0x06 : keyAlgo); // 使用国密时为6
        baos.write(encryMode);
        baos.write(packInputFlags());
        // keyType is sent low byte first; the default 4 becomes 0x04 followed by 0x00.
        baos.write(keyType & 0xFF);
        baos.write(keyType >> 8 & 0xFF);
        baos.write(pinMode);
        baos.write(wKeyId);
        baos.write(min);// 最大和最小的密码位数
        baos.write(max);
        //如果需要使用过程密钥
        if(encryMode != MODE_ISO_ENCRYPT_TWO &&  pinMode == MODE_SELECT_PIN_MODE_PROCESSKEY) {
            // Only the low 8 bits of the random length are sent.
            baos.write(random.length);
            baos.write(random);
        }

        // 使用sm4时改用iso0加密方式
        if(useSm4 == 1){
            // The assignment stays on the object, so frames built later and parceling both see
            // mode 0. The random check above has already run, so useSm4 with encryMode 2 skips the
            // random block but still appends the card number.
            encryMode = MODE_ISO_ENCRYPT_ZERO;
        }

        //如果需要使用卡号，发送卡号
        if (encryMode == MODE_ISO_ENCRYPT_ZERO
                || encryMode == MODE_ISO_ENCRYPT_THREE
                || encryMode == MODE_ISO_ENCRYPT_FOUR) {
            baos.write(cardNo);
        }

        return baos.toByteArray();
    }

    //敏感数据清除
    public void clear(){

        // Zeroes the arrays in place instead of dropping them. Arrays passed to setRandom or
        // setRawCardNo belong to the caller, so the caller sees zeros too, and any frame built
        // afterwards carries zeroed bytes.
        if(random != null){
            Arrays.fill(random, (byte)0x00);
        }
        if(cardNo != null){
            Arrays.fill(cardNo, (byte)0x00);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in exactly this order. Fields placed in the trailing
        // blob can be added at its end, and a shorter blob still parses.
        dest.writeByte(wKeyId);
        dest.writeByte(encryMode);
        dest.writeByte(needCardCalc);
        dest.writeByte(inputTimes);
        dest.writeByte(pinMode);
        dest.writeByte(min);
        dest.writeByte(max);
        ParcelableUtil.writeByteArray(dest, cardNo);
        ParcelableUtil.writeByteArray(dest, random);
        dest.writeInt(cancelable ? 1 : 0);
        dest.writeInt(showMask ? 1 : 0);
        dest.writeInt(showInputBox ? 1 : 0);
        dest.writeInt(randomKeybord ? 1 : 0);
        dest.writeInt(timeout);
        // Later fields travel in one length-prefixed blob, one byte each except amountColor, which
        // takes four bytes, low byte first. keyType keeps only its low 8 bits.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(useSm4);
        baos.write(cleanInputWhenBackspace ? 1 : 0);

        if (extrasMessage != null) {
            // The message length is one byte, so messages up to 255 bytes in the default charset
            // round-trip.
            baos.write(extrasMessage.getBytes().length);
            try {
                baos.write(extrasMessage.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            baos.write((byte) 0);
        }
        // keyAlgo is also cut to its low byte here.
        baos.write(keyAlgo);
        baos.write(keyType);
        baos.write(useDukpt);
        baos.write(amountColor);
        baos.write(amountColor >> 8);
        baos.write(amountColor >> 16);
        baos.write(amountColor >> 24);
        ParcelableUtil.writeByteArray(dest, baos.toByteArray());
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<GetPinCmd> CREATOR = new Creator<GetPinCmd>() {
        @Override
        public GetPinCmd createFromParcel(Parcel source) {
            return new GetPinCmd(source);
        }

        @Override
        public GetPinCmd[] newArray(int size) {
            return new GetPinCmd[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes. min and max go through their setters, so min is
     * clamped to the range 4 to 12.
     */
    private GetPinCmd(Parcel source) {
        wKeyId = source.readByte();
        encryMode = source.readByte();
        needCardCalc = source.readByte();
        inputTimes = source.readByte();
        pinMode = source.readByte();
        setMin(source.readByte());
        setMax(source.readByte());
        cardNo = ParcelableUtil.readByteArray(source);
        random = ParcelableUtil.readByteArray(source);
        cancelable = source.readInt() == 1;
        showMask = source.readInt() == 1;
        showInputBox = source.readInt() == 1;
        randomKeybord = source.readInt() == 1;
        timeout = source.readInt();
        // Each step checks the length, so a shorter blob leaves the later fields at their
        // defaults. Layout: byte 0 is useSm4, byte 1 is the backspace flag, byte 2 is the message
        // length n, bytes 3 to 2+n are the message, keyAlgo is at 3+n, keyType at 4+n, useDukpt at
        // 5+n and amountColor at 6+n to 9+n. With an empty message the full blob is 10 bytes.
        byte[] buffer = ParcelableUtil.readByteArray(source);
        if(buffer != null && buffer.length > 0){
            useSm4 = buffer[0];
            cleanInputWhenBackspace = buffer[1] == 1;

            if(buffer.length > 2){
                int length = buffer[2] & 0xFF;
                extrasMessage = new String(Arrays.copyOfRange(buffer, 3, 3+length));
                if(buffer.length > 4 + length){
                    keyAlgo = buffer[3+length];
                    // keyType is read as a signed byte, so a sent value above 127 comes back
                    // negative.
                    keyType = buffer[4+length];
                    if(buffer.length > 5 + length){
                        useDukpt = buffer[5+length];
                        if(buffer.length > 9 + length){
                            // The top byte needs no mask, because shifting by 24 drops any sign
                            // extension. For example, the bytes 33 22 11 FF rebuild 0xFF112233.
                            amountColor = (buffer[6+length] & 0xFF) | (buffer[7+length] & 0xFF) << 8
                                    | (buffer[8+length] & 0xFF) << 16 | buffer[9+length] << 24;
                        }
                    }
                }
            }
        }
    }

    /**
     * Relies on the field defaults: minimum and maximum length 6, cancelable, mask shown, a 60000
     * ms timeout, key index 0, encryMode MODE_ISO_ENCRYPT_ONE and keyType 4.
     */
    public GetPinCmd() {
    }

    private byte useSm4; // 是否使用国密算法
    private byte min = 6;//密码最小长度
    private byte max = 6;//密码最大长度
    private byte[] cardNo = null;
    private byte[] random;
    private boolean cancelable = true;
    private byte needCardCalc; // 是否需要计算卡号
    private byte inputTimes; // 输入密码次数 0:一次 ，1：两次
    private boolean showMask = true; // 是否在输入密码长度是显示密码mask
    private boolean showInputBox = false;// 是否显示密码框的边框
    private boolean randomKeybord = false; // 是否随机键盘显示
    private boolean cleanInputWhenBackspace = false; // 设置退格键是清除所有的输入
    private int timeout = 60000;//无操作退出超时时间，默认1分钟
    private String logo = "DemoPay";//提示文字
    private String extrasMessage = null;//附加信息
    private int amountColor;//交易金额颜色
    /**
     * getHwPinCmd writes this raw as its algorithm byte unless SM4 is on. getCmd ORs it into the
     * key byte when DUKPT is on.
     */
    private int keyAlgo = 0; // 密钥算法
    /**
     * getHwPinCmd sends two bytes of this value, while the parcel keeps only one.
     */
    private int keyType = 4;
    /**
     * Holds 0 or 1. It chooses the key byte layout in getCmd and sets bit 1 of packFlags.
     */
    private byte useDukpt;

    /**
     * Stores the enum's numeric value, which the frame builders and the parcel then use.
     */
    public void setKeyType(NewKeySystemManager.KeyType keyType) {
        this.keyType = keyType.getValue();
    }

    public void setKeyAlgo(NewKeySystemManager.KeyAlgo keyAlgo) {
        this.keyAlgo = keyAlgo.getValue();
    }

    public void setUseDukpt(boolean useDukpt) {
        this.useDukpt = (byte) (useDukpt ? 1 : 0);
    }
}
