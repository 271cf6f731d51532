/*
 * Tracks one picked picture or video through a multi-post: its local path, its type, the names and
 * thumbnail its upload returned, its place and position, and the id of its content.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;

/**
 * A picked picture or video ("video" type) for a multi-post, with what its upload got back.
 */
public class ImageItem implements Serializable {
    private String type;
    private String imageName;
    private String videoName;
    private String thumbnail;
    private String place;
    /**
     * Floats, unlike the doubles in Album and MyContent, so coordinates copied from those keep
     * only about seven significant digits.
     */
    private float latitude;
    private float longitude;
    /**
     * Stays 0 until setContentId is called.
     */
    private long contentId;
    /**
     * path is public, unlike every other field, so it can be written directly as well as through
     * setPath.
     */
    public String path;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
