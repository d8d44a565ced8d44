/*
 * Enumerates the three notification kinds that NotificationClass.getNotificationType returns.
 */
package com.galnonia.isitok.Classes;

public enum NotificationType {

    CommentNotification,
    FollowNotification,
    OthersNotification
}
