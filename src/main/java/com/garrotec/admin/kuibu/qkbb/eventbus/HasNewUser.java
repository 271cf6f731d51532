package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * 有新用户登录咔哔。
 */

public class HasNewUser {
}
