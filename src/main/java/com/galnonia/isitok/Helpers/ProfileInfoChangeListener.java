/*
 * Callback receiving changed fullname, nickname, level and whoIs values as strings.
 */
package com.galnonia.isitok.Helpers;

public interface ProfileInfoChangeListener{
    public void profileInfoChange(String fullname, String nickname, String level, String whoIs);
}
