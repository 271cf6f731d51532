/*
 * Carries one user's progress on one road: a road name, step length, description and picture,
 * user, road, instance and group ids, previous and next index numbers, a nickname, steps and an
 * active status. The index numbers, steps and activestatus are Strings here but ints in Game,
 * while instid and groupid are longs here but Strings in Game. Moving data between the two
 * therefore needs parsing and formatting. The accessors come before the fields, which Java allows,
 * and each only reads or writes its own field.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class UserGameData {

    /**
     * setRoadsteplength assigns this capitalised field without this., because its parameter
     * roadsteplength differs in case.
     */
    private int Roadsteplength;
    private String roadname;

    public int getRoadsteplength() {
        return Roadsteplength;
    }

    public void setRoadsteplength(int roadsteplength) {
        Roadsteplength = roadsteplength;
    }

    public String getRoadname() {
        return roadname;
    }

    public void setRoadname(String roadname) {
        this.roadname = roadname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPictureurl() {
        return pictureurl;
    }

    public void setPictureurl(String pictureurl) {
        this.pictureurl = pictureurl;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    public long getInstid() {
        return instid;
    }

    public void setInstid(long instid) {
        this.instid = instid;
    }

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public String getPreviousidxno() {
        return previousidxno;
    }

    public void setPreviousidxno(String previousidxno) {
        this.previousidxno = previousidxno;
    }

    public String getNextidxno() {
        return nextidxno;
    }

    public void setNextidxno(String nextidxno) {
        this.nextidxno = nextidxno;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getActivestatus() {
        return activestatus;
    }

    public void setActivestatus(String activestatus) {
        this.activestatus = activestatus;
    }

    private String description;
    private String pictureurl;
    private String userid;
    private String roadid;
    /**
     * instid and groupid are longs that default to 0 until set, so a stored 0 cannot be told apart
     * from a value that was never set.
     */
    private long instid;
    private long groupid;
    private String previousidxno;
    private String nextidxno;
    private String nickname;
    private String steps;
    private String activestatus;
}
