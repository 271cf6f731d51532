/*
 * Shows the friend invitations passed in as a JSON string under the "result" extra, one row per
 * invitation, in a swipe-to-delete list. InviteJson fills inViteList before the adapter is built
 * on that same list, so later removals show after notifyDataSetChanged. Swiping a row and tapping
 * its delete item sends the invitation id to the server through HttpPut and drops the row locally.
 * Tapping a row opens OtherInfo for that friend, and the title bar's right button opens
 * FindFriend. Resume and pause are reported to Baidu's StatService so each visit to the screen is
 * timed.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.InVite;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.MeetFriendAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.sortlistview.SortModel;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenu;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuCreator;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuItem;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuListView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetFriend extends AppCompatActivity {

    private SwipeMenuListView listView;
    private TitleBarView titleBarView;
    private ArrayList<SortModel> mSortList;

    private List<InVite> inViteList;
    private MeetFriendAdapter adapter;
    /**
     * Raw JSON text from the "result" extra; null when the extra is absent, which leaves the list
     * empty.
     */
    private String result;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_friend);
        // Unchecked cast; gives null when the caller put no "sortList" extra.
        mSortList = (ArrayList<SortModel>) getIntent().getSerializableExtra("sortList");
        listView = (SwipeMenuListView) findViewById(R.id.meet_friend_listview);
        listView.setDividerHeight(0);
        //设置侧滑监听
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openitem = new SwipeMenuItem(getApplicationContext());
                openitem.setBackground(R.color.real_red);
                openitem.setWidth(200);
                openitem.setTitle("删除");
                openitem.setTitleSize(15);
                openitem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openitem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes inViteList directly because the adapter was built on this same
                // list, so rows and list entries stay in the same order.
                String[] data = {inViteList.get(position).getInvitationid()};
                String[] type = {"invitationid"};
                new HttpPut(getApplicationContext()).DeleteData(type, data, "https://api.example/v1/users/invitation?user_token=");
                // The row is removed locally at once, without waiting for the server's reply, and
                // notifyDataSetChanged redraws the shared list.
                inViteList.remove(position);
                adapter.notifyDataSetChanged();

            }
        });

        titleBarView = (TitleBarView) findViewById(R.id.meet_friend_titlebar);
        titleBarView.setCenterTexiView("新的朋友");
        titleBarView.setTextSize(18);
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setRightButton(R.mipmap.icon_add_fri);

        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetFriend.this, FindFriend.class);
                startActivity(intent);
            }
        });

        result = getIntent().getStringExtra("result");
        // The list must exist before the adapter is created, even when there is no JSON to parse.
        inViteList = new ArrayList<>();
        if (result != null) {
            InviteJson(result);
        }
        // The adapter keeps this list instance, so the removal in the swipe handler shows up once
        // notifyDataSetChanged is called.
        adapter = new MeetFriendAdapter(inViteList, getApplication());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String addstatus = inViteList.get(position).getAddstatus();
                Log.e("addstatus:::", addstatus);
                // Copies the tapped invitation's friend id, nickname and photo into the object
                // OtherInfo reads from the "formap" extra, sent with "step" set to 1.
                friendFormap f = new friendFormap();
                f.setUsetid(inViteList.get(position).getFriendid());
                f.setUseridnickname(inViteList.get(position).getNickname());
                f.setUseridphoto(inViteList.get(position).getPhoto());

                Intent intent = new Intent(MeetFriend.this, OtherInfo.class);
                intent.putExtra("formap", f);
                intent.putExtra("step",1);
                startActivity(intent);
            }
        });
    }

    /**
     * 解析好友信息，封装成List<inVite>
     *
     * @param result
     */
    private void InviteJson(String result) {
        try {
            // Expects {"data":{"invitations":[...]}}, and each element must have all seven string
            // keys. A missing key throws JSONException and ends the loop: if the second of three
            // elements lacks "reason", only the first is added.
            JSONArray jsonArray = new JSONObject(result).getJSONObject("data").getJSONArray
                    ("invitations");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                InVite inVite = new InVite();
                inVite.setNickname(jsonObject2.getString("nickname"));
                inVite.setPhoto(jsonObject2.getString("photo"));
                inVite.setAddstatus(jsonObject2.getString("addstatus"));
                inVite.setFriendid(jsonObject2.getString("friendid"));
                inVite.setInvitationid(jsonObject2.getString("invitationid"));
                inVite.setReason(jsonObject2.getString("reason"));
                inVite.setSignature(jsonObject2.getString("signature"));
                // An entry is added only after all seven fields are read, so a partly read element
                // never reaches the list.
                inViteList.add(inVite);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
