/*
 * Shows the group-chat screen: a layout whose title bar gets a back icon, the gray centered title
 * "群聊" and a right-hand "创建" button with a click listener whose body is empty.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

public class ConversationListActivity extends AppCompatActivity{

   private TitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.conversationlist);

        // The title bar must be found after setContentView, since it comes from the
        // "conversationlist" layout.
        titleBarView = (TitleBarView) findViewById(R.id.conversationlist_titlebar);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("群聊");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setRightButton("创建");

        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });




    }
}
