/*
 * Draws a horizontal percentage bar with four layers. The first is a translucent track 20 pixels
 * high, and the second is a fill whose width is the progress share of the view width. The third is
 * a small triangular pointer under the end of the fill, and the fourth is a rounded bubble under
 * that pointer showing the value followed by "%". setProgress stores the value and invalidates,
 * and onDraw then repaints the layers in that order, so each one covers the ones before it. The
 * decoded bitmap is read only for its width and height, which size the measured height, the bubble
 * and the label text.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garrotec.admin.kuibu.R;

public class MyProgressBar extends View {
    /**
     * Read as a percentage from 0 to 100; setProgress stores it as given without clamping.
     */
    private int progress;

    private Bitmap bitmap;

    private int width;

    public MyProgressBar(Context context) {
        super(context);
        // Each constructor decodes the bitmap because onMeasure and drawDiamonds read its size, so
        // it must exist before the first measure pass.
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.jinduxuanfu);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.jinduxuanfu);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.jinduxuanfu);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's width is taken as offered, while the height is the 20-pixel track plus the
        // bitmap height plus 10; for example, a bitmap 60 pixels high gives 90.
        int height = 20;
        height += bitmap.getHeight() + 10;
        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackGroud(canvas);
        drawProgress(canvas);
        drawTriangle(canvas);
        drawDiamonds(canvas);
    }

    private void drawDiamonds(Canvas canvas) {
        // The bubble is kept inside the view. With a width of 400 and a bitmap 60 wide, progress 5
        // gives x = 20, which is below 30, so the bubble spans 0 to 60 with its text at 30.
        // Progress 95 gives x = 380, and 380 + 30 > 400, so it spans 340 to 400 with its text at
        // 370. Otherwise the bubble is centred on x.
        int x=(int) (this.getWidth()*((float)progress/100));
        int bitmapWith=bitmap.getWidth();
        RectF rectF=new RectF();
        // The top at 30 meets the base of the triangle drawn by drawTriangle.
        rectF.top=30;
        rectF.bottom=bitmap.getHeight()+30-15;
        int cx ;
        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setTextSize(bitmap.getWidth() / 3);
        paint2.setTextAlign(Paint.Align.CENTER);
        paint2.setAntiAlias(true);
        if (x < bitmapWith/2) {
            rectF.left = 0;
            rectF.right = bitmapWith;
            cx=bitmapWith/2;
        }else if (bitmapWith/2+x > this.getWidth()) {
            rectF.right=this.getWidth();
            rectF.left = this.getWidth() - bitmap.getWidth();
            cx=this.getWidth()-bitmapWith/2;
        } else{
            rectF.left = x - bitmapWith/2;
            rectF.right = bitmapWith/2 + x;
            cx=(int) (this.getWidth()*((float)progress/100));
        }
        Paint paint = new Paint();
        paint.setARGB(255, 106,175, 229);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF,5.0f,5.0f,paint);
        canvas.drawText(progress + "%" ,cx ,bitmap.getHeight()/2+20+5,paint2);
    }

    private void drawTriangle(Canvas canvas) {
        // The apex sits at the bottom edge of the track (y 20) and the 20-pixel base lies at y 30,
        // joining the fill's end to the bubble.
        int firstPointX=(int) (this.getWidth()*((float)progress/100));
        Path path=new Path();
        path.moveTo(firstPointX,20);
        path.lineTo(firstPointX - 10,30);
        path.lineTo(firstPointX + 10, 30);
        path.moveTo(firstPointX, 20);
        Paint paint = new Paint();
        paint.setARGB(255, 106, 175, 229);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path,paint);
    }

    private void drawText(Canvas canvas) {
        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setTextSize(bitmap.getWidth() / 3);
        paint2.setTextAlign(Paint.Align.CENTER);
        paint2.setAntiAlias(true);
        canvas.drawText(progress + "%" ,this.getWidth()*((float)progress/100) ,bitmap.getHeight()/2+20+5,paint2);
    }

    private void drawProgress(Canvas canvas) {
        RectF rectF1 = new RectF();
        rectF1.left = 0;
        rectF1.bottom = 20;
        rectF1.top = 0;
        // The right edge is the width scaled by the percentage; for example, a width of 400 at
        // progress 25 ends at 100.
        rectF1.right = this.getWidth()*((float)progress/100);
        Paint paint1=new Paint();
        paint1.setARGB(255, 106,175, 229);
        canvas.drawRoundRect(rectF1,0,20,paint1);
    }

    private void drawBackGroud(Canvas canvas) {
        Paint paint=new Paint();
        // The alpha of 50 makes the full-width track a faint grey that the fill is then painted
        // over.
        paint.setARGB(50, 0, 0, 0);
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.bottom = 20;
        rectF.right = this.getWidth();
        rectF.top = 0;
        canvas.drawRoundRect(rectF,0,20,paint);
    }

}
