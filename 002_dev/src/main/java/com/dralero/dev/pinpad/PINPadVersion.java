/*
 * Holds the boot and app hardware version, software version and build time of a PIN pad as six raw
 * byte arrays, and hands each back as a String through HexUtil.charBytesToString. Each array
 * starts zero-filled and is replaced by its setter. The object crosses Android process or
 * component boundaries as a Parcelable. writeToParcel and the private Parcel constructor must walk
 * the fields in the same order: the boot trio first, then the app trio.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;
import com.dralero.dev.util.ParcelableUtil;

public class PINPadVersion implements Parcelable {
    /**
     * The defaults are zero-filled arrays, 16 bytes for versions and 32 for build times. A setter
     * replaces the array outright instead of copying into it, so the stored length can differ from
     * these sizes.
     */
    private byte[] bootHardVer = new byte[16];
    private byte[] bootSoftVer = new byte[16];
    private byte[] bootBuildTime = new byte[32];

    private byte[] appHardVer = new byte[16];
    private byte[] appSoftVer = new byte[16];
    private byte[] appBuildTime = new byte[32];

    /**
     * Stores the caller's array itself, not a copy, so later writes by the caller to that array
     * change what the matching getter returns.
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

    /**
     * Converts on every call with no caching, so a replaced or modified array shows up at once.
     */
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout and must match the reads in the Parcel constructor. A
        // new field has to go in at the same position in both places.
        ParcelableUtil.writeByteArray(dest, bootHardVer);
        ParcelableUtil.writeByteArray(dest, bootSoftVer);
        ParcelableUtil.writeByteArray(dest, bootBuildTime);

        ParcelableUtil.writeByteArray(dest, appHardVer);
        ParcelableUtil.writeByteArray(dest, appSoftVer);
        ParcelableUtil.writeByteArray(dest, appBuildTime);
    }

    public static final Creator<PINPadVersion> CREATOR = new Creator<PINPadVersion>() {
        @Override
        public PINPadVersion createFromParcel(Parcel source) {
            return new PINPadVersion(source);
        }

        @Override
        public PINPadVersion[] newArray(int size) {
            return new PINPadVersion[size];
        }
    };

    /**
     * Reads the six arrays back in exactly the order writeToParcel wrote them.
     */
    private PINPadVersion(Parcel source) {
        bootHardVer = ParcelableUtil.readByteArray(source);
        bootSoftVer = ParcelableUtil.readByteArray(source);
        bootBuildTime = ParcelableUtil.readByteArray(source);

        appHardVer = ParcelableUtil.readByteArray(source);
        appSoftVer = ParcelableUtil.readByteArray(source);
        appBuildTime = ParcelableUtil.readByteArray(source);
    }

    /**
     * Keeps the zero-filled default arrays until setters replace them.
     */
    public PINPadVersion() {
    }
}
