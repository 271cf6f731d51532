/*
 * Subject side of an observer pair: registers and removes Watcher instances and pushes Content to
 * them.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import com.garrotec.admin.kuibu.qkbb.JavaBean.Content;

public interface Watched {
    //添加观察者
    void  add(Watcher watcher);
    //删除观察者
    void remove(Watcher watcher);
    //通知观察者
    void  notifyWatcher(Content content);
}
