/*
 * Holds one album as the server describes it: its name, cover, the owner's nickname, photo and
 * signature, type and visibility codes, like figures, begin, end and creation times, a position
 * and the owner's userid. Every field has a plain getter and setter with no checks, so any value,
 * null included, is stored as given. The likes list reuses the LikesBean type nested in
 * NearContent rather than a type of its own.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;
import java.util.List;

/**
 * An album (data.albums[]); albumid 2222 is the app's own "create album" tile.
 */
public class Album implements Serializable {
    /**
     * A long, so ids beyond the int range fit; a missing key leaves it at 0.
     */
    private long albumid;
    private String albumname;
    private String cover;
    private String nickname;
    private String photo;
    private String provicecode;
    private String signature;
    /**
     * albumtype and publictype are bare int codes with no constants here; a missing value reads as
     * 0, which cannot be told from an explicit 0.
     */
    private int albumtype;
    private int publictype;
    /**
     * liked and totallike are separate ints; nothing here keeps them in step with each other or
     * with the size of likes.
     */
    private int liked;
    private int totallike;
    /**
     * begintime, endtime and createtime are raw longs with no unit fixed here, and nothing checks
     * that begintime comes before endtime.
     */
    private long begintime;
    private long endtime;
    private long createtime;
    /**
     * Coordinates default to 0.0 when absent, which is a real point, so a position of 0,0 cannot
     * be told from a missing one.
     */
    private double latitude;
    private double longitude;
    private long userid;
    /**
     * Java serialization of an Album with a non-empty list needs its elements to be serializable
     * too. The list reference is stored and returned as is, so a change made through either side
     * shows in both.
     */
    private List<NearContent.LikesBean> likes;

    public long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getProvicecode() {
        return provicecode;
    }

    public void setProvicecode(String provicecode) {
        this.provicecode = provicecode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getAlbumtype() {
        return albumtype;
    }

    public void setAlbumtype(int albumtype) {
        this.albumtype = albumtype;
    }

    public int getPublictype() {
        return publictype;
    }

    public void setPublictype(int publictype) {
        this.publictype = publictype;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getTotallike() {
        return totallike;
    }

    public void setTotallike(int totallike) {
        this.totallike = totallike;
    }

    public long getBegintime() {
        return begintime;
    }

    public void setBegintime(long begintime) {
        this.begintime = begintime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public List<NearContent.LikesBean> getLikes() {
        return likes;
    }

    public void setLikes(List<NearContent.LikesBean> likes) {
        this.likes = likes;
    }
}
