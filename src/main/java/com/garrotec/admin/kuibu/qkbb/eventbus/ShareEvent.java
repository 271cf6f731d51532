package com.garrotec.admin.kuibu.qkbb.eventbus;

import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;

/**
 * EventBus: share a post; place is the list it came from (0 circle, 1 world feed, 2 near, 3 GraffitiInfoList, 4 AlbumInfomation, 5 ShowAllGraffByList).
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
