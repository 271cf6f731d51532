/*
 * Pages through a list of GraffitiViewFragment instances held by reference, one page per fragment.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrotec.admin.kuibu.qkbb.fragment.GraffitiViewFragment;

import java.util.ArrayList;

public class GraffitiViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<GraffitiViewFragment> mFragments ;

    /**
     * Replaces the list and refreshes the pager. Because getItemPosition returns POSITION_NONE,
     * the pager drops its existing pages and calls getItem again, so new fragments appear even at
     * the same positions.
     */
    public void setFragments(ArrayList<GraffitiViewFragment> mFragments){
        this.mFragments = mFragments;
        notifyDataSetChanged();
    }

    public GraffitiViewPagerAdapter (FragmentManager fm ,ArrayList<GraffitiViewFragment>fragments){
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's fragment instance rather than creating a new one.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
