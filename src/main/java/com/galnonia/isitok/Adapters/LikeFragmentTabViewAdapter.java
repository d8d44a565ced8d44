/*
 * Supplies a ViewPager with two fixed tabs: position 0 shows LikeFragmentTab1 and position 1 shows
 * LikeFragmentTab2, and getPageTitle gives each a matching title.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galnonia.isitok.Fragments.LikeFragmentTab1;
import com.galnonia.isitok.Fragments.LikeFragmentTab2;

public class LikeFragmentTabViewAdapter extends FragmentPagerAdapter {
    Context context;
    public LikeFragmentTabViewAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }
    @Override
    public int getCount() {
        return 2;
    }
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 leaves this null; getCount keeps the pager within those
        // two.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Fragment.instantiate creates the fragment by class name through reflection with
                // no arguments, so the class needs a public no-argument constructor.
                fragment = Fragment.instantiate(context,
                        LikeFragmentTab1.class.getName());
                break;
            case 1:
                fragment = Fragment.instantiate(context,
                        LikeFragmentTab2.class.getName());
                break;
        }
        return fragment;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title=null;
        switch(position) {
            case 0:
                title = "Değerlendirme";
                break;
            case 1:
                title = "Sen";
                break;
            default:
                // Fallback title is the position number as text, e.g. "2".
                title = "" + position;
        }
        return title;
    }
}
