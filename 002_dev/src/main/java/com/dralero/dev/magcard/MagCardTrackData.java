/*
 * Holds the result of a magnetic-card swipe and rebuilds the individual tracks from a compact raw
 * buffer. Only the type, the encrypted flag and rawData are parceled. On the reading side, the
 * private constructor parses rawData according to the type into first, second and third track
 * arrays plus optional error bytes. getCardNumber reads the account part of track two, and
 * getTrackDataEncrypeData lazily builds a padded hex block from tracks two and three.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;
import com.dralero.dev.util.ParcelableUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 磁道数据
 */
public class MagCardTrackData implements Parcelable {

    /**
     * Holds one of the MagCardCmd mode values and decides how rawData is parsed. It defaults to
     * mode 1.
     */
    private int type = MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD;

    private boolean encrypted;
    /**
     * 一道数据
     */
    private byte[] firstTrackData;
    /**
     * 二道数据
     */
    private byte[] secondTrackData;
    /**
     * 三道数据
     */
    private byte[] thirdTrackData;

    /**
     * 二三磁道编码数据
     */
    private byte[] trackDataEncrypted;

    /**
     * 磁道数据原生格式
     */
    private byte[] rawData;

    private byte[] errorCodes;

    /**
     * 某磁道读卡失败返回的错误数据(3字节)，无错误数据时为空。
     */
    public byte[] getErrorCodes() {
        return errorCodes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(encrypted ? 1 : 0);
        // Only type, the flag and rawData cross the parcel; the track fields are rebuilt from
        // rawData on the reading side. rawData already ends with the error bytes, if any.
        ParcelableUtil.writeByteArray(dest, rawData);
    }

    /**
     * Builds rawData as the track bytes followed by three slots for error bytes; slots stay zero
     * where errorCodes is shorter. This constructor does not fill the track fields; only the copy
     * rebuilt from a parcel has them parsed.
     */
    public MagCardTrackData(int type, boolean encrypted, byte[] trackData, byte[] errorCodes) {
        this.type = type;
        this.encrypted = encrypted;
        this.rawData = Arrays.copyOf(trackData, trackData.length + 3);
        System.arraycopy(errorCodes, 0, this.rawData, trackData.length, errorCodes.length);
    }

    private MagCardTrackData(int type, boolean encrypted, byte[] rawData) {
        this.type = type;
        this.encrypted = encrypted;
        this.rawData = rawData;
        // An empty or missing buffer leaves every track null.
        if (rawData == null || rawData.length == 0) return;
        ByteBuffer byteBuffer = ByteBuffer.wrap(this.rawData);
        switch (type) {
            // Mode 5 reads a length byte and the first track, then, with no break, continues into
            // the track two and three layout. For example, bytes 00 03 'a' 'b' 'c' 00 give no
            // first track, a three-byte second track and no third track.
            case MagCardCmd.MODE_NONE_ENCRYPT_ALL:
                //三磁道数据
                int fLength = byteBuffer.get() & 0xFF;
                // Each length is an unsigned byte; zero leaves the track null.
                if (fLength > 0) {
                    firstTrackData = new byte[fLength];
                    byteBuffer.get(firstTrackData);
                }
            case MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD:
                int sLength = byteBuffer.get() & 0xFF;
                if (sLength > 0) {
                    secondTrackData = new byte[sLength];
                    byteBuffer.get(secondTrackData);
                }

                int tLength = byteBuffer.get() & 0xFF;
                if (tLength > 0) {
                    thirdTrackData = new byte[tLength];
                    byteBuffer.get(thirdTrackData);
                }
                // Any bytes left after track three are read as the three error bytes. A buffer
                // made by the public constructor therefore always comes back with errorCodes set,
                // zero-filled where no errors were given.
                if (byteBuffer.hasRemaining()) {
                    errorCodes = new byte[3];
                    byteBuffer.get(errorCodes);
                }
                break;
            // Other modes leave the tracks null, but rawData is still available through
            // getRawTrackData.
            default:
                break;
        }
    }

    /**
     * 从二道数据中获取账号
     *
     * @return 刷卡得到的卡号, {@code null} 卡号不存在
     */
    public String getCardNumber() {
        if (secondTrackData == null) return null;
        // Strips the sentinels, then keeps everything before the first '='. For example,
        // ';1234=5678?' yields '1234'; without an '=' the whole stripped text is returned.
        return new String(stripSentinels(secondTrackData)).split("=")[0];
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public void setFirstTrackData(byte[] firstTrackData) {
        this.firstTrackData = firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public void setSecondTrackData(byte[] secondTrackData) {
        this.secondTrackData = secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public void setThirdTrackData(byte[] thirdTrackData) {
        this.thirdTrackData = thirdTrackData;
    }

    /**
     * 二三磁道数据编码
     */
    public byte[] getTrackDataEncrypeData() {
        // Computed on the first call and cached. The track setters do not reset the cache.
        if (trackDataEncrypted == null) {
            trackDataEncrypted = encodeTrackData();
        }
        return trackDataEncrypted;
    }

    public byte[] getRawTrackData() {
        return rawData;
    }

    /**
     * 编码
     */
    private byte[] encodeTrackData() {
        // Each '=' separator becomes 'D', so every track character sits in the hex string as one
        // digit. Each track is then prefixed by its length as an even number of hex digits and
        // padded with 'F' to an even count.
        String track2 = new String(getSecondTrackData()).replace("=", "D");
        String track3 = "";
        if (getThirdTrackData() != null) {
            track3 = new String(getThirdTrackData()).replace("=", "D");
        }
        int track2Len = track2.length();
        int track3Len = track3.length();
        String track2LenHex = Integer.toHexString(track2Len);
        String track3LenHex = Integer.toHexString(track3Len);
        if (track2LenHex.length() % 2 == 1) {
            track2LenHex = "0" + track2LenHex;
        }
        if (track3LenHex.length() % 2 == 1) {
            track3LenHex = "0" + track3LenHex;
        }
        if (track2Len % 2 != 0) {
            track2 += "F";
        }
        if (track3Len % 2 != 0) {
            track3 += "F";
        }
        StringBuilder track2HexStr = new StringBuilder(track2LenHex);
        track2HexStr.append(track2);
        StringBuilder track3HexStr = new StringBuilder(track3LenHex);
        track3HexStr.append(track3);
        StringBuilder trackDataStr = new StringBuilder(track2HexStr.toString());
        trackDataStr.append(track3HexStr.toString());
        int maxLen = 8;
        int tempLen = 16;
        // (length % 16) / 2 is at most 7, so leftLen is between 1 and 8 and at least one padding
        // byte is always added. For example, track two '1234=5678' with no track three gives
        // '091234D5678F00' (14 characters), so leftLen is 1 and a single '90' completes 16 hex
        // digits, that is 8 bytes.
        int leftLen = maxLen - (trackDataStr.length() % tempLen) / 2;

        if (leftLen > 0) {
            trackDataStr.append("90");
            for (int i = 0; i < leftLen - 1; i++) {
                trackDataStr.append("00");
            }
        }
        String tempData = trackDataStr.toString();
        return HexUtil.hexStringToByte(tempData.toUpperCase());
    }

    public static Creator<MagCardTrackData> CREATOR = new Creator<MagCardTrackData>() {
        @Override
        public MagCardTrackData createFromParcel(Parcel source) {
            // Reads fields in the order writeToParcel wrote them. encrypted is true only for a
            // stored 1.
            int type = source.readInt();
            boolean isEncrypted = source.readInt() == 1;
            byte[] rawData = ParcelableUtil.readByteArray(source);
            return new MagCardTrackData(type, isEncrypted, rawData);
        }

        @Override
        public MagCardTrackData[] newArray(int size) {
            return new MagCardTrackData[size];
        }

    };

    /**
     * Removes one leading ';', then one '+', then another ';', and one trailing '?'. Both
     * conversions use the platform default charset.
     */
    private byte[] stripSentinels(byte[] rawTrackData) {
        String stripped = new String(rawTrackData);
        if (stripped.startsWith(";")) {
            stripped = stripped.substring(1);
        }
        if (stripped.startsWith("+")) {
            stripped = stripped.substring(1);
        }
        if (stripped.startsWith(";")) {
            stripped = stripped.substring(1);
        }
        if (stripped.endsWith("?")) {
            stripped = stripped.substring(0, stripped.length() - 1);
        }
        return stripped.getBytes();
    }

}
