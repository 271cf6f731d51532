/*
 * Carries a status and a list of points, each giving a position with the id and media names of one
 * post, so a user's posts can be placed on a map. The outer type and both nested types are
 * Serializable, so a parsed answer can be serialized whole.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;
import java.util.List;

/**
 * The map/content/coord answer: where a user's posts are.
 */
public class AllGraff implements Serializable {
    /**
     * meta has a getter but no setter, so only a direct field write can fill it.
     */
    private MetaBean meta;
    private List<DataBean> data;

    public MetaBean getMeta() {
        return meta;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable, unlike the MetaBean in AlbumContent, because AllGraff holds it and
     * serialization fails on any field that is set and not serializable.
     */
    public static class MetaBean implements Serializable {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public static class DataBean implements Serializable {
        private double latitude;
        private double longitude;
        /**
         * contentid is text here, while MyReply's ContentobjBean keeps it as a long, so converting
         * between them needs parsing.
         */
        private String contentid;
        private String photo;
        private String thumbnail;
        private String voice;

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

        public String getContentid() {
            return contentid;
        }

        public void setContentid(String contentid) {
            this.contentid = contentid;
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

        public String getVoice() {
            return voice;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }
    }
}
