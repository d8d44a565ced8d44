/*
 * Immutable carrier for one crop outcome: the package-private factories pair a Bitmap with
 * CropState.SUCCESS, or a null bitmap with FAILURE_GESTURE_IN_PROCESS or ERROR, so getState should
 * be checked before getBitmap is used.
 */
package com.obnelor.nocropper;

import android.graphics.Bitmap;

public class BitmapResult {

    private final Bitmap bitmap;
    private final CropState state;

    private BitmapResult(Bitmap bitmap, CropState state) {
        this.bitmap = bitmap;
        this.state = state;
    }

    static BitmapResult inProcessFailure() {
        return new BitmapResult(null, CropState.FAILURE_GESTURE_IN_PROCESS);
    }

    static BitmapResult success(Bitmap bitmap) {
        return new BitmapResult(bitmap, CropState.SUCCESS);
    }

    static BitmapResult error() {
        return new BitmapResult(null, CropState.ERROR);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public CropState getState() {
        return state;
    }
}
