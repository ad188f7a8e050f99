/*
 * Holds the personal data read from an ID card as strings, plus the photo bytes, an optional
 * Bitmap and the SAM number, and carries it across processes as a Parcelable. parseBaseInfo
 * decodes a length-prefixed block into fixed-width text fields and the photo bytes.
 * parseAppendInfo fills the newer address, and parseSAM stores the SAM bytes as given. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, and IDCardInfo2
 * appends its own fields after that sequence. toJson and toJsonObj export the text fields and,
 * when a Bitmap is set, the picture.
 */
package com.dralero.dev.idcard;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.dralero.dev.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份信息实体，解析身份证返回的对应字节，并定义成字符串
 */
public class IDCardInfo implements Parcelable {
    //姓名
    private String name = "";
    //性别
    private String sex = "";
    //民族
    private String minority = "";
    //出生日期
    private String birth = "";
    //住址
    private String address = "";
    //身份证号码
    private String id = "";
    //签发机关
    private String issuer = "";
    //有效期开始日期
    private String validatebegin = "";
    //有效期截止日期
    private String validateend = "";
    //新版地址
    private String newAdd = "";
    //头像字节
    private byte[] pictureBytes = null;
    /**
     * Not filled by any parser here; it is set only through setPicture, the IDCardInfo2 copy or a
     * Parcel.
     */
    private Bitmap picture = null;
    //SAM模块编号
    private byte[] sam = null;

    public IDCardInfo() {

    }

    /**
     * Copies the base field values from an IDCardInfo2, so the subclass fields are dropped. The
     * byte arrays and the Bitmap are shared rather than duplicated, because the getters return the
     * stored references.
     */
    private IDCardInfo(IDCardInfo2 idCardInfo2) {
        name = idCardInfo2.getName();
        sex = idCardInfo2.getSex();
        minority = idCardInfo2.getMinority();
        birth = idCardInfo2.getBirth();
        address = idCardInfo2.getAddress();
        id = idCardInfo2.getId();
        issuer = idCardInfo2.getIssuer();
        validatebegin = idCardInfo2.getValidatebegin();
        validateend = idCardInfo2.getValidateend();
        newAdd = idCardInfo2.getNewAdd();
        pictureBytes = idCardInfo2.getPictureBytes();
        picture = idCardInfo2.getPicture();
        sam = idCardInfo2.getSAM();
    }

    /**
     * Read order must mirror writeToParcel: ten strings, then pictureBytes, then sam, then the
     * Bitmap. IDCardInfo2 continues reading after this point.
     */
    protected IDCardInfo(Parcel in) {
        name = in.readString();
        sex = in.readString();
        minority = in.readString();
        birth = in.readString();
        address = in.readString();
        id = in.readString();
        issuer = in.readString();
        validatebegin = in.readString();
        validateend = in.readString();
        newAdd = in.readString();
        pictureBytes = in.createByteArray();
        sam = in.createByteArray();
        // Uses Bitmap's class loader so the parcelled Bitmap can be rebuilt.
        picture = in.readParcelable(Bitmap.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(minority);
        dest.writeString(birth);
        dest.writeString(address);
        dest.writeString(id);
        dest.writeString(issuer);
        dest.writeString(validatebegin);
        dest.writeString(validateend);
        dest.writeString(newAdd);
        // Parcel byte arrays accept null, so an unset photo or SAM round-trips as null.
        dest.writeByteArray(pictureBytes);
        dest.writeByteArray(sam);
        // The Bitmap is written last; IDCardInfo2 relies on this sequence ending here when it
        // appends its fields after super.writeToParcel.
        dest.writeParcelable(picture, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IDCardInfo> CREATOR = new Creator<IDCardInfo>() {
        @Override
        public IDCardInfo createFromParcel(Parcel in) {
            return new IDCardInfo(in);
        }

        @Override
        public IDCardInfo[] newArray(int size) {
            return new IDCardInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMinority() {
        return minority;
    }

    /**
     * Setter for minority under this name; there is no setMinority.
     */
    public void setMz(String mz) {
        this.minority = mz;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getValidatebegin() {
        return validatebegin;
    }

    public void setValidatebegin(String validatebegin) {
        this.validatebegin = validatebegin;
    }

    public String getValidateend() {
        return validateend;
    }

    public void setValidateend(String validateend) {
        this.validateend = validateend;
    }

    public String getNewAdd() {
        return newAdd;
    }

    public void setNewAdd(String newAdd) {
        this.newAdd = newAdd;
    }

    public byte[] getPictureBytes() {
        return pictureBytes;
    }

    public void setPictureBytes(byte[] pictureBytes) {
        this.pictureBytes = pictureBytes;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    @Override
    public String toString() {
        return "IDCardInfo{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", minority='" + minority + '\'' +
                ", birth='" + birth + '\'' +
                ", address='" + address + '\'' +
                ", id='" + id + '\'' +
                ", issuer='" + issuer + '\'' +
                ", validatebegin='" + validatebegin + '\'' +
                ", validateend='" + validateend + '\'' +
                ", newAdd='" + newAdd + '\'' +
                ", pictureBytes=" + Arrays.toString(pictureBytes) +
                ", picture=" + picture +
                '}';
    }

    /**
     * Returns null when toJsonObj returned null.
     */
    public String toJson() {
        JSONObject jsonObject = toJsonObj();
        if (jsonObject == null)
            return null;
        return jsonObject.toString();
    }

    /**
     * parseBaseInfo fills only pictureBytes, so "picture" is present only once picture is set. The
     * picture is re-encoded as JPEG at quality 100 and then as Base64. sam and pictureBytes are left
     * out.
     * Returns null only on JSONException.
     */
    public JSONObject toJsonObj() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", getName());
            jsonObject.put("sex", getSex());
            jsonObject.put("minority", getMinority());
            jsonObject.put("birth", getBirth());
            jsonObject.put("address", getAddress());
            jsonObject.put("id", getId());
            jsonObject.put("issuer", getIssuer());
            jsonObject.put("validatebegin", getValidatebegin());
            jsonObject.put("validateend", getValidateend());
            jsonObject.put("newAdd", getNewAdd());
            if (getPicture() != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                getPicture().compress(Bitmap.CompressFormat.JPEG, 100, baos);
                jsonObject.put("picture", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 解析基础信息
     *
     * @param baseInfo 身份证返回的基础信息字节
     */
    public void parseBaseInfo(byte[] baseInfo) {
        // Layout of baseInfo: bytes 0-1 hold the text length and bytes 2-3 the photo length. The
        // text starts at offset 4 and the photo follows it. A null array, or one with fewer than 4
        // bytes, leaves every field unchanged.
        if (baseInfo == null || baseInfo.length < 4) return;
        try {
            short textLen = HexUtil.bytes2short(Arrays.copyOfRange(baseInfo, 0, 2));
            // A negative length, or one larger than the bytes after the header, is rejected before
            // any field is touched.
            if (textLen < 0 || textLen > baseInfo.length - 4) return;
            byte[] text = new byte[textLen];
            System.arraycopy(baseInfo, 4, text, 0, textLen);
            // Fixed text widths are name 30, sex 2, nation 4, birth 16, address 70, id 36, issuer
            // 30, and validity start and end 16 each. That puts the end of validateend at offset
            // 220, which is where IDCardInfo2 starts reading.
            int start = 0, stop = 30;
            //姓名
            name = HexUtil.Byte2Unicode(text, start, stop);
            start = stop;
            stop += 2;
            //性别
            String sexStr = HexUtil.Byte2Unicode(text, start, stop);
            // The decoded code is mapped to a display name by IDCardUtil.getSexName.
            sex = IDCardUtil.getSexName(sexStr);
            start = stop;
            stop += 4;
            //民族
            String nationStr = HexUtil.Byte2Unicode(text, start, stop);
            minority = IDCardUtil.getNationName(nationStr);
            start = stop;
            stop += 16;
            //出生
            birth = HexUtil.Byte2Unicode(text, start, stop);
            start = stop;
            stop += 70;
            //住址
            address = HexUtil.Byte2Unicode(text, start, stop);
            start = stop;
            stop += 36;
            //身份证号码
            id = HexUtil.Byte2Unicode(text, start, stop);
            start = stop;
            stop += 30;
            //签发机关
            issuer = HexUtil.Byte2Unicode(text, start, stop);
            start = stop;
            stop += 16;
            //有效期开始时间
            validatebegin = HexUtil.Byte2Unicode(text, start, stop);
            start = stop;
            stop += 16;
            //有效期截止时间
            validateend = HexUtil.Byte2Unicode(text, start, stop);

            //照片
            short photoLen = HexUtil.bytes2short(Arrays.copyOfRange(baseInfo, 2, 4));
            // If the photo length fails this check, the text fields are already set and
            // pictureBytes keeps its previous value. Example: with 300 bytes and textLen 256, 40
            // bytes remain, so a photoLen up to 40 is accepted.
            if (photoLen < 0 || photoLen > baseInfo.length - 4 - textLen) return;
            pictureBytes = new byte[photoLen];
            System.arraycopy(baseInfo, 4 + textLen, pictureBytes, 0, photoLen);
        } catch (Exception e) {
            // The exception is only printed, and fields assigned before it keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * 解析附加信息（新地址）
     *
     * @param appendInfo 附加信息字节
     */
    public void parseAppendInfo(byte[] appendInfo) {
        // Null sets the new address to an empty string rather than leaving an older value.
        if (appendInfo == null) {
            newAdd = "";
            return;
        }
        // The whole array is decoded as a single string.
        newAdd = HexUtil.Byte2Unicode(appendInfo, 0, appendInfo.length);
    }

    public void parseSAM(byte[] samInfo) {
        sam = samInfo;
    }

    public byte[] getSAM() {
        return sam;
    }

    public void setSAM(byte[] sam) {
        this.sam = sam;
    }

    /**
     * Turns an IDCardInfo2 into a plain IDCardInfo, so a parcel built from the result carries no
     * IDCardInfo2 fields; a null argument returns null.
     */
    public static Parcelable from(IDCardInfo2 card2) {
        if (card2 == null) return null;
        return new IDCardInfo(card2);
    }
}
