/*
 * Pages are PagerViewHolder objects. instantiateItem takes a holder from the queue that
 * destroyItem fills, or creates one, then binds it and adds its itemView to the container.
 * destroyItem removes the view and queues the holder. isViewFromObject matches a pager child to
 * its holder through itemView.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A PagerAdapter written like a RecyclerView.Adapter: pages are holders, and the holder of a
 * destroyed page is bound again for the next page instead of inflating a new one.
 */
public abstract class RecyclePagerAdapter extends PagerAdapter {
    private Queue<PagerViewHolder> recycledHolders = new LinkedList<PagerViewHolder>();

    public abstract PagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(PagerViewHolder holder, int position);

    public abstract int getItemCount();

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagerViewHolder holder = recycledHolders.poll();
        if (holder == null) {
            // The view type is always 0, so any holder must be able to bind any position.
            holder = onCreateViewHolder(container, 0);
        }
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PagerViewHolder holder = (PagerViewHolder) object;
        container.removeView(holder.itemView);
        // The holder keeps its old content until onBindViewHolder runs for its next page.
        recycledHolders.offer(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof PagerViewHolder && ((PagerViewHolder) object).itemView == view;
    }

    public static abstract class PagerViewHolder {
        public final View itemView;

        public PagerViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
