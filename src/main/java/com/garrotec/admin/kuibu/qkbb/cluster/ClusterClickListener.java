/*
 * Callback for a tap on a cluster marker, given the marker, the items it groups and the current
 * zoom.
 */
package com.garrotec.admin.kuibu.qkbb.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 聚合覆盖物点击监听事件
 */

public interface ClusterClickListener {
    public void onClick(Marker marker, List<ClusterItem> clusterItems, float zoom);
}
