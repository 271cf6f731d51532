/*
 * Shared constants: the first-login flag key and integer codes tagging a message as from client or
 * server.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

public class Constant {

    //是否首次登录的标志
    public static final String ISFIRSTLOGIN="isFirstLogin";


    /**
     * Mesasge 来自客户端
     */
    public static final int MSG_FROM_CLIENT = 0;
    /**
     * Mesasge 来自服务端
     */
    public static final int MSG_FROM_SERVER = 1;
    public static final int REQUEST_SERVER = 2;
}
