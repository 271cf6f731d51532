/*
 * Inflates the invite screen, looks up its grid, title bar and text views, then styles the title
 * bar with a left button image, a fixed centre title and grey text; no adapter or click handler is
 * attached here.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

/**
 * 群成员邀请好友
 */
public class InviteFriendToDiscussion  extends AppCompatActivity{
    private GridView gridView;
    private TitleBarView titleBarView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_to_discussion);
        // findView must run before initData, because initData dereferences titleBarView, which
        // stays null until the lookup.
        findView();
        initData();
    }



    private void initData(){
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("聊天信息");
        titleBarView.settextColor(Color.GRAY);
        getIntent();

    }
    private void findView() {
        gridView = (GridView) findViewById(R.id.activity_invite_friend_to_discussion_gridview);
        titleBarView = (TitleBarView) findViewById(R.id.activity_invite_friend_to_discussion_titlebar);
        textView = (TextView) findViewById(R.id.activity_invite_friend_to_discussion_char);
    }


}
