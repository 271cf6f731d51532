/*
 * Butter Knife binding for LookAllImage: the constructor looks up the pager, image counter and
 * close text in the source view and assigns them to the target's package-visible fields; unbind
 * nulls all three and drops the target.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;

public class LookAllImage_ViewBinding<T extends LookAllImage> implements Unbinder {
  protected T target;

  @UiThread
  public LookAllImage_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or has another view type, so the layout must contain
    // all three ids.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.activity_look_all_image_viewpager, "field 'viewpager'", ViewPager.class);
    target.imagenum = Utils.findRequiredViewAsType(source, R.id.activity_look_all_image_imagenum, "field 'imagenum'", TextView.class);
    target.finish = Utils.findRequiredViewAsType(source, R.id.activity_look_all_image_finish, "field 'finish'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewpager = null;
    target.imagenum = null;
    target.finish = null;

    this.target = null;
  }
}
