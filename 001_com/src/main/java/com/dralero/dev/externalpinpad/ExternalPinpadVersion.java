/*
 * Holds six byte arrays describing an external pinpad's version and moves them between processes
 * as a Parcelable. Each field starts as a zero-filled array of fixed size. A setter stores the
 * caller's array reference without checking its length. writeToParcel and the private Parcel
 * constructor must handle the six fields in the same order (hardware, sn, id, ax, no, firm).
 * Otherwise each value would be read into the wrong field.
 */
package com.dralero.dev.externalpinpad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 外置密码键盘版本信息
 * 这里使用Parcelable方式将此类对象传输。用户不用关心Parcelable的实现细节，使用get、set方法使用就可以了。
 */

public class ExternalPinpadVersion implements Parcelable {
    /**
     * Default sizes only apply to an object built with the public constructor; one rebuilt from a
     * Parcel takes whatever lengths were written.
     */
    private byte[] hardware = new byte[8];
    private byte[] sn = new byte[16];
    private byte[] id = new byte[8];
    private byte[] ax = new byte[8];
    private byte[] no = new byte[2];
    private byte[] firm = new byte[8];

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
     * Reads back in exactly the order writeToParcel writes; adding or reordering a field means
     * changing both methods together.
     */
    private ExternalPinpadVersion(Parcel in) {
        hardware = in.createByteArray();
        sn = in.createByteArray();
        id = in.createByteArray();
        ax = in.createByteArray();
        no = in.createByteArray();
        firm = in.createByteArray();
    }

    public ExternalPinpadVersion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(hardware);
        parcel.writeByteArray(sn);
        parcel.writeByteArray(id);
        parcel.writeByteArray(ax);
        parcel.writeByteArray(no);
        parcel.writeByteArray(firm);
    }

    /**
     * Android uses this static CREATOR to rebuild objects from a Parcel, including arrays of them
     * via newArray.
     */
    public static final Creator<ExternalPinpadVersion> CREATOR = new Creator<ExternalPinpadVersion>() {
        @Override
        public ExternalPinpadVersion createFromParcel(Parcel in) {
            return new ExternalPinpadVersion(in);
        }

        @Override
        public ExternalPinpadVersion[] newArray(int size) {
            return new ExternalPinpadVersion[size];
        }
    };
}
