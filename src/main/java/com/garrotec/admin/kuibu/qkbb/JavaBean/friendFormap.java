/*
 * Holds one friend entry as a serializable data object with the same eleven text fields, like
 * counters and photo flag as VisibleFriend, plus a selection flag and an int speed value. Setters
 * store their arguments unchanged, nulls included, and getters return them as stored. No
 * serialVersionUID is declared, so the runtime derives one from the class shape and any field
 * change alters it.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;

public class friendFormap implements Serializable{
    /**
     * Step count is held as text and must be parsed before numeric comparison; every string field
     * starts as null until set.
     */
    private String steps;
    private String photo;
    private String nickname;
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

    /**
     * Defaults to false for a new object, so each entry starts unselected until setCheck(true) is
     * called.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    /**
     * Writes the same boolean that isPhoto() reads; the setter keeps the Is prefix while the
     * getter does not.
     */
    public void setIsPhoto(boolean photo) {
        isPhoto = photo;
    }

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

    private boolean isCheck;//是否被选择
    private boolean isPhoto;
    /**
     * Both like counters default to 0 until set.
     */
    private int totallike;
    private int like;

    public String getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(String isfriend) {
        this.isfriend = isfriend;
    }

    public String getIspublish() {
        return ispublish;
    }

    public void setIspublish(String ispublish) {
        this.ispublish = ispublish;
    }

    public String getUseridphoto() {
        return useridphoto;
    }

    public void setUseridphoto(String useridphoto) {
        this.useridphoto = useridphoto;
    }

    public String getUseridnickname() {
        return useridnickname;
    }

    public void setUseridnickname(String useridnickname) {
        this.useridnickname = useridnickname;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortLetters() {
        return sortLetters;
    }


    /**
     * friendspeed is a public field, so it can be read or written directly as well as through
     * these accessors; both routes share the one value, which defaults to 0.
     */
    public int getFriendspeed() {
        return friendspeed;
    }

    public void setFriendspeed(int friendspeed) {
        this.friendspeed = friendspeed;
    }

    public int friendspeed;

    public String getUsetid() {
        return usetid;
    }

    public void setUsetid(String usetid) {
        this.usetid = usetid;
    }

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

    @Override
    public String toString() {
        // Prints all sixteen fields, ending with isCheck and friendspeed, which VisibleFriend
        // lacks; an unset string shows as 'null' and an unset number as 0.
        return "friendFormap{" +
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
                ", isCheck=" + isCheck +
                ", friendspeed=" + friendspeed +
                '}';
    }
}
