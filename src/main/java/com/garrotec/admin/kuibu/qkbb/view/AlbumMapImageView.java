package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 相册地图上的标记图: a round image in a white ring, 50dp across, drawn for
 * BitmapDescriptorFactory.fromView. It sizes itself, since it is never placed in a layout.
 */
public class AlbumMapImageView extends RoundImageView {
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float frameWidth;
    private int size;

    public AlbumMapImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        frameWidth = 3 * density;
        size = (int) (50 * density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(frameWidth);
        framePaint.setColor(Color.WHITE);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected float getInset() {
        return frameWidth;
    }

    @Override
    protected void drawFrame(Canvas canvas, float centerX, float centerY, float radius) {
        canvas.drawCircle(centerX, centerY, radius - frameWidth / 2, framePaint);
    }
}
