/*
 * Supplies the drawable for a cluster marker, chosen from how many items the cluster holds.
 */
package com.garrotec.admin.kuibu.qkbb.cluster;

import android.graphics.drawable.Drawable;

public interface ClusterRender {
    /**
     * 根据要添加的内容，来返回对应的样式
     * @param clusterNum
     * @return
     */
    public Drawable getDrawAble(int clusterNum);
}
