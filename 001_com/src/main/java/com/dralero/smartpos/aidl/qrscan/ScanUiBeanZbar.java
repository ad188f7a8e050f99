/*
 * Holds the layout, colors and prompt text of the scan screen and sends them between processes as
 * a Parcelable. Values come in through the 14-argument constructor or the setters, and externalMap
 * starts empty and carries extra settings. writeToParcel and the Parcel constructor must keep the
 * same field order, because values are read back by position: ints, boxed booleans, two strings
 * and finally the map.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 扫码页面样式,包括扫码区域,提示信息文本内容及相关设置型信息.
 */
public class ScanUiBeanZbar implements Parcelable {

    // 扫描区域顶部到页面顶部的距离
    private int scanToTop;
    // 扫码区域宽度
    private int scanWidth;
    // 扫码区域高度
    private int scanHeight;
    // 是否使用闪光灯图标
    private boolean lightIcon;
    // 扫码速率
    private int runFrequence;
    // 扫码区域中扫码线条的颜色
    private int scanLineColor;
    // 扫码区域边框颜色
    private int scanSquareColor;
    // 扫码操作上方的提示文本内容
    private String textStringUp;
    // 扫码操作下方的提示文本内容
    private String textStringDown;
    // 扫码操作上方的提示文本距离屏幕顶部的高度
    private int upTextToTop;
    // 扫码操作下方的提示文本距离扫码框的距离
    private int downTextToScan;
    // 扫码界面提示文本颜色
    private int textColor;
    // 扫码界面提示文本的字体大小
    private int textSize;
    // 文本是否加粗
    private boolean textBold;

    // 扩展字段!
    private HashMap<String, Object> externalMap = new HashMap<String, Object>();

    public int getScanToTop() {
        return scanToTop;
    }

    public void setScanToTop(int scanToTop) {
        this.scanToTop = scanToTop;
    }

    public int getScanWidth() {
        return scanWidth;
    }

    public void setScanWidth(int scanWidth) {
        this.scanWidth = scanWidth;
    }

    public int getScanHeight() {
        return scanHeight;
    }

    public void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
    }

    public boolean isLightIcon() {
        return lightIcon;
    }

    public void setLightIcon(boolean lightIcon) {
        this.lightIcon = lightIcon;
    }

    public int getRunFrequence() {
        return runFrequence;
    }

    public void setRunFrequence(int runFrequence) {
        this.runFrequence = runFrequence;
    }

    public int getScanLineColor() {
        return scanLineColor;
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }

    public int getScanSquareColor() {
        return scanSquareColor;
    }

    public void setScanSquareColor(int scanSquareColor) {
        this.scanSquareColor = scanSquareColor;
    }

    public String getTextStringUp() {
        return textStringUp;
    }

    public void setTextStringUp(String textStringUp) {
        this.textStringUp = textStringUp;
    }

    public String getTextStringDown() {
        return textStringDown;
    }

    public void setTextStringDown(String textStringDown) {
        this.textStringDown = textStringDown;
    }

    public int getUpTextToTop() {
        return upTextToTop;
    }

    public void setUpTextToTop(int upTextToTop) {
        this.upTextToTop = upTextToTop;
    }

    public int getDownTextToScan() {
        return downTextToScan;
    }

    public void setDownTextToScan(int downTextToScan) {
        this.downTextToScan = downTextToScan;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean getTextBold() {
        return textBold;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public HashMap<String, Object> getExternalMap() {
        return externalMap;
    }

    /**
     * The map is stored as given, so its values must be types Parcel can write before
     * writeToParcel runs.
     */
    public void setExternalMap(HashMap<String, Object> externalMap) {
        this.externalMap = externalMap;
    }

    /**
     * Arguments follow the field order; externalMap is not a parameter, so it stays the empty map
     * from its initializer.
     */
    public ScanUiBeanZbar(int scanToTop, int scanWidth, int scanHeight,
                          boolean lightIcon, int runFrequence, int scanLineColor,
                          int scanSquareColor, String textStringUp,
                          String textStringDown, int upTextToTop,
                          int downTextToScan, int textColor, int textSize,
                          boolean textBold) {
        super();
        this.scanToTop = scanToTop;
        this.scanWidth = scanWidth;
        this.scanHeight = scanHeight;
        this.lightIcon = lightIcon;
        this.runFrequence = runFrequence;
        this.scanLineColor = scanLineColor;
        this.scanSquareColor = scanSquareColor;
        this.textStringUp = textStringUp;
        this.textStringDown = textStringDown;
        this.upTextToTop = upTextToTop;
        this.downTextToScan = downTextToScan;
        this.textColor = textColor;
        this.textSize = textSize;
        this.textBold = textBold;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; inserting or moving a field on one side only
     * shifts every later read.
     */
    public ScanUiBeanZbar(Parcel source) {
        scanToTop = source.readInt();
        scanWidth = source.readInt();
        scanHeight = source.readInt();
        // Booleans were written with writeValue, so they return as Boolean objects and the cast
        // unboxes them.
        lightIcon = (Boolean) source.readValue(Boolean.class.getClassLoader());
        runFrequence = source.readInt();
        scanLineColor = source.readInt();
        scanSquareColor = source.readInt();
        // readString returns null where a null prompt was written, so a missing text survives the
        // round trip.
        textStringUp = source.readString();
        textStringDown = source.readString();
        upTextToTop = source.readInt();
        downTextToScan = source.readInt();
        textColor = source.readInt();
        textSize = source.readInt();
        textBold = (Boolean) source.readValue(Boolean.class.getClassLoader());
        // Replaces the initial empty map with the map that was written last.
        externalMap = source.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract for the Parcel constructor: ints and boxed booleans as laid
        // out, then the two prompt strings, then the map last.
        dest.writeInt(scanToTop);
        dest.writeInt(scanWidth);
        dest.writeInt(scanHeight);
        dest.writeValue(lightIcon);
        dest.writeInt(runFrequence);
        dest.writeInt(scanLineColor);
        dest.writeInt(scanSquareColor);
        dest.writeString(textStringUp);
        dest.writeString(textStringDown);
        dest.writeInt(upTextToTop);
        dest.writeInt(downTextToScan);
        dest.writeInt(textColor);
        dest.writeInt(textSize);
        dest.writeValue(textBold);
        // writeMap writes each value with writeValue, so every value in externalMap must be a type
        // Parcel can write, or this call throws.
        dest.writeMap(externalMap);
    }

    /**
     * Android builds incoming instances through this static field, named CREATOR, which calls the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ScanUiBeanZbar> CREATOR = new Parcelable.Creator<ScanUiBeanZbar>() {
        @Override
        public ScanUiBeanZbar createFromParcel(Parcel source) {
            return new ScanUiBeanZbar(source);
        }

        @Override
        public ScanUiBeanZbar[] newArray(int size) {
            return new ScanUiBeanZbar[size];
        }

    };
}
