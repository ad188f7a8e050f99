/*
 * Wraps the raw track bytes returned by the card service and, for the unencrypted modes, parses
 * them into per-track arrays. Only mode, the first-track flag and the raw bytes travel through a
 * Parcel; the receiving side rebuilds the tracks by running the same constructor. getCardNumber
 * reads the account part of track two. getTrackDataEncrypeData packs tracks two and three into
 * padded hex blocks.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;
import com.dralero.dev.util.ParcelableUtil;

public class MagCardTrackData implements Parcelable {

    private byte[] firstTrackData;
    private byte[] secondTrackData;
    private byte[] thirdTrackData;
    private byte[] trackData;
    private boolean hasFirstTrackData;
    private byte[] trackDataEncrypeData;
    private int mode = 1;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Track arrays set through the setters and the cached packed data are not written; only what
     * the constructor needs to re-parse is sent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(hasFirstTrackData ? 1 : 0);
        ParcelableUtil.writeByteArray(dest, trackData);
    }

    public MagCardTrackData(int mode, boolean hasFirstTrackData, byte[] trackData) {
        this.mode = mode;
        this.hasFirstTrackData = hasFirstTrackData;
        this.trackData = trackData;
        if (trackData == null || trackData.length == 0) return;
        // Any other mode leaves all three track arrays null, so only getRawTrackData exposes the
        // bytes.
        if (mode == MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD ||
            mode == MagCardCmd.MODE_NONE_ENCRYPT_ALL) {
            // 以下为服务端刷卡返回数据的处理：每个磁道为 1 字节长度加数据
            int pos = 0;
            int len = 0;

            // Each track is a one-byte unsigned length followed by that many bytes, and track one
            // comes first only in mode 5. E.g. mode 1 with bytes 03 '1' '2' '3' 02 '4' '5' gives
            // track two "123", moves pos to 4, then gives track three "45". hasFirstTrackData
            // plays no part here.
            if(mode == MagCardCmd.MODE_NONE_ENCRYPT_ALL){
                // hasTrack stops parsing when a length byte is missing or claims more bytes than
                // remain, which leaves that track and every later one null. A zero length skips
                // only its length byte, and that track stays null.
                if (!hasTrack(trackData, pos)) return;
                len = (0xFF & trackData[pos]);

                if (len > 0) {
                firstTrackData = new byte[len];
                System.arraycopy(trackData, pos + 1, firstTrackData, 0, len);
                pos += (len+1);
                }else{
                    pos += 1;
                }
            }

            if (!hasTrack(trackData, pos)) return;
            len = (0xFF & trackData[pos]);
            if (len > 0) {
                secondTrackData = new byte[len];
                System.arraycopy(trackData, pos + 1, secondTrackData, 0, len);
                pos += (len+1);
            }else{
                pos+=1;
            }

            if (!hasTrack(trackData, pos)) return;
            len = (0xFF & trackData[pos]);
            if (len > 0) {
                thirdTrackData = new byte[len];
                System.arraycopy(trackData, pos + 1, thirdTrackData, 0, len);
            }
        }
    }

    /**
     * Checks that pos is inside the array and that pos + 1 + length does not pass the end; e.g. a
     * length of 5 at pos 10 needs at least 16 bytes.
     */
    private static boolean hasTrack(byte[] data, int pos) {
        return pos >= 0 && pos < data.length && pos + 1 + (0xFF & data[pos]) <= data.length;
    }

    /**
     * 获取卡号
     * @return 卡号（歧义：此处应该获取主账号PAN）
     */
    public String getCardNumber() {

        if (secondTrackData == null) return null;

        // Bytes are decoded with the platform default charset. E.g. ";1234=5678?" gives "1234";
        // with no '=', the whole stripped track is returned.
        String track = new String(formatTrackData(secondTrackData));
        return track.split("=")[0];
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

    public byte[] getTrackDataEncrypeData() {
        // Cached on the first call, so later setter changes to tracks two or three do not alter
        // the result.
        if (trackDataEncrypeData == null) {
            trackDataEncrypeData = encrypTrackData();
        }
        return trackDataEncrypeData;
    }

    /**
     * 当加密模式为 {@link com.dralero.dev.magcard.MagCardCmd#MODE_NONE_ENCRYPT_SECOND_AND_THIRD} 时，
     * 获取原始数据，并交由程序自己处理解析
     *
     * @return 原始磁道数据
     */
    public byte[] getRawTrackData() {
        return trackData;
    }

    /**
     * 主要将数据按照密码要求的顺序拼装
     *
     * @return 拼装并补位后的磁道数据
     */
    private byte[] encrypTrackData() {
        //先处理二磁道的数据
        String hexdatasec = getSecondTrackData() == null ? "" : new String(getSecondTrackData());
        hexdatasec = hexdatasec.replace("=", "D");

        String hexdatathd = "";

        //如果第三磁道存在
        if (getThirdTrackData() != null) {
            hexdatathd = new String(getThirdTrackData());
            hexdatathd = hexdatathd.replace("=", "D");
        }

        int slen = hexdatasec.length();
        int tlen = hexdatathd.length();
        String slenstr = Integer.toHexString(slen);
        String tlenstr = Integer.toHexString(tlen);
        // Each length is the character count in hex, padded to an even number of digits. '=' has
        // already become D, and an odd-length track gets an F nibble so that it fills whole bytes.
        if ((slenstr.length() % 2) == 1) {
            slenstr = "0" + slenstr;
        }
        if ((tlenstr.length() % 2) == 1) {
            tlenstr = "0" + tlenstr;
        }
        if (slen % 2 != 0) hexdatasec += "F";
        if (tlen % 2 != 0) hexdatathd += "F";
        hexdatasec = slenstr + hexdatasec;
        hexdatathd = tlenstr + hexdatathd;
        String alldata = hexdatasec + hexdatathd;

        // Pads to a multiple of 16 hex digits (8 bytes) with 90 then 00s. E.g. track two
        // "1234=5678" and no track three give "091234D5678F" + "00" = 14 digits, so buwei = 8 - 7
        // = 1 and only "90" is added. A length that is already a multiple of 16 gets a full extra
        // block.
        int buwei = alldata.length() % 16;
        buwei = (8 - buwei / 2);
        if (buwei > 0) {
            alldata += "90";
            for (int i = 0; i < buwei - 1; i++) {
                alldata += "00";
            }
        }

        return HexUtil.hexStringToByte(alldata.toUpperCase());
    }

    private byte[] formatTrackData(byte[] data) {
        String temp = new String(data);
        // Strips a leading ';', then a '+', then a second ';', and finally one trailing '?', in
        // that order.
        if (temp.startsWith(";")) temp = temp.substring(1, temp.length());
        if (temp.startsWith("+")) temp = temp.substring(1, temp.length());
        if (temp.startsWith(";")) temp = temp.substring(1, temp.length());
        if (temp.endsWith("?")) temp = temp.substring(0, temp.length() - 1);
        return temp.getBytes();
    }

    public static Creator<MagCardTrackData> CREATOR = new Creator<MagCardTrackData>() {
        @Override
        public MagCardTrackData[] newArray(int size) {
            return new MagCardTrackData[size];
        }

        @Override
        public MagCardTrackData createFromParcel(Parcel source) {
            int mode = source.readInt();
            boolean hasFirstTrack = source.readInt() == 1;
            byte[] trackData = ParcelableUtil.readByteArray(source);
            return new MagCardTrackData(mode, hasFirstTrack, trackData);
        }
    };
}
