package com.garrotec.admin.kuibu.qkbb.eventbus;

import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;

/**
 * EventBus: share a post; place is the list it came from (0, 1 circle, 2 near).
 */
public class ShareEvent {
    private NearContent nearContent;
    private int place;

    public NearContent getNearContent() {
        return nearContent;
    }

    public void setNearContent(NearContent nearContent) {
        this.nearContent = nearContent;
    }

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }
}
