/*
 * Binds the title bar and map view of a ShowAllGraff layout into that activity by id. unbind nulls
 * them and the target, so calling it twice throws IllegalStateException.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

public class ShowAllGraff_ViewBinding<T extends ShowAllGraff> implements Unbinder {
  protected T target;

  @UiThread
  public ShowAllGraff_ViewBinding(T target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.activity_show_all_graff_titlebar, "field 'titlebar'", TitleBarView.class);
    // Must be assigned here, because ShowAllGraff calls mapview.onCreate right after binding.
    target.mapview = Utils.findRequiredViewAsType(source, R.id.activity_show_all_graff_mapview, "field 'mapview'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.mapview = null;

    this.target = null;
  }
}
