/*
 * EventBus message that reports whether joining a road succeeded, together with the road id. The
 * constructor sets both values, and the setters let a receiver change them.
 */
package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * 加入road的结果，同时传递road标示
 */

public class JoinRoadSuccess {
    private boolean success;
    private String roadid;

    public JoinRoadSuccess(boolean success,String roadid){
        this.success=success;
        this.roadid=roadid;
    }
    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
