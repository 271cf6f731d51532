/*
 * Connects AddGraffToAlbum's views for ButterKnife. The constructor finds five views in source,
 * stores them in the target's fields, and gives four of them a debouncing listener that forwards
 * each click to target.onClick with the clicked view. Each clickable view is also kept in a field
 * of its own so that unbind can detach the listener later. unbind clears the target's fields and
 * those references, then drops the target, so a second call throws IllegalStateException.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Binds AddGraffToAlbum's views and routes the clicks of the four ids in its @OnClick to onClick.
 * Those ids keep the numbers the annotation names (res/values/public.xml).
 */
public class AddGraffToAlbum_ViewBinding<T extends AddGraffToAlbum> implements Unbinder {
  /**
   * Null once unbind has run; unbind relies on that to refuse a repeated call.
   */
  protected T target;

  /**
   * These four fields exist only so that unbind can reach each clickable view and remove its
   * listener.
   */
  private View view2131755221;

  private View view2131755222;

  private View view2131755223;

  private View view2131755224;

  @UiThread
  public AddGraffToAlbum_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id
    // isn't in the layout, and castView does the same when the view has another type, so layout
    // and field types must match.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.activity_add_or_delete_graff_titlebar, "field 'titlebar'", TitleBarView.class);
    view = Utils.findRequiredView(source, R.id.activity_add_graff_to_album_firsttime, "field 'firsttime' and method 'onClick'");
    target.firsttime = Utils.castView(view, R.id.activity_add_graff_to_album_firsttime, "field 'firsttime'", TextView.class);
    view2131755221 = view;
    // DebouncingOnClickListener ignores further clicks on any of these views until the main thread
    // has handled the current one, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_add_graff_to_album_secondtime, "field 'secondtime' and method 'onClick'");
    target.secondtime = Utils.castView(view, R.id.activity_add_graff_to_album_secondtime, "field 'secondtime'", TextView.class);
    view2131755222 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_add_graff_to_album_button, "field 'button' and method 'onClick'");
    target.button = Utils.castView(view, R.id.activity_add_graff_to_album_button, "field 'button'", Button.class);
    view2131755223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The fourth number has no case in onClick, so a click here changes nothing.
    view = Utils.findRequiredView(source, R.id.activity_add_graff_to_album_listview, "field 'listview' and method 'onClick'");
    target.listview = Utils.castView(view, R.id.activity_add_graff_to_album_listview, "field 'listview'", PullToRefreshListView.class);
    view2131755224 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titlebar = null;
    target.firsttime = null;
    target.secondtime = null;
    target.button = null;
    target.listview = null;

    // Listeners are removed before the references are dropped, so the views stop calling into a
    // target whose fields are now null.
    view2131755221.setOnClickListener(null);
    view2131755221 = null;
    view2131755222.setOnClickListener(null);
    view2131755222 = null;
    view2131755223.setOnClickListener(null);
    view2131755223 = null;
    view2131755224.setOnClickListener(null);
    view2131755224 = null;

    this.target = null;
  }
}
