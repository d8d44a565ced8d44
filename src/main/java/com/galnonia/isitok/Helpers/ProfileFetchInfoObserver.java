/*
 * Relays a fetch request from any caller to the one ProfileFetchInfoListener held by an eagerly
 * created shared instance; addListener replaces any earlier listener.
 */
package com.galnonia.isitok.Helpers;

public class ProfileFetchInfoObserver {
    private  static  final ProfileFetchInfoObserver shared = new ProfileFetchInfoObserver();
    private ProfileFetchInfoListener listener;

    private ProfileFetchInfoObserver()
    {

    }

    public static ProfileFetchInfoObserver getInstance()
    {
        return shared;
    }

    public void addListener(ProfileFetchInfoListener listener)
    {
        this.listener=listener;
    }

    /**
     * No null check, so addListener must run first or this throws NullPointerException.
     */
    public void invokeFetching()
    {
        listener.invokeFetch();
    }
}
