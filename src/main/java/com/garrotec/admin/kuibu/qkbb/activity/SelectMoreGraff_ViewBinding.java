/*
 * Wires the views of a SelectMoreGraff layout into that activity's fields, then clears them again.
 * The constructor finds each view by id inside the given root and assigns it to the matching field
 * of target. It fails on the first id that is missing or of the wrong type. unbind sets each of
 * those fields, and the held target, back to null, so the activity no longer holds the views. It
 * must follow the constructor and may run only once.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

public class SelectMoreGraff_ViewBinding<T extends SelectMoreGraff> implements Unbinder {
  /**
   * Set only between construction and unbind; null means the binding has already been released.
   */
  protected T target;

  @UiThread
  public SelectMoreGraff_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view cannot be cast to
    // the named class; the quoted field name goes into that error message.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_titlebar, "field 'titlebar'", TitleBarView.class);
    target.edittext = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_edittext, "field 'edittext'", EditText.class);
    target.addZhuanji = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_add_zhuanji, "field 'addZhuanji'", RelativeLayout.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_text, "field 'text'", TextView.class);
    target.addToAlbumIcon = Utils.findRequiredViewAsType(source, R.id.zzvvbb, "field 'addToAlbumIcon'", ImageView.class);
    target.fanwei = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_fanwei, "field 'fanwei'", RelativeLayout.class);
    target.shareToFriend = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_share_to_friend, "field 'shareToFriend'", CheckBox.class);
    target.shareToPengyouquan = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_share_to_pengyouquan, "field 'shareToPengyouquan'", CheckBox.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_share, "field 'share'", LinearLayout.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff_recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.activitySelectMoreGraff = Utils.findRequiredViewAsType(source, R.id.activity_select_more_graff, "field 'activitySelectMoreGraff'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call ends here, because the first call nulled this.target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.edittext = null;
    target.addZhuanji = null;
    target.text = null;
    target.addToAlbumIcon = null;
    target.fanwei = null;
    target.shareToFriend = null;
    target.shareToPengyouquan = null;
    target.share = null;
    target.recyclerview = null;
    target.activitySelectMoreGraff = null;

    // Cleared last, so a repeated call fails fast at the check above instead of nulling the fields
    // again.
    this.target = null;
  }
}
