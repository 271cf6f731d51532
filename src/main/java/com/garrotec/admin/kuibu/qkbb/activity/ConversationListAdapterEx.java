/*
 * Draws the rows of the RongIM conversation list with this app's own layout. newView inflates a
 * row once and keeps its views in a ViewHolder tag, and bindView fills that holder from a
 * Conversation each time the row is shown. bindView sets every view on each call, clearing the
 * avatar and writing empty time and text where there is nothing to show, so a recycled row never
 * keeps what its earlier conversation showed.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 会话列表的行: the other user's avatar (a group or discussion row has none), the title, the time
 * and text of the latest message, and the unread count.
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

    public ConversationListAdapterEx(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        // attachToRoot is false, so the list view adds the row itself, while group still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_list, group, false);
        ViewHolder holder = new ViewHolder();
        holder.head = (ImageView) view.findViewById(R.id.item_conversation_head);
        holder.name = (TextView) view.findViewById(R.id.item_conversation_name);
        holder.time = (TextView) view.findViewById(R.id.item_conversation_time);
        holder.content = (TextView) view.findViewById(R.id.item_conversation_content);
        holder.unread = (TextView) view.findViewById(R.id.item_conversation_unread);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, Conversation data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(getTitle(data));
        holder.head.setImageDrawable(null);
        if (data.getConversationType() == Conversation.ConversationType.PRIVATE) {
            // Only private chats look up a portrait. When getUserInfo returns null or no portrait,
            // the avatar stays empty until a later bind.
            UserInfo userInfo = RongIM.getInstance().getUserInfo(data.getTargetId());
            if (userInfo != null && userInfo.getPortraitUri() != null) {
                ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
                x.image().bind(holder.head, userInfo.getPortraitUri().toString(), options);
            }
        }
        Message latest = data.getLatestMessage();
        if (latest != null) {
            holder.time.setText(RongDateUtils.getConversationFormatDate(latest.getSentTime(), mContext));
            // Only TextMessage content shows its text; any other content type leaves the line
            // empty.
            holder.content.setText(latest.getContent() instanceof TextMessage ? ((TextMessage) latest.getContent()).getContent() : "");
        } else {
            holder.time.setText("");
            holder.content.setText("");
        }
        if (data.getUnreadMessageCount() > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            // Appending to "" makes the count a String; setText with a bare int would treat it as
            // a resource id.
            holder.unread.setText(data.getUnreadMessageCount() + "");
        } else {
            holder.unread.setVisibility(View.GONE);
        }
    }

    class ViewHolder {
        ImageView head;
        TextView name;
        TextView time;
        TextView content;
        TextView unread;
    }
}
