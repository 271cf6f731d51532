package com.garrotec.admin.kuibu.qkbb.view;

/**
 * Maps a position to its data object, and callers compare objects with equals.
 */
public interface ObjectAtPositionInterface {
    /**
     * 返回一个对象  根据对象，建议在adapter重写equals方法
     * @param position 位置
     */
    public Object getObjectAtPosition(int position);
}
