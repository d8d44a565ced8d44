package com.galnonia.isitok.Fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments. FragmentNavigation is implemented by the hosting activity, which
 * pushes a fragment onto the current tab's stack.
 */
public class BaseFragment extends Fragment {

    public interface FragmentNavigation {
        public void pushFragment(Fragment fragment);
    }
}
