/*
 * EventBus message holding a page number and a login flag. The constructor sets both, and the
 * accessors read or replace them.
 */
package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * 登录界面登录成功后（用户首次登录）
 * 通知软件最后一次刷新界面
 */

public class LastRefresh {
    private int page;
    private boolean isLogin;
    public boolean isLogin() {
        return isLogin;
    }

    public LastRefresh(int page, boolean isLogin){
        this.page=page;
        this.isLogin=isLogin;
    }
    public void setLogin(boolean login) {
        isLogin = login;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
