package com.garrotec.admin.kuibu.qkbb.listener;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView滑动监听器
 */
public class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener{
}
