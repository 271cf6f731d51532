/*
 * Animates two green strokes that meet near the bottom centre in a check-mark shape. A background
 * thread started from the constructor raises the first counter from 0 to drawTimes, then the
 * second, and requests a redraw every 10 ms. onDraw draws each stroke as its counter's fraction of
 * the full length, using the view's current size.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一个动态绘制线条的界面
 */

public class SucessWindow extends View {

    private final Paint mPaint = new Paint();

    //绘制第一条次数
    private int firstLine;

    //绘制第二条次数
    private int secondLine;

    /**
     * This is the step count per stroke; at 10 ms a step, each stroke takes roughly one second.
     */
    private float drawTimes = 100f;

    //绘制标准
    private boolean mark = true;

    public SucessWindow(Context context) {
        this(context, null);
    }

    public SucessWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SucessWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 初始化画笔
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(20);

        // The animation starts before the view has a size; that is harmless because onDraw rereads
        // the width and height on every frame.
        startAnination();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int heght = getHeight();
        int width = getWidth();

        int offset = 10;

        //起始点
        float x1 = 0 + offset;
        float y1 = heght/2;
        //拐点
        float x2 = width/2;
        float y2 = heght - offset;
        //结束点
        float x3 = width/2 - offset;
        float y3 = heght - offset;
        float x4 = width - offset;
        float y4 = 0;

        // Each end point is start + (end - start) / drawTimes × counter. In a 200 by 100 view the
        // first stroke runs from (10, 50) to (100, 90), so at counter 50 it ends at (55, 70).
        canvas.drawLine(x1, y1, x1 + (x2-x1)/drawTimes * firstLine, y1 + (y2-y1)/drawTimes * firstLine, mPaint);
        canvas.drawLine(x3, y3, x3 + (x4-x3)/drawTimes * secondLine, y3 + (y4-y3)/drawTimes * secondLine, mPaint);
    }

    public void startAnination() {
        mark = true;
        secondLine = firstLine = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // secondLine starts advancing only once firstLine reaches drawTimes, and mark is
                // cleared only after the step that fills the second stroke, so that final frame is
                // still posted.
                while (mark) {
                    if (firstLine < drawTimes) {
                        firstLine++;
                    }
                    if ((firstLine >= drawTimes) && (secondLine < drawTimes)) {
                        secondLine++;
                    }
                    if (secondLine >= drawTimes) {
                        mark = false;
                    }
                    // The loop runs off the UI thread, so it must use postInvalidate rather than
                    // invalidate.
                    postInvalidate();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
