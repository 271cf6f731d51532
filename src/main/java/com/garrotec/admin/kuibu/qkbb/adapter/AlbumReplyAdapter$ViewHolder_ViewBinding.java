/*
 * Binds the four views of AlbumReplyAdapter.ViewHolder from a row view and later clears them. The
 * constructor finds each id inside source and casts it to the expected type, and fails if a view
 * is missing or has the wrong type. unbind nulls the fields and drops the target, so it can run
 * only once per binding.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;

public class AlbumReplyAdapter$ViewHolder_ViewBinding<T extends AlbumReplyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AlbumReplyAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field names appear only in the error text if a lookup fails.
    target.image = Utils.findRequiredViewAsType(source, R.id.album_reply_adapter_image, "field 'image'", ImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.album_reply_adapter_nickname, "field 'nickname'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.album_reply_adapter_content, "field 'content'", TextView.class);
    target.timetext = Utils.findRequiredViewAsType(source, R.id.album_reply_adapter_timetext, "field 'timetext'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;
    target.nickname = null;
    target.content = null;
    target.timetext = null;

    this.target = null;
  }
}
