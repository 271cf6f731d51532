/*
 * getItemOffsets reserves the gap around each child, and onDraw paints it. For each visible child,
 * onDraw fills the four strips between the child's decorated bounds and its own edges with the
 * paint colour.
 */
package com.garrotec.admin.kuibu.qkbb.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间距：格子之间留出 space 像素，用 color 填充。
 * Each cell keeps space/2 on every side, so neighbouring cells are space apart and the grid has
 * a space/2 border.
 */
public class MyGraffDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final int space;

    public MyGraffDecoration(int color, int space) {
        this.space = space;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        // An odd space is split unevenly: 5 gives 2 on the left and top and 3 on the right and
        // bottom, so two neighbours still total 5.
        outRect.set(half, half, space - half, space - half);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = layoutManager.getDecoratedLeft(child);
            int top = layoutManager.getDecoratedTop(child);
            int right = layoutManager.getDecoratedRight(child);
            int bottom = layoutManager.getDecoratedBottom(child);
            // The top and bottom strips span the full decorated width, corners included. The side
            // strips span only the child's height, so no corner is painted twice.
            c.drawRect(left, top, right, child.getTop(), paint);
            c.drawRect(left, child.getBottom(), right, bottom, paint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
        }
    }
}
