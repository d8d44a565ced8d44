/*
 * Builds the Intent that opens OtherProfileActivity from a notification, copying the profileId
 * parameter into the user_id extra as a string. The notification id starts at 0 and is only stored
 * and returned.
 */
package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.content.Intent;

import com.galnonia.isitok.Activities.OtherProfileActivity;

import java.util.HashMap;

public class OtherProfileNotificationDirection implements NotificationDirector {
    private int notificationId = 0;
    private HashMap<String, Object> parameters = new HashMap<>();

    public OtherProfileNotificationDirection(HashMap<String, Object> params) {
        parameters = params;
    }

    @Override
    public Intent createIntentWithParameters(Context context) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        // With no profileId the Intent carries no user_id extra; a null params map passed to the
        // constructor throws here.
        if (parameters.get("profileId") != null) {
            intent.putExtra("user_id", parameters.get("profileId").toString());
        }

        return intent;
    }

    @Override
    public int getNotificationId() {
        return notificationId;
    }

    @Override
    public void setNotificationId(int notID) {
        notificationId = notID;
    }
}
