/*
 * Data holder for one road. It holds a user's id, nickname, photo and signature, and the road's
 * name, description, category, length and step values. It also holds start and end times as
 * Strings, picture and detail links, a participant count, a public flag, a version and the
 * isJoinde string. Through NearContentAndRoad it also carries contenttype. Unlike Game, it does
 * not implement Serializable. Every accessor only copies one field in or out.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class Road extends NearContentAndRoad {

    /**
     * Held as a String rather than an int or boolean, so callers compare it as text. Game keeps a
     * field of the same name as a String, next to a separate int joinde.
     */
    private String isJoinde;   //是否加入路径
    private String userid;
    private String nickname;
    private int categoryid;
    private String roadname;
    /**
     * roadid and userid are Strings here, while RoadInfo.DataBean holds roadid as a long and
     * userid as an Object, so copying from it needs conversion.
     */
    private String roadid;
    private String description;
    private int roadlength;
    private int roadsteplength;
    /**
     * starttime and endtime are plain Strings. Nothing here parses them or checks their order.
     */
    private String starttime;
    private String endtime;
    private String pictureurl;
    private String detailurl;
    /**
     * totallength, totalsteplength, roadlength, roadsteplength and steplength are stored
     * separately, and none is computed from another in this class.
     */
    private int totallength;
    private int totalsteplength;
    private int number_of_participants;
    private int ispublic;
    private int steplength;
    /**
     * version is an int here but a long in RoadInfo.DataBean. A long above 2147483647 wraps around
     * when cast down to fit this field.
     */
    private int version;
    private String userphoto;
    private String usersignature;

    public String getIsJoinde() {
        return isJoinde;
    }

    public void setIsJoinde(String isJoinde) {
        this.isJoinde = isJoinde;
    }

    public String getUsersignature() {
        return usersignature;
    }

    public void setUsersignature(String usersignature) {
        this.usersignature = usersignature;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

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

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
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

    public int getRoadlength() {
        return roadlength;
    }

    public void setRoadlength(int roadlength) {
        this.roadlength = roadlength;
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

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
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

    public int getNumber_of_participants() {
        return number_of_participants;
    }

    public void setNumber_of_participants(int number_of_participants) {
        this.number_of_participants = number_of_participants;
    }

    public int getIspublic() {
        return ispublic;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public int getSteplength() {
        return steplength;
    }

    public void setSteplength(int steplength) {
        this.steplength = steplength;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }



}
