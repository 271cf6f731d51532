/*
 * Holds one post's data as a mutable, serializable bean: location, author, text, picture, and the
 * sharing, visibility and edit fields that go with them. Every accessor stores or returns its
 * field with no checks, so any value goes through unchanged, including null or an int outside a
 * listed set. Each new-prefixed field sits beside an original of the same name, so an edited value
 * and an unedited value can be held at once. Nothing in this class copies one into the other.
 * toString reports only the first group of fields.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;

public class BBS implements Serializable {

    /**
     * Identifiers are plain strings, and nothing here checks that they are set or non-empty.
     */
    private String roadid;
    private String groupid;
    private String postid;
    /**
     * Coordinates are stored as text. Callers must parse them before doing any distance or map
     * math, and this class does not catch a null or malformed value.
     */
    private String longitude;
    private String latitude;
    /**
     * The creation time is also plain text, in whatever format was set. This class neither parses
     * it nor orders by it.
     */
    private String createtime;
    private String author;
    private String content;
    private String authornickname;
    private String authorphoto;
    private String picture;

    /**
     * setType accepts any int, so values other than the three listed are stored as given.
     */
    private int type;                   // 1.信标，2.轨迹，3.广播
    /**
     * ispublic is a String, while ispublish below is an int. They are separate fields with
     * separate accessors, and neither is derived from the other.
     */
    private String ispublic;
    private int savephoto;              //信标分享保存照片
    private String newpicture;          //修改的照片
    private String newcontent;          //修改后的发布文字
    private String newshareurl;         //修改后的分享地址
    /**
     * Every int field here defaults to 0 until it is set. A fresh BBS therefore reports zero for
     * distance, count and limit values.
     */
    private int limitnode;              //帖子可见距离
    private int sharednumber;           //信标保存到轨迹的数量
    private int sharelimit;             //信标保存到轨迹的权限
    private int pushstep;               //信标推送距离
    private String shareurl;            //信标分享地址
    private int watermark;              //信标功能
    private String sharetitle;          //信标分享标题
    private String newsharetitle;       //信标新分享标题
    private int ispublish;             //是否发布
    /**
     * This primitive boolean reads false until setIsstart is called. Its getter is named
     * isstart().
     */
    private boolean isstart;          //是否定标

    /**
     * thumbnail and newthumbnail form the same kind of original and edited pair as picture and
     * newpicture, each kept as a string.
     */
    private String thumbnail;               //缩略图地址
    private String newthumbnail;            //新缩略图地址

    /**
     * This is also a primitive boolean that defaults to false. It is read through isVisable.
     */
    private boolean visable;


    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getNewthumbnail() {
        return newthumbnail;
    }

    public void setNewthumbnail(String newthumbnail) {
        this.newthumbnail = newthumbnail;
    }

    public boolean isVisable() {
        return visable;
    }

    public void setVisable(boolean visable) {
        this.visable = visable;
    }

    public int getIspublish() {
        return ispublish;
    }

    public void setIspublish(int ispublish) {
        this.ispublish = ispublish;
    }

    public boolean isstart() {
        return isstart;
    }

    public void setIsstart(boolean isstart) {
        this.isstart = isstart;
    }

    public String getNewsharetitle() {
        return newsharetitle;
    }

    public void setNewsharetitle(String newsharetitle) {
        this.newsharetitle = newsharetitle;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public int getWatermark() {
        return watermark;
    }

    public void setWatermark(int watermark) {
        this.watermark = watermark;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public int getSavephoto() {
        return savephoto;
    }

    public void setSavephoto(int savephoto) {
        this.savephoto = savephoto;
    }

    public String getNewpicture() {
        return newpicture;
    }

    public void setNewpicture(String newpicture) {
        this.newpicture = newpicture;
    }

    public String getNewcontent() {
        return newcontent;
    }

    public void setNewcontent(String newcontent) {
        this.newcontent = newcontent;
    }

    public String getNewshareurl() {
        return newshareurl;
    }

    public void setNewshareurl(String newshareurl) {
        this.newshareurl = newshareurl;
    }

    public int getLimitnode() {
        return limitnode;
    }

    public void setLimitnode(int limitnode) {
        this.limitnode = limitnode;
    }

    public int getSharednumber() {
        return sharednumber;
    }

    public void setSharednumber(int sharednumber) {
        this.sharednumber = sharednumber;
    }

    public int getSharelimit() {
        return sharelimit;
    }

    public void setSharelimit(int sharelimit) {
        this.sharelimit = sharelimit;
    }

    public int getPushstep() {
        return pushstep;
    }

    public void setPushstep(int pushstep) {
        this.pushstep = pushstep;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getRoadid() {
        return roadid;
    }

    public void setRoadid(String roadid) {
        this.roadid = roadid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getPostid() {
        return postid;
    }

    public String getIspublic() {
        return ispublic;
    }

    public void setIspublic(String ispublic) {
        this.ispublic = ispublic;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthornickname() {
        return authornickname;
    }

    public void setAuthornickname(String authornickname) {
        this.authornickname = authornickname;
    }

    public String getAuthorphoto() {
        return authorphoto;
    }

    public void setAuthorphoto(String authorphoto) {
        this.authorphoto = authorphoto;
    }

    @Override
    public String toString() {
        // Concatenates the fields roadid through ispublic in declaration order, and null fields
        // print as the text null. Fields declared after ispublic, such as the share, edit,
        // thumbnail and visibility ones, do not appear.
        return "BBS{" +
                "roadid='" + roadid + '\'' +
                ", groupid='" + groupid + '\'' +
                ", postid='" + postid + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", createtime='" + createtime + '\'' +
                ", author='" + author + '\'' +
                ", content='" + content + '\'' +
                ", authornickname='" + authornickname + '\'' +
                ", authorphoto='" + authorphoto + '\'' +
                ", picture='" + picture + '\'' +
                ", type=" + type +
                ", ispublic='" + ispublic + '\'' +
                '}';
    }
}
