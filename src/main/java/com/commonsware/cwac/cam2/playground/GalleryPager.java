/*
 * Supplies a view pager with fragments and titles held in two parallel lists, so one position
 * indexes both; getCount follows the fragment list, and a position outside it throws from the
 * list.
 */
package com.commonsware.cwac.cam2.playground;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through the fragments in the order addFrag was given them, each titled as given.
 */
public class GalleryPager extends FragmentPagerAdapter {
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final ArrayList<String> mTitles = new ArrayList<>();

    public GalleryPager(FragmentManager manager) {
        super(manager);
    }

    /**
     * Appends to both lists together, so a fragment and its title always share a position.
     */
    public void addFrag(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
