/*
 * Carries one post as a server content list delivers it: author details, text, media references,
 * place and coordinates, times, like and reply counts, and the likes and replies themselves as
 * lists of the two nested beans. The fields are filled by name from the JSON and read back through
 * plain getters and setters; nothing here computes or checks a value. Because the class is
 * Serializable, a whole post can be put into an Intent or Bundle extra. LikesBean and RepliesBean
 * are Serializable too, so the lists inside a post can be written with it, while tag is transient
 * and left out.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;
import java.util.List;

/**
 * A graffiti post as the server sends it in content lists; the field names are the JSON keys.
 */
public class NearContent extends NearContentAndRoad implements Serializable {
    /**
     * Identifier of the post. The four fields after it describe its author and arrive inside each
     * post, so a profile change shows only in posts fetched afterwards.
     */
    private String contentid;
    private String userid;
    private String nickname;
    private String userphoto;
    private String usersignature;
    /**
     * photo, thumbnail, video and voice are plain strings; a key absent from the post's JSON
     * leaves its field null, so test it before loading the media.
     */
    private String photo;
    private String thumbnail;
    private String video;
    private String voice;
    private String words;
    private String place;
    private String mapsnap;
    /**
     * latitude and longitude are primitives, so a post without coordinates reads as 0.0 and 0.0,
     * which can't be told apart from a real point at that spot.
     */
    private double latitude;
    private double longitude;
    /**
     * createtime and realtime are longs here, while RepliesBean keeps its own createtime as text;
     * convert one side before comparing them.
     */
    private long createtime;
    private long realtime;
    /**
     * Like every int field that follows, it is 0 rather than null when the JSON omits it.
     */
    private int medialength;
    private int publictype;
    /**
     * liked and totallike are stored apart and setLiked doesn't touch totallike, so code that
     * toggles a like has to change both to keep them consistent.
     */
    private int liked;
    private int totallike;
    private int totalreply;
    /**
     * likes and replies stay null, not empty, when their keys are absent, and nothing ties their
     * sizes to totallike and totalreply, which are separate values.
     */
    private List<LikesBean> likes;
    private List<RepliesBean> replies;
    private float lenght;
    private int postion;
    private boolean push;
    // the list holder showing this post (AlbumRecyclerViewAdapter); not serialized
    private transient Object tag;

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }

    public String getUsersignature() {
        return usersignature;
    }

    public void setUsersignature(String usersignature) {
        this.usersignature = usersignature;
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

    public String getMapsnap() {
        return mapsnap;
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

    public int getMedialength() {
        return medialength;
    }

    public void setMedialength(int medialength) {
        this.medialength = medialength;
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

    public int getTotalreply() {
        return totalreply;
    }

    public void setTotalreply(int totalreply) {
        this.totalreply = totalreply;
    }

    /**
     * Returns the held list itself, so adding to or removing from it changes this post's likes
     * directly.
     */
    public List<LikesBean> getLikes() {
        return likes;
    }

    /**
     * Keeps the caller's list by reference; later changes the caller makes to it show up in this
     * post.
     */
    public void setLikes(List<LikesBean> likes) {
        this.likes = likes;
    }

    public List<RepliesBean> getReplies() {
        return replies;
    }

    public void setReplies(List<RepliesBean> replies) {
        this.replies = replies;
    }

    public float getLenght() {
        return lenght;
    }

    public void setLenght(float lenght) {
        this.lenght = lenght;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    /**
     * tag takes no part in serialization: a post read back from a serialized stream has it null,
     * and the holder must be set again.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Leaves out userphoto, usersignature, thumbnail, place, mapsnap, realtime, medialength, the
     * two lists, lenght, postion, push and tag, so two posts that differ only in those print
     * alike.
     */
    @Override
    public String toString() {
        return "NearContent{" +
                "contentid='" + contentid + '\'' +
                ", userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", photo='" + photo + '\'' +
                ", video='" + video + '\'' +
                ", voice='" + voice + '\'' +
                ", words='" + words + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", createtime=" + createtime +
                ", publictype=" + publictype +
                ", liked=" + liked +
                ", totallike=" + totallike +
                ", totalreply=" + totalreply +
                '}';
    }

    /**
     * One user in a post's likes. It must stay Serializable, because writing a NearContent writes
     * every element of its likes list and a non-serializable element would throw
     * NotSerializableException.
     */
    public static class LikesBean implements Serializable {
        private String userid;
        private String nickname;
        private String photo;
        private String signature;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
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

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }

    /**
     * One entry of a post's replies, Serializable for the same reason as LikesBean.
     */
    public static class RepliesBean implements Serializable {
        private String userid;
        private String nickname;
        private String content;
        /**
         * Text here even though the post's createtime is a long; parse it before sorting or
         * comparing reply times.
         */
        private String createtime;
        private String replyid;
        private String replyuserid;
        private String replyuseridnickname;
        private String replyusernickname;
        private String replyuserphoto;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getReplyid() {
            return replyid;
        }

        public void setReplyid(String replyid) {
            this.replyid = replyid;
        }

        public String getReplyuserid() {
            return replyuserid;
        }

        public void setReplyuserid(String replyuserid) {
            this.replyuserid = replyuserid;
        }

        public String getReplyuseridnickname() {
            return replyuseridnickname;
        }

        public void setReplyuseridnickname(String replyuseridnickname) {
            this.replyuseridnickname = replyuseridnickname;
        }

        public String getReplyusernickname() {
            return replyusernickname;
        }

        public void setReplyusernickname(String replyusernickname) {
            this.replyusernickname = replyusernickname;
        }

        public void setReplyuserphoto(String replyuserphoto) {
            this.replyuserphoto = replyuserphoto;
        }
    }
}
