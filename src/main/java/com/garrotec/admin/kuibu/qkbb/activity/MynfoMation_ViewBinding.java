/*
 * Ties MynfoMation's back button to its field and its click handler. The constructor looks the
 * view up in the given source, stores it on the target and sends its clicks to target.onClick().
 * unbind() undoes all of it.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;

/**
 * Binds MynfoMation's back button and sends its clicks to the no-argument onClick.
 */
public class MynfoMation_ViewBinding<T extends MynfoMation> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind() can take the click listener off the same view.
   */
  private View viewMyinfomationBackbutton;

  @UiThread
  public MynfoMation_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.myinfomation_backbutton, "field 'backbutton' and method 'onClick'");
    target.backbutton = Utils.castView(view, R.id.myinfomation_backbutton, "field 'backbutton'", ImageButton.class);
    viewMyinfomationBackbutton = view;
    // The debouncing listener filters rapid repeated clicks, so a quick double tap does not call
    // onClick() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backbutton = null;

    viewMyinfomationBackbutton.setOnClickListener(null);
    viewMyinfomationBackbutton = null;

    this.target = null;
  }
}
