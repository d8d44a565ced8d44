/*
 * Passes a changed profile picture Bitmap from any caller to the one listener stored in an eagerly
 * created shared instance.
 */
package com.galnonia.isitok.Helpers;

import android.graphics.Bitmap;

public class ProfilePictureChangeObserver {
    private  static  final ProfilePictureChangeObserver shared=new ProfilePictureChangeObserver();
    private ProfilePictureChangeListener listener;

    private ProfilePictureChangeObserver()
    {

    }

    public static ProfilePictureChangeObserver getInstance()
    {
        return shared;
    }

    public void addListener(ProfilePictureChangeListener listener)
    {
        // Overwrites the previous listener; only the latest registration is notified.
        this.listener=listener;
    }

    public void invokeProfilePictureChange(Bitmap bitmap)
    {
        // Requires addListener to have run, otherwise listener is null and the call throws.
        listener.profilePictureChange(bitmap);
    }
}
