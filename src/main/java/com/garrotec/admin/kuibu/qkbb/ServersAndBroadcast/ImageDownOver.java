/*
 * Implementers get one no-argument call, DownImageListen, when notified.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

//listview滑动进行下载图片完毕的回调
public interface ImageDownOver {

    public void DownImageListen();
}
