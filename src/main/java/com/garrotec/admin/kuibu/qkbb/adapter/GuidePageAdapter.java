/*
 * Pages through a fixed list of ImageViews. instantiateItem adds the page's own view to the
 * ViewPager and returns that same view as the page key. isViewFromObject matches that key by
 * identity, and destroyItem removes the view again.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页: one page per guide image.
 */
public class GuidePageAdapter extends PagerAdapter {
    public List<ImageView> gudies;

    public GuidePageAdapter(List<ImageView> gudies) {
        this.gudies = gudies;
    }

    @Override
    public int getCount() {
        return gudies.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = gudies.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
