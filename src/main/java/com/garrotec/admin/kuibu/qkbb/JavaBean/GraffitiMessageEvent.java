/*
 * Carries an action code for a post, an optional page position and the post itself between
 * screens.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * EventBus: what to do with a post (-1 back, 2 comment, 3 share, 4 navigate), or a page position.
 */
public class GraffitiMessageEvent {
    /**
     * Set by the constructor or setMessage; position stays 0 and nearContent stays null unless
     * their setters are called.
     */
    private int message;
    private int position;
    private NearContent nearContent;

    public GraffitiMessageEvent(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public NearContent getNearContent() {
        return nearContent;
    }

    public void setNearContent(NearContent nearContent) {
        this.nearContent = nearContent;
    }
}
