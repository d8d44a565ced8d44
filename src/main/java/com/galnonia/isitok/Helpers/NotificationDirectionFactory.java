/*
 * Maps a notification type string to the NotificationDirector that builds its Intent, passing
 * params on to the post, profile and comment kinds.
 */
package com.galnonia.isitok.Helpers;

import java.util.HashMap;

public class NotificationDirectionFactory {

    public NotificationDirector getNotificationDirection(String type, HashMap<String, Object> params) {
        if(type.equals("Post")) {
            return new PostDetailNotificationDirection(params);
        } else if (type.equals("Profile")) {
            return new OtherProfileNotificationDirection(params);
        } else if (type.equals("Comment")) {
            return new ReplyNotificationDirection(params);
        } else if (type.equals("chartWalk")) {
            return new ChartWalkNotificationDirection();
        } else if (type.equals("Notification")) {
            return new NotificationTabDirection();
        }
        // Unknown types give null, and a null type throws at the first equals call; matching is
        // case-sensitive, so "post" gives null.
        return null;
    }
}
