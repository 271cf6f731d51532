/*
 * Places and moves the drawable through one Matrix that every gesture edits in place, with
 * fitScale as the baseline for the zoom limits. fitImage resets the matrix whenever the drawable
 * or the view size changes, zoomBy clamps pinch and double-tap zooms to the range from fitted to
 * four times fitted, and fixTranslation runs after each scale or pan to pull the image back into
 * view. Touch events reach the scale detector first, and reach the tap and scroll detector only
 * while no pinch is underway.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: the image starts fitted to the view; two fingers zoom it up to four times, one
 * finger pans it, a double tap toggles double size, and a single tap is a click.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private Matrix matrix = new Matrix();
    private float[] values = new float[9];
    /**
     * Scale at which the whole image just fits the view; getZoom divides by it, so a zoom of 1
     * means fitted.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes ImageView draw with the matrix passed to setImageMatrix instead of its own
        // scaling.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports the distance as previous position minus current, so it
                // is negated to make the image follow the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin absorbs float drift after pinching back to fitted; a zoomed
                // image returns to fitted (factor 1/zoom), and a fitted one goes to 2.
                float zoom = getZoom() > 1.01f ? 1f / getZoom() : 2f;
                zoomBy(zoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector; the gesture detector is skipped mid-pinch so a
        // two-finger move does not also pan. Returning true keeps the rest of each gesture coming
        // here.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // setImageDrawable can run from ImageView's constructor, before this class's fields are
        // assigned, so matrix may still be null; the view size and the intrinsic dimensions must
        // be known too. Example: a 1080x1920 view and a 540x540 image give fitScale 2 and a shift
        // of (0, 420).
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fitScale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(matrix);
    }

    //zoom relative to the fitted size
    private float getZoom() {
        matrix.getValues(values);
        // The matrix only ever scales and translates, so MSCALE_X is the current scale.
        return values[Matrix.MSCALE_X] / fitScale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // The requested zoom is clamped to [1, MAX_ZOOM] and the factor recomputed from it: at
        // zoom 3.5 a factor of 1.5 becomes 4 / 3.5 ≈ 1.14.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = target / zoom;
        matrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    /**
     * Keeps the image centred along an axis where it is smaller than the view, and without a gap
     * at the edges where it is larger.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The intrinsic bounds mapped through the matrix give where the image sits on screen now.
        matrix.mapRect(rect);
        matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float correction(float start, float end, float size) {
        // Works on one axis at a time. An image no larger than the view is centred: with a width
        // of 1000, an image at 100..700 moves by 100 to 200..800. A larger image with a gap at the
        // start moves back by start, and one with a gap at the end moves forward by size minus
        // end.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
