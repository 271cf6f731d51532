/*
 * Holds one team's id, name, official flag, photo and starin value, with plain accessors.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * A team of a road (data.groups[]); isofficial "1" is the official one.
 */
public class Group {
    private String groupid;
    private String groupname;
    /**
     * isofficial is a String, so any check compares text, and a null value matches no flag.
     */
    private String isofficial;
    private String photo;
    /**
     * starin has a setter but no getter, so nothing outside this class can read the stored value.
     */
    private String starin;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getIsofficial() {
        return isofficial;
    }

    public void setIsofficial(String isofficial) {
        this.isofficial = isofficial;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStarin(String starin) {
        this.starin = starin;
    }
}
