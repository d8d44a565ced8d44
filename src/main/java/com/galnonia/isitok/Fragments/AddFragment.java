package com.galnonia.isitok.Fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnonia.R;
import com.galnonia.isitok.Activities.AddActivity;
import com.galnonia.isitok.Adapters.PhotoAddPagerAdapter;

/**
 * Pages between the camera (page 0) and the gallery (page 1) of PhotoAddPagerAdapter, with a tab
 * for each. Each page change tells AddActivity which source is showing.
 */
public class AddFragment extends Fragment {

    private AddActivity activity;
    private ViewPager pager;
    private PhotoAddPagerAdapter adapter;

    public AddFragment() {
        // Required empty public constructor
    }

    /**
     * Called by AddActivity after its layout, and so this fragment's view, is created. The pager's
     * fragments are built later, so they all receive the activity.
     */
    public void setActivity(AddActivity activity) {
        this.activity = activity;
        adapter.setActivity(activity);
        sourceSelected(pager.getCurrentItem());
    }

    private void sourceSelected(int position) {
        if (position == 0) {
            activity.cameraSelected();
        } else {
            activity.gallerySelected();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_fragment, container, false);
        pager = (ViewPager) view.findViewById(R.id.addPager);
        adapter = new PhotoAddPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        TabLayout tabs = (TabLayout) view.findViewById(R.id.addTabs);
        tabs.addTab(tabs.newTab().setText(R.string.add_tab_camera));
        tabs.addTab(tabs.newTab().setText(R.string.add_tab_gallery));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sourceSelected(position);
            }
        });
        return view;
    }
}
