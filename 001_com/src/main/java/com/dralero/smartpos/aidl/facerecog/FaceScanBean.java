/*
 * Parcelable value holder for a face feature byte array, the image width and height, an image path
 * and a free-form extra map, so a face-scan result can cross a Binder call. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR routes unmarshalling to that
 * constructor.
 */
package com.dralero.smartpos.aidl.facerecog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class FaceScanBean implements Parcelable{
    private byte[] faceFeature;
    private int width;
    private int height;
    private String imagePath;
    /**
     * Starts empty rather than null; every value put here must be a type that Parcel.writeValue
     * supports, or writeToParcel throws.
     */
    private HashMap<String,Object> externalMap = new HashMap<>();

    public FaceScanBean(byte[] faceFeature, int width, int height, String imagePath) {
        this.faceFeature = faceFeature;
        this.width = width;
        this.height = height;
        this.imagePath = imagePath;
    }

    public FaceScanBean() {
    }

    public byte[] getFaceFeature() {
        return faceFeature;
    }

    public void setFaceFeature(byte[] faceFeature) {
        this.faceFeature = faceFeature;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public HashMap<String, Object> getExternalMap() {
        return externalMap;
    }

    public void setExternalMap(HashMap<String, Object> externalMap) {
        this.externalMap = externalMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null array is written as length -1 and comes back as null from createByteArray.
        dest.writeByteArray(faceFeature);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(imagePath);
        dest.writeMap(externalMap);
    }

    public FaceScanBean(Parcel source){
        faceFeature =source.createByteArray();
        width = source.readInt();
        height = source.readInt();
        imagePath = source.readString();
        // readHashMap builds a new map, which replaces the empty default map.
        externalMap = source.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Parcelable.Creator<FaceScanBean> CREATOR = new Parcelable.Creator<FaceScanBean>(){

        @Override
        public FaceScanBean createFromParcel(Parcel source) {
           return new FaceScanBean(source);
        }

        @Override
        public FaceScanBean[] newArray(int size) {
            return new FaceScanBean[size];
        }
    };

}
