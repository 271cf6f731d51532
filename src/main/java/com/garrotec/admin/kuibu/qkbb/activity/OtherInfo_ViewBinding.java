/*
 * Sets OtherInfo's otherInfoInfo to the TextView found in the given source; unbind() clears it
 * again, and a second unbind() throws.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;

/**
 * Binds OtherInfo's one annotated field, the page title; its other views are looked up by hand.
 */
public class OtherInfo_ViewBinding<T extends OtherInfo> implements Unbinder {
  protected T target;

  @UiThread
  public OtherInfo_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a TextView, so a layout without it fails here rather
    // than later.
    target.otherInfoInfo = Utils.findRequiredViewAsType(source, R.id.other_info_info, "field 'otherInfoInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.otherInfoInfo = null;

    this.target = null;
  }
}
