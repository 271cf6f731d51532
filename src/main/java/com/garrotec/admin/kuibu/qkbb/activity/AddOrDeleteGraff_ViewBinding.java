/*
 * ButterKnife binder that fills AddOrDeleteGraff's title bar and grid fields from the view tree
 * and sets them back to null on unbind.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

public class AddOrDeleteGraff_ViewBinding<T extends AddOrDeleteGraff> implements Unbinder {
  protected T target;

  @UiThread
  public AddOrDeleteGraff_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the string
    // names the field in that error.
    target.Titlebar = Utils.findRequiredViewAsType(source, R.id.activity_add_or_delete_graff_titlebar, "field 'Titlebar'", TitleBarView.class);
    target.Gridview = Utils.findRequiredViewAsType(source, R.id.activity_add_or_delete_graff_gridview, "field 'Gridview'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.Titlebar = null;
    target.Gridview = null;

    this.target = null;
  }
}
