/*
 * Wraps the default SharedPreferences with static typed getters and setters, and exposes named
 * accessors for the user ID, token and password strings. Every call reads the static context, so
 * it must be set before first use.
 */
package com.galnonia.isitok.Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsManager {

    public static Context context;

    //region Shared Preference Operations
    private static boolean getBool(String key, boolean fakat) {
        // The second argument is returned when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, fakat);
    }

    private static int getInt(String key, int fakat) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, fakat);
    }

    private static String getString(String key, String fakat) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, fakat);
    }

    /**
     * Each setter opens its own editor, so every value is written separately.
     */
    private static void setBool(String key, boolean degisken) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, degisken);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later getter sees the value immediately.
        editor.apply();
    }

    private static void setInt(String key, int degisken) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, degisken);
        editor.apply();
    }

    private static void setString(String key, String degisken) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, degisken);
        editor.apply();
    }

    //endregion

    public static void setUserID(String uid) {
        setString("user_id", uid);
    }

    public static String getUserID() {
        // An unset value comes back as the empty string.
        return getString("user_id", "");
    }

    public static void setToken(String token) {
        setString("token", token);
    }

    public static String getToken() {
        return getString("token", "");
    }
    public static void setPass(String pass) {
        setString("pass", pass);
    }

    public static String getPass() {
        return getString("pass", "");
    }

}
