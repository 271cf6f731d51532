package com.garrotec.admin.kuibu.qkbb.eventbus;

import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;

/**
 * EventBus: an album was made or changed; album lists reload.
 */
public class HasNewAlbum {
    private Album album;

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }
}
