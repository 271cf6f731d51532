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
     * Holds the dialog from the last createDiglog call. Every instance's onWindowFocusChanged
     * reads this field, not itself.
     */
    private static ProgressDiglogForMap progressDiglogForMap = null;

    public ProgressDiglogForMap(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressDiglogForMap(Context context, int theme) {
        super(context, theme);
    }

    /**
     * This goes through the themed constructor, so the context field stays null.
     */
    public static ProgressDiglogForMap createDiglog(Context context) {
        progressDiglogForMap = new ProgressDiglogForMap(context, R.style.CustomProgressDialog);
        progressDiglogForMap.setContentView(R.layout.progressdiglogformap);
        progressDiglogForMap.getWindow().getAttributes().gravity = Gravity.CENTER;
        return progressDiglogForMap;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Does nothing until createDiglog has run.
        if (progressDiglogForMap == null) {
            return;
        }
        // The frame animation starts on focus change, once the window is attached. The image's
        // background must be an AnimationDrawable, or the cast fails.
        ImageView imageView = (ImageView) progressDiglogForMap.findViewById(R.id.progress_formap_img);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }

}
