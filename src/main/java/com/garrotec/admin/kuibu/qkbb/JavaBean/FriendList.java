/*
 * Holds one friend entry with an id, two nicknames, the tag text and a photo, through plain
 * accessors with no checks.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * One friend from data.FriendData[]; tag is the JSON array text.
 */
public class FriendList {
    private String userid;
    private String nickname;
    /**
     * tag stays raw JSON array text; readers must parse it themselves, and a null or empty value
     * is not handled here.
     */
    private String tag;
    /**
     * origin_nickname is kept apart from nickname, and neither falls back to the other here.
     */
    private String origin_nickname;
    private String photo;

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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getOrigin_nickname() {
        return origin_nickname;
    }

    public void setOrigin_nickname(String origin_nickname) {
        this.origin_nickname = origin_nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
