/*
 * Holds one ranking row: the user id, nickname and photo as Strings, a rank number, a long finish
 * time, a cost time String and two like counts. The fields have package access, so code in the
 * same package can read or write them directly without the setters.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * 只需要取出用户id,nickname,userphoto
 * 取出运动时间，循接个数,和名次
 *
 */

public class RankData {
    String userid;
    String useridnickname;
    String useridphoto;
    int  ranking;   //名次
    /**
     * finishtime is a long while costtime is a String. Neither is derived from the other here, so
     * callers must fill both.
     */
    long finishtime;
    String costtime;

    public String getCosttime() {
        return costtime;
    }

    public void setCosttime(String costtime) {
        this.costtime = costtime;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUseridnickname(String useridnickname) {
        this.useridnickname = useridnickname;
    }

    public void setUseridphoto(String useridphoto) {
        this.useridphoto = useridphoto;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setFinishtime(long finishtime) {
        this.finishtime = finishtime;
    }

    public void setTotallike(int totallike) {
        this.totallike = totallike;
    }

    public void setLike(int like) {
        this.like = like;
    }

    /**
     * totallike and like are declared after their setters, which Java allows. They are independent
     * counts that nothing here keeps in step.
     */
    int totallike;
    int like;

    public String getUserid() {
        return userid;
    }

    public String getUseridnickname() {
        return useridnickname;
    }

    public String getUseridphoto() {
        return useridphoto;
    }

    public int getRanking() {
        return ranking;
    }

    public long getFinishtime() {
        return finishtime;
    }

    public int getTotallike() {
        return totallike;
    }

    public int getLike() {
        return like;
    }

    /**
     * Prints the values with Strings in single quotes, so an unset one shows as 'null'. costtime
     * is not included in the output.
     */
    @Override
    public String toString() {
        return "RankData{" +
                "userid='" + userid + '\'' +
                ", useridnickname='" + useridnickname + '\'' +
                ", useridphoto='" + useridphoto + '\'' +
                ", ranking=" + ranking +
                ", finishtime=" + finishtime +
                ", totallike=" + totallike +
                ", like=" + like +
                '}';
    }
}
