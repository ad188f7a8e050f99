package com.dralero.dev.facerecog;

/**
 * 面部识别相机信息：USB 厂商号与产品号，以及该相机所用识别算法的相关信息
 */
public class FaceCameraInfo {

    private int vid;
    private int pid;
    private String algoCropId;
    private String algoAbility;
    private String livenessType;
    private String algoInfo;
    private String cameraInfo;
    private String cameraType;

    public FaceCameraInfo(int vid, int pid) {
        this.vid = vid;
        this.pid = pid;
    }

    public int getVid() {
        return vid;
    }

    public int getPid() {
        return pid;
    }

    public String getAlgoCropId() {
        return algoCropId;
    }

    public void setAlgoCropId(String algoCropId) {
        this.algoCropId = algoCropId;
    }

    public String getAlgoAbility() {
        return algoAbility;
    }

    public void setAlgoAbility(String algoAbility) {
        this.algoAbility = algoAbility;
    }

    public String getLivenessType() {
        return livenessType;
    }

    public void setLivenessType(String livenessType) {
        this.livenessType = livenessType;
    }

    public String getAlgoInfo() {
        return algoInfo;
    }

    public void setAlgoInfo(String algoInfo) {
        this.algoInfo = algoInfo;
    }

    public String getCameraInfo() {
        return cameraInfo;
    }

    public void setCameraInfo(String cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }
}
