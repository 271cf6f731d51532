/*
 * Holds one friend's user id, photo and nickname as plain strings. Each stays null until its
 * setter runs and is stored without checks.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class DissFriend {
    private String userid;
    /**
     * The photo is kept as a string, not as loaded image data.
     */
    private String useridphoto;
    private String useridnickname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUseridphoto() {
        return useridphoto;
    }

    public void setUseridphoto(String useridphoto) {
        this.useridphoto = useridphoto;
    }

    public String getUseridnickname() {
        return useridnickname;
    }

    public void setUseridnickname(String useridnickname) {
        this.useridnickname = useridnickname;
    }
}
