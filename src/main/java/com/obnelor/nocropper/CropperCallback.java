package com.obnelor.nocropper;

import android.graphics.Bitmap;

/**
 * What CropperTask reports: the start, then the cropped bitmap, an error or running out of memory.
 */
public interface CropperCallback {

    void onStarted();

    void onCropped(Bitmap bitmap);

    void onError();

    void onOutOfMemoryError();
}
