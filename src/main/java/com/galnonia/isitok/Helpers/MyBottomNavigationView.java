/*
 * Bottom navigation bar that, right after construction, centres the icon of each menu item and
 * turns on shifting for each item. It reaches the library's private menu view through reflection
 * and then edits the layout parameters of each item's first child.
 */
package com.galnonia.isitok.Helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class MyBottomNavigationView extends BottomNavigationView {
    public MyBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerMenuIcon();
    }

    /**
     * The suppression is needed because setShifting is a library-restricted API.
     */
    @SuppressLint("RestrictedApi")
    private void centerMenuIcon() {
        BottomNavigationMenuView bottomNavigationMenuView = getBottomMenuView();
        // A failed reflection lookup yields null, and the items are then left unchanged.
        if (bottomNavigationMenuView != null) {
            for (int i = 0; i < bottomNavigationMenuView.getChildCount(); ++i) {
                BottomNavigationItemView iconView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(i);
               // Assumes each item's first child is an image view laid out in a FrameLayout; any
               // other layout throws ClassCastException here.
               FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((AppCompatImageView) iconView.getChildAt(0)).getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                iconView.setShifting(true);
            }
        }
    }

    // Reads the private menu view of BottomNavigationView by reflection
    private BottomNavigationMenuView getBottomMenuView() {
        Object menuView = null;
        try {
            // The name must match the private field in the support library's BottomNavigationView;
            // if the lookup fails, the stack trace is printed and null is returned.
            Field field = BottomNavigationView.class.getDeclaredField("menuView");
            field.setAccessible(true);
            menuView = field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (BottomNavigationMenuView) menuView;
    }
}
