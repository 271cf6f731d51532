/*
 * Binds MakeAlbum's views by id from a source view and sends clicks on five of them to the
 * target's onClick methods; unbind reverses this. The constructor looks up each required view,
 * casts it to the field's type and stores it on the target. It also keeps the clickable views in
 * its own fields so their listeners can be removed later. Clicks go through
 * DebouncingOnClickListener, which drops rapid repeat clicks. unbind works only once; a second
 * call throws IllegalStateException.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

public class MakeAlbum_ViewBinding<T extends MakeAlbum> implements Unbinder {
  /**
   * The activity whose fields are filled; set to null by unbind, which marks the binding as
   * cleared.
   */
  protected T target;

  /**
   * Clickable views kept only so unbind can detach their listeners.
   */
  private View view2131755555;

  private View view2131755548;

  private View view2131755549;

  private View view2131755552;

  private View view2131755554;

  @UiThread
  public MakeAlbum_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.make_album_delete_button, "field 'deleteButton' and method 'onClick'");
    target.deleteButton = Utils.castView(view, R.id.make_album_delete_button, "field 'deleteButton'", Button.class);
    view2131755555 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The delete button calls the no-argument onClick; the other clickable views call
        // onClick(View) with the clicked view.
        target.onClick();
      }
    });
    target.titlebarView = Utils.findRequiredViewAsType(source, R.id.make_album_titlebar, "field 'titlebarView'", TitleBarView.class);
    target.edittext = Utils.findRequiredViewAsType(source, R.id.make_album_edittext, "field 'edittext'", EditText.class);
    view = Utils.findRequiredView(source, R.id.make_album_addbgimg, "field 'addbgimg' and method 'onClick'");
    target.addbgimg = Utils.castView(view, R.id.make_album_addbgimg, "field 'addbgimg'", ImageView.class);
    view2131755548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.Graffnum = Utils.findRequiredViewAsType(source, R.id.make_album_graffnum, "field 'Graffnum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.make_album_addgrafflinearlayout, "field 'addgrafflinearlayout' and method 'onClick'");
    target.addgrafflinearlayout = Utils.castView(view, R.id.make_album_addgrafflinearlayout, "field 'addgrafflinearlayout'", LinearLayout.class);
    view2131755549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.openTypetext = Utils.findRequiredViewAsType(source, R.id.make_album_opentypetext, "field 'openTypetext'", TextView.class);
    view = Utils.findRequiredView(source, R.id.make_albun_graffopentext, "field 'GraffopenLinear' and method 'onClick'");
    target.GraffopenLinear = Utils.castView(view, R.id.make_albun_graffopentext, "field 'GraffopenLinear'", LinearLayout.class);
    view2131755552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.make_album_finishbutton, "field 'finishbutton' and method 'onClick'");
    target.finishbutton = Utils.castView(view, R.id.make_album_finishbutton, "field 'finishbutton'", Button.class);
    view2131755554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.addOrDelete = Utils.findRequiredViewAsType(source, R.id.make_album_addordeletegraff, "field 'addOrDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every bound field so the activity no longer refers to these views.
    target.deleteButton = null;
    target.titlebarView = null;
    target.edittext = null;
    target.addbgimg = null;
    target.Graffnum = null;
    target.addgrafflinearlayout = null;
    target.openTypetext = null;
    target.GraffopenLinear = null;
    target.finishbutton = null;
    target.addOrDelete = null;

    // Detaches each listener, since each one refers to the target.
    view2131755555.setOnClickListener(null);
    view2131755555 = null;
    view2131755548.setOnClickListener(null);
    view2131755548 = null;
    view2131755549.setOnClickListener(null);
    view2131755549 = null;
    view2131755552.setOnClickListener(null);
    view2131755552 = null;
    view2131755554.setOnClickListener(null);
    view2131755554 = null;

    // Last step; from here on a further unbind throws.
    this.target = null;
  }
}
