/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page is the list entry itself, added
 * to the container when the pager creates the page and removed when it destroys it. The view
 * doubles as the page key and is matched by identity.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over ready-made views (images or video players), one each.
 */
public class LittleAlbumPagerAdapter extends PagerAdapter {
    private List<View> views;

    public LittleAlbumPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
