/*
 * Draws the image as usual, then draws the drawable set by setImageResources centred on top; an id
 * of 0 clears it.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 地图截图: the map snapshot, with the icon of the content's type (picture, video…) drawn over
 * its centre at the icon's own size.
 */
public class MapImageView extends ImageView {
    private Drawable typeIcon;

    public MapImageView(Context context) {
        super(context);
    }

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResources(int resId) {
        typeIcon = resId == 0 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (typeIcon != null) {
            // A drawable with no intrinsic size falls back to a quarter of the view's width and
            // height.
            int width = typeIcon.getIntrinsicWidth() > 0 ? typeIcon.getIntrinsicWidth() : getWidth() / 4;
            int height = typeIcon.getIntrinsicHeight() > 0 ? typeIcon.getIntrinsicHeight() : getHeight() / 4;
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            typeIcon.setBounds(left, top, left + width, top + height);
            typeIcon.draw(canvas);
        }
    }
}
