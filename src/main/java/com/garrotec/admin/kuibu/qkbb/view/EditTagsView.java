/*
 * Keeps a list of tag strings in step with chip TextViews, which are the group's first children,
 * while the EditText stays the last child. commitInput splits the typed text and hands each piece
 * to addTag. removeTag drops a tag and the child at the same index, so every change to tags must
 * go through addTag and removeTag to keep the two aligned. onMeasure and onLayout run the same
 * line-wrapping walk over the children. Positions only match the measured height when both walks
 * wrap at the same width.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签编辑: the tags as chips flowing over lines, followed by an input. Enter, a space or a comma
 * ends a tag; tapping a chip, or delete in the empty input, removes one.
 */
public class EditTagsView extends ViewGroup {
    /**
     * Always the same list: getTags hands it out once and callers read it later.
     */
    private final List<String> tags = new ArrayList<String>();
    private EditText input;
    private int spacing;

    public EditTagsView(Context context) {
        this(context, null);
    }

    public EditTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One gap, used both between children on a line and between lines.
        spacing = dp(6);
        input = new EditText(context);
        input.setHint("添加标签");
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setBackgroundColor(getResources().getColor(R.color.transparent));
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setMinWidth(dp(80));
        input.setPadding(dp(4), dp(4), dp(4), dp(4));
        // Every editor action commits, not only IME_ACTION_DONE; returning true consumes it.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                commitInput();
                return true;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trailing space, ASCII comma, full-width comma or newline commits the whole
                // text, so pasting "x y," adds two tags. The length check also stops recursion:
                // commitInput's setText("") fires this callback again with empty text.
                if (s.length() > 0 && " ,，\n".indexOf(s.charAt(s.length() - 1)) >= 0) {
                    commitInput();
                }
            }
        });
        input.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one press removes one tag rather than two. With text
                // in the input, delete edits the text as usual.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && input.getText().length() == 0 && !tags.isEmpty()) {
                    removeTag(tags.size() - 1);
                    return true;
                }
                return false;
            }
        });
        // Added first, so it stays last: addTag inserts each chip before it.
        addView(input, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The live list: later adds and removes show through it, and changing it directly would break
     * its match with the chips.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> list) {
        // Removing from the end keeps each index valid. The input is never removed, because
        // removeTag only accepts indices below tags.size(). A null list just clears, and addTag
        // drops duplicates in the list.
        while (!tags.isEmpty()) {
            removeTag(tags.size() - 1);
        }
        if (list != null) {
            for (String tag : list) {
                addTag(tag);
            }
        }
    }

    private void commitInput() {
        String text = input.getText().toString();
        input.setText("");
        // "a,b  c" splits into "a", "b", "", "c"; addTag drops the empty part.
        for (String part : text.split("[ ,，\\n]")) {
            addTag(part);
        }
    }

    private void addTag(String tag) {
        // Tags are trimmed and compared exactly, so "a" and "A" are two tags, and " a" repeats
        // "a".
        tag = tag == null ? "" : tag.trim();
        if (tag.length() == 0 || tags.contains(tag)) {
            return;
        }
        tags.add(tag);
        TextView chip = new TextView(getContext());
        chip.setText(tag + "  ×");
        chip.setTextColor(getResources().getColor(R.color.white));
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.litle_blue));
        background.setCornerRadius(dp(14));
        chip.setBackgroundDrawable(background);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, since chips before this one may have been
                // removed after it was made.
                removeTag(indexOfChild(v));
            }
        });
        // The new chip's index, tags.size() - 1, equals its tag's index in the list and falls just
        // before the input.
        addView(chip, tags.size() - 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    //chips stand at the same index in the children as their tag in the list
    private void removeTag(int index) {
        // Out-of-range indices do nothing, including -1 from indexOfChild for a view no longer in
        // the group.
        if (index >= 0 && index < tags.size()) {
            tags.remove(index);
            removeViewAt(index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit every child goes on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is capped at the line width, so an overlong chip is narrowed; its height
            // is left free.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lineWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A child wraps only if its line already holds something (x > 0), so an oversize child
            // never leaves an empty line before it. Example: with line width 300, spacing 10 and
            // chips 120, 150, 40: x becomes 130, then 290 (130 + 150 fits), and 290 + 40 > 300
            // wraps the third.
            if (x > 0 && x + child.getMeasuredWidth() > lineWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // x carries the spacing after the last child, so it is subtracted back.
            usedWidth = Math.max(usedWidth, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given, which the wrap rule below must match to the measure pass.
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > lineWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    private int dp(int value) {
        // Truncates, so fractional pixels are dropped.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
