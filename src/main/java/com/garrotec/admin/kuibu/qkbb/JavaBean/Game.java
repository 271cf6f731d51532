/*
 * Plain data holder for one road entry together with one user's progress on it, plus a search
 * string and a message count. Apart from toString, every method only reads or writes its own
 * field, so no value is ever derived from another. Callers must keep related pairs consistent
 * themselves, such as joinde and isJoinde, or steps and total_steps. Every field is a String or an
 * int, so a new instance has null strings and zero numbers until its setters run.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java object serialization. This works
 * because every field is a String or an int. Any new field of another type has to be serializable
 * or transient, or writing a non-null value of it fails.
 */
public class Game implements Serializable {
    /**
     * Search text carried with the entry. It is left out of toString, so it never shows in printed
     * output.
     */
    private String searchStr;
    /**
     * The setter below can assign this capitalised field without this., because the parameter
     * messageCount differs from MessageCount in case and so does not shadow it.
     */
    private int MessageCount;
    public int getMessageCount() {
        return MessageCount;
    }
    public void setMessageCount(int messageCount) {
        MessageCount = messageCount;
    }

    /**
     * Reads steplength, which is declared further down; Java lets a method body use a field
     * declared later in the class.
     */
    public int getSteplength() {
        return steplength;
    }

    public void setSteplength(int steplength) {
        this.steplength=steplength;
    }


    public String getSearchStr() {
        return searchStr;
    }



    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    /**
     * userid is an int here, while Road, RankData and UserGameData hold a user id as a String and
     * LittleAlbum as a long, so values must be converted when copied between them.
     */
    private int userid;
    private String groupid;
    private String nickname;
    /**
     * The per-user step count is kept apart from total_steps, and nothing in this class links the
     * two.
     */
    private int steps;


    /**
     * roadid and instid are Strings here, while Point holds roadid as an int, RoadInfo.DataBean
     * holds it as a long and UserGameData holds instid as a long.
     */
    private String roadid;
    private String instid;
    private int categoryid;
    private int number_of_participants;
    private String description;
    private String endtime;
    private String pictureurl;
    private int roadlength;
    private String roadname;
    private int roadsteplength;
    private String starttime;
    private int totallength;
    private int totalsteplength;
    private int total_steps;
    private String detailurl;
    /**
     * previousidxno and nextidxno are ints here but Strings in UserGameData, so moving them across
     * needs parsing or formatting.
     */
    private int previousidxno;
    private int activestatus;
    private int  nextidxno;

    /**
     * isJoinde (String) and joinde (int) are separate fields with separate accessors. Setting one
     * leaves the other unchanged, and only joinde is printed by toString.
     */
    private String isJoinde;
    private int ispublic;

    private int joinde;

    /**
     * This is one of three step-length values, next to roadsteplength and totalsteplength. None is
     * computed from the others, and this one is left out of toString.
     */
    private int steplength;



    /**
     * Builds a one-line name=value dump, wrapping String values in single quotes, so a new
     * instance starts as Game{categoryid=0, number_of_participants=0, description='null', ...}.
     * searchStr, MessageCount, isJoinde, ispublic and steplength are not printed.
     */
    @Override
    public String toString() {
        return "Game{" +
                "categoryid=" + categoryid +
                ", number_of_participants=" + number_of_participants +
                ", description='" + description + '\'' +
                ", endtime='" + endtime + '\'' +
                ", pictureurl='" + pictureurl + '\'' +
                ", roadid='" + roadid + '\'' +
                ", joinde=" + joinde +
                ", roadlength=" + roadlength +
                ", roadname='" + roadname + '\'' +
                ", roadsteplength=" + roadsteplength +
                ", starttime='" + starttime + '\'' +
                ", totallength=" + totallength +
                ", totalsteplength=" + totalsteplength +
                ", total_steps=" + total_steps +
                ", detailurl='" + detailurl + '\'' +
                ", instid='" + instid + '\'' +
                ", previousidxno=" + previousidxno +
                ", activestatus=" + activestatus +
                ", steps=" + steps +
                ", nextidxno=" + nextidxno +
                ", userid=" + userid +
                ", groupid='" + groupid + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }

    public int getJoinde() {
        return joinde;
    }

    public void setJoinde(int joinde) {
        this.joinde = joinde;
    }

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    public String getIsJoinde() {
        return isJoinde;
    }

    public void setIsJoinde(String isJoinde) {
        this.isJoinde = isJoinde;
    }

    public int getIspublic() {
        return ispublic;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getInstid() {
        return instid;
    }

    public void setInstid(String instid) {
        this.instid = instid;
    }

    public int getPreviousidxno() {
        return previousidxno;
    }

    public void setPreviousidxno(int previousidxno) {
        this.previousidxno = previousidxno;
    }

    public int getActivestatus() {
        return activestatus;
    }

    public void setActivestatus(int activestatus) {
        this.activestatus = activestatus;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getNextidxno() {
        return nextidxno;
    }

    public void setNextidxno(int nextidxno) {
        this.nextidxno = nextidxno;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public int getNumber_of_participants() {
        return number_of_participants;
    }

    public void setNumber_of_participants(int number_of_participants) {
        this.number_of_participants = number_of_participants;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getPictureurl() {
        return pictureurl;
    }

    public void setPictureurl(String pictureurl) {
        this.pictureurl = pictureurl;
    }

    public int getRoadlength() {
        return roadlength;
    }

    public void setRoadlength(int roadlength) {
        this.roadlength = roadlength;
    }

    public String getRoadname() {
        return roadname;
    }

    public void setRoadname(String roadname) {
        this.roadname = roadname;
    }

    public int getRoadsteplength() {
        return roadsteplength;
    }

    public void setRoadsteplength(int roadsteplength) {
        this.roadsteplength = roadsteplength;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getTotallength() {
        return totallength;
    }

    public void setTotallength(int totallength) {
        this.totallength = totallength;
    }

    public int getTotalsteplength() {
        return totalsteplength;
    }

    public void setTotalsteplength(int totalsteplength) {
        this.totalsteplength = totalsteplength;
    }

    public int getTotal_steps() {
        return total_steps;
    }

    public void setTotal_steps(int total_steps) {
        this.total_steps = total_steps;
    }
}
