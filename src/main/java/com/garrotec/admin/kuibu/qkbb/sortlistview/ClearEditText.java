/*
 * An EditText that shows a clear icon on its right while it has focus and holds text; lifting a
 * touch over that icon empties the field. The icon is the right drawable set in the layout, or a
 * system icon if none is set. The icon is switched on and off by replacing only the right compound
 * drawable.
 */
package com.garrotec.admin.kuibu.qkbb.sortlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示“×”，点它清空内容。
 */
public class ClearEditText extends EditText {

    /**
     * Kept here because the right compound drawable is set to null whenever the icon is hidden.
     */
    private Drawable mClearDrawable;
    /**
     * Tracks focus so that text changes made without focus do not show the icon.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 of the compound drawables is the right one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            // The fallback icon is sized at 1.4 times the text size, e.g. 20 px text gives a 28 px
            // square; setCompoundDrawables needs these bounds.
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) (getTextSize() * 1.4f);
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // Hidden at first, since the field has no focus yet.
        setClearIconVisible(false);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocus = focused;
        setClearIconVisible(focused && getText().length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        //构造过程中也会回调，此时图标还没有准备好
        if (hasFocus && mClearDrawable != null) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A visible right drawable is the same thing as the icon being shown, so taps do nothing
        // while it is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            float x = event.getX();
            // The icon's area lies between the total right padding, which includes the drawable,
            // and the plain right padding.
            if (x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight()) {
                // Emptying the text calls onTextChanged, which hides the icon.
                setText("");
            }
        }
        // The touch still goes to EditText so focus and cursor handling behave as usual.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables as they are.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
