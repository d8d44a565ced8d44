/*
 * Hosts the second notification tab as a vertical RecyclerView. The view is exposed through the
 * static rv, to which LikeFragment binds its tab 1 adapter.
 */
package com.galnonia.isitok.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnonia.R;

public class LikeFragmentTab2 extends Fragment {
    /**
     * Static, so LikeFragment can reach it directly. Each onCreateView replaces it with the newest
     * list.
     */
    public static RecyclerView rv;

    public LikeFragmentTab2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.likeview_tab2, container, false);
        rv = new RecyclerView(getContext());
        rv.setLayoutManager(new LinearLayoutManager(this.getContext()));

        return rv;
    }
}
