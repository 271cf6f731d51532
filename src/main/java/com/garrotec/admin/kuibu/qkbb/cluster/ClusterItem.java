package com.garrotec.admin.kuibu.qkbb.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * marker的每个item
 */

public interface ClusterItem {
    /**
     * 返回item的经纬度
     * @return
     */
    public LatLng getPosition();
}
