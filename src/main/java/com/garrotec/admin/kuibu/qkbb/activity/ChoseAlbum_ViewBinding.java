/*
 * Binds views for ChoseAlbum with ButterKnife. The constructor finds the title bar and grid view
 * by id under the given root view and assigns them to the target's fields, failing if either is
 * missing or of the wrong type. unbind clears those fields again.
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

public class ChoseAlbum_ViewBinding<T extends ChoseAlbum> implements Unbinder {
  protected T target;

  @UiThread
  public ChoseAlbum_ViewBinding(T target, View source) {
    this.target = target;

    target.choseAlbumTitlebar = Utils.findRequiredViewAsType(source, R.id.chose_album_titlebar, "field 'choseAlbumTitlebar'", TitleBarView.class);
    target.choseAlbumGridview = Utils.findRequiredViewAsType(source, R.id.chose_album_gridview, "field 'choseAlbumGridview'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.choseAlbumTitlebar = null;
    target.choseAlbumGridview = null;

    this.target = null;
  }
}
