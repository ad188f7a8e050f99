/*
 * Defines the numeric result and status codes of face recognition as byte constants, and an
 * exception that carries one of them to its superclass together with a fixed group value. A static
 * table is built once when the class loads and maps most codes to a Chinese message.
 * getErrorReason looks up the inherited id in that table and falls back to the unknown-error text
 * when the id has no entry.
 */
package com.dralero.dev.facerecog.error;

import android.util.SparseArray;

import com.dralero.dev.error.DeviceIndicationException;

public class FaceReconginzeException extends DeviceIndicationException {

    /**
     * QUALIFIED has no entry in the message table, so an exception built with it reports the
     * unknown-error text.
     */
    public final static byte QUALIFIED = 0x00;
    public final static byte ERROR_LICENSE = 0x01;
    public final static byte ERROR_MODEL_ACTIVED = 0x02;
    public final static byte USER_CONFIRMED = 0x03;
    public final static byte ERROR_INITIALIZED = 0x04;

    //人脸质量错误
    public final static byte ERROR_LOW_RESOLUTION = 0x0A;
    /**
     * The codes from ERROR_LOW_RESOLUTION (0x0A) up to ERROR_FACE_IOU (0x16) are the face-quality
     * codes, and each of them has a table entry.
     */
    public final static byte ERROR_IMCOMPLETE_FACE = 0x0B;
    public final static byte ERROR_EYE_SPACING = 0x0C;
    public final static byte ERROR_BLUR = 0x0D;
    public final static byte ERROR_EXPRESSION = 0x0E;
    public final static byte ERROR_ANGLE = 0x0F;
    public final static byte ERROR_ILLUMINATION = 0x10;
    public final static byte ERROR_MULTI_FACE = 0x11;
    public final static byte ERROR_FACE_COVER = 0x12;
    public final static byte ERROR_DEPTH_QUALITY = 0x13;
    public final static byte ERROR_FACE_COVER_MASK = 0x14;
    public final static byte ERROR_FACE_COVER_EYE = 0x15;
    public final static byte ERROR_FACE_IOU = 0x16;

    /**
     * CONFIRM_PAYER has no table entry either, so it also falls back to the unknown-error text.
     */
    public final static byte CONFIRM_PAYER = 0x32;


    //未知错误
    public final static byte ERROR_UNKOWN = (byte)0x9d;
    //用户错误
    public final static byte ERROR_CANCEL = (byte) 0xf6;
    public final static byte ERROR_USER_CHOOSE_MANUAL = (byte) 0xf5;
    public final static byte ERROR_TIMEOUT = (byte) 0x87;//超时

    /**
     * Casting 0x80 and above to byte makes the value negative: STATE_TOO_FAR becomes -1 and
     * STATE_FACE_TOO_SIDE_FACING (0xEB) becomes -21. The table uses these negative values as its
     * keys.
     */
    public final static byte STATE_TOO_FAR = (byte)0xFF;//过远
    public final static byte STATE_ANGLE_ERROR = (byte)0xFE;//角度错误
    public final static byte STATE_TOO_BLUR = (byte)0xFD;//过于模糊
    public final static byte STATE_LOW_ILLUMINATION = (byte)0xFC;//光照过暗
    public final static byte STATE_IMCOMPLETE_FACE = (byte)0xFB;//图像不完整
    public final static byte STATE_NO_FACE_DETECT = (byte)0xFA;//没有人脸
    public final static byte STATE_FACE_DETECT_AND_KEEP = (byte)0xF9;//检测到人脸，保持一段时间
    public final static byte STATE_HIGH_ILLUMINATION = (byte)0xF8;//光照过亮
    public final static byte STATE_FACE_NOT_IN_CENTER = (byte)0xF7;//脸不在中心
    public final static byte STATE_FACE_TOO_BIG = (byte)0xEC;//脸太大
    public final static byte STATE_FACE_TOO_SIDE_FACING = (byte)0xEB;//脸太侧面

    /**
     * STATE_FACE_DO_NOTHING is also missing from the table.
     */
    public final static byte STATE_FACE_DO_NOTHING = (byte)0x9C;

    /**
     * The int id is narrowed to short for the superclass, so callers should pass the constants
     * themselves. STATE_TOO_FAR widens to -1 and stays -1, which matches its table key. Passing
     * the literal 255 keeps 255 and finds no message.
     */
    public FaceReconginzeException(int errorId) {
        super((byte) -110, (short) errorId);
    }

    /**
     * The map is keyed by the codes widened to int. Being private, it is filled only in the static
     * block below and is read only by getErrorReason.
     */
    private static final SparseArray<String> errorMessages = new SparseArray();

    static {
        errorMessages.put(ERROR_LICENSE, "License出错");
        errorMessages.put(ERROR_MODEL_ACTIVED, "激活出错");

        //人脸质量错误
        errorMessages.put(ERROR_LOW_RESOLUTION, "分辨率不满足");
        errorMessages.put(ERROR_IMCOMPLETE_FACE, "人脸不完整");
        errorMessages.put(ERROR_EYE_SPACING, "瞳间距不满足");
        errorMessages.put(ERROR_BLUR, "人脸模糊");
        errorMessages.put(ERROR_EXPRESSION, "表情不满足");
        errorMessages.put(ERROR_ANGLE, "角度不满足");
        errorMessages.put(ERROR_ILLUMINATION, "光照不满足");
        errorMessages.put(ERROR_MULTI_FACE, "多人脸");

        //未知错误
        errorMessages.put(ERROR_UNKOWN,"未知错误");
        //用户错误
        errorMessages.put(ERROR_CANCEL, "用户取消");
        errorMessages.put(ERROR_TIMEOUT, "超时退出");

        errorMessages.put(ERROR_FACE_COVER,"人脸遮挡");
        errorMessages.put(ERROR_DEPTH_QUALITY,"未通过深度质量");
        errorMessages.put(ERROR_FACE_COVER_MASK, "面具遮挡");  // 面具
        errorMessages.put(ERROR_FACE_COVER_EYE, "眼睛遮挡");    // 眼睛
        errorMessages.put(ERROR_FACE_IOU, "彩色红外重叠面积未通过判断"); // 彩红重叠

        errorMessages.put(USER_CONFIRMED, "用户确认");
        errorMessages.put(ERROR_INITIALIZED, "初始化失败");

        errorMessages.put(STATE_TOO_FAR, "请靠近摄像头");
        errorMessages.put(STATE_ANGLE_ERROR, "请正对摄像头");
        errorMessages.put(STATE_TOO_BLUR, "太模糊");
        errorMessages.put(STATE_LOW_ILLUMINATION, "人脸太暗");
        errorMessages.put(STATE_IMCOMPLETE_FACE, "保持人脸在摄像头完整");
        errorMessages.put(STATE_NO_FACE_DETECT, "未检测到人脸");
        errorMessages.put(STATE_FACE_DETECT_AND_KEEP, "检测到人脸,请保持");
        errorMessages.put(STATE_HIGH_ILLUMINATION, "人脸太亮");
        errorMessages.put(STATE_FACE_NOT_IN_CENTER, "人脸不在中心");
        errorMessages.put(STATE_FACE_TOO_BIG, "人脸太大");
        errorMessages.put(STATE_FACE_TOO_SIDE_FACING, "人脸太侧面");

        errorMessages.put(ERROR_USER_CHOOSE_MANUAL, "用户选择手动");
    }

    @Override
    public String getErrorReason() {
        // mErrorId is inherited from the superclass. SparseArray.get returns null for a key that
        // was never put, and the next lines handle that case.
        String msg = errorMessages.get(mErrorId);
        if (null == msg) {
            msg = "未知错误";
        }
        return msg;
    }
}
