/*
 * Serializable holder for one album post: the author's id, nickname, photo and signature, a long
 * creation time, like and reply counters, a liked value, and lists of replies, likes and content
 * items. It extends NearContentAndRoad, so it shares the contenttype field with Road. Every
 * accessor only reads or writes its own field.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

import java.io.Serializable;
import java.util.List;

/**
 * Only this class declares Serializable, not its superclass. Java serialization therefore skips
 * contenttype, and on reading an instance back contenttype is reset to 0 by the superclass's
 * no-argument constructor.
 */
public class LittleAlbum extends NearContentAndRoad implements Serializable{

    private long albumid;
    private long userid;
    private String nickname;
    private String userphoto;
    private String usersignature;
    private long createtime;
    /**
     * totallike and totalreply are stored counts, not computed from the sizes of likes and
     * replies, so the counts and the lists can disagree.
     */
    private int totallike;
    private int totalreply;
    private int liked;
    /**
     * The list setters keep the reference they are given and the getters return it as is. A caller
     * that changes a returned list changes this object's data, and a list that was never set comes
     * back as null.
     */
    private List<NearContent.RepliesBean> replies;
    private List<NearContent.LikesBean> likes;
    private List<NearContent> contentlist;

    public long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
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

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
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

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public List<NearContent.RepliesBean> getReplies() {
        return replies;
    }

    public void setReplies(List<NearContent.RepliesBean> replies) {
        this.replies = replies;
    }

    public List<NearContent.LikesBean> getLikes() {
        return likes;
    }

    public void setLikes(List<NearContent.LikesBean> likes) {
        this.likes = likes;
    }

    public List<NearContent> getContentlist() {
        return contentlist;
    }

    public void setContentlist(List<NearContent> contentlist) {
        this.contentlist = contentlist;
    }


}
