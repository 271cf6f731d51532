/*
 * Reads the conversation type from the URI's last path segment and the target and title from its
 * query. It then lists that conversation's text messages as "sender：text" lines. A successful send
 * clears the input and reloads the list. A local "com.kuibu.message" broadcast triggers the same
 * reload; it is registered in onCreate and unregistered in onDestroy. Each reload first clears the
 * conversation's unread status, so messages shown while the screen is open do not count as unread.
 */
package com.garrotec.admin.kuibu.qkbb.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面: one private chat or discussion, opened by rong://<package>/conversation/<type>?targetId=&title=
 * (RongIM.startPrivateChat, ChoseFriendToDisscussion, the conversation lists). The title bar's
 * right button opens its settings, Chat_Info.
 */
public class ConversationActivity extends AppCompatActivity {
    private TitleBarView titleBarView;
    private ListView listView;
    private EditText editText;
    private Button sendButton;
    private Conversation.ConversationType type;
    private String targetId;
    private ArrayAdapter<String> adapter;
    private List<String> messages;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        titleBarView = (TitleBarView) findViewById(R.id.conversation_titlebar);
        listView = (ListView) findViewById(R.id.conversation_listview);
        editText = (EditText) findViewById(R.id.conversation_edittext);
        sendButton = (Button) findViewById(R.id.conversation_send);

        // The intent must carry a data URI; its last path segment is the type's name as fromName
        // expects it.
        Uri uri = getIntent().getData();
        type = Conversation.ConversationType.fromName(uri.getLastPathSegment());
        targetId = uri.getQueryParameter("targetId");
        titleBarView.setCenterTexiView(uri.getQueryParameter("title"));
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.setRightButton("设置");
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationActivity.this, Chat_Info.class);
                // A discussion's settings need the discussion id plus this screen's own
                // friendinfo, roadid and groupid extras, passed on unchanged. A private chat needs
                // only the other user's id.
                if (type == Conversation.ConversationType.DISCUSSION) {
                    intent.putExtra("type", "discussion");
                    intent.putExtra("disscussionid", targetId);
                    intent.putExtra("friendinfo", getIntent().getSerializableExtra("friendinfo"));
                    intent.putExtra("roadid", getIntent().getStringExtra("roadid"));
                    intent.putExtra("groupid", getIntent().getStringExtra("groupid"));
                } else {
                    intent.putExtra("type", "private");
                    intent.putExtra("userid", targetId);
                }
                startActivity(intent);
            }
        });

        // messages backs the adapter, so showMessages refills it in place and then notifies.
        messages = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        listView.setAdapter(adapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input sends nothing.
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                RongIMClient.getInstance().sendMessage(type, targetId, new TextMessage(text), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // The input is cleared only after a successful send; on an error the text
                        // stays for another try.
                        editText.setText("");
                        showMessages();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(ConversationActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // MyApplication announces every text message that arrives.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showMessages();
            }
        };
        // The receiver is registered before the first load, so a message that arrives meanwhile
        // still triggers a reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.kuibu.message"));
        showMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /** Shows the conversation's messages, which are then read. */
    private void showMessages() {
        // The null callback ignores whether clearing the unread status succeeded.
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
        messages.clear();
        // Only TextMessage content is listed; other kinds of message get no line.
        for (Message message : RongIMClient.getInstance().getMessages(type, targetId)) {
            if (message.getContent() instanceof TextMessage) {
                UserInfo userInfo = RongIM.getInstance().getUserInfo(message.getSenderUserId());
                // When no user info or name is known, the sender id is shown instead.
                String name = userInfo != null && userInfo.getName() != null ? userInfo.getName() : message.getSenderUserId();
                messages.add(name + "：" + ((TextMessage) message.getContent()).getContent());
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls the list to its last line.
        listView.setSelection(messages.size() - 1);
    }
}
