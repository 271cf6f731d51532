/*
 * A custom view that draws a marker. It draws a background bitmap at full size and a second bitmap
 * scaled into an inset box. When num is greater than 1, it also draws a blue filled circle with
 * num in white near the top right. The view measures itself to the background bitmap. The
 * positions of the box and the circle come from the background width plus fixed dp insets
 * converted by dp2px.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class MarkerView extends View {
    private Bitmap imgBitmap;
    private Bitmap bgBitmap;
    private int width,height;
    private int num;

    /**
     * bgBitmap must not be null, because its size is read right away; bitmap may be null, in which
     * case no inner image is drawn.
     */
    public MarkerView(Context context,  Bitmap bitmap,Bitmap bgBitmap,int num) {
        super(context);
        imgBitmap= bitmap;
        this.bgBitmap= bgBitmap;
        width= bgBitmap.getWidth();
        height= bgBitmap.getHeight();
        this.num=num;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        // 计算要进行绘制 的边界
        Rect rec =new Rect();
        rec.top=0;
        // The source rect covers the whole inner image, or is empty when there is no image.
        rec.bottom=imgBitmap!=null?imgBitmap.getHeight():0;
        rec.right=imgBitmap!=null?imgBitmap.getWidth():0;
        rec.left=0;

        // 计算进行各种绘制的坐标
        Rect rec2=new Rect();
        // Worked example at density 2.0: 11dp is 22px and 21dp is 42px. With a 200px-wide
        // background the box has left 42, right 158, top 22 and bottom 200 − 84 + 22 = 138, a
        // 116px square.
        rec2.top=dp2px(getContext(),11);
        rec2.left=dp2px(getContext(),21);
        rec2.right=width-dp2px(getContext(),21);
        rec2.bottom=width-dp2px(getContext(),21)*2+dp2px(getContext(),11);

        // 画背景、图片、背景圆点和文字
        if (bgBitmap!=null){
            canvas.drawBitmap(bgBitmap,0,0,paint);
        }
        if (imgBitmap!=null){
            canvas.drawBitmap(imgBitmap,rec,rec2,paint);
        }
        // A num of 0 or 1 draws no badge.
        if(num>1){
            drawBgPoint(canvas);
            drawText(canvas);
        }
    }
    private void drawText(Canvas canvas) {
        Paint paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centered on the badge's x position, with its baseline 5px below the circle
        // center. The size of 20 is in pixels, not dp.
        canvas.drawText(num+"",width-dp2px(getContext(),21) ,   dp2px(getContext(),11)+5, paint);
    }
    private void drawBgPoint(Canvas canvas) {
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255,106,175,229));
        // The circle is centered at (width − 21dp, 11dp) with a radius of 11dp, so its top touches
        // the view's top edge.
        canvas.drawCircle(width-dp2px(getContext(),21), dp2px(getContext(),11), dp2px(getContext(),11), paint);
    }

    // 设置MarkerView的尺寸
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces the size the parent's spec would give with the background size; with no
        // background the default measurement stays.
        if (bgBitmap!=null){
            setMeasuredDimension(bgBitmap.getWidth(),bgBitmap.getHeight());
        }

    }

    // 这个工具类可以把系统给馈赠的 dp单位 转化为 px 尺寸
    public  int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for example,
        // 11dp at density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }

}
