/*
 * Keeps a list of watchers and passes each Content to all of them, in the order they were added.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import com.garrotec.admin.kuibu.qkbb.JavaBean.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each Content to every Watcher added.
 */
public class ConcreteWatched implements Watched {
    /**
     * Duplicates are allowed: a watcher added twice is notified twice, and remove drops one copy.
     */
    private List<Watcher> list = new ArrayList<Watcher>();

    @Override
    public void add(Watcher watcher) {
        list.add(watcher);
    }

    @Override
    public void remove(Watcher watcher) {
        list.remove(watcher);
    }

    @Override
    public void notifyWatcher(Content content) {
        for (Watcher watcher : list) {
            watcher.updateNotify(content);
        }
    }
}
