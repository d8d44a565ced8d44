package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Leads to the notifications tab of MainActivity. It produces no intent, so MainActivity selects
 * that tab itself. The id defaults to 0.
 */
public class NotificationTabDirection implements NotificationDirector {

    private int notificationId = 0;

    @Override
    public Intent createIntentWithParameters(Context context) {
        return null;
    }

    @Override
    public int getNotificationId() {
        return notificationId;
    }

    @Override
    public void setNotificationId(int id) {
        notificationId = id;
    }
}
