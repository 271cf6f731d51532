/*
 * EventBus payload for a post whose comments changed: contentid names the post, num carries a
 * count and nearContent can carry the whole post; each is set on its own, so any may stay at 0 or
 * null.
 */
package com.garrotec.admin.kuibu.qkbb.eventbus;

import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;

/**
 * EventBus: the comments of a post changed.
 */
public class ReplyUpdate {
    private int num;
    private String contentid;
    private NearContent nearContent;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public NearContent getNearContent() {
        return nearContent;
    }

    public void setNearContent(NearContent nearContent) {
        this.nearContent = nearContent;
    }
}
