/*
 * Holds the fields read from a second-generation ID card and carries them between processes as a
 * Parcelable. parseBaseInfo fills the nine text fields and the raw photo bytes from one buffer,
 * decoding sex and nation codes through IDCardUtil. parseAppendInfo fills newAdd from a second
 * buffer, and parseSAM keeps SAM data as given. toJson and toString export the result, and picture
 * is only filled through setPicture or a Parcel.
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
 * 二代证信息
 */
public class IDCardInfo implements Parcelable {
    /**
     * Text fields start as empty strings, while the byte arrays and the bitmap start as null.
     */
    private String name = "";
    private String sex = "";
    private String mz = "";
    private String birth = "";
    private String address = "";
    private String id = "";
    private String issuer = "";
    private String validatebegin = "";
    private String validateend = "";
    private String newAdd = "";
    private byte[] pictureBytes = null;
    private Bitmap picture = null;
    private byte[] SAM = null;

    public IDCardInfo() {
    }

    /**
     * Read order must match writeToParcel field for field; the bitmap comes last in both.
     */
    protected IDCardInfo(Parcel in) {
        name = in.readString();
        sex = in.readString();
        mz = in.readString();
        birth = in.readString();
        address = in.readString();
        id = in.readString();
        issuer = in.readString();
        validatebegin = in.readString();
        validateend = in.readString();
        newAdd = in.readString();
        pictureBytes = in.createByteArray();
        SAM = in.createByteArray();
        picture = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(mz);
        dest.writeString(birth);
        dest.writeString(address);
        dest.writeString(id);
        dest.writeString(issuer);
        dest.writeString(validatebegin);
        dest.writeString(validateend);
        dest.writeString(newAdd);
        dest.writeByteArray(pictureBytes);
        dest.writeByteArray(SAM);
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

    /**
     * Returns the nation name stored in mz; the matching setter is setMz.
     */
    public String getMinority() {
        return mz;
    }

    public void setMz(String mz) {
        this.mz = mz;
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
        // Leaves out SAM and prints every photo byte, so the string grows with the photo size.
        return "IDCardInfo{" +
                "name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", minority='" + mz + '\'' +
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
     * Builds JSON from the text fields, plus SAM as a string and the bitmap re-encoded as JPEG at
     * quality 100, then Base64; a SAM or bitmap never set is left out. It returns null only when a
     * JSONException occurs.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("sex", sex);
            jsonObject.put("minority", mz);
            jsonObject.put("birth", birth);
            jsonObject.put("address", address);
            jsonObject.put("id", id);
            jsonObject.put("issuer", issuer);
            jsonObject.put("validatebegin", validatebegin);
            jsonObject.put("validateend", validateend);
            jsonObject.put("newAdd", newAdd);
            jsonObject.put("sam", SAM == null ? null : new String(SAM));
            if (picture != null) {
                ByteArrayOutputStream byteArrayOutputStream = new
                        ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, 100,
                        byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                jsonObject.put("picture", imageBase64);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析第一段信息
     */
    public void parseBaseInfo(byte[] data) {
        // The buffer needs at least its 4-byte header: bytes 0–1 hold the text length and bytes
        // 2–3 the photo length. The text starts at offset 4 and the photo follows it.
        if (data == null || data.length < 4)
            return;
        try {

            int strlength = HexUtil.bytes2short(Arrays.copyOfRange(data, 0, 2));
            byte[] strData = new byte[strlength];
            // If strlength runs past the buffer, this copy throws before any field changes, and
            // the catch below leaves the object as it was.
            System.arraycopy(data, 4, strData, 0, strlength);
            // Java evaluates arguments left to right, so each call gets the old index as start and
            // the advanced index as end. The nine fields use 30+2+4+16+70+36+30+16+16 = 220 bytes,
            // from offset 0 to 219 of strData.
            int index = 0;
            name = HexUtil.Byte2Unicode(strData, index, index += 30);//姓名
            // The decoded code string is mapped to a display name, for example "1" to 男.
            sex = IDCardUtil.getSexName(HexUtil.Byte2Unicode(strData, index, index += 2));//性别
            mz = IDCardUtil.getNationName(HexUtil.Byte2Unicode(strData, index, index += 4));//民族
            birth = HexUtil.Byte2Unicode(strData, index, index += 16);//生年月日
            address = HexUtil.Byte2Unicode(strData, index, index += 70);//家庭住址
            id = HexUtil.Byte2Unicode(strData, index, index += 36);//身份证号
            issuer = HexUtil.Byte2Unicode(strData, index, index += 30);//发行机关
            validatebegin = HexUtil.Byte2Unicode(strData, index, index += 16);//有效期起
            validateend = HexUtil.Byte2Unicode(strData, index, index += 16);//有效期止

            // Example: with strlength 256 and imglength 1024, the photo is copied from data[260]
            // through data[1283].
            int imglength = HexUtil.bytes2short(Arrays.copyOfRange(data, 2, 4));
            // Assigned before the copy, so if the copy fails the text fields are already set and
            // pictureBytes holds a zero-filled array.
            pictureBytes = new byte[imglength];
            System.arraycopy(data, 4 + strlength, pictureBytes, 0, imglength);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析第二段信息
     */
    public void parseAppendInfo(byte[] data) {
        // A null buffer clears newAdd to an empty string instead of keeping an earlier value.
        if (data == null) {
            newAdd = "";
            return;
        }
        newAdd = HexUtil.Byte2Unicode(data, 0, data.length);
    }

    /**
     * Stores the given array reference as the SAM data; it is the same field getSAM and setSAM
     * use.
     */
    public void parseSAM(byte[] data) {
        SAM = data;
    }

    public byte[] getSAM() {
        return SAM;
    }

    public void setSAM(byte[] SAM) {
        this.SAM = SAM;
    }
}
