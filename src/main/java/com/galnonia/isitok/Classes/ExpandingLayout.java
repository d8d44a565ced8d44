/*
 * Animates a RelativeLayout's height between 0 and maxHeight using worker threads that advance in
 * 50 ms steps. Each step posts a UI-thread update that sets the height to maxHeight * elapsed /
 * animTime. The fields state and elapsed are shared by both directions, so reversing partway
 * continues from the current height instead of restarting. Starting one direction interrupts the
 * other thread, but the old loop actually stops because state no longer matches its direction.
 * Callers must set animTime and maxHeight to positive values before animating.
 */
package com.galnonia.isitok.Classes;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ExpandingLayout {
    /**
     * Serves as both the sleep per frame in milliseconds and the amount added to or taken from
     * elapsed per frame.
     */
    final int  animStep = 50;

    public int animTime;
    public int maxHeight;
    int state;

    /**
     * Tracks progress in milliseconds, from 0 when collapsed to animTime when fully open. It
     * persists between runs.
     */
    int elapsed;


    RelativeLayout layout;
    ViewGroup.LayoutParams layoutParams;
    Thread expandThread;
    Thread shrinkThread;
    Activity activity;

    public ExpandingLayout(RelativeLayout layout, Activity activity)
    {
        this.activity = activity;
        state = 0; // 0 stopped; 1 expanding; -1 shrinking
        this.layout = layout;
        layoutParams = this.layout.getLayoutParams();

        animTime = 0;
        elapsed = 0;
        maxHeight = 0;
    }

    /**
     * Expects state to be -1 already. Otherwise the loop condition fails at once and nothing
     * animates.
     */
    void startShrink()
    {

        if(expandThread != null)
        {
            expandThread.interrupt();
            expandThread = null;
        }

        shrinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(elapsed >= 0 && ExpandingLayout.this.state == - 1)
                {
                    // Sleeps before each frame, so the first smaller height appears one step after
                    // the shrink starts.
                    try {Thread.sleep(ExpandingLayout.this.animStep); } catch (Exception e) {}

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reads elapsed when it runs on the UI thread, not when
                            // posted. The cast makes this float arithmetic, for example maxHeight
                            // 300, elapsed 250 and animTime 500 give 150.
                            int newHeight = (int) ((float)ExpandingLayout.this.maxHeight * ExpandingLayout.this.elapsed / ExpandingLayout.this.animTime);
                            Log.i("shrink", "" + newHeight);

                            ExpandingLayout.this.layoutParams.height = newHeight;
                            ExpandingLayout.this.layout.setLayoutParams(ExpandingLayout.this.layoutParams);
                        }
                    });

                    ExpandingLayout.this.elapsed -= animStep;
                }
                // Resets to the collapsed position so the next expand starts from zero, unless an
                // expand has taken over meanwhile.
                if (ExpandingLayout.this.state == -1) {
                    ExpandingLayout.this.elapsed = 0;
                    ExpandingLayout.this.state = 0;
                }
            }
        });

        shrinkThread.start();
    }

    /**
     * Sets state before starting the thread because the worker loop only runs while state matches
     * its direction.
     */
    public void invokeAnimation(boolean expand)
    {
        if(expand) {
            state = 1;
            startExpand();  // open
        }
        else {
            state = -1;
            startShrink();  // close
        }
    }

    /**
     * Like startShrink, it needs state set to 1 first. Calling it with state 0 ends the loop
     * immediately.
     */
    public void startExpand()
    {

        if(shrinkThread != null)
        {
            // Interrupting only cuts the sleep short. The shrink loop exits because the caller has
            // already changed state.
            shrinkThread.interrupt();
            shrinkThread = null;
        }

        expandThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With animTime 500, frames are posted at elapsed 0, 50, and so on up to 500. The
                // loop exits at 550, after which elapsed is pinned back to 500.
                while(elapsed <= animTime && ExpandingLayout.this.state == 1)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int newHeight = (int) ((float)ExpandingLayout.this.maxHeight * ExpandingLayout.this.elapsed / ExpandingLayout.this.animTime);
                            Log.i("expand", "" + newHeight);

                            ExpandingLayout.this.layoutParams.height = newHeight;
                            ExpandingLayout.this.layout.setLayoutParams(ExpandingLayout.this.layoutParams);
                        }
                    });
                    Log.i("expand", "expand");
                    try { Thread.sleep(ExpandingLayout.this.animStep); } catch (Exception e) {}
                    ExpandingLayout.this.elapsed += animStep;
                }
                // Pinned to animTime so a following shrink starts from full height, unless a
                // shrink has taken over meanwhile.
                if (ExpandingLayout.this.state == 1) {
                    ExpandingLayout.this.elapsed = animTime;
                    ExpandingLayout.this.state = 0;
                }
            }
        });

        expandThread.start();
    }

    /**
     * When idle, chooses the direction from the current height. A height that is neither 0 nor
     * maxHeight starts nothing. While animating, it reverses direction from the current point.
     */
    public void toggle()
    {
        if(state == 0)
        {
            Log.i("state", layoutParams.height + "");
            if(layoutParams.height == 0)
            {
                Log.i("start", "expand");
                state = 1;
                startExpand();
            }
            // If maxHeight is 0, both checks match, so the shrink started here replaces the expand
            // started above.
            if(layoutParams.height == maxHeight)
            {
                Log.i("start", "shrink");
                state = -1;
                startShrink();
            }
        }
        else if(state == 1)
        {
            state = -1;
            startShrink();
        }
        else if(state == -1)
        {
            state = 1;
            startExpand();
        }
    }

}
