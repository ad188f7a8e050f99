package com.dralero.dev.util;

import android.graphics.Bitmap;

/**
 * Scales and crops bitmaps to a given size.
 */
public class BitmapUtil {

    /**
     * Scales the bitmap to width x height. With keepAspect the aspect ratio stays and the result
     * is the largest size that fits inside width x height.
     */
    public static Bitmap resizeBitmap(boolean keepAspect, Bitmap bitmap, int width, int height) {
        if (keepAspect) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Keeps the top left width x height of the bitmap and cuts off the rest.
     */
    public static Bitmap cutBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createBitmap(bitmap, 0, 0, Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
    }
}
