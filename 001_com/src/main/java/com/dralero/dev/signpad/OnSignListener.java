/*
 * Callback pair for one signing session: onSignSucceed receives the serial number and image, and
 * onSignFailed receives an integer error id.
 */
package com.dralero.dev.signpad;

import android.graphics.Bitmap;

/**
 * The app's listener for startSign. SignaturePadManager calls it on the main thread.
 */
public interface OnSignListener {

    /**
     * sn is the pad's serial number as decimal digits; bmp is null when the image does not decode.
     */
    void onSignSucceed(String sn, Bitmap bmp);

    void onSignFailed(int errorId);
}
