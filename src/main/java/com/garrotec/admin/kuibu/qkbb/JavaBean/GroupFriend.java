package com.garrotec.admin.kuibu.qkbb.JavaBean;

/**
 * A friend to pick for a game, by head image.
 */
public class GroupFriend {
    private String imagename;
    private boolean cheked;

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public boolean isCheked() {
        return cheked;
    }

    public void setCheked(boolean cheked) {
        this.cheked = cheked;
    }
}
