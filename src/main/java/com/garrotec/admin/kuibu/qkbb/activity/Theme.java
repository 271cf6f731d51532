package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.ChatNumMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyMessageNum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RefreshMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.ReceivePushBroadCast;
import com.garrotec.admin.kuibu.qkbb.camera.CameraActivity;
import com.garrotec.admin.kuibu.qkbb.eventbus.Refresh;
import com.garrotec.admin.kuibu.qkbb.fragment.ConversationListStaticFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.MessageAndChatFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.MyGraffitiFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.Route_fragment;
import com.garrotec.admin.kuibu.qkbb.funcation.FragmentTabManager;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.url.Url;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面: five tabs over one frame, switched by FragmentTabManager: 0 home, 1 routes, 2 the camera
 * button (it opens CameraActivity and has no page), 3 messages, 4 me. The "pager" extra (1-based)
 * picks the tab when the screen opens and when it is opened again.
 */
public class Theme extends FragmentActivity {
    public FragmentTabManager fragmentTabManager;
    private RadioGroup radioGroup;
    private int chatMessageNum;
    private int myMessageNum;
    private boolean isLogin;
    private ReceivePushBroadCast receivePushBroadCast;
    private RongIM.OnReceiveUnreadCountChangedListener unreadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        radioGroup = (RadioGroup) findViewById(R.id.theme_radiogroup);
        MyApplication myApplication = (MyApplication) getApplication();
        friendFormap formap = new friendFormap();
        formap.setUsetid(myApplication.getUser_token());
        formap.setUseridnickname(myApplication.getNickname());
        formap.setUseridphoto(myApplication.getImagename());

        List<Fragment> fragments = new ArrayList<>();
        Route_fragment route_fragment = new Route_fragment();
        MyGraffitiFragment myGraffitiFragment = new MyGraffitiFragment();
        myGraffitiFragment.setFormap(formap);
        fragments.add(new ConversationListStaticFragment());
        fragments.add(route_fragment);
        fragments.add(new Fragment());// 中间的拍照按钮没有页面
        fragments.add(new MessageAndChatFragment());
        fragments.add(myGraffitiFragment);
        int pager = getIntent().getIntExtra("pager", 1);
        fragmentTabManager = new FragmentTabManager(fragments, radioGroup, getSupportFragmentManager(),
                R.id.theme_framelayout, this, pager);
        fragmentTabManager.setCurrentTab(pager - 1);
        fragmentTabManager.ManagerTab();
        // Route_fragment swaps its own slot for FootFragment through the manager.
        route_fragment.setFragmentTabManager(fragmentTabManager);
        radioGroup.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) radioGroup.getChildAt(fragmentTabManager.getCurrentTab())).setChecked(true);
                startActivity(new Intent(Theme.this, CameraActivity.class));
            }
        });

        isLogin = "已登录".equals(SDCardHelper.loadFileFromSdCard("微信登录", this));
        EventBus.getDefault().register(this);
        // 融云未读消息数，消息页的角标
        unreadListener = new RongIM.OnReceiveUnreadCountChangedListener() {
            @Override
            public void onMessageIncreased(int count) {
                chatMessageNum = count;
                EventBus.getDefault().post(new ChatNumMessage(count));
            }
        };
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(unreadListener,
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION, Conversation.ConversationType.SYSTEM);
        // 极光推送的自定义消息，JPushBroadcast 在本进程内转发
        receivePushBroadCast = new ReceivePushBroadCast();
        LocalBroadcastManager.getInstance(this).registerReceiver(receivePushBroadCast,
                new IntentFilter("com.garrotec.admin.kuibu.RECEIVE_PUSH"));
        myApplication.setBroadCast(receivePushBroadCast);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("pager")) {
            int pager = intent.getIntExtra("pager", 1);
            fragmentTabManager.changeFragment(pager - 1);
            EventBus.getDefault().post(new Refresh(pager - 1, false));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 绑定微信后回到这里：首页刷新好友和头像
        if (!isLogin && "已登录".equals(SDCardHelper.loadFileFromSdCard("微信登录", this))) {
            isLogin = true;
            EventBus.getDefault().post(new Refresh(0, true));
        }
        getMyMessageNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receivePushBroadCast);
        ((MyApplication) getApplication()).setBroadCast(null);
    }

    /**
     * 未读聊天消息数
     */
    public int getChatMessageNum() {
        return chatMessageNum;
    }

    /**
     * The last 我的消息数 counted, which the messages tab reads when it is built.
     */
    public int getLastMyMessageNum() {
        return myMessageNum;
    }

    /**
     * A comment, like or friend request was read or answered: count again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMessage(RefreshMessage refreshMessage) {
        getMyMessageNum();
    }

    /**
     * 我的消息数: unread comments and likes plus friend requests still waiting (addstatus 20).
     */
    private void getMyMessageNum() {
        final String user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        if (user_token == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int num = getNotReadNum(Url.GETNOTREADREPLY + user_token) + getNotReadNum(Url.GETNOTREADLIKE + user_token);
                byte[] b = HttpURLConnHelper.loadByteFromURL(Url.GETINVITE + user_token, Theme.this);
                if (b != null) {
                    try {
                        JSONArray invitations = new JSONObject(new String(b)).getJSONObject("data").getJSONArray("invitations");
                        for (int i = 0; i < invitations.length(); i++) {
                            if (invitations.getJSONObject(i).getString("addstatus").equals("20")) {
                                num++;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                myMessageNum = num;
                EventBus.getDefault().post(new MyMessageNum(num));
            }
        }).start();
    }

    private int getNotReadNum(String url) {
        byte[] b = HttpURLConnHelper.loadByteFromURL(url, this);
        if (b != null) {
            try {
                return new JSONObject(new String(b)).getJSONObject("data").getInt("num");
            } catch (JSONException e) {
                Log.e("Theme", "notreadnum: " + e.getMessage());
            }
        }
        return 0;
    }
}
