/*
 * Carries a service call's result across Binder: an int status code, an optional byte array and an
 * optional Parcelable. writeToParcel and the private Parcel constructor must keep the same field
 * order, and CREATOR uses that constructor to rebuild the object.
 */
package com.dralero.dev.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BinderRet implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
    private int ret;
    private byte []data;
    private Parcelable obj;

    public BinderRet(int ret, byte[] data, Parcelable obj ) {
        this.ret = ret;
        this.data = data;
        this.obj = obj;
    }

    public BinderRet(int ret, Parcelable obj) {
        this.ret = ret;
        this.data = null;
        this.obj = obj;
    }

    /**
     * data and obj stay null here, so they are written as a null Parcelable and the length -1.
     */
    public BinderRet(int ret) {
        this.ret = ret;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setObj(Parcelable p) {
        this.obj = p;
    }

    public Parcelable getObj() {
        return obj;
    }

    /**
     * Writes ret, then obj, then a length prefix. For data {1,2,3} that is 3 followed by
     * writeByteArray's own record; for null data it is only -1.
     */
    @Override
    public void writeToParcel(Parcel p, int i) {
        p.writeInt(ret);
        p.writeParcelable(obj, i);
        if (data == null) p.writeInt(-1);
        else {
            p.writeInt(data.length);
            p.writeByteArray(data);
        }
    }


    private BinderRet(Parcel p) {
        ret = p.readInt();
        // The Parcelable's class is looked up through BinderRet's class loader, so it has to be
        // visible to that loader.
        obj = p.readParcelable(BinderRet.class.getClassLoader());

        int len =  p.readInt();
        // A length of 0 gives an empty array, and -1 leaves data null. writeByteArray's own length
        // follows every non-null array, an empty one too, so it is read for each of them.
        if (len >= 0) {
            data = new byte[len];
            p.readByteArray(data);
        }
    }

    public static final Creator<BinderRet> CREATOR = new Creator<BinderRet>() {
        @Override
        public BinderRet[] newArray(int size) {
            return new BinderRet[size];
        }

        @Override
        public BinderRet createFromParcel(Parcel parcel) {
            return new BinderRet(parcel);
        }
    };
}
