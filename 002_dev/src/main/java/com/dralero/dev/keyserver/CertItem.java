/*
 * Carries one certificate or key object as raw bytes plus an int format code from CertFormat, and
 * turns itself into an Android Parcel so it can cross the IKeyStoreBinderNew interface.
 * writeToParcel writes the bytes and then the type, and the private Parcel constructor, reached
 * only through CREATOR, reads them back in that same order.
 */
package com.dralero.dev.keyserver;

import android.os.Parcel;
import android.os.Parcelable;

public class CertItem implements Parcelable{

    private byte[] contents;
    /**
     * @see com.dralero.dev.keyserver.CertFormat
     */
    private int type;//证书格式


    /**
     * Fields must be read in exactly the order writeToParcel writes them; if the sender's contents
     * were null, the array comes back as null.
     */
    private CertItem(Parcel p) {
        contents = p.createByteArray();
        type = p.readInt();
    }

    public CertItem(){

    }
    public static final Creator<CertItem> CREATOR = new Creator<CertItem>() {
        @Override
        public CertItem createFromParcel(Parcel parcel) {
            return new CertItem(parcel);
        }

        @Override
        public CertItem[] newArray(int i) {
            return new CertItem[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByteArray(contents);
        parcel.writeInt(type);
    }


    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("cert : \n");
        sb.append(contents == null ? "null" : new String(contents));
        sb.append("type : ");
        sb.append(type);

        return sb.toString();
    }

    public byte[] getContens() {
        return contents;
    }

    public void setContens(byte[] contens) {
        this.contents = contens;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
