/*
 * Callback type that HomePressAgainClickObserver calls from invokePressAgain.
 */
package com.galnonia.isitok.Helpers;

public interface HomePressAgainClickListener {
    public void pressAgain();
}
