/*
 * Holds a user's id, nickname, head image name and a publish setting, with plain accessors. It is
 * Serializable, so it can be written out with Java serialization.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;

/**
 * A user's name and head image, as the app caches them.
 */
public class FriendInfo implements Serializable {
    /**
     * userid is a String here but a long in Album and MyReply, so matching ids across these types
     * needs a conversion.
     */
    private String userid;
    private String nickname;
    private String imagename;
    private int ispublish;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public int getIspublish() {
        return ispublish;
    }

    public void setIspublish(int ispublish) {
        this.ispublish = ispublish;
    }
}
