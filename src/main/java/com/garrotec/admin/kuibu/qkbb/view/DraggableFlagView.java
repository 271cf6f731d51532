/*
 * Measures a pill sized to its text and draws it centred. It moves with the finger by translation
 * only, so its layout position never changes. setText re-measures because the width depends on the
 * text.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrotec.admin.kuibu.R;

/**
 * 未读数角标: a red badge with a white number. Dragging it farther than three times its height
 * and letting go hides it; a shorter drag springs back.
 */
public class DraggableFlagView extends View {
    private String text = "";
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float badgeHeight;
    private float downX;
    private float downY;

    public interface OnDraggableFlagViewListener {
        void onFlagDismiss(DraggableFlagView view);
    }

    public DraggableFlagView(Context context) {
        this(context, null);
    }

    public DraggableFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        badgeHeight = 18 * density;
        backgroundPaint.setColor(getResources().getColor(R.color.real_red));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) badgeHeight;
        // Width is the text plus half a height of padding but never less than the height, so short
        // text gives a circle. Example at density 2: height 36px; 10px of text gives 36px, and
        // 50px of text gives 68px.
        int width = (int) Math.max(badgeHeight, textPaint.measureText(text) + badgeHeight / 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed and clamped to the actual view size, in case the parent granted less than was
        // measured; a radius of half the height rounds the ends fully.
        float height = Math.min(getHeight(), badgeHeight);
        float width = Math.min(getWidth(), Math.max(height, textPaint.measureText(text) + height / 2));
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, height / 2, height / 2, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves under the finger;
                // view-local coordinates would shift with every translation.
                downX = event.getRawX();
                downY = event.getRawY();
                // Stops the parent, such as a scrolling list, from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Only ACTION_UP can hide the badge; a cancel always springs back. Example at
                // density 2: the limit is 108px, and a drag of (90, 60) measures about 108.2, so
                // the badge is hidden.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.hypot(dx, dy) > 3 * badgeHeight) {
                    setVisibility(INVISIBLE);
                    // Translation is cleared so the badge reappears in place when shown again.
                    setTranslationX(0);
                    setTranslationY(0);
                } else {
                    animate().translationX(0).translationY(0).setDuration(150).start();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
