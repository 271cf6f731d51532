// Stand-in for the RongCloud IMKit conversation list adapter.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * One row a conversation: title, time, latest text and unread count. Subclasses change the rows
 * by overriding newView and bindView.
 */
public class ConversationListAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<Conversation> conversations = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void setConversations(List<Conversation> list) {
        conversations.clear();
        conversations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Conversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 24, 32, 24);
        TextView title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(0xFF212121);
        TextView detail = new TextView(context);
        detail.setTextColor(0xFF757575);
        detail.setSingleLine(true);
        row.addView(title);
        row.addView(detail);
        return row;
    }

    protected void bindView(View view, int position, Conversation data) {
        LinearLayout row = (LinearLayout) view;
        ((TextView) row.getChildAt(0)).setText(getTitle(data));
        StringBuilder detail = new StringBuilder();
        Message latest = data.getLatestMessage();
        if (latest != null) {
            detail.append(RongDateUtils.getConversationFormatDate(latest.getSentTime(), mContext)).append("  ");
            if (latest.getContent() instanceof TextMessage) detail.append(((TextMessage) latest.getContent()).getContent());
        }
        if (data.getUnreadMessageCount() > 0) detail.append("  (").append(data.getUnreadMessageCount()).append(")");
        ((TextView) row.getChildAt(1)).setText(detail);
    }

    /** The conversation's title, else the other user's name, else their id. */
    public String getTitle(Conversation data) {
        if (data.getConversationTitle() != null) return data.getConversationTitle();
        UserInfo userInfo = data.getTargetId() == null ? null : RongIM.getInstance().getUserInfo(data.getTargetId());
        return userInfo != null && userInfo.getName() != null ? userInfo.getName() : data.getTargetId();
    }
}
