/*
 * Callback handed the new profile picture as a Bitmap.
 */
package com.galnonia.isitok.Helpers;

import android.graphics.Bitmap;

public interface ProfilePictureChangeListener{
    public void profilePictureChange(Bitmap bitmap);
}
