/*
 * Carries one content id, set at construction and changeable later through its setter, and holds
 * no other state.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class DeleteGraffitiMessage {
    private String contentid;

    public DeleteGraffitiMessage(String contentid) {
        this.contentid = contentid;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }
}
