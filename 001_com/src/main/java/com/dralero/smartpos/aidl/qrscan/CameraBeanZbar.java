/*
 * Parcelable camera settings that the tests pass to the scan screen and that the scan library
 * reads. cameraId picks the camera; width and height become both the preview size and the frame
 * size handed to the decoder; timeout drives the inactivity timer. The seven numeric fields are
 * fixed at construction, and only externalMap can be replaced later.
 */
package com.dralero.smartpos.aidl.qrscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 摄像头参数,包括摄像头ID,预览尺寸,闪光灯,超时时间及扩展参数.
 */
public class CameraBeanZbar implements Parcelable {

    // 摄像头ID
    private int cameraId;
    // 预览宽度
    private int width;
    // 预览高度
    private int height;
    // 闪光灯模式
    private int flashMode;
    // 超时时间(毫秒)
    private long timeout;
    // 缩放
    private int zoom;
    // 旋转角度
    private int rotation;

    // 扩展字段!
    private HashMap<String, Object> externalMap = new HashMap<String, Object>();

    public int getCameraId() {
        return cameraId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Replaces the whole map rather than merging into it; the map is parcelled as is, so its
     * values must be types Parcel can write.
     */
    public void setExternalMap(HashMap<String, Object> externalMap) {
        this.externalMap = externalMap;
    }

    public CameraBeanZbar(int cameraId, int width, int height, int flashMode,
                          long timeout, int zoom, int rotation) {
        super();
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        this.flashMode = flashMode;
        this.timeout = timeout;
        this.zoom = zoom;
        this.rotation = rotation;
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    public CameraBeanZbar(Parcel source) {
        cameraId = source.readInt();
        width = source.readInt();
        height = source.readInt();
        flashMode = source.readInt();
        timeout = source.readLong();
        zoom = source.readInt();
        rotation = source.readInt();
        // Values are resolved with HashMap's class loader, so only Parcel's built-in value types
        // come back intact.
        externalMap = source.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field, with timeout the only long;
        // a new field goes at the same position in both.
        dest.writeInt(cameraId);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(flashMode);
        dest.writeLong(timeout);
        dest.writeInt(zoom);
        dest.writeInt(rotation);
        dest.writeMap(externalMap);
    }

    public static final Parcelable.Creator<CameraBeanZbar> CREATOR = new Parcelable.Creator<CameraBeanZbar>() {
        @Override
        public CameraBeanZbar createFromParcel(Parcel source) {
            return new CameraBeanZbar(source);
        }

        @Override
        public CameraBeanZbar[] newArray(int size) {
            return new CameraBeanZbar[size];
        }
    };
}
