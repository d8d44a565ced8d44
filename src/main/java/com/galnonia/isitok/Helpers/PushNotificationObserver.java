/*
 * Routes notification-tab updates and clears from any caller to one registered listener held by a
 * shared instance, with a check for whether one is registered.
 */
package com.galnonia.isitok.Helpers;

public class PushNotificationObserver{
    private  static  final PushNotificationObserver shared=new PushNotificationObserver();

    private PushNotificationListener listener;

    private PushNotificationObserver()
    {

    }

    public static PushNotificationObserver getInstance()
    {
        return shared;
    }

    public void addListener(PushNotificationListener listener)
    {
        this.listener=listener;
    }

    /**
     * This and invokeNotification call the listener without a null check; callers can ask
     * isObserverFound first to avoid a NullPointerException before anything is registered.
     */
    public void clearNotificationTab() {
        listener.clearTab();
    }

    public void invokeNotification() {
        listener.updateTab();
    }

    public boolean isObserverFound() {
        return listener != null;
    }
}
