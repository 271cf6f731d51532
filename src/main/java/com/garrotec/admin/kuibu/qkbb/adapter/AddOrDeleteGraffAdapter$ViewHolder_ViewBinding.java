/*
 * Connects the five row views of the delete-list layout to the holder's fields by resource id.
 * unbind later nulls those fields so the holder no longer refers to the row's views.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrotec.admin.kuibu.R;

public class AddOrDeleteGraffAdapter$ViewHolder_ViewBinding<T extends AddOrDeleteGraffAdapter.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public AddOrDeleteGraffAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted field name appears in that error message.
        target.tuyaPhoto = Utils.findRequiredViewAsType(source, R.id.delete_tuya_photo, "field 'tuyaPhoto'", ImageView.class);
        target.tuyaText = Utils.findRequiredViewAsType(source, R.id.delete_tuya_text, "field 'tuyaText'", TextView.class);
        target.voice = Utils.findRequiredViewAsType(source, R.id.delete_voice, "field 'voice'", ImageView.class);
        target.video = Utils.findRequiredViewAsType(source, R.id.delete_video, "field 'video'", ImageView.class);
        target.deletebutton = Utils.findRequiredViewAsType(source, R.id.delete_deletebutton, "field 'deletebutton'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind works once only: the first call clears target, so a second call reaches this
        // throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tuyaPhoto = null;
        target.tuyaText = null;
        target.voice = null;
        target.video = null;
        target.deletebutton = null;

        this.target = null;
    }
}
