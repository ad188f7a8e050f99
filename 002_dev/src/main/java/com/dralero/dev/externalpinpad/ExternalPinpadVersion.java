/*
 * Carries the pad's version data, six byte arrays, across binder as a Parcelable so that
 * getVersion can read it from BinderRet's object. writeToParcel and the Parcel constructor use the
 * same field order, which must be kept in step.
 */
package com.dralero.dev.externalpinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 键盘版本信息
 */
public class ExternalPinpadVersion implements Parcelable {
    /**
     * The preset sizes hold only for the no-argument constructor; parcel data replaces each array
     * with whatever length was written.
     */
    private byte[] hardware = new byte[8]; // 硬件版本
    private byte[] sn = new byte[16]; // SN
    private byte[] id = new byte[8];
    private byte[] ax = new byte[8];
    private byte[] no = new byte[2];
    private byte[] firm = new byte[8]; // 固件版本

    /**
     * Reads the arrays in the order writeToParcel writes them; changing either order shifts every
     * later field.
     */
    private ExternalPinpadVersion(Parcel src) {
        hardware = src.createByteArray();
        sn = src.createByteArray();
        id = src.createByteArray();
        ax = src.createByteArray();
        no = src.createByteArray();
        firm = src.createByteArray();
    }

    public ExternalPinpadVersion() {
    }

    /**
     * Getters and setters hand out and store the array itself, so changes made by a caller show up
     * in this object.
     */
    public byte[] getHardware() {
        return hardware;
    }

    public void setHardware(byte[] hardware) {
        this.hardware = hardware;
    }

    public byte[] getSn() {
        return sn;
    }

    public void setSn(byte[] sn) {
        this.sn = sn;
    }

    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public byte[] getAx() {
        return ax;
    }

    public void setAx(byte[] ax) {
        this.ax = ax;
    }

    public byte[] getNo() {
        return no;
    }

    public void setNo(byte[] no) {
        this.no = no;
    }

    public byte[] getFirm() {
        return firm;
    }

    public void setFirm(byte[] firm) {
        this.firm = firm;
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild instances and arrays of them from a
     * Parcel.
     */
    public static final Creator<ExternalPinpadVersion> CREATOR =
            new Creator<ExternalPinpadVersion>() {
                @Override
                public ExternalPinpadVersion createFromParcel(Parcel in) {
                    return new ExternalPinpadVersion(in);
                }

                @Override
                public ExternalPinpadVersion[] newArray(int size) {
                    return new ExternalPinpadVersion[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null array, and createByteArray reads it back as null.
        dest.writeByteArray(hardware);
        dest.writeByteArray(sn);
        dest.writeByteArray(id);
        dest.writeByteArray(ax);
        dest.writeByteArray(no);
        dest.writeByteArray(firm);

    }
}
