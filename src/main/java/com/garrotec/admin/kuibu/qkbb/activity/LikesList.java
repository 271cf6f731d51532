/*
 * Shows the users who liked a post. The post arrives as a serializable NearContent extra and its
 * likes list feeds a LikeListAdapter. Tapping a row copies that user's nickname, photo and id into
 * a friendFormap and opens OtherInfo with it. A missing extra shows a toast and closes the screen.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.LikeListAdapter;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

/**
 * 点赞的用户
 */
public class LikesList extends AppCompatActivity{
    private TitleBarView titleBarView;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes_list);
        // findView must run first because initData and the click listener both use listView.
        findView();
        initData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LikeListAdapter adapter = (LikeListAdapter) parent.getAdapter();
                // The cast relies on LikeListAdapter's getItem returning NearContent.LikesBean
                // items.
                NearContent.LikesBean likesBean = (NearContent.LikesBean) adapter.getItem(position);
                friendFormap formap = new friendFormap();
                formap.setUseridnickname(likesBean.getNickname());
                formap.setUseridphoto(likesBean.getPhoto());
                formap.setUsetid(likesBean.getUserid());
                Intent intent = new Intent(LikesList.this, OtherInfo.class);
                // putExtra needs friendFormap to be Serializable or Parcelable; OtherInfo reads it
                // back under the key "formap".
                intent.putExtra("formap",formap);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        NearContent nearContent = (NearContent) getIntent().getSerializableExtra("nearcontent");
        if(nearContent==null){
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            // The return is needed because finish only schedules the close; without it the code
            // would go on to call getLikes on a null object.
            finish();
            return;
        }

        LikeListAdapter adapter = new LikeListAdapter(nearContent.getLikes(),this);
        listView.setAdapter(adapter);
    }

    private void findView() {
        titleBarView = (TitleBarView) findViewById(R.id.activity_likes_list_titlebar);
        listView = (ListView) findViewById(R.id.activity_likes_list_listview);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.setCenterTexiView("点赞的用户");
    }
}
