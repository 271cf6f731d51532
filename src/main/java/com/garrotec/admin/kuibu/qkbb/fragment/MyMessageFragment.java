/*
 * Opens three message screens. The comments and likes screens get a list of the user's friends
 * built from MyApplication. The friend-request row downloads the invitations on a worker thread
 * and posts the text back through a Handler, which starts MeetFriend on the main thread. The
 * Handler is created in onCreateView before the listeners are set, so no click can find it
 * missing.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.activity.MeetFriend;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.ReceiveComment;
import com.garrotec.admin.kuibu.qkbb.activity.ReceiveLike;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.url.Url;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: the comments and likes others gave the user's graffiti and albums, and the friend
 * requests. Theme counts what is unread for the tab's badge.
 */
public class MyMessageFragment extends Fragment {
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_message, container, false);
        // Created on the main thread during onCreateView, so handleMessage runs there and may
        // start an activity.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The download can finish after the fragment is detached; then getActivity is null
                // and the result is dropped.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), MeetFriend.class);
                    // obj is null when the download failed, so MeetFriend then gets no result
                    // text.
                    intent.putExtra("result", (String) msg.obj);
                    startActivity(intent);
                }
            }
        };
        view.findViewById(R.id.my_message_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReceiveComment.class);
                // A fresh list is built on each tap, so it reflects MyApplication's list at that
                // moment.
                intent.putExtra("friends", getFriends());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_message_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReceiveLike.class);
                intent.putExtra("friends", getFriends());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_message_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the main thread before the worker starts; it is final so the Runnable
                // can capture it.
                final String user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
                // MeetFriend shows the invitations as the server sends them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This is a blocking request, hence the worker thread; it gives null on
                        // any failure.
                        byte[] b = HttpURLConnHelper.loadByteFromURL(Url.GETINVITE + user_token, getActivity());
                        // obtain takes a pooled Message instead of allocating one.
                        Message message = Message.obtain();
                        message.obj = b == null ? null : new String(b);
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
        return view;
    }

    /**
     * The friends by id and name, so the lists show the names the user gave them.
     */
    private ArrayList<FriendData> getFriends() {
        ArrayList<FriendData> friends = new ArrayList<>();
        // The application may hold no list yet (null), which yields an empty list rather than
        // null.
        List<FriendInfo> friendInfoList = ((MyApplication) getActivity().getApplication()).getFriendInfoList();
        if (friendInfoList != null) {
            for (FriendInfo friendInfo : friendInfoList) {
                FriendData friendData = new FriendData();
                // Only the id and nickname are copied into each FriendData.
                friendData.setUserid(friendInfo.getUserid());
                friendData.setNickname(friendInfo.getNickname());
                friends.add(friendData);
            }
        }
        return friends;
    }
}
