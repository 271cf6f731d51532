/*
 * Empty class with no fields or methods. Its instances carry only their type and are made with the
 * implicit no-argument constructor.
 */
package com.garrotec.admin.kuibu.qkbb.JavaBean;

public class RefreshMessage {

}
