/*
 * Callback a Watched subject calls to hand each Content update to a listener.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import com.garrotec.admin.kuibu.qkbb.JavaBean.Content;

public interface Watcher {
    void updateNotify(Content result);
}
