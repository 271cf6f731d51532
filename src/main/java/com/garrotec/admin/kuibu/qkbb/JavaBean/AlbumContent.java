/*
 * Carries one album's posts as a result status plus a list of NearContent entries.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.util.List;

/**
 * The album/content answer: the posts of one album.
 */
public class AlbumContent {
    /**
     * meta has no setter, so only code that writes fields directly, such as a JSON mapper, fills
     * it; otherwise code stays 0.
     */
    private MetaBean meta;
    private List<NearContent> data;

    public MetaBean getMeta() {
        return meta;
    }

    public List<NearContent> getData() {
        return data;
    }

    public void setData(List<NearContent> data) {
        this.data = data;
    }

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
}
