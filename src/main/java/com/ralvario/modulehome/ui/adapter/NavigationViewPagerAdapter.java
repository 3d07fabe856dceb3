/*
 * Pager adapter over a list of fragments: position n is the nth fragment added, and the page count
 * is the list size.
 */
package com.ralvario.modulehome.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the bottom navigation, in the order they were added.
 */
public class NavigationViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();

    public NavigationViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Does not notify the pager, so a fragment added after the pager has read the count appears
     * only after notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }
}
