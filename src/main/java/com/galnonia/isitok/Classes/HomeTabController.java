/*
 * Drives a two-tab header. The first two children of container are the tabs, and tabActions[i]
 * belongs to tab i. A tap, or click(i) from code, runs that tab's action, then marks it active and
 * marks the other tab inactive. Styling works through view tags: children tagged "text" change
 * colour, and children tagged "line" are shown or hidden.
 */
package com.galnonia.isitok.Classes;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HomeTabController {
    /**
     * Opaque dark gray for the active tab's text; disabledColor is a lighter opaque gray for the
     * other tab.
     */
    private static int enabledColor = 0xFF555555;
    private static int disabledColor = 0xFFCCCCCC;
    View.OnClickListener tabClickListener;
    RelativeLayout[] tabLayouts = new RelativeLayout[2];
    LinearLayout container;
    Runnable[] tabActions;
    private static String tag = "HomeTabController";
    public HomeTabController(LinearLayout container, Runnable[] tabActions){
        this.tabActions = tabActions;
        this.container = container;

        // Both children must be RelativeLayouts, or the cast throws ClassCastException.
        tabLayouts[0] = (RelativeLayout) container.getChildAt(0);
        tabLayouts[1] = (RelativeLayout) container.getChildAt(1);

        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for(int i = 0;i < tabLayouts.length;i++){
                    if(tabLayouts[i] == v){
                        tabActions[i].run();
                        enable(tabLayouts[i]);
                    }else{
                        disable(tabLayouts[i]);
                    }
                }

            }
        };

        for(int i = 0;i < tabLayouts.length;i++){
            tabLayouts[i].setOnClickListener(tabClickListener);
        }
    }

    private void disable(RelativeLayout tabLayout){
        for(int i = 0;i < tabLayout.getChildCount();i++){
            View child = tabLayout.getChildAt(i);
            // Every child of a tab needs a non-null tag, because getTag().equals is called on each
            // one; a child tagged with anything other than "text" or "line" is left unchanged.
            if(child.getTag().equals("text"))
                ((TextView) child).setTextColor(disabledColor);
            if(child.getTag().equals("line"))
                child.setVisibility(View.INVISIBLE);
        }
    }
    private void enable(RelativeLayout tabLayout){
        for(int i = 0;i < tabLayout.getChildCount();i++){
            View child = tabLayout.getChildAt(i);
            if(child.getTag().equals("text"))
                ((TextView) child).setTextColor(enabledColor);
            if(child.getTag().equals("line"))
                child.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tab outside 0–1 matches nothing, so both tabs are disabled and no action runs. For
     * click(1), tab 0 is disabled first, then tabActions[1] runs and tab 1 is enabled.
     */
    public void click(int tab){
        for(int i = 0;i < tabLayouts.length;i++){
            if(i == tab){
                tabActions[i].run();
                enable(tabLayouts[i]);
            }else{
                disable(tabLayouts[i]);
            }
        }
    }


}
