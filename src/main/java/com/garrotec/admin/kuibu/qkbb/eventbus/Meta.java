package com.garrotec.admin.kuibu.qkbb.eventbus;

import com.garrotec.admin.kuibu.qkbb.JavaBean.RoadInfo;

/**
 * A bare answer envelope: only its meta (code, message).
 */
public class Meta {
    private RoadInfo.MetaBean meta;

    public RoadInfo.MetaBean getMeta() {
        return meta;
    }
}
