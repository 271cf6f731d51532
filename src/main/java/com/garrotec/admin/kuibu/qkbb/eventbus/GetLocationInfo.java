/*
 * EventBus message that carries the current location as a single string, through one getter and
 * setter pair.
 */
package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * 终端界面获取当前位置的信息，并通过eventbus发送到手绘地图界面
 */

public class GetLocationInfo {
    /***
     * 这是位置信息
     */
    private String getLocaton;

    public String getGetLocaton() {
        return getLocaton;
    }

    public void setGetLocaton(String getLocaton) {
        this.getLocaton = getLocaton;
    }
}
