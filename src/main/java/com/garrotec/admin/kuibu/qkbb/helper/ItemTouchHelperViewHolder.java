package com.garrotec.admin.kuibu.qkbb.helper;

/**
 * 只要存在一个viewholder需要在拖放的时候有动画效果，需要实现该接口，
 * ItemTouchHelper类会发出对应的事件
 */
public interface ItemTouchHelperViewHolder{

	/**
	 * 当某个Item被拖动或滑动选中的时候调用该方法
	 */
	void onItemSelected();

	//当某个Item的拖动或滑动结束，需要恢复原始状态的时候调用该方法
	void onItemClear();
}
