package com.obnelor.nocropper;

import android.graphics.Bitmap;

/**
 * Cuts the part a CropInfo names out of a bitmap. A part outside the bitmap throws
 * IllegalArgumentException.
 */
public class Cropper {

    private final CropInfo cropInfo;
    private final Bitmap bitmap;

    public Cropper(CropInfo cropInfo, Bitmap bitmap) {
        this.cropInfo = cropInfo;
        this.bitmap = bitmap;
    }

    public Bitmap cropBitmap() {
        return Bitmap.createBitmap(bitmap, cropInfo.getX(), cropInfo.getY(),
                cropInfo.getWidth(), cropInfo.getHeight());
    }
}
