/*
 * Process-wide singleton that holds one pending NotificationDirector until it is read and cleared;
 * setting another replaces the previous one, and getWaitingNotification returns null when none is
 * waiting.
 */
package com.galnonia.isitok.Helpers;

public class NotificationController {

    private NotificationDirector theNotification;
    private static final NotificationController  shared = new NotificationController();

    //Private constructor to ensure Singleton
    private NotificationController() {

    }

    public static NotificationController getInstance() {
        return shared;
    }

    public void clearWaitingNotification() {
        theNotification = null;
    }

    public NotificationDirector getWaitingNotification() {
        return theNotification;
    }

    public void setWaitingNotification(NotificationDirector director) {
        theNotification = director;
    }

    }
