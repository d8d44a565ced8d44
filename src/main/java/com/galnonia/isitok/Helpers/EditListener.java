/*
 * Callback contract through which an implementer returns a cropped Bitmap on request.
 */
package com.galnonia.isitok.Helpers;

import android.graphics.Bitmap;

public interface EditListener {
    Bitmap cropImage();
}
