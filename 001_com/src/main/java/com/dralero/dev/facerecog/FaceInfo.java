/*
 * Adds nothing to FaceScanBean except its own type and CREATOR, so a Parcel holding one unpacks as
 * a FaceInfo. Both constructors delegate to the parent, and createFromParcel reads through the
 * parent's Parcel constructor, so the byte layout is the parent's.
 */
package com.dralero.dev.facerecog;

import android.os.Parcel;

import com.dralero.smartpos.aidl.facerecog.FaceScanBean;

/**
 * 截取到的一帧面部信息（面部特征、图像宽高与图像路径），由
 * {@link IFaceRecognizeCallback#onFaceCaptured} 传回；字段与打包格式沿用 {@link FaceScanBean}。
 */
public class FaceInfo extends FaceScanBean {

    public FaceInfo(byte[] faceFeature, int width, int height, String imagePath) {
        super(faceFeature, width, height, imagePath);
    }

    protected FaceInfo(Parcel source) {
        super(source);
    }

    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {

        @Override
        public FaceInfo createFromParcel(Parcel source) {
            return new FaceInfo(source);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}
