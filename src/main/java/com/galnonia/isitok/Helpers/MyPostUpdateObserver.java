package com.galnonia.isitok.Helpers;

/**
 * Process-wide holder of one listener. Each addListener call replaces the previous listener.
 */
public class MyPostUpdateObserver {
    private MyPostUpdateListener listener;
    private static final MyPostUpdateObserver  shared = new MyPostUpdateObserver ();

    private MyPostUpdateObserver() {}

    public static MyPostUpdateObserver  getInstance() {
        return shared;
    }

    public void addListener(MyPostUpdateListener lis) {
        this.listener = lis;
    }

    /**
     * Arguments are forwarded in order as postId and updateData. Does nothing while no listener is
     * registered (an edit started from the feed registers none).
     */
    public void invokePostUpdate(String postId, String updateData) {
        if (listener != null) {
            listener.updateThePost(postId, updateData);
        }
    }
}
