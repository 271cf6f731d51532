/*
 * Holds one friend entry as Gson reads it: a user id, an original nickname and a list of tag
 * strings, matched to JSON keys by field name; tag stays null when the entry has no tag key.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.util.ArrayList;

/**
 * One data.FriendData[] item, read by Gson.
 */
public class OtherInfos {
    private String userid;
    private String origin_nickname;
    private ArrayList<String> tag;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOrigin_nickname() {
        return origin_nickname;
    }

    public void setOrigin_nickname(String origin_nickname) {
        this.origin_nickname = origin_nickname;
    }

    public ArrayList<String> getTag() {
        return tag;
    }

    public void setTag(ArrayList<String> tag) {
        this.tag = tag;
    }
}
