/*
 * Cluster item that pairs a map position with its NearContent. getPosition feeds the clustering,
 * and getNearContent returns the attached data when a marker is handled.
 */
package com.garrotec.admin.kuibu.qkbb.cluster;

import com.amap.api.maps.model.LatLng;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;

import java.io.Serializable;

public class RegionItem implements ClusterItem, Serializable {

    private LatLng mLatLng;
    private NearContent nearContent;
    public RegionItem(LatLng latLng, NearContent nearContent) {
        mLatLng = latLng;
        this.nearContent = nearContent;

    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public NearContent getNearContent() {
        return nearContent;
    }
}
