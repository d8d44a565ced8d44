/*
 * Eager singleton that holds at most one FollowUnfollowListener. addListener replaces any earlier
 * listener instead of adding another, and updateFollowUnfollow calls only the latest one.
 */
package com.galnonia.isitok.Helpers;

public class FollowUnfollowObserver {
    private FollowUnfollowListener listener;
    private static final FollowUnfollowObserver ourInstance = new FollowUnfollowObserver();

    public static FollowUnfollowObserver getInstance() {
        return ourInstance;
    }

    private FollowUnfollowObserver() {
    }

    public void addListener(FollowUnfollowListener ali){
        listener = ali;
    }
    public void updateFollowUnfollow(){

        // Throws a NullPointerException if no listener has been registered yet.
        listener.update();
    }
}
