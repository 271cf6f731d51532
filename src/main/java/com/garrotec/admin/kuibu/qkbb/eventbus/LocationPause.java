/*
 * EventBus message with two independent flags, pause and stop. Both stay false until a setter is
 * called, so a receiver has to check each one.
 */
package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * 在登录界面，监听到用户未登录，玩
 * 轨迹停止或暂停了。则停止或暂停按
 * 钮应该消失。
 */

public class LocationPause {
    /**
     * true是暂停
     */
   private boolean ispause;
   private boolean isStop;

    public boolean ispause() {
        return ispause;
    }

    public void setIspause(boolean ispause) {
        this.ispause = ispause;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }
}
