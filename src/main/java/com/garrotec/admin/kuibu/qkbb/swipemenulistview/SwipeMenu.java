/*
 * Ordered button list for one row; MenuRow lays the buttons out left to right in this order and
 * reports a click by the button's index here.
 */
package com.garrotec.admin.kuibu.qkbb.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，由 SwipeMenuCreator 填入按钮。
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
