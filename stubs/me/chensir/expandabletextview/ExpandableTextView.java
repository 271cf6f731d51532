// Stand-in for the ExpandableTextView widget: a text shown in a few lines that a tap expands and collapses.
package me.chensir.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 3;

    private final TextView content;
    private final TextView toggle;
    private boolean collapsed = true;
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new TextView(context);
        toggle = new TextView(context);
        toggle.setTextColor(0xFF1E88E5);
        toggle.setVisibility(GONE);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        content.setOnClickListener(this);
        toggle.setOnClickListener(this);
    }

    public void setText(CharSequence text) {
        collapsedStatus = null;
        collapsed = true;
        content.setText(text);
        requestLayout();
    }

    /** Shows the text with the state kept for this list position (collapsed when none is kept). */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        collapsed = collapsedStatus.get(position, true);
        content.setText(text);
        requestLayout();
    }

    /**
     * A tap flips the state and lays the view out again at once, with no animation, unlike the
     * library widget, which animates the height between the collapsed and the full text.
     */
    @Override
    public void onClick(View view) {
        if (toggle.getVisibility() != VISIBLE) return;
        collapsed = !collapsed;
        if (collapsedStatus != null) collapsedStatus.put(position, collapsed);
        requestLayout();
    }

    /** The toggle shows only when the whole text takes more lines than the collapsed view. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        content.setMaxLines(Integer.MAX_VALUE);
        toggle.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (content.getLineCount() <= COLLAPSED_LINES) return;
        toggle.setVisibility(VISIBLE);
        toggle.setText(collapsed ? "展开" : "收起");
        if (collapsed) content.setMaxLines(COLLAPSED_LINES);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
