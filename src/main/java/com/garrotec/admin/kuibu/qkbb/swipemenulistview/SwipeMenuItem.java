/*
 * Holds one swipe-menu button; MenuRow reads these values once, when it builds the row's button.
 */
package com.garrotec.admin.kuibu.qkbb.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮：背景、宽度（像素）与标题。
 */
public class SwipeMenuItem {

    private Context mContext;
    private Drawable background;
    /**
     * Width in pixels, 0 by default. It becomes the button's layout width and is added to the
     * row's menu width, so a row whose items all keep 0 cannot be swiped.
     */
    private int width;
    private String title;
    private int titleSize = 15;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    /**
     * @param resId 颜色或图片的资源id，例如 R.color.real_red
     */
    public void setBackground(int resId) {
        // Resolves the drawable at once from the constructor's context.
        this.background = mContext.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @param titleSize 字号，sp
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
