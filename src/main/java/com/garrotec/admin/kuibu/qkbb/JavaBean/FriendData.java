/*
 * Holds one friend's id, display nickname, original nickname and tag list, and is serializable
 * through java.io.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendData implements Serializable {
    private String userid;
    private String nickname;
    /**
     * Kept apart from nickname, so the current name and the original name can both be held.
     */
    private String origin_nickname;
    /**
     * Gson fills this field from the JSON key tag, not tags. Renaming the field keeps that
     * mapping, but changing the annotation changes which key is read and written.
     */
    @SerializedName("tag")
    private ArrayList<String> tags;



    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrigin_nickname() {
        return origin_nickname;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOrigin_nickname(String origin_nickname) {
        this.origin_nickname = origin_nickname;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "FriendData{" +
                "userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", origin_nickname='" + origin_nickname + '\'' +
                ", tags=" + tags +
                '}';
    }
}
