/*
 * Provides a two-page pager for adding a photo. Page 0 is a camera fragment given the AddActivity,
 * and page 1 is a gallery fragment whose latest instance is kept for getGalleryFragment. Each
 * getItem call builds a new fragment.
 */
package com.galnonia.isitok.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galnonia.isitok.Activities.AddActivity;
import com.galnonia.isitok.Fragments.CameraFragment;
import com.galnonia.isitok.Fragments.GalleryFragment;

public class PhotoAddPagerAdapter extends FragmentStatePagerAdapter  {
    private AddActivity activity;
    private GalleryFragment galleryFragment;

    public PhotoAddPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getCount() {
        return 2;
    }

    /**
     * This is null until getItem has been asked for page 1.
     */
    public GalleryFragment getGalleryFragment(){
        return galleryFragment;
    }

    public void setActivity(AddActivity activity){
        this.activity = activity;
        // getItem(0) builds a new CameraFragment here, which is given the activity but is neither
        // returned nor stored.
        Fragment cFrag = getItem(0);
        ((CameraFragment)cFrag).setActivity(activity);
    }
    public Fragment getItem(int position) {
        if (position == 0) {
            CameraFragment f = CameraFragment.newInstance("abc", "def");
            f.setActivity(activity);
            return f;
        } else {
            galleryFragment = GalleryFragment.newInstance("ghi", "jkl");
            return galleryFragment;
        }
    }
}
