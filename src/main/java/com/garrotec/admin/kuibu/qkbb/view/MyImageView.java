package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 宽高自适应的图片: once an image is set it takes the full width it is given and the height of the
 * image's aspect ratio. The view passed to setView (the video player this image is the cover of)
 * gets the same height.
 */
public class MyImageView extends ImageView {
    private View view;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setView(View view) {
        this.view = view;
        fitView();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, heightForWidth(drawable, width));
    }

    private static int heightForWidth(Drawable drawable, int width) {
        return (int) ((long) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }

    /**
     * Sizes the player to the image: its own width once laid out, else the screen width.
     */
    private void fitView() {
        Drawable drawable = getDrawable();
        if (view == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int width = view.getWidth() > 0 ? view.getWidth() : getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightForWidth(drawable, width));
        } else {
            layoutParams.height = heightForWidth(drawable, width);
        }
        view.setLayoutParams(layoutParams);
    }
}
