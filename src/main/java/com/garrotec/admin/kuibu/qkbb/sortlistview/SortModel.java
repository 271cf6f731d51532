/*
 * Serializable holder for one friend entry: its id, two nickname fields, a photo reference and the
 * sort letter used for grouping.
 */
package com.garrotec.admin.kuibu.qkbb.sortlistview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 好友列表的一行：好友信息与其拼音首字母
 */
public class SortModel implements Serializable {

    private String userid;
    /**
     * Shown by SortAdapter; when null, empty or the text "null", origin_nickname is shown instead.
     */
    private String nickname;
    private String origin_nickname;
    private String photo;
    /**
     * SortAdapter reads its first character as the section key, so it must be non-null and
     * non-empty for every row in an adapter.
     */
    private String sortLetters;
    private ArrayList<String> tag;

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

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setTag(ArrayList<String> tag) {
        this.tag = tag;
    }
}
