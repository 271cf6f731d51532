/*
 * Empty class with an explicit public no-argument constructor. An instance carries no data, only
 * its type.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class RefreshFriendMessage {
    public RefreshFriendMessage() {
    }
}
