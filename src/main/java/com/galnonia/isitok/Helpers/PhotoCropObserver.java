/*
 * Singleton holding one EditListener; getBitmap returns that listener's cropImage result, so
 * addListener must be called before getBitmap.
 */
package com.galnonia.isitok.Helpers;

import android.graphics.Bitmap;

public class PhotoCropObserver {
    private PhotoCropObserver() {}
    private static final PhotoCropObserver shared = new PhotoCropObserver();
    private EditListener editor;
    public static PhotoCropObserver getInstance() {
        return shared;
    }

    public void addListener(EditListener editor) {
        this.editor = editor;
    }

    public Bitmap getBitmap() {
        return editor.cropImage();
    }
}
