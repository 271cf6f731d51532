/*
 * Connects FindFriendToChat's annotated fields to its views: the constructor looks up each view by
 * id under the given root and assigns it with the field's type, and unbind clears them again.
 * findRequiredViewAsType throws, naming the field, when a view is missing or of another type.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.sortlistview.ClearEditText;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SideBar;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

/**
 * 选择好友进入聊天activity
 * ViewBinding
 */

public class FindFriendToChat_ViewBinding<T extends FindFriendToChat> implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public FindFriendToChat_ViewBinding(T target, View source) {
    this.target = target;

    // Every id here must exist in the inflated layout, or binding fails at once.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_titlebar, "field 'titlebar'", TitleBarView.class);
    target.searchIco = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_search_ico, "field 'searchIco'", ImageView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_edit, "field 'edit'", ClearEditText.class);
    target.addfriend = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_addfriend, "field 'addfriend'", ImageView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_lvcountry, "field 'listview'", ListView.class);
    target.addbutton = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_addbutton, "field 'addbutton'", Button.class);
    target.nofriend = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_nofriend, "field 'nofriend'", LinearLayout.class);
    target.dialog = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_dialog, "field 'dialog'", TextView.class);
    target.sidrbar = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat_sidrbar, "field 'sidrbar'", SideBar.class);
    target.activityFindFriendToChat = Utils.findRequiredViewAsType(source, R.id.activity_find_friend_to_chat, "field 'activityFindFriendToChat'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field releases the views held by the activity.
    target.titlebar = null;
    target.searchIco = null;
    target.edit = null;
    target.addfriend = null;
    target.listview = null;
    target.addbutton = null;
    target.nofriend = null;
    target.dialog = null;
    target.sidrbar = null;
    target.activityFindFriendToChat = null;

    this.target = null;
  }
}
