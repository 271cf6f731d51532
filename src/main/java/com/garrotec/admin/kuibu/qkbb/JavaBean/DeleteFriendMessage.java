/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class DeleteFriendMessage {
}
