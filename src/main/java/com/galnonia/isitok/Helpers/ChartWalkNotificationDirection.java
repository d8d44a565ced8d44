/*
 * Opens ChartWalkActivity when the notification is tapped. The notification id is only stored and
 * handed back through the setter and getter, and this class does nothing else with it.
 */
package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.content.Intent;

import com.galnonia.isitok.Activities.ChartWalkActivity;

/**
 * Opens ChartWalkActivity. The notification carries no parameters; the id defaults to 0.
 */
public class ChartWalkNotificationDirection implements NotificationDirector {

    private int notificationId = 0;

    @Override
    public Intent createIntentWithParameters(Context context) {
        // A new intent each call, with no extras.
        return new Intent(context, ChartWalkActivity.class);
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
