package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * The position a list holder shows.
 */
public class TemViewHold {
    private int postion;

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
