package com.garrotec.admin.kuibu.qkbb.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Item拖拽监听器
 */
public interface OnStartDragListener{

	//由ViewHolder触发的拖拽事件
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
