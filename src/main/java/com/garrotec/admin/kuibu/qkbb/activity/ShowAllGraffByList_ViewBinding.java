/*
 * Binds the title bar and list view of a ShowAllGraffByList layout into that activity's fields by
 * id. unbind nulls both fields and the held target, so a second unbind throws
 * IllegalStateException.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

public class ShowAllGraffByList_ViewBinding<T extends ShowAllGraffByList> implements Unbinder {
  protected T target;

  @UiThread
  public ShowAllGraffByList_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if either id is missing from source or belongs to a view of another type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.activity_show_all_graff_by_list_titlebar, "field 'titlebar'", TitleBarView.class);
    target.listListview = Utils.findRequiredViewAsType(source, R.id.activity_show_all_graff_by_list_listview, "field 'listListview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.listListview = null;

    this.target = null;
  }
}
