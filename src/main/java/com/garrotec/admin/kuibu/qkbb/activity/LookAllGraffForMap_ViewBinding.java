/*
 * Butter Knife view binding for LookAllGraffForMap: the constructor finds the title bar and frame
 * layout in the source view and assigns them to the target's fields, and unbind clears them again.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

public class LookAllGraffForMap_ViewBinding<T extends LookAllGraffForMap> implements Unbinder {
  protected T target;

  @UiThread
  public LookAllGraffForMap_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type; the quoted text names the field in
    // that error.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.activity_look_all_graff_for_map_titlebar, "field 'titlebar'", TitleBarView.class);
    target.activityLookAllGraffForMapFramelayout = Utils.findRequiredViewAsType(source, R.id.activity_look_all_graff_for_map_framelayout, "field 'activityLookAllGraffForMapFramelayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.activityLookAllGraffForMapFramelayout = null;

    this.target = null;
  }
}
