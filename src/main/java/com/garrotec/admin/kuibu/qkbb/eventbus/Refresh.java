package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * EventBus: a page asks for a refresh after login; the chat pages pass it on as LastRefresh.
 */
public class Refresh {
    private int page;
    private boolean isLogin;

    public Refresh(int page, boolean isLogin) {
        this.page = page;
        this.isLogin = isLogin;
    }

    public int getPage() {
        return page;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
