/*
 * Lets a listener receive an integer step value through getSteps.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

//传计步器触发的数
public interface CallBack {
    public void getSteps(int value);
}
