/*
 * Holds the parsed answer to an album-creation request: meta carries the status code and message,
 * and data carries the new album's id.
 */
package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * The answer to creating an album: its new albumid.
 */
public class GreatAlbumResult {
    private MetaBean meta;
    private DataBean data;

    public MetaBean getMeta() {
        return meta;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Status part of the answer; code has a getter but no setter in this class, so only the
     * message can be changed after parsing.
     */
    public static class MetaBean {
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

    public static class DataBean {
        /**
         * A long, so ids beyond the int range fit.
         */
        private long albumid;

        public long getAlbumid() {
            return albumid;
        }

        public void setAlbumid(long albumid) {
            this.albumid = albumid;
        }
    }
}
