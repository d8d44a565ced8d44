/*
 * Callback type that HomeFetchAgainObserver calls when a feed refresh is requested.
 */
package com.galnonia.isitok.Helpers;

public interface HomeFetchAgainListener {
    public void refreshFeeds();
}
