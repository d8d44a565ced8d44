/*
 * Single-method callback an implementer runs when asked to fetch profile information.
 */
package com.galnonia.isitok.Helpers;

public interface ProfileFetchInfoListener{
    public void invokeFetch();
}
