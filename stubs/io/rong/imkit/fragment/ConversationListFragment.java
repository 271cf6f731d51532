// Stand-in for the RongCloud IMKit conversation list screen, listing the in-process chat service's conversations.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.R;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;

/**
 * Lists the conversations of the types its URI names through the adapter set on it; a type
 * marked "true" shows as one row that opens the sub list of that type.
 */
public class ConversationListFragment extends Fragment {
    private Uri uri;
    private ConversationListAdapter adapter;
    private ListView listView;

    /** rong://<package>/conversationlist?<type name>=<true: gathered in one row | false>… */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        root.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout empty = new LinearLayout(context);
        empty.setOrientation(LinearLayout.VERTICAL);
        empty.setGravity(Gravity.CENTER);
        TextView emptyText = new TextView(context);
        emptyText.setText("暂无会话");
        Button emptyButton = new Button(context);
        emptyButton.setId(R.id.rcempty_bt);
        emptyButton.setText("发起聊天");
        empty.addView(emptyText);
        empty.addView(emptyButton);
        root.addView(empty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        if (adapter == null) adapter = new ConversationListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open((Conversation) parent.getItemAtPosition(position));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) refresh();
    }

    private void refresh() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (isAdded() && adapter != null) adapter.setConversations(arrange(conversations));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** The types shown, each with whether it is gathered into one row; every type, ungathered, when no URI names any. */
    protected Map<ConversationType, Boolean> shownTypes() {
        Uri source = uri;
        if (source == null && getActivity() != null) source = getActivity().getIntent().getData();
        Map<ConversationType, Boolean> types = new LinkedHashMap<>();
        for (ConversationType type : ConversationType.values()) {
            String value = source == null || source.isOpaque() ? null : source.getQueryParameter(type.getName());
            if (value != null) types.put(type, "true".equals(value));
        }
        if (types.isEmpty()) {
            for (ConversationType type : ConversationType.values()) types.put(type, false);
        }
        return types;
    }

    private List<Conversation> arrange(List<Conversation> conversations) {
        Map<ConversationType, Boolean> types = shownTypes();
        List<Conversation> rows = new ArrayList<>();
        Map<ConversationType, Integer> gatheredRow = new LinkedHashMap<>();
        for (Conversation conversation : conversations) {
            ConversationType type = conversation.getConversationType();
            Boolean gathered = types.get(type);
            if (gathered == null) continue;
            if (!gathered) {
                rows.add(conversation);
                continue;
            }
            Integer index = gatheredRow.get(type);
            if (index == null) {
                gatheredRow.put(type, rows.size());
                rows.add(new Conversation(type, null, gatheredTitle(type), conversation.getUnreadMessageCount(),
                        conversation.getLatestMessage(), conversation.getNotificationStatus()));
            } else {
                Conversation row = rows.get(index);
                Message latest = row.getLatestMessage() != null ? row.getLatestMessage() : conversation.getLatestMessage();
                rows.set(index, new Conversation(type, null, row.getConversationTitle(),
                        row.getUnreadMessageCount() + conversation.getUnreadMessageCount(), latest, row.getNotificationStatus()));
            }
        }
        return rows;
    }

    private static String gatheredTitle(ConversationType type) {
        switch (type) {
            case PRIVATE:
                return "私聊";
            case GROUP:
                return "群组";
            case DISCUSSION:
                return "讨论组";
            default:
                return "系统消息";
        }
    }

    /** A gathered row opens rong://<package>/subconversationlist?type=…, a conversation rong://<package>/conversation/<type>?targetId=…&title=… */
    private void open(Conversation conversation) {
        Uri.Builder builder = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon();
        if (conversation.getTargetId() == null) {
            builder.appendPath("subconversationlist")
                    .appendQueryParameter("type", conversation.getConversationType().getName());
        } else {
            builder.appendPath("conversation")
                    .appendPath(conversation.getConversationType().getName())
                    .appendQueryParameter("targetId", conversation.getTargetId())
                    .appendQueryParameter("title", adapter.getTitle(conversation));
        }
        startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }
}
