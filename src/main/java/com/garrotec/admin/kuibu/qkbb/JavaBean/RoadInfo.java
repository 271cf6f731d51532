/*
 * Models a response envelope for road data: a MetaBean with a numeric code and message, and a list
 * of DataBean entries, one per road. All three classes hold only plain accessors, so meta and data
 * stay null until their setters run. DataBean types several fields as Object, so those values keep
 * whatever runtime type the filling code supplied.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.util.List;

/**
 * @description path相关路径信息
 */

public class RoadInfo {

    private MetaBean meta;
    /**
     * Nothing here turns a null list into an empty one, so code that loops over getData() must
     * check for null first.
     */
    private List<DataBean> data;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Declared static, so it can be created on its own without an enclosing RoadInfo instance.
     */
    public static class MetaBean {

        /**
         * Holds the raw code and message. No constant or check in this class says which code means
         * success.
         */
        private int code;
        private String message;


        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }



    }

    /**
     * One road entry. Compared with Road, it has a long roadid and version, Object userid,
     * starttime and endtime, and extra roadstep, adpic, joinnum and createtime fields. It has no
     * isJoinde, userphoto or usersignature.
     */
    public static class DataBean {

        /**
         * A long here, while Point stores roadid as an int. An int compared with it widens to long
         * automatically.
         */
        private long roadid;
        /**
         * Typed as Object, so callers must test the runtime type with instanceof before casting.
         */
        private Object userid;
        private String nickname;
        private int categoryid;
        private String roadname;
        private String description;
        private int roadlength;
        private int roadsteplength;
        /**
         * Unlike Road's String times, these are Objects, and String.valueOf turns a null into the
         * text null.
         */
        private Object starttime;
        private Object endtime;
        private String pictureurl;
        private String detailurl;
        private int totallength;
        private int totalsteplength;
        /**
         * number_of_participants and joinnum are two separate counts, and nothing here keeps them
         * equal.
         */
        private int number_of_participants;
        private int ispublic;
        private int steplength;
        /**
         * Copying this into Road's int version wraps large values; for example, 2147483648 becomes
         * -2147483648.
         */
        private long version;
        /**
         * roadstep and the three adpic fields are Objects with no shape fixed by this class. Their
         * getters return whatever was set, or null.
         */
        private Object roadstep;
        private Object adpic1;
        private Object adpic2;
        private Object adpic3;
        private int joinnum;
        private long createtime;

        public long getRoadid() {
            return roadid;
        }

        public void setRoadid(long roadid) {
            this.roadid = roadid;
        }

        public Object getUserid() {
            return userid;
        }

        public void setUserid(Object userid) {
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

        public Object getStarttime() {
            return starttime;
        }

        public void setStarttime(Object starttime) {
            this.starttime = starttime;
        }

        public Object getEndtime() {
            return endtime;
        }

        public void setEndtime(Object endtime) {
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

        public long getVersion() {
            return version;
        }

        public void setVersion(long version) {
            this.version = version;
        }

        public Object getRoadstep() {
            return roadstep;
        }

        public void setRoadstep(Object roadstep) {
            this.roadstep = roadstep;
        }

        public Object getAdpic1() {
            return adpic1;
        }

        public void setAdpic1(Object adpic1) {
            this.adpic1 = adpic1;
        }

        public Object getAdpic2() {
            return adpic2;
        }

        public void setAdpic2(Object adpic2) {
            this.adpic2 = adpic2;
        }

        public Object getAdpic3() {
            return adpic3;
        }

        public void setAdpic3(Object adpic3) {
            this.adpic3 = adpic3;
        }

        public int getJoinnum() {
            return joinnum;
        }

        public void setJoinnum(int joinnum) {
            this.joinnum = joinnum;
        }

        public long getCreatetime() {
            return createtime;
        }

        public void setCreatetime(long createtime) {
            this.createtime = createtime;
        }
    }


}
