/*
 * Serves pages from a list the caller owns; pages that go off screen may be destroyed, keeping
 * only their saved state.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per album fragment, in list order.
 */
public class AlbumPageAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public AlbumPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so the caller's changes show once notifyDataSetChanged()
        // is called.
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
