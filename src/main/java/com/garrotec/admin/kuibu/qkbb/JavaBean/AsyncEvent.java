/*
 * Carries one NearContent in a public, mutable field as an event.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class AsyncEvent {


    public NearContent nearContent;

    public AsyncEvent(NearContent nearContent) {
        this.nearContent = nearContent;
    }

}
