/*
 * Shows the chat library's conversation list with ConversationListAdapterEx as its adapter,
 * pointed by a URI built from the app's package name at private and discussion conversations.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.garrotec.admin.kuibu.qkbb.activity.ConversationListAdapterEx;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

/**
 * 消息列表: the chats with friends and their discussions, beside the graffiti tab of
 * ConversationList.
 */
public class ChatList extends ConversationListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdapter(new ConversationListAdapterEx(getActivity()));
        // Setting each type's query value to "false" lists every conversation of that type in its
        // own row instead of folding the type into a single row.
        setUri(Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .build());
    }
}
