/*
 * Carries the tapped tab's position and a flag through EventBus; the flag can be set but has no
 * getter, so receivers can read only the position.
 */
package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * EventBus: the current tab was tapped again.
 */
public class PagePostion {
    private int position;
    private boolean flag;

    public PagePostion(int position, boolean flag) {
        this.position = position;
        this.flag = flag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
