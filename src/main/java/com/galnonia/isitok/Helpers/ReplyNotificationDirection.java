/*
 * Builds the Intent that opens the comment screen for a reply notification, packing the comment
 * and post ids from a parameter map into one extra, and holds a notification id that starts at 0.
 */
package com.galnonia.isitok.Helpers;

import android.content.Context;
import android.content.Intent;

import com.galnonia.isitok.Activities.CommentActivity;

import java.util.HashMap;

public class ReplyNotificationDirection implements NotificationDirector {

    private int notificationId = 0;
    private HashMap<String, Object> parameters = new HashMap<>();

    /**
     * The map replaces the empty default, so a null argument makes createIntentWithParameters
     * throw.
     */
    public ReplyNotificationDirection(HashMap<String, Object> parameters) {
        this.parameters = parameters;
    }

    @Override
    public Intent createIntentWithParameters(Context context) {
        Intent intent = new Intent(context, CommentActivity.class);

        // Both ids must be present and non-null; if either is missing the Intent carries no extra
        // at all.
        if (parameters.get("postId") != null && parameters.get("commentId") != null) {
            String postId = parameters.get("postId").toString();
            String commentId = parameters.get("commentId").toString();
            // Comment id comes first, then a pipe, then the post id: commentId 42 and postId 7
            // give "42|7".
            intent.putExtra("pn_reply_info", commentId + "|" + postId);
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
