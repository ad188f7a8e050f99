/*
 * Extends the ID card record with a pass number, an issue count and a certificate version, read
 * from text offsets past 220, plus an extras map. Parsing runs the base parse first and then
 * decodes the extra fields from the same block. Parcelling and JSON likewise write the base fields
 * first and append these after them.
 */
package com.dralero.dev.idcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardInfo2 extends IDCardInfo {
    //通行证号码
    private String passNumber = "";
    //签发次数
    private String issuesCount = "";
    //证件版本
    private String certTypeId = "";

    /**
     * Written to and read from the parcel as a map; nothing here adds entries.
     */
    private HashMap<String, Object> extras = new HashMap<>();

    public IDCardInfo2() {
    }


    protected IDCardInfo2(Parcel in) {
        super(in);
        passNumber = in.readString();
        issuesCount = in.readString();
        certTypeId = in.readString();
        // Read after the three strings, in the same order writeToParcel writes them after
        // super.writeToParcel.
        extras = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<IDCardInfo2> CREATOR = new Creator<IDCardInfo2>() {
        @Override
        public IDCardInfo2 createFromParcel(Parcel in) {
            return new IDCardInfo2(in);
        }

        @Override
        public IDCardInfo2[] newArray(int size) {
            return new IDCardInfo2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(passNumber);
        dest.writeString(issuesCount);
        dest.writeString(certTypeId);
        dest.writeMap(extras);
    }

    @Override
    public void parseBaseInfo(byte[] baseInfo) {
        // The base parse fills the common fields. The header is then read again here because the
        // base method keeps its text array local.
        super.parseBaseInfo(baseInfo);
        if (baseInfo == null || baseInfo.length < 4) return;
        try {
            short textLen = HexUtil.bytes2short(Arrays.copyOfRange(baseInfo, 0, 2));
            if (textLen < 0 || textLen > baseInfo.length - 4) return;
            byte[] text = new byte[textLen];
            System.arraycopy(baseInfo, 4, text, 0, textLen);
            // Offsets continue where the base layout ends at 220. Trace: passNumber covers 220-238
            // and issuesCount 238-242. start then skips 6 reserved bytes to 248 while stop becomes
            // 250, so certTypeId covers 248-250.
            int start = 220, stop = 220 + 18;
            //通行证号码
            passNumber = HexUtil.Byte2Unicode(text, start, stop);
            start = stop;
            stop += 4;
            //签发次数
            issuesCount = HexUtil.Byte2Unicode(text, start, stop);
            start = stop + 6;//6字节保留
            stop += 8;
            //证件版本
            certTypeId = HexUtil.Byte2Unicode(text, start, stop);
        } catch (Exception e) {
            // Fields set before a failure keep their values, and the base fields stay as the base
            // parse left them.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "IDCardInfo{" +
                "name='" + getName() + '\'' +
                ", sex='" + getSex() + '\'' +
                ", minority='" + getMinority() + '\'' +
                ", birth='" + getBirth() + '\'' +
                ", address='" + getAddress() + '\'' +
                ", id='" + getId() + '\'' +
                ", issuer='" + getIssuer() + '\'' +
                ", validatebegin='" + getValidatebegin() + '\'' +
                ", validateend='" + getValidateend() + '\'' +
                ", newAdd='" + getNewAdd() + '\'' +
                ", passNumber='" + passNumber + '\'' +
                ", issuesCount='" + issuesCount + '\'' +
                ", certTypeId='" + certTypeId + '\'' +
                ", pictureBytes=" + Arrays.toString(getPictureBytes()) +
                ", picture=" + getPicture() +
                '}';
    }

    @Override
    public String toJson() {
        // Builds on the base JSON object, so the picture is included under the same condition;
        // returns null if either step fails.
        JSONObject json = toJsonObj();
        if (json != null) {
            try {
                json.put("passNumber", passNumber);
                json.put("issuesCount", issuesCount);
                json.put("certTypeId", certTypeId);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 通行证号码
     */
    public String getPassNumber() {
        return passNumber;
    }

    public void setPassNumber(String passNumber) {
        this.passNumber = passNumber;
    }

    public String getIssuesCount() {
        return issuesCount;
    }

    public void setIssuesCount(String issuesCount) {
        this.issuesCount = issuesCount;
    }

    public String getCertTypeId() {
        return certTypeId;
    }

    public void setCertTypeId(String certTypeId) {
        this.certTypeId = certTypeId;
    }
}
