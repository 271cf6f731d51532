/*
 * Holds one friend invitation: its status, the other user's id, the invitation id, a nickname,
 * photo, reason and signature, all Strings with plain accessors.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * A friend invitation (data.invitations[]); addstatus "20" incoming, "30" sent, "40" added.
 */
public class InVite {
    /**
     * Status checks compare text, so a null status, or any value other than the codes in the class
     * comment, matches none of them.
     */
    private String addstatus;
    private String friendid;
    /**
     * invitationid and friendid are two separate ids, both kept as text.
     */
    private String invitationid;
    private String nickname;
    private String photo;
    private String reason;
    private String signature;

    public String getAddstatus() {
        return addstatus;
    }

    public void setAddstatus(String addstatus) {
        this.addstatus = addstatus;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getInvitationid() {
        return invitationid;
    }

    public void setInvitationid(String invitationid) {
        this.invitationid = invitationid;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
