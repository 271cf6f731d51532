/*
 * Draws a column of index letters, each given an equal slice of the view height, and turns touches
 * into letter picks. onTouchEvent maps the finger's y to a slice and stores it in choose. It then
 * tells the listener and fills the optional dialog TextView. onDraw reads choose to highlight that
 * letter. Lifting or cancelling clears choose, hides the dialog and drops the translucent
 * background that is shown while touching.
 */
package com.garrotec.admin.kuibu.qkbb.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

/**
 * 右侧的字母索引条：手指按住或滑过一个字母时通知监听器，并在 dialog 中放大显示该字母。
 */
public class SideBar extends View {

    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    //当前按住的字母，-1为没有
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        // The old index may not exist in the new array, so the highlight is cleared before
        // redrawing.
        choose = -1;
        invalidate();
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.length == 0) {
            return;
        }
        int width = getWidth();
        float singleHeight = (float) getHeight() / letters.length;
        // Text is 80% of a slice but never above 12sp. Example: a 540px view with 27 letters gives
        // 20px slices, so 16px; with scaledDensity 3 the cap is 36px, so 16px is used.
        float textSize = Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < letters.length; i++) {
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.litle_blue));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(getResources().getColor(R.color.text_gray));
                paint.setTypeface(Typeface.DEFAULT);
            }
            // Centres the glyph in its slice: ascent is negative, so subtracting half of (descent
            // + ascent) moves the baseline below the slice middle.
            float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters == null || letters.length == 0) {
            return false;
        }
        // The inverse of the slice layout in onDraw. Example: y 100 on a 540px view with 27
        // letters gives 100/540*27 = 5, the sixth letter. The cast truncates toward zero, so a y
        // just above the top still maps to 0, while a y at or past the bottom gives letters.length
        // or more.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(Color.argb(0x30, 0, 0, 0));
                // Only a change of slice fires the listener, so sliding within one letter does not
                // repeat the callback; an out-of-range index keeps the last pick.
                if (index != choose && index >= 0 && index < letters.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
