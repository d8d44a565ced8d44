/*
 * Builds the Intent that opens the post detail screen for a notification, copying the post id out
 * of a parameter map, and holds a notification id that stays 0 until setNotificationId changes it.
 */
package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.content.Intent;

import com.galnonia.isitok.Activities.PostDetailActivity;

import java.util.HashMap;

public class PostDetailNotificationDirection implements NotificationDirector {

    private int notificationId = 0;
    private HashMap<String, Object> parameters = new HashMap<>();

    /**
     * The given map replaces the empty default, so it must not be null or
     * createIntentWithParameters will throw.
     */
    public PostDetailNotificationDirection(HashMap<String, Object> parameters) {
        this.parameters = parameters;
    }

    @Override
    public Intent createIntentWithParameters(Context context) {
        Intent intent = new Intent(context, PostDetailActivity.class);

        // A missing or null postId leaves the Intent without extras; otherwise the value's
        // toString goes under post_id, so a Long 15 becomes "15".
        if (parameters.get("postId") != null) {
            intent.putExtra("post_id", parameters.get("postId").toString());
        }

        return intent;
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
