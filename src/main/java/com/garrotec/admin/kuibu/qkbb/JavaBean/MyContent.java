/*
 * Holds one of the user's posts: its id, two times, position, media length, photo, thumbnail,
 * video, voice, words and place, plus a local check flag for picking posts in a list. It is
 * Serializable, and every field is a String or a primitive, so none of them blocks Java
 * serialization of a picked list.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;

/**
 * One of the user's own posts (map/content/me), as a route or album picks it.
 */
public class MyContent implements Serializable {
    private String contentid;
    /**
     * createtime and realtime are two separate longs; nothing here relates them or fixes a unit.
     */
    private long createtime;
    private long realtime;
    private double latitude;
    private double longitude;
    /**
     * An int that reads 0 when the key is absent.
     */
    private int medialength;
    private String photo;
    private String thumbnail;
    private String video;
    private String voice;
    private String words;
    private String place;
    // picked in a list; not from the server
    private boolean check;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getRealtime() {
        return realtime;
    }

    public void setRealtime(long realtime) {
        this.realtime = realtime;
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

    public int getMedialength() {
        return medialength;
    }

    public void setMedialength(int medialength) {
        this.medialength = medialength;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Changing check affects only this object. The flag is not transient, so Java serialization
     * writes it with the server fields and a copied item keeps its pick state.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
