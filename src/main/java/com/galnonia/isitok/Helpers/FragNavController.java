package com.galnonia.isitok.Helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * One fragment stack per tab, shown in one container. Only the top fragment of the selected tab is
 * attached; the others stay detached in the FragmentManager under their tags, so their state lives
 * on and onSaveInstanceState / newBuilder can find them again by tag after the activity is
 * recreated. A tab's root fragment is asked for from RootFragmentListener the first time the tab
 * is shown.
 */
public class FragNavController {

    private static final String EXTRA_TAG_COUNT = "FragNavController_TAG_COUNT";
    private static final String EXTRA_SELECTED_TAB_INDEX = "FragNavController_SELECTED_TAB_INDEX";
    private static final String EXTRA_FRAGMENT_STACK = "FragNavController_FRAGMENT_STACK_";

    public enum TransactionType {
        PUSH, POP
    }

    public interface RootFragmentListener {
        public Fragment getRootFragment(int index);
    }

    public interface TransactionListener {
        public void onTabTransaction(Fragment fragment, int index);

        public void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final List<Stack<Fragment>> mFragmentStacks = new ArrayList<>();
    private RootFragmentListener mRootFragmentListener;
    private TransactionListener mTransactionListener;
    private int mSelectedTabIndex = -1;
    /**
     * Counts the tags handed out, so every fragment added gets its own tag.
     */
    private int mTagCount = 0;

    private FragNavController(Builder builder) {
        mFragmentManager = builder.fragmentManager;
        mContainerId = builder.containerId;
        mRootFragmentListener = builder.rootFragmentListener;
        mTransactionListener = builder.transactionListener;
        for (int i = 0; i < builder.numberOfTabs; i++) {
            mFragmentStacks.add(new Stack<Fragment>());
        }
        if (builder.savedInstanceState != null) {
            restore(builder.savedInstanceState);
        }
    }

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    /**
     * Shows the top fragment of the tab at index, creating its root fragment the first time.
     * Switching to the tab already shown does nothing.
     */
    public void switchTab(int index) {
        if (index == mSelectedTabIndex) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null) {
            ft.detach(current);
        }
        mSelectedTabIndex = index;
        Stack<Fragment> stack = mFragmentStacks.get(index);
        Fragment fragment;
        if (stack.isEmpty()) {
            fragment = mRootFragmentListener.getRootFragment(index);
            stack.push(fragment);
            ft.add(mContainerId, fragment, nextTag(fragment));
        } else {
            fragment = stack.peek();
            ft.attach(fragment);
        }
        commit(ft);
        if (mTransactionListener != null) {
            mTransactionListener.onTabTransaction(fragment, index);
        }
    }

    /**
     * Puts fragment on top of the current tab's stack and shows it.
     */
    public void pushFragment(Fragment fragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment current = getCurrentFrag();
        if (current != null) {
            ft.detach(current);
        }
        mFragmentStacks.get(mSelectedTabIndex).push(fragment);
        ft.add(mContainerId, fragment, nextTag(fragment));
        commit(ft);
        if (mTransactionListener != null) {
            mTransactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
        }
    }

    /**
     * Removes the top fragment of the current tab and shows the one below it. The root fragment
     * itself is never popped; see isRootFragment.
     */
    public void popFragment() {
        popTo(mFragmentStacks.get(mSelectedTabIndex).size() - 1);
    }

    /**
     * Pops the current tab back to its root fragment.
     */
    public void clearStack() {
        popTo(1);
    }

    /**
     * Removes the current tab's top fragments until size are left, and shows the top one.
     */
    private void popTo(int size) {
        Stack<Fragment> stack = mFragmentStacks.get(mSelectedTabIndex);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        while (stack.size() > size) {
            ft.remove(stack.pop());
        }
        Fragment fragment = stack.peek();
        ft.attach(fragment);
        commit(ft);
        if (mTransactionListener != null) {
            mTransactionListener.onFragmentTransaction(fragment, TransactionType.POP);
        }
    }

    /**
     * True when the current tab shows its root fragment (or no tab is shown yet).
     */
    public boolean isRootFragment() {
        return mSelectedTabIndex < 0 || mFragmentStacks.get(mSelectedTabIndex).size() <= 1;
    }

    /**
     * Writes the selected tab and each tab's fragment tags, bottom first.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_TAG_COUNT, mTagCount);
        outState.putInt(EXTRA_SELECTED_TAB_INDEX, mSelectedTabIndex);
        for (int i = 0; i < mFragmentStacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : mFragmentStacks.get(i)) {
                tags.add(fragment.getTag());
            }
            outState.putStringArrayList(EXTRA_FRAGMENT_STACK + i, tags);
        }
    }

    /**
     * The FragmentManager has brought back the fragments already; the stacks are rebuilt from it
     * by tag.
     */
    private void restore(Bundle savedInstanceState) {
        mTagCount = savedInstanceState.getInt(EXTRA_TAG_COUNT, 0);
        mSelectedTabIndex = savedInstanceState.getInt(EXTRA_SELECTED_TAB_INDEX, -1);
        for (int i = 0; i < mFragmentStacks.size(); i++) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(EXTRA_FRAGMENT_STACK + i);
            if (tags != null) {
                for (String tag : tags) {
                    Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                    if (fragment != null) {
                        mFragmentStacks.get(i).push(fragment);
                    }
                }
            }
        }
    }

    private Fragment getCurrentFrag() {
        if (mSelectedTabIndex < 0 || mFragmentStacks.get(mSelectedTabIndex).isEmpty()) {
            return null;
        }
        return mFragmentStacks.get(mSelectedTabIndex).peek();
    }

    private String nextTag(Fragment fragment) {
        return fragment.getClass().getName() + ++mTagCount;
    }

    /**
     * Runs the transaction at once, so the stacks and the FragmentManager never disagree.
     */
    private void commit(FragmentTransaction ft) {
        ft.commit();
        mFragmentManager.executePendingTransactions();
    }

    public static class Builder {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private RootFragmentListener rootFragmentListener;
        private TransactionListener transactionListener;
        private int numberOfTabs;

        private Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder transactionListener(TransactionListener transactionListener) {
            this.transactionListener = transactionListener;
            return this;
        }

        /**
         * numberOfTabs sets how many stacks there are; getRootFragment is asked for 0 to
         * numberOfTabs - 1.
         */
        public Builder rootFragmentListener(RootFragmentListener rootFragmentListener, int numberOfTabs) {
            this.rootFragmentListener = rootFragmentListener;
            this.numberOfTabs = numberOfTabs;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }
}
