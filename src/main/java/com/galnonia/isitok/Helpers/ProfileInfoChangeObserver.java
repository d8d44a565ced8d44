/*
 * Forwards profile info changes from any caller to the single listener held by one shared
 * instance; registering a new listener replaces the old one, so only the latest is told.
 */
package com.galnonia.isitok.Helpers;

public class ProfileInfoChangeObserver {
    private  static  final ProfileInfoChangeObserver shared = new ProfileInfoChangeObserver();
    private ProfileInfoChangeListener listener;

    private ProfileInfoChangeObserver()
    {

    }

    public static ProfileInfoChangeObserver getInstance()
    {
        return shared;
    }

    public void addListener(ProfileInfoChangeListener listener)
    {
        this.listener=listener;
    }

    public void invokeProfileInfoChange(String fullname, String nickname,  String level, String whoIs)
    {
        // Arguments pass through in the same order; with no listener registered this throws
        // NullPointerException.
        listener.profileInfoChange(fullname, nickname, level, whoIs);
    }
}
