/*
 * A plain holder for a found user's id, nickname and photo as strings; nothing is validated, and
 * each field stays null until its setter is called.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

/**
 * A user found by name (FindFriend).
 */
public class Friends {
    private String userid;
    private String nickname;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
