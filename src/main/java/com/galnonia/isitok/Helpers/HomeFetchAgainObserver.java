/*
 * Process-wide singleton holding at most one HomeFetchAgainListener; each addListener call
 * replaces the earlier one, and invokeFeedRefresh forwards to it or does nothing while none is
 * set.
 */
package com.galnonia.isitok.Helpers;

public class HomeFetchAgainObserver {

    private HomeFetchAgainListener listener;
    private static final HomeFetchAgainObserver  shared = new HomeFetchAgainObserver ();

    private HomeFetchAgainObserver() {}

    public static HomeFetchAgainObserver  getInstance() {
        return shared;
    }

    public void addListener(HomeFetchAgainListener lis) {
        this.listener = lis;
    }

    public void invokeFeedRefresh() {
        if (listener != null) {
            listener.refreshFeeds();
        }
    }

}
