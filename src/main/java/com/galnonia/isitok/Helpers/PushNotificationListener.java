/*
 * Callback pair for refreshing or clearing a notification tab.
 */
package com.galnonia.isitok.Helpers;

public interface PushNotificationListener {
    public void updateTab();
    public void clearTab();
}
