/*
 * Holds the settings for one face-liveness session: camera choice, liveness thresholds,
 * face-quality limits (size, blur, light, pose angles, occlusion per face region), a tracking flag
 * and a start tick. It travels between processes as a Parcel. The IFaceRecognize proxy writes it
 * with writeToParcel, and the service-side stub rebuilds it through CREATOR and the Parcel
 * constructor. Both must handle the fields in the same fixed order. The setters store values as
 * given, with no clamping or range checks.
 */
package com.dralero.dev.facerecog;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceParamter implements Parcelable {

    /**
     * Defaults to 1, which setCameraId's own doc describes as the front camera.
     */
    private int cameraId = 1;
    private int alive;
    private int flashMode;
    /**
     * The RGB, depth and NIR liveness thresholds all start at 0.9. setRgbThreshold documents a [0,
     * 1] range, but no setter here enforces it.
     */
    private float rgbThreshold = 0.9f;
    private float depthThreshold = 0.9f;
    private float nirThreshold = 0.9f;
    /**
     * Defaults to the private constant 4 declared at the bottom of the class. It is a compile-time
     * constant, so it is usable here even though it is declared later.
     */
    private int livenessType = LIVENESS_TYPE_DETECT_ALL;
    private boolean faceTrackEnable;

    /**
     * May stay null. Parcel.writeString and readString carry a null through as null.
     */
    private String messages;

    /**
     * Quality limits start at fixed values, for example a minimum face of 50 (an int) and a blur
     * limit of 0.5. They are sent across Binder exactly as set.
     */
    private int minimumFace = 50;
    private float blur = 0.5f;
    private int illumination = 40;
    private float gesture = 15;
    private float pitch = 20;
    private float roll = 20f;
    private float yaw = 20;
    private float occlusion = 0.3f;
    private float leftEye = 0.6f;
    private float rightEye = 0.6f;
    private float nose = 0.7f;
    private float mouth = 0.7f;
    private float leftCheek = 0.8f;
    private float rightCheek = 0.8f;
    private float chinContour = 0.6f;
    private float position = 30f;

    /**
     * Starts at -1 until setStartTick is called. It is the last value in the parcel layout,
     * written and read as a long.
     */
    private long startTick = -1;

    public FaceParamter() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, ending with faceTrackEnable
     * and startTick. Any shift in order makes every later field get the wrong value, with no error
     * raised.
     */
    protected FaceParamter(Parcel in) {
        cameraId = in.readInt();
        alive = in.readInt();
        flashMode = in.readInt();
        rgbThreshold = in.readFloat();
        depthThreshold = in.readFloat();
        nirThreshold = in.readFloat();
        livenessType = in.readInt();
        messages = in.readString();
        minimumFace = in.readInt();
        blur = in.readFloat();
        illumination = in.readInt();
        gesture = in.readFloat();
        pitch = in.readFloat();
        roll = in.readFloat();
        yaw = in.readFloat();
        occlusion = in.readFloat();
        leftEye = in.readFloat();
        rightEye = in.readFloat();
        nose = in.readFloat();
        mouth = in.readFloat();
        leftCheek = in.readFloat();
        rightCheek = in.readFloat();
        chinContour = in.readFloat();
        position = in.readFloat();
        // The boolean crosses the parcel as an int, so 1 becomes true and any other value becomes
        // false.
        faceTrackEnable = in.readInt() == 1;
        startTick = in.readLong();
    }

    /**
     * IFaceRecognize.Stub.onTransact calls createFromParcel when the leading flag int is non-zero.
     * newArray lets the framework build typed arrays of this class.
     */
    public static final Creator<FaceParamter> CREATOR = new Creator<FaceParamter>() {
        @Override
        public FaceParamter createFromParcel(Parcel in) {
            return new FaceParamter(in);
        }

        @Override
        public FaceParamter[] newArray(int size) {
            return new FaceParamter[size];
        }
    };

    public int getCameraId() {
        return cameraId;
    }

    /**
     * @param cameraId camera id  0 后置摄像头，1 前置摄像头
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getAlive() {
        return alive;
    }

    public void setAlive(int alive) {
        this.alive = alive;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public float getRgbThreshold() {
        return rgbThreshold;
    }

    /**
     * @param rgbThreshold RGB活体阈值[0, 1]
     */
    public void setRgbThreshold(float rgbThreshold) {
        this.rgbThreshold = rgbThreshold;
    }

    public void setDepthThreshold(float depthThreshold) {
        this.depthThreshold = depthThreshold;
    }

    public void setNirThreshold(float nirThreshold) {
        this.nirThreshold = nirThreshold;
    }

    public int getMinimumFace() {
        return minimumFace;
    }

    /**
     * @param minimumFace 检测人脸的最小值，脸框比例占全图宽的百分比
     */
    public void setMinimumFace(int minimumFace) {
        this.minimumFace = minimumFace;
    }

    public float getBlur() {
        return blur;
    }

    /**
     * @param blur 模糊度阈值，小于该值认为合格 [0, 1]
     */
    public void setBlur(float blur) {
        this.blur = blur;
    }

    public int getIllumination() {
        return illumination;
    }

    /**
     * @param illumination 光照阈值(大于该值认为合格)
     */
    public void setIllumination(int illumination) {
        this.illumination = illumination;
    }

    public float getGesture() {
        return gesture;
    }

    /**
     * @param gesture 姿态阈值
     */
    public void setGesture(float gesture) {
        this.gesture = gesture;
    }

    public float getPitch() {
        return pitch;
    }

    /**
     * @param pitch pitch角姿态，检测到的值小于该值则认为合格
     */
    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    /**
     * @param roll 横滚角姿态角，检测到的值小于该值则认为合格
     */
    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getYaw() {
        return yaw;
    }

    /**
     * @param yaw 偏航角姿态角，检测到的值小于该值则认为合格
     */
    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getOcclusion() {
        return occlusion;
    }

    /**
     * @param occlusion 遮挡阈值
     */
    public void setOcclusion(float occlusion) {
        this.occlusion = occlusion;
    }

    public float getLeftEye() {
        return leftEye;
    }

    /**
     * @param leftEye 左眼遮挡阈值
     */
    public void setLeftEye(float leftEye) {
        this.leftEye = leftEye;
    }

    public float getRightEye() {
        return rightEye;
    }

    /**
     * @param rightEye 右眼遮挡阈值
     */
    public void setRightEye(float rightEye) {
        this.rightEye = rightEye;
    }

    public float getNose() {
        return nose;
    }

    /**
     * @param nose 鼻子遮挡阈值
     */
    public void setNose(float nose) {
        this.nose = nose;
    }

    public float getMouth() {
        return mouth;
    }

    /**
     * @param mouth 嘴巴遮挡阈值
     */
    public void setMouth(float mouth) {
        this.mouth = mouth;
    }

    public float getLeftCheek() {
        return leftCheek;
    }

    /**
     * @param leftCheek 左脸颊遮挡阈值
     */
    public void setLeftCheek(float leftCheek) {
        this.leftCheek = leftCheek;
    }

    public float getRightCheek() {
        return rightCheek;
    }

    /**
     * @param rightCheek 右脸颊遮挡阈值
     */
    public void setRightCheek(float rightCheek) {
        this.rightCheek = rightCheek;
    }

    public float getChinContour() {
        return chinContour;
    }

    /**
     * @param chinContour 下巴遮挡阈值
     */
    public void setChinContour(float chinContour) {
        this.chinContour = chinContour;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public float getDepthThreshold() {
        return depthThreshold;
    }

    public float getNirThreshold() {
        return nirThreshold;
    }

    /**
     * An int overload of the float setter. The int is widened to float, so setNirThreshold(1)
     * stores 1.0f. A call with an int literal picks this overload rather than the float one.
     */
    public void setNirThreshold(int nirThreshold) {
        this.nirThreshold = nirThreshold;
    }

    public int getLivenessType() {
        return livenessType;
    }

    /**
     * @param livenessType 人脸活体检测类型
     */
    public void setLivenessType(int livenessType) {
        this.livenessType = livenessType;
    }

    public float getPosition() {
        return position;
    }

    /**
     * @param position 脸框比配置，取值[0, 50]，默认30.0，值越大，画面中用于检测的人脸比越大
     */
    public void setPosition(float position) {
        this.position = position;
    }

    public long getStartTick() {
        return startTick;
    }

    /**
     * Not validated. The value is carried unchanged across the parcel as a long.
     */
    public void setStartTick(long startTick) {
        this.startTick = startTick;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(alive);
        dest.writeInt(flashMode);
        dest.writeFloat(rgbThreshold);
        dest.writeFloat(depthThreshold);
        dest.writeFloat(nirThreshold);
        dest.writeInt(livenessType);
        dest.writeString(messages);

        dest.writeInt(minimumFace);
        dest.writeFloat(blur);
        dest.writeInt(illumination);
        dest.writeFloat(gesture);
        dest.writeFloat(pitch);
        dest.writeFloat(roll);
        dest.writeFloat(yaw);
        dest.writeFloat(occlusion);
        dest.writeFloat(leftEye);
        dest.writeFloat(rightEye);
        dest.writeFloat(nose);
        dest.writeFloat(mouth);
        dest.writeFloat(leftCheek);
        dest.writeFloat(rightCheek);
        dest.writeFloat(chinContour);
        dest.writeFloat(position);
        // Encoded as 1 or 0 to match the int read in the Parcel constructor.
        dest.writeInt(faceTrackEnable? 1 : 0);
        dest.writeLong(startTick);
    }

    /**
     * Returns the same field as isFaceTrackEnable. Both getters report what setFaceTrackEnable
     * last stored, false by default.
     */
    public boolean shouldTrackFace() {
        return faceTrackEnable;
    }

    /**
     * 告知识别流程是否需要追踪人脸
     */
    public void setFaceTrackEnable(boolean faceTrackEnable) {
        this.faceTrackEnable = faceTrackEnable;
    }

    public boolean isFaceTrackEnable() {
        return faceTrackEnable;
    }

    /******************************** 静态配置 ****************************/
    private static final int LIVENESS_TYPE_DETECT_ALL = 4;

}
