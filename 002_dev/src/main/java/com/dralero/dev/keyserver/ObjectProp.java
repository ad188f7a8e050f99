/*
 * Describes which stored object a key store call refers to: a label, an optional protection
 * password, and a type code from the TYPE_ constants here. It is Parcelable so it can be sent
 * through IKeyStoreBinderNew. writeToParcel and the private Parcel constructor must keep the same
 * field order: label bytes, password bytes, then type.
 */
package com.dralero.dev.keyserver;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectProp implements Parcelable {



    /**
     * 私钥
     */
    public final static int TYPE_PRIVATE_KEY = 0;
    /**
     * 公钥
     */
    public final static int TYPE_PUBLICK_KEY = 1;

    /**
     * 证书
     */
    public final static int TYPE_CERT = 2;

    /**
     * 标签
     */
    private String label;


    /**
     * 保护密码
     */
    private String password;

    /**
     * 数据类型
     * @see com.dralero.dev.keyserver.ObjectProp#TYPE_PRIVATE_KEY #TYPE_PUBLICK_KEY #TYPE_CERT
     */
    private int type;


    public ObjectProp(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The strings are sent as byte arrays in the platform default charset and decoded on the
        // reading side with that side's default. A null password is written as a null array.
        parcel.writeByteArray(label.getBytes());
        parcel.writeByteArray((password != null) ? password.getBytes() : null);
        parcel.writeInt(type);
    }


    private ObjectProp(Parcel p){
        byte[] bLabel = p.createByteArray();
        // A null array leaves the field null, so a password that was null on the sending side
        // stays null here.
        if(bLabel != null){
            label = new String(bLabel);
        }
        byte[] bPwd = p.createByteArray();
        if(bPwd != null){
            password = new String(bPwd);
        }
        type = p.readInt();
    }

    public static final Creator<ObjectProp> CREATOR = new Creator<ObjectProp>() {
        @Override
        public ObjectProp createFromParcel(Parcel parcel) {
            return new ObjectProp(parcel);
        }

        @Override
        public ObjectProp[] newArray(int i) {
            return new ObjectProp[i];
        }
    };

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("label : ");
        sb.append(label == null ? "null" : label);
        sb.append("||password : ");
        sb.append(password == null ? "null" : password );
        sb.append("||type : ");
        sb.append(type);
        return sb.toString();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
