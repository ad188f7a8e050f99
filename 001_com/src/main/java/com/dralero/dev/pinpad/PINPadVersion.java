/*
 * Holds six raw version fields of a PIN pad: a hardware version, a software version and a build
 * time, each for the boot stage and for the application stage. Each getter turns its field into a
 * String through HexUtil.charBytesToString at the moment it is called. The setters keep the
 * caller's array reference as given, so later changes to a passed array show up in later getter
 * results. The whole set crosses process boundaries as a Parcelable, with the six arrays written
 * and read in one fixed order.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;
import com.dralero.dev.util.ParcelableUtil;

public class PINPadVersion implements Parcelable {
    /**
     * Until a setter runs, each field is a zero-filled array of 16 or 32 bytes, so the getters on
     * a fresh object still receive a non-null array.
     */
    private byte[] bootHardVer = new byte[16];
    private byte[] bootSoftVer = new byte[16];
    private byte[] bootBuildTime = new byte[32];

    private byte[] appHardVer = new byte[16];
    private byte[] appSoftVer = new byte[16];
    private byte[] appBuildTime = new byte[32];

    /**
     * The setters accept arrays of any length or null; the 16- and 32-byte sizes apply only to the
     * defaults.
     */
    public void setBootHardVer(byte[] bootHardVer) {
        this.bootHardVer = bootHardVer;
    }

    public void setBootSoftVer(byte[] bootSoftVer) {
        this.bootSoftVer = bootSoftVer;
    }

    public void setBootBuildTime(byte[] bootBuildTime) {
        this.bootBuildTime = bootBuildTime;
    }

    public void setAppHardVer(byte[] appHardVer) {
        this.appHardVer = appHardVer;
    }

    public void setAppSoftVer(byte[] appSoftVer) {
        this.appSoftVer = appSoftVer;
    }

    public void setAppBuildTime(byte[] appBuildTime) {
        this.appBuildTime = appBuildTime;
    }

    public String getBootHardVer() {
        return HexUtil.charBytesToString(bootHardVer);
    }

    public String getBootSoftVer() {
        return HexUtil.charBytesToString(bootSoftVer);
    }

    public String getBootBuildTime() {
        return HexUtil.charBytesToString(bootBuildTime);
    }

    public String getAppHardVer() {
        return HexUtil.charBytesToString(appHardVer);
    }

    public String getAppSoftVer() {
        return HexUtil.charBytesToString(appSoftVer);
    }

    public String getAppBuildTime() {
        return HexUtil.charBytesToString(appBuildTime);
    }

    public PINPadVersion() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelableUtil.writeByteArray(out, bootHardVer);
        ParcelableUtil.writeByteArray(out, bootSoftVer);
        ParcelableUtil.writeByteArray(out, bootBuildTime);

        ParcelableUtil.writeByteArray(out, appHardVer);
        ParcelableUtil.writeByteArray(out, appSoftVer);
        ParcelableUtil.writeByteArray(out, appBuildTime);
    }

    /**
     * Reads must mirror writeToParcel exactly: boot fields first, then app fields, each as
     * hardware version, software version and build time.
     */
    private PINPadVersion(Parcel in) {
        bootHardVer = ParcelableUtil.readByteArray(in);
        bootSoftVer = ParcelableUtil.readByteArray(in);
        bootBuildTime = ParcelableUtil.readByteArray(in);

        appHardVer = ParcelableUtil.readByteArray(in);
        appSoftVer = ParcelableUtil.readByteArray(in);
        appBuildTime = ParcelableUtil.readByteArray(in);
    }

    public static final Parcelable.Creator<PINPadVersion> CREATOR = new Parcelable.Creator<PINPadVersion>() {

        public PINPadVersion createFromParcel(Parcel in) {
            return new PINPadVersion(in);
        }

        public PINPadVersion[] newArray(int size) {
            return new PINPadVersion[size];
        }
    };

}
