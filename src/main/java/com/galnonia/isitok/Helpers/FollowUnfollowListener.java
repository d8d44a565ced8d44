package com.galnonia.isitok.Helpers;

/**
 * Callback with one no-argument method, called by FollowUnfollowObserver.updateFollowUnfollow.
 */
public interface FollowUnfollowListener {
    void update();
}
