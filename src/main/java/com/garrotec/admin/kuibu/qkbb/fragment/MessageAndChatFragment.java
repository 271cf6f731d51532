package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.ChatNumMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyMessageNum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RefreshFriendMessage;
import com.garrotec.admin.kuibu.qkbb.activity.ConversationListAdapterEx;
import com.garrotec.admin.kuibu.qkbb.activity.FindFriendToChat;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.eventbus.Refresh;
import com.garrotec.admin.kuibu.qkbb.view.DraggableFlagView;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts three tabs in one container: friends (shown first), my messages, and the Rong conversation
 * list. It keeps the unread badges in step with EventBus events.
 */
public class MessageAndChatFragment extends Fragment {
    private TextView mTv_message;
    private TextView mTv_chat;
    private View mV_message;
    private View mV_chat;
    private FrameLayout mFl_content;
    private ConversationListFragment fragment;
    private FragmentManager mManager;
    private FragmentTransaction mTransaction;
    private DraggableFlagView mDfv_chat;
    private TextView mTv_friend;
    private View mV_friend;
    private Friend_fragment mFriendFragment;
    private DraggableFlagView mDfv_mymessage;
    private MyMessageFragment messageFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat_message, container, false);
        mTv_message = (TextView) view.findViewById(R.id.tv_fragment_chat_message_message);
        mTv_chat = (TextView) view.findViewById(R.id.tv_fragment_chat_message_chat);
        mV_message = view.findViewById(R.id.v_fragment_chat_message_message);
        mV_chat = view.findViewById(R.id.v_fragment_chat_message_chat);
        mFl_content = (FrameLayout) view.findViewById(R.id.fl_fragment_chat_message_contnet);
        mDfv_chat = (DraggableFlagView) view.findViewById(R.id.dfv_fragment_chat);
        mDfv_mymessage = (DraggableFlagView) view.findViewById(R.id.dfv_fragment_mymessage);
        mTv_friend = (TextView) view.findViewById(R.id.tv_fragment_chat_message_friend);
        mV_friend = view.findViewById(R.id.v_fragment_chat_message_friend);
        initEvent();
        mFriendFragment = new Friend_fragment();
        messageFragment = new MyMessageFragment();
        //初始化融云

        fragment = new ConversationListFragment();


        fragment.setAdapter(new ConversationListAdapterEx(getActivity()));

        // Sets which conversation types the Rong list covers and passes the flag for each type to
        // Rong.
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        fragment.setUri(uri);
        // The children go into the activity's fragment manager, not a child manager. Every
        // onCreateView adds three new instances.
        mManager = getActivity().getSupportFragmentManager();
        mTransaction = mManager.beginTransaction();
        // All three are added here in one transaction, with only friends visible. The tab clicks
        // below only hide and show them.
        mTransaction.add(R.id.fl_fragment_chat_message_contnet, fragment).hide(fragment);
        mTransaction.add(R.id.fl_fragment_chat_message_contnet, messageFragment).hide(messageFragment);
        mTransaction.add(R.id.fl_fragment_chat_message_contnet, mFriendFragment).show(mFriendFragment);
        mTransaction.commit();
        //显示未读聊天数角标
        Theme activity = (Theme) getActivity();
        int chatNum = activity.getChatMessageNum();
        if (chatNum > 0) {
            mDfv_chat.setVisibility(View.VISIBLE);
            mDfv_chat.setText(chatNum + "");
        } else {
            mDfv_chat.setVisibility(View.INVISIBLE);
        }
        //显示我的消息数角标
        onShowMyMessageEvent(new MyMessageNum(activity.getLastMyMessageNum()));
        return view;
    }

    /**
     * Reaching zero unread chats also posts RefreshFriendMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(ChatNumMessage messageEvent) {
        int num = messageEvent.getNum();
        Log.e("Theme", "message from Theme : num= " + num);
        if (num > 0) {
            mDfv_chat.setVisibility(View.VISIBLE);
            mDfv_chat.setText(num + "");
        }else {
            mDfv_chat.setVisibility(View.INVISIBLE);
        }
        if(num == 0) {
            EventBus.getDefault().post(new RefreshFriendMessage());
        }
    }
    /**
     * Its first value is Theme's last count, read in onCreateView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMyMessageEvent(MyMessageNum messageEvent) {
        int num = messageEvent.getNum();
        if (num > 0) {
            mDfv_mymessage.setVisibility(View.VISIBLE);
            mDfv_mymessage.setText(num + "");
        }else {
            mDfv_mymessage.setVisibility(View.INVISIBLE);
        }
    }

    private void initEvent() {
        mTv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTv_message.setTextColor(getResources().getColor(R.color.litle_blue));
                mV_message.setVisibility(View.VISIBLE);
                mTv_chat.setTextColor(getResources().getColor(R.color.text_gray));
                mV_chat.setVisibility(View.GONE);
                mTv_friend.setTextColor(getResources().getColor(R.color.text_gray));
                mV_friend.setVisibility(View.GONE);
                // A committed transaction cannot be reused, so each tab switch begins a new one.
                mTransaction = mManager.beginTransaction();
                mTransaction.hide(fragment);
                mTransaction.hide(mFriendFragment);
                mTransaction.show(messageFragment);
                mTransaction.commit();
            }
        });
        mTv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTv_message.setTextColor(getResources().getColor(R.color.text_gray));
                mV_message.setVisibility(View.GONE);
                mTv_chat.setTextColor(getResources().getColor(R.color.litle_blue));
                mV_chat.setVisibility(View.VISIBLE);
                mTv_friend.setTextColor(getResources().getColor(R.color.text_gray));
                mV_friend.setVisibility(View.GONE);
                mTransaction = mManager.beginTransaction();
                mTransaction.hide(messageFragment);
                mTransaction.hide(mFriendFragment);
                mTransaction.show(fragment);
                mTransaction.commit();
                // The view can still be null here because commit runs later. Otherwise the
                // empty-state button inside Rong's view is restyled and linked to FindFriendToChat
                // again on every click.
                View view1 = fragment.getView();
                if (view1 == null) {
                    Toast.makeText(getActivity(), "view==null", Toast.LENGTH_SHORT).show();
                } else {
                    Button button = (Button) fragment.getView().findViewById(R.id.rcempty_bt);
                    button.setBackgroundResource(R.drawable.rc_mybutton);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), FindFriendToChat.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });


        mTv_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTv_message.setTextColor(getResources().getColor(R.color.text_gray));
                mV_message.setVisibility(View.GONE);
                mTv_chat.setTextColor(getResources().getColor(R.color.text_gray));
                mV_chat.setVisibility(View.GONE);
                mTv_friend.setTextColor(getResources().getColor(R.color.litle_blue));
                mV_friend.setVisibility(View.VISIBLE);
                mTransaction = mManager.beginTransaction();
                mTransaction.hide(fragment);
                mTransaction.show(mFriendFragment);
                mTransaction.hide(messageFragment);
                mTransaction.commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(Refresh refresh) {
        // Only page 3 is passed on, as LastRefresh with the same page and login flag. Other pages
        // are ignored.
        if (refresh.getPage() == 3) {
            EventBus.getDefault().post(new LastRefresh(refresh.getPage(), refresh.isLogin()));
        }
    }
}
