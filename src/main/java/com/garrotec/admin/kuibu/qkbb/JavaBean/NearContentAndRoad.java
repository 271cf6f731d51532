/*
 * Base class that gives Road and LittleAlbum one shared int contenttype, so both can be held and
 * handled through this single type.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class NearContentAndRoad {
    private int contenttype;   // 区别 路径和动态页面的状态

    public int getContenttype() {
        return contenttype;
    }

    public void setContenttype(int contenttype) {
        this.contenttype = contenttype;
    }

}
