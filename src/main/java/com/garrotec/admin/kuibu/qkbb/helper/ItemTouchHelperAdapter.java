/*
 * Callbacks through which list items report moves between positions and removals.
 */
package com.garrotec.admin.kuibu.qkbb.helper;

public interface ItemTouchHelperAdapter{
   //条目从一个位置移动到另一个位置时调用
    boolean onItemMove(int fromPosition, int toPosition);

    //条目被删除时调用
    void onItemDismiss(int position);
}
