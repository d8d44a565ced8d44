/*
 * Supplies the five tabs of the profile pager, building each page from its class name and giving
 * it a fixed Turkish title. Page 0 is the post grid. Pages 1 and 3 use LikeFragmentTab2, and pages
 * 2 and 4 use LikeFragmentTab1. getCount limits positions to 0 through 4, and both switches have a
 * case for each of those.
 */
package com.galnonia.isitok.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galnonia.isitok.Fragments.LikeFragmentTab1;
import com.galnonia.isitok.Fragments.LikeFragmentTab2;
import com.galnonia.isitok.Fragments.PostGridFragment;

public class ProfileFragmentTabViewAdapter extends FragmentPagerAdapter {
    Context context;
    public ProfileFragmentTabViewAdapter(FragmentManager fm, Context context){
        super(fm);

        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {
        // This stays null for any position outside 0 to 4.
        Fragment newFrag = null;


        switch (position){
            case 0:
                // Fragment.instantiate creates a new page from its class name, with no arguments.
                newFrag = Fragment.instantiate(context, PostGridFragment.class.getName());
                break;
            case 1:
                newFrag = Fragment.instantiate(context, LikeFragmentTab2.class.getName());
                break;
            case 2:
                newFrag = Fragment.instantiate(context, LikeFragmentTab1.class.getName());
                break;
            case 3:
                newFrag = Fragment.instantiate(context, LikeFragmentTab2.class.getName());
                break;
            case 4:
                newFrag = Fragment.instantiate(context, LikeFragmentTab1.class.getName());
                break;

        }

        return newFrag;
    }


    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // The titles mean Posts, Following, Followers, Votes and Collection; a position with no
        // case gets an empty title.
        switch (position){
            case 0:
                title = "Paylaşımlar";
                break;
            case 1:
                title = "Takip Edilenler";
                break;
            case 2:
                title = "Takipçiler";
                break;
            case 3:
                title = "Oylar";
                break;
            case 4:
                title = "Koleksiyon";
                break;
        }

        return title;
    }
}
