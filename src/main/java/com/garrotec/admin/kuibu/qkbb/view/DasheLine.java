/*
 * A custom view that draws one black dashed line across its full width at half its height. It
 * builds a fresh paint and path on every draw and logs its width and height each time.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import org.xutils.common.util.LogUtil;

/**
 * 画虚线
 */

public class DasheLine extends View {
    public DasheLine(Context context) {
        super(context);
    }

    public DasheLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DasheLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);

        Path mPath = new Path();
        // getHeight() / 2 is integer division, so an odd height of 5 puts the line at y = 2.
        mPath.moveTo(0, getHeight() / 2);
        LogUtil.e(getWidth() + "");
        LogUtil.e(getHeight() + "");
        mPath.lineTo(getWidth(), getHeight() / 2);

        // The pattern alternates 10px drawn and 10px blank. A phase of 10 starts the pattern at
        // its first blank part, so the line begins with a 10px gap.
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 10));

        canvas.drawPath(mPath, mPaint);
    }
}
