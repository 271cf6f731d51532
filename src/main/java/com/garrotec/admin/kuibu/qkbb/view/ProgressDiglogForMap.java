/*
 * Loading dialog whose layout holds an ImageView with a frame-animation background. createDiglog
 * builds it with a custom style, sets that layout, centres the window and records the dialog in
 * its own field. That field is what lets onWindowFocusChanged find the image and start the
 * animation.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.garrotec.admin.kuibu.R;

public class ProgressDiglogForMap extends Dialog {
    private Context context = null;
    /**
     * Set to this dialog when it is built by createDiglog. onWindowFocusChanged reads this field.
     */
    private ProgressDiglogForMap progressDiglogForMap = null;

    public ProgressDiglogForMap(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressDiglogForMap(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDiglogForMap createDiglog(Context context) {
        ProgressDiglogForMap progressDiglogForMap = new ProgressDiglogForMap(context, R.style.CustomProgressDialog);
        // Dialogs made directly through a constructor leave this field null, so their focus
        // changes return early and the animation never starts.
        progressDiglogForMap.progressDiglogForMap = progressDiglogForMap;
        progressDiglogForMap.setContentView(R.layout.progressdiglogformap);
        progressDiglogForMap.getWindow().getAttributes().gravity = Gravity.CENTER;
        return progressDiglogForMap;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (progressDiglogForMap == null) {
            return;
        }
        // The animation is started on every focus change, whether focus is gained or lost, and the
        // cast requires the image background to be an AnimationDrawable.
        ImageView imageView = (ImageView) progressDiglogForMap.findViewById(R.id.progress_formap_img);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

}
