/*
 * Parcelable set of options for a QR scan, sent to the barcode service through scanQRCode2. A new
 * object asks for camera 0, exposure mode 255, the faster scan mode, unset flash, a shown preview
 * and a timeout of Integer.MAX_VALUE. writeToParcel and the Parcel constructor must handle the
 * fields in the same fixed order. scanEffect has no slot of its own: it travels as the first byte
 * of the trailing extras array, so both sides have to agree on that byte as well.
 */
package com.dralero.dev.barcode;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

public class ScanParamter implements Parcelable{
    private int requestedCameraId = 0;
    /**
     * Starts at 255; the presets in ScanParamBuilder set it to 0 or 3.
     */
    private int exposureMode = 255;
    // 扫码模式
    private int scanMode = ScanParamBuilder.MODE_FASTER;
    // 是否使用扫描增强
    private boolean scanEffect = false;
    // 设置对焦模式
    private String focusMode = null;
    /*
     * 选择扫码库，按位组合（1、2、4、8）
     */
    private int scanLib = -1;
    private Point previewSize = null;
    private boolean showPreview = true;
    private boolean persist = false;
    /**
     * Integer.MAX_VALUE is the default, so a scan that never sets a timeout has no practical time
     * limit from this object.
     */
    private int timeout = Integer.MAX_VALUE;
    private int flashMode = ScanParamBuilder.FLASH_UNSET;
    private boolean needCapture;
    private boolean focusLooperEnable;

    private String charset = null;
    
    /**
     * Only its first byte has a meaning here, the scanEffect flag; it is filled only when the
     * object is read from a Parcel or written to one.
     */
    private byte []extras;

    public ScanParamter() {
    }

    public boolean isNeedCapture() {
        return needCapture;
    }

    public void setNeedCapture(boolean needCapture) {
        this.needCapture = needCapture;
    }

    public int getRequestedCameraId() {
        return requestedCameraId;
    }

    public void setRequestedCameraId(int requestedCameraId) {
        this.requestedCameraId = requestedCameraId;
    }

    public int getExposureMode() {
        return exposureMode;
    }

    public void setExposureMode(int exposureMode) {
        this.exposureMode = exposureMode;
    }

    public boolean getScanEffect() {
        return scanEffect;
    }

    public void setScanEffect(boolean effect) {
        this.scanEffect = effect;
    }

    public Set<String> getScanLib() {
        // This check has to come first, because -1 has every bit set and would otherwise yield all
        // four libraries.
        if (scanLib == -1)
            return null;

        Set<String> libs = new HashSet<String>();
        // Each of bits 1, 2, 4 and 8 adds its decimal string: for example, 5 gives {"1", "4"},
        // while 0 or 16 set none of them.
        if ((scanLib & 1) == 1)
            libs.add("1");
        if ((scanLib & 2) == 2)
            libs.add("2");
        if ((scanLib & 4) == 4)
            libs.add("4");
        if ((scanLib & 8) == 8)
            libs.add("8");
        // An empty set is turned into null, so callers see null both for "not set" and for a value
        // with no known bits.
        return libs.size() == 0 ? null : libs;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public String getFocusMode() {
        return this.focusMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public int getScanMode() {
        return this.scanMode;
    }

    public void setScanLib(int scanLib) {
        this.scanLib = scanLib;
    }

    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }

    //showPreview
    public boolean isShowPreview() {
        return showPreview;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    //persist
    public boolean isPersist() {
        return persist;
    }

    public void setPersist(boolean persist) {
        this.persist = persist;
    }

    // timeout
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public boolean isFocusLooperEnable() {
        return focusLooperEnable;
    }

    public void setFocusLooperEnable(boolean focusLooperEnable) {
        this.focusLooperEnable = focusLooperEnable;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads exactly in writeToParcel's order; a field added or moved on one side only shifts every
     * later read.
     */
    protected ScanParamter(Parcel in) {
        requestedCameraId = in.readInt();
        exposureMode = in.readInt();
        scanMode = in.readInt();
        focusMode = in.readString();
        scanLib = in.readInt();
        showPreview = in.readByte() != 0;
        timeout = in.readInt();
        persist = in.readByte() != 0;
        needCapture = in.readByte() != 0;
        flashMode = in.readInt();
        focusLooperEnable = in.readByte() != 0;
        charset = in.readString();
        previewSize = in.readParcelable(Point.class.getClassLoader());
        
        extras = in.createByteArray();
        // A null or empty array leaves scanEffect false, and so does any first byte other than 1.
        if (extras != null && extras.length > 0) {
            scanEffect = (extras[0] == 1);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestedCameraId);
        dest.writeInt(exposureMode);
        dest.writeInt(scanMode);
        dest.writeString(focusMode);
        dest.writeInt(scanLib);
        dest.writeByte((byte) (showPreview ? 1 : 0));
        dest.writeInt(timeout);
        dest.writeByte((byte) (persist ? 1 : 0));
        dest.writeByte((byte) (needCapture ? 1 : 0));
        dest.writeInt(flashMode);
        dest.writeByte((byte) (focusLooperEnable ? 1 : 0));
        dest.writeString(charset);
        // writeParcelable also accepts a null previewSize, and readParcelable returns that null
        // again.
        dest.writeParcelable(previewSize, flags);
        
        // scanEffect 通过 extras 的首字节传递
        if (scanEffect) {
            // When scanEffect is false, extras is written as it stands, its first byte cleared.
            extras = new byte[1];
            // Replaces any extras read earlier with a fresh single-byte array, so any bytes after
            // the first are lost.
            extras[0] = 1;
        } else if (extras != null && extras.length > 0) {
            // The clearing happens on this object's own array, so extras stays changed after the
            // write, not just in the parcel.
            extras[0] = 0;
        }
        // A null array is written as null, and createByteArray on the reading side gives back
        // null.
        dest.writeByteArray(extras);
    }

    public static final Creator<ScanParamter> CREATOR = new Creator<ScanParamter>() {
        @Override
        public ScanParamter createFromParcel(Parcel in) {
            return new ScanParamter(in);
        }

        @Override
        public ScanParamter[] newArray(int size) {
            return new ScanParamter[size];
        }
    };
}
