/*
 * Holds one friend entry as a serializable data object: eleven text fields, two like counters, a
 * photo flag and an int visibility value, each reached through its getter and setter. No setter
 * checks or converts its argument, so whatever a caller passes, null included, is stored and
 * returned unchanged. No serialVersionUID is declared, so the runtime derives one from the class
 * shape, and adding, removing or renaming a field changes it.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;

public class VisibleFriend implements Serializable{
    /**
     * Step count is kept as text, so callers must parse it before doing arithmetic or numeric
     * sorting; like every string field here it stays null until set.
     */
    private String steps;
    private String photo;
    private String nickname;
    /**
     * Spelled usetid in the field, its accessors and the toString label alike; renaming the field
     * also changes its serialized name.
     */
    private String usetid;
    private String sortLetters;
    /**
     * ispublish and isfriend are strings rather than booleans, so nothing here limits which values
     * they carry.
     */
    private String ispublish;
    private String starttime;
    private String finishtime;
    private String useridnickname;
    private String useridphoto;
    private String isfriend;

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsetid() {
        return usetid;
    }

    public void setUsetid(String usetid) {
        this.usetid = usetid;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getIspublish() {
        return ispublish;
    }

    public void setIspublish(String ispublish) {
        this.ispublish = ispublish;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public String getUseridnickname() {
        return useridnickname;
    }

    public void setUseridnickname(String useridnickname) {
        this.useridnickname = useridnickname;
    }

    public String getUseridphoto() {
        return useridphoto;
    }

    public void setUseridphoto(String useridphoto) {
        this.useridphoto = useridphoto;
    }

    public String getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(String isfriend) {
        this.isfriend = isfriend;
    }

    /**
     * Numeric and boolean fields start at 0 and false, unlike the string fields, which start as
     * null.
     */
    private int totallike;
    private int like;
    private boolean isPhoto;


    public int getTotallike() {
        return totallike;
    }

    public void setTotallike(int totallike) {
        this.totallike = totallike;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(boolean isPhoto) {
        this.isPhoto = isPhoto;
    }

    /**
     * Visibility is an int rather than a boolean, so it can hold values other than 0 and 1, and it
     * defaults to 0.
     */
    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }

    private int isVisible;//是否隐藏

    @Override
    public String toString() {
        // A fresh object prints steps='null' for each string field and totallike=0, like=0,
        // isPhoto=false, isVisible=0, so a literal 'null' in the output means the field was never
        // set or was set to null.
        return "VisibleFriend{" +
                "steps='" + steps + '\'' +
                ", photo='" + photo + '\'' +
                ", nickname='" + nickname + '\'' +
                ", usetid='" + usetid + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", ispublish='" + ispublish + '\'' +
                ", starttime='" + starttime + '\'' +
                ", finishtime='" + finishtime + '\'' +
                ", useridnickname='" + useridnickname + '\'' +
                ", useridphoto='" + useridphoto + '\'' +
                ", isfriend='" + isfriend + '\'' +
                ", totallike=" + totallike +
                ", like=" + like +
                ", isPhoto=" + isPhoto +
                ", isVisible=" + isVisible +
                '}';
    }
}
