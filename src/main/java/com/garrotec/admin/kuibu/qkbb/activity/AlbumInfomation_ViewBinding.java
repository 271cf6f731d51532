/*
 * Binds the views of an AlbumInfomation layout to its fields and routes clicks on
 * albumInfomationBackimage and albumInfomationOreimage to target.onClick. The constructor looks up
 * each view by id and fails with an error naming the field if a required view is missing or has
 * the wrong type. It keeps the two clickable views so unbind can detach their listeners. unbind
 * clears every field it set and may run only once.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.garrotec.admin.kuibu.R;

public class AlbumInfomation_ViewBinding<T extends AlbumInfomation> implements Unbinder {
  /**
   * Set to null by unbind; a second unbind call finds null and throws IllegalStateException.
   */
  protected T target;

  /**
   * Kept, like the next field, only so unbind can remove this view's click listener.
   */
  private View view2131755267;

  private View view2131755269;

  @UiThread
  public AlbumInfomation_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mapview = Utils.findRequiredViewAsType(source, R.id.album_infomation_mapview, "field 'mapview'", MapView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.album_infomation_viewpager, "field 'viewPager'", ViewPager.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.album_infomation_recyclerview, "field 'recyclerview'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.album_infomation_backimage, "field 'albumInfomationBackimage' and method 'onClick'");
    target.albumInfomationBackimage = Utils.castView(view, R.id.album_infomation_backimage, "field 'albumInfomationBackimage'", ImageButton.class);
    view2131755267 = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has run its posted re-enable, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.album_infomation_oreimage, "field 'albumInfomationOreimage' and method 'onClick'");
    target.albumInfomationOreimage = Utils.castView(view, R.id.album_infomation_oreimage, "field 'albumInfomationOreimage'", ImageButton.class);
    view2131755269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cencleText = Utils.findRequiredViewAsType(source, R.id.album_info_text, "field 'cencleText'", TextView.class);
    target.noalbum = Utils.findRequiredViewAsType(source, R.id.album_infomation_noalbum, "field 'noalbum'", LinearLayout.class);
    target.coordinatorlayout = Utils.findRequiredViewAsType(source, R.id.album_infomation_coordinatorlayout, "field 'coordinatorlayout'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mapview = null;
    target.viewPager = null;
    target.recyclerview = null;
    target.albumInfomationBackimage = null;
    target.albumInfomationOreimage = null;
    target.cencleText = null;
    target.noalbum = null;
    target.coordinatorlayout = null;

    // Removing the listeners stops the views from holding anonymous listeners that refer to
    // target.
    view2131755267.setOnClickListener(null);
    view2131755267 = null;
    view2131755269.setOnClickListener(null);
    view2131755269 = null;

    this.target = null;
  }
}
