/*
 * Drives a two-tab bar whose tabs are the first two children of the given LinearLayout. Clicking a
 * tab, or calling click with its index, runs the Runnable at the same index in tabActions and
 * highlights that tab. The other tab is dimmed. A tab's children are styled by their view tags:
 * "text" children get a text colour and "line" children are shown or hidden. Every child therefore
 * needs a non-null tag, and tabActions needs at least two entries.
 */
package com.galnonia.isitok.Classes;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChartWalkTabController {
    RelativeLayout tabs[];
    Runnable[] tabActions;
    LinearLayout tabBar;
    View.OnClickListener tabClickListener;

    /**
     * Opaque ARGB colour ints for the text of the active and inactive tabs.
     */
    private static int enabledColor = 0xfffb007f;
    private static int disabledColor = 0xffa3a3a3;
    private static String tag = "ChartWalkTabController";

    public ChartWalkTabController(LinearLayout tabBar, Runnable[] tabActions){
        this.tabs = new RelativeLayout[2];
        this.tabActions = tabActions;
        this.tabBar = tabBar;
        // Casts the first two children, so both must be RelativeLayouts. Any further children are
        // ignored.
        tabs[0] = (RelativeLayout) tabBar.getChildAt(0);
        tabs[1] = (RelativeLayout) tabBar.getChildAt(1);

        this.tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0; i < tabs.length; i++) {
                    // Compares by identity because the listener receives the tab view that was
                    // clicked, which is one of the stored RelativeLayouts.
                    if(tabs[i] == v){
                        ChartWalkTabController.this.tabActions[i].run();
                        ChartWalkTabController.this.enable(tabs[i]);
                    }
                    else{
                        ChartWalkTabController.this.disable(tabs[i]);
                    }
                }
            }
        };

        for (int i = 0; i < this.tabs.length; i++) {
               this.tabs[i].setOnClickListener(this.tabClickListener);
        }
    }

    private void disable(RelativeLayout tab){
        int childCnt = tab.getChildCount();
        for(int i = 0; i < childCnt; i++){
            View view = tab.getChildAt(i);
            // A child tagged "text" must be a TextView for the cast below to succeed. Calling
            // equals on the tag throws if a child has no tag.
            if(view.getTag().equals("text")) {
                ((TextView) view).setTextColor(ChartWalkTabController.disabledColor);
            }
            if(view.getTag().equals("line")) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void enable(RelativeLayout tab){
        int childCnt = tab.getChildCount();
        for(int i = 0; i < childCnt; i++){
            View view = tab.getChildAt(i);

            if(view.getTag().equals("text")) {
                ((TextView) view).setTextColor(ChartWalkTabController.enabledColor);
            }

            if(view.getTag().equals("line")) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Performs the same steps as a tap, for selecting a tab from code. An index other than 0 or 1
     * dims both tabs and runs no action.
     */
    public void click(int idx){
        for(int i = 0; i < this.tabs.length; i++){
            if(i == idx){
                this.tabActions[i].run();
                this.enable(tabs[i]);
            }
            else{
                this.disable(tabs[i]);
            }
        }
    }
}
