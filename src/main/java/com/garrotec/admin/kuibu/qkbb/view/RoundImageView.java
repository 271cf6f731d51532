package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: draws what an ImageView would draw, cut to the largest circle that fits the view.
 */
public class RoundImageView extends ImageView {
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || getDrawable() == null) {
            return;
        }
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        buffer.eraseColor(Color.TRANSPARENT);
        super.onDraw(bufferCanvas);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f - getInset(), paint);
        drawFrame(canvas, width / 2f, height / 2f, Math.min(width, height) / 2f);
    }

    /**
     * How far inside the view's edge the image circle ends; room for a frame drawn by a subclass.
     */
    protected float getInset() {
        return 0;
    }

    protected void drawFrame(Canvas canvas, float centerX, float centerY, float radius) {
    }
}
