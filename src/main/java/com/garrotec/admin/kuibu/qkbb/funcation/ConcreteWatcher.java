/*
 * Implements Watcher with an updateNotify that ignores its Content and does nothing.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import com.garrotec.admin.kuibu.qkbb.JavaBean.Content;

public class ConcreteWatcher implements  Watcher
{
    @Override
    public void updateNotify(Content content) {
    }
}
