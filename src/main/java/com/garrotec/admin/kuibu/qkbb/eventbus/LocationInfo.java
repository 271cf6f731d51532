/*
 * Mutable value object for one corrected location point. It holds the point's LatLng, a time
 * value, the distance from the previous point, an err code saying which data was used, and whether
 * the segment is imaginary and so not drawn. All fields are set through setters.
 */
package com.garrotec.admin.kuibu.qkbb.eventbus;

import com.amap.api.maps.model.LatLng;

/***
 * 高德线路纠偏返回经纬度之间
 * 这两点之间是否是梦幻线路
 * 以及两点间距离
 */

public class LocationInfo {
    /**
     * err 0,使用普通定位数据，
     * 2，使用导航距离给定
     * 3，得到飘点却没过滤掉
     */
    private int err;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public float getLenth() {
        return lenth;
    }

    public void setLenth(float lenth) {
        this.lenth = lenth;
    }

    /**
     * 两点之间的距离
     */
    private float lenth;
    private LatLng latLng;
    private int time;
    public LatLng getLatLng() {

        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * true是梦幻线路，底图不做绘制
     */
    private boolean IsimaginaryLine;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isimaginaryLine() {
        return IsimaginaryLine;
    }
    public void setIsimaginaryLine(boolean isimaginaryLine) {
        this.IsimaginaryLine = isimaginaryLine;
    }

    /**
     * Prints all five fields, so a log line shows the whole state of the point.
     */
    @Override
    public String toString() {
        return "LocationInfo{" +
                "latLng=" + latLng +
                ", time=" + time +
                ", IsimaginaryLine=" + IsimaginaryLine +
                ", lenth=" + lenth +
                ", err=" + err +
                '}';
    }
}
