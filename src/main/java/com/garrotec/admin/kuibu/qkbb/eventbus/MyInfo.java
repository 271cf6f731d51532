package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * EventBus: the user's own info changed; MyApplication reloads it.
 */
public class MyInfo {
}
