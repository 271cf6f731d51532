/*
 * Wraps the friend list answer as a status plus a data object whose FriendData list is only read,
 * so its size gives the friend count.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.util.List;

/**
 * The friendlist answer, read to count the friends.
 */
public class FriendListForNum {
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
         * Capitalised to match the data.FriendData key. It has no setter, so it is null unless a
         * direct field write fills it, and any count must guard against null.
         */
        private List<FriendData> FriendData;

        public List<FriendData> getFriendData() {
            return FriendData;
        }
    }
}
