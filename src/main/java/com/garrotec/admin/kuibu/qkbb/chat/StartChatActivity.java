/*
 * Opens a RongIM private chat with the user given by the "userid" and "nickname" intent extras,
 * then closes itself so that Back skips it. If RongIM.getInstance() is null, it stays open on its
 * own layout.
 */
package com.garrotec.admin.kuibu.qkbb.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garrotec.admin.kuibu.R;

import io.rong.imkit.RongIM;

public class StartChatActivity extends AppCompatActivity {
    private String TAG="startcharactivity";
    String user_id,nickname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_chat);
        Intent intent=getIntent();
        user_id = intent.getStringExtra("userid");
        nickname = intent.getStringExtra("nickname");
        Log.e(TAG, "onCreate: "+nickname+user_id );
        //user_id:聊天对象的id，打开和他的私聊界面后关闭本activity
        // nickname: 是好友的妮称，没有好友头像
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(this,user_id,nickname);
            // finish() sits inside the null check, so without a RongIM instance this screen stays
            // on top.
            finish();
        }
    }
}
