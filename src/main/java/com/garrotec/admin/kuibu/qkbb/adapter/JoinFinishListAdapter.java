package com.garrotec.admin.kuibu.qkbb.adapter;

import android.content.Context;

/**
 * 已完成的游戏: the same rows as JoinListAdapter, for games with activestatus 30.
 */
public class JoinFinishListAdapter extends JoinListAdapter {

    public JoinFinishListAdapter(Context context) {
        super(context);
    }
}
