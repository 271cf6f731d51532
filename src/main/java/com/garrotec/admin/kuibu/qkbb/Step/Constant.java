/*
 * Defines three int message codes, 0, 1 and 2, as shared static constants.
 */
package com.garrotec.admin.kuibu.qkbb.Step;

public class Constant {
    public static final int MSG_FROM_CLIENT = 0;
    public static final int MSG_FROM_SERVER = 1;
    public static final int REQUEST_SERVER = 2;
}
