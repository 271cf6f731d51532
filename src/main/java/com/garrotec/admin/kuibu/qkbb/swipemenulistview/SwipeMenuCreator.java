/*
 * Single callback that is handed a SwipeMenu to set up.
 */
package com.garrotec.admin.kuibu.qkbb.swipemenulistview;

/**
 * Menu创建定义的接口。
 */
public interface SwipeMenuCreator{

	public void create(SwipeMenu menu);
}
