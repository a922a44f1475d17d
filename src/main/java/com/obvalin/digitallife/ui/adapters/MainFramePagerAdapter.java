/*
 * Backs a ViewPager with the fragment array given at construction. A page's position is used
 * directly as the array index, and the page count is the array length.
 */
package com.obvalin.digitallife.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainFramePagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] _fragments;

    public MainFramePagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        _fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions from 0 to getCount() - 1, so the index stays in range.
        return _fragments[position];
    }

    @Override
    public int getCount() {
        return _fragments.length;
    }
}
