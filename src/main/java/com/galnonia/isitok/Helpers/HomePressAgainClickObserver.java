/*
 * Process-wide singleton holding one HomePressAgainClickListener, replaced by each addListener
 * call, which invokePressAgain calls directly.
 */
package com.galnonia.isitok.Helpers;

public class HomePressAgainClickObserver {

    private HomePressAgainClickListener listener;
    private static final HomePressAgainClickObserver  shared = new HomePressAgainClickObserver ();

    private HomePressAgainClickObserver() {}

    public static HomePressAgainClickObserver  getInstance() {
        return shared;
    }

    public void addListener(HomePressAgainClickListener lis) {
        this.listener = lis;
    }

    /**
     * Requires addListener to have run first; with no listener set this call throws
     * NullPointerException.
     */
    public void invokePressAgain() {
        listener.pressAgain();
    }
}
