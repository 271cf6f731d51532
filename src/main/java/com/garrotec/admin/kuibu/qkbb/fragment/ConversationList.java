/*
 * A fragment with two tab labels that swaps a child fragment inside its own frame layout. The
 * graffiti fragment is shown on creation and whenever its label is tapped, and the chat list is
 * shown when the chat label is tapped. The active label takes the opaque colour with red 222,
 * green 177 and blue 84, and the other label turns white. findView has to run before onEvent,
 * because the click listeners use the child fragment manager and the two labels that findView
 * stores.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

//主界面下面的view合集
public class ConversationList extends Fragment {
    private FrameLayout frameLayout;
    /**
     * Set in findView from getChildFragmentManager and shared by both click listeners; it stays
     * null until onCreateView has run.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TextView graffitiText;//涂鸦圈，点击切换到涂鸦圈
    private TextView chatText;//按钮，点击切换到消息list


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        findView(view);
        onEvent();


        return view;
    }

    /**
     * 初始化操作
     */
    private void findView(View view) {
        // This is the child fragment manager, so the replaced fragments belong to this fragment
        // and sit in a container inside this fragment's view.
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        graffitiText = (TextView) view.findViewById(R.id.conversation_tuyaquan);
        frameLayout = (FrameLayout) view.findViewById(R.id.conversation_framelayout);
        chatText = (TextView) view.findViewById(R.id.conversation_chat);
        // The first tab is shown at once, so the container is never empty after creation; replace
        // removes whatever fragment the container held before.
        fragmentManager.beginTransaction().replace(R.id.conversation_framelayout, new Graffiti()).commit();
        graffitiText.setTextColor(Color.argb(255, 222, 177, 84));
        chatText.setTextColor(Color.WHITE);
    }

    /**
     * 添加事件
     */
    private void onEvent() {
        graffitiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//将fragment替换成涂鸦圈界面
                // A new Graffiti instance is built on every tap, even when one is already showing,
                // so tapping the active tab recreates it and drops its state.
                fragmentManager.beginTransaction().replace(R.id.conversation_framelayout, new Graffiti()).commit();
                graffitiText.setTextColor(Color.argb(255, 222, 177, 84));
                chatText.setTextColor(Color.WHITE);
            }
        });
        chatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//将fragment替换成消息list界面
                fragmentManager.beginTransaction().replace(R.id.conversation_framelayout, new ChatList()).commit();
                chatText.setTextColor(Color.argb(255, 222, 177, 84));
                graffitiText.setTextColor(Color.WHITE);
            }
        });

    }

    /**
     * 获取会话列表
     */
    private void getMessage() {
        // The conversation list is requested only when RongIMClient.getInstance() returns an
        // instance; otherwise the method does nothing.
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversations) {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

}
