package com.garrotec.admin.kuibu.qkbb.view;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A PagerAdapter that remembers the object of each page it has made until the page is destroyed,
 * so getObjectAtPosition can hand it back.
 */
public abstract class ObjectAtPositionPagerAdapter extends PagerAdapter implements ObjectAtPositionInterface {
    private SparseArray<Object> objects = new SparseArray<Object>();

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object object = instantiateItemObject(container, position);
        objects.put(position, object);
        return object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        objects.remove(position);
        destroyItemObject(container, position, object);
    }

    @Override
    public Object getObjectAtPosition(int position) {
        return objects.get(position);
    }

    public abstract Object instantiateItemObject(ViewGroup container, int position);

    public abstract void destroyItemObject(ViewGroup container, int position, Object object);
}
