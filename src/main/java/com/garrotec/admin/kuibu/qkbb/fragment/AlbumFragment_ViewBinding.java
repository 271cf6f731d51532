/*
 * Connects AlbumFragment's annotated fields and its button click to views found in the inflated
 * layout, then clears them on unbind. The constructor runs inside ButterKnife.bind, and unbind
 * undoes every assignment, which is why the fragment's response callback checks for null views.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;

public class AlbumFragment_ViewBinding<T  extends AlbumFragment> implements Unbinder {
    protected T target;
    private View buttonView;
    @UiThread
    public AlbumFragment_ViewBinding(final T target, View source) {
    this.target=target;
        // Throws if the layout lacks this id, and the message names both the field and the method
        // that need it.
        View view = Utils.findRequiredView(source, R.id.album_noalbum_button, "field 'button' and"+
       " method 'onClick'");
        target.button = Utils.castView(view, R.id.album_noalbum_button, "field 'button'", Button.class);
        buttonView = view;
        // DebouncingOnClickListener ignores a second click that arrives right after the first, so
        // one tap does not start MakeAlbum twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });

        target.linearlayout = Utils.findRequiredViewAsType(source, R.id.album_noalbum_linearlayout, "field 'linearlayout'", LinearLayout.class);
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.gv_recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.swiperefreshlayout = Utils.findRequiredViewAsType(source, R.id.gv_swiperefreshlayout, "field 'swiperefreshlayout'", SwipeRefreshLayout.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws, because target is set to null at the end of the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.button = null;
        target.linearlayout = null;
        target.recyclerview = null;
        target.swiperefreshlayout = null;

        // Removing the listener releases the reference the click handler holds to the fragment.
        buttonView.setOnClickListener(null);
        buttonView= null;

        this.target = null;
    }
    }
