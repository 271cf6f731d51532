/*
 * Holds one comment as read from a reply list in the JSON: author id, nickname and photo, the
 * text, the reply ids and nickname, the time, and the content and album ids it belongs to. Every
 * field is a String with a plain getter and setter, and nothing is checked or converted, so any
 * number among them arrives as text.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * A comment (data.reply[]); createtime is the ms time as text.
 */
public class Reply {
    private String userid;
    private String useridnickname;
    private String useridphoto;
    private String content;
    private String replyid;
    private String replyuserid;
    private String replyuseridnickname;
    /**
     * Turn it into a time with Long.parseLong, which throws NumberFormatException on null or empty
     * text, so guard it first.
     */
    private String createtime;
    /**
     * contentid and albumid are separate fields; each stays null when its key is missing from the
     * JSON.
     */
    private String contentid;
    private String albumid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUseridnickname() {
        return useridnickname;
    }

    public void setUseridnickname(String useridnickname) {
        this.useridnickname = useridnickname;
    }

    public String getUseridphoto() {
        return useridphoto;
    }

    public void setUseridphoto(String useridphoto) {
        this.useridphoto = useridphoto;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getAlbumid() {
        return albumid;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }
}
