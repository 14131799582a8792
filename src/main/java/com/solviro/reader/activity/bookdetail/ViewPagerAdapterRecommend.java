/*
 * Serves pages from a list of fragments given at construction; FragmentPagerAdapter calls getItem
 * only when the FragmentManager does not yet hold the fragment for that position, then keeps it
 * there.
 */
package com.solviro.reader.activity.bookdetail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A pager adapter over a fixed list of fragments: page i shows fragments.get(i).
 */
public class ViewPagerAdapterRecommend extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ViewPagerAdapterRecommend(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
