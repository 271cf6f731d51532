/*
 * Shows a road group's graffiti posts in a swipe list. It starts from the list passed in the
 * launching intent, then replaces it with data fetched from the server. onCreate runs view lookup,
 * then data setup, then listeners. Data setup calls getAndSetInformation, which first gets the
 * friend array, from the SD-card cache or the friend-list endpoint, and only then calls getPwInfo,
 * because getPwInfo matches each post's author against that array. On success or error, getPwInfo
 * sends message 1, whose handler toggles the empty-state layout and pushes the list into the
 * adapter.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.swipemenulistview.SwipeMenuListView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GraffitiList extends Activity{
    private TitleBarView mTitlebar;
    private SwipeMenuListView mSmlv_content;
    private String roadid;
    private String groupid;
    /**
     * Posts shown by the list: first the intent's list, later cleared and refilled in place by
     * getPwInfo; the item click handler indexes it by list position.
     */
    private List<BBS> bbslist;
    private GraffitiAdapter mAdapter;
    private LinearLayout linearLayout;
    private String user_token;
    private String longitude;
    private String latitude;
    /**
     * Friend records carrying userid, nickname and origin_nickname, used to replace author names;
     * set before each getPwInfo call.
     */
    private JSONArray frinedinformations;
    /**
     * Type-1 entries from the last successful fetch; recreated on each success and not handed to
     * the adapter here.
     */
    private List<BBS> poiList;
    /**
     * Created as a field, so it binds to the looper of the thread constructing the activity; what
     * 1 refreshes the list UI, and what 2 reloads friend data and posts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty list shows the placeholder layout instead of leaving a blank list.
                    if (bbslist.size() == 0) {
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        linearLayout.setVisibility(View.GONE);
                    }
                    // The adapter receives bbslist before the redraw, so it shows whatever
                    // getPwInfo collected, including a partial list after a parse error.
                    mAdapter.setBBSListst(bbslist);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    getAndSetInformation();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first: initData configures mTitlebar and sets the adapter on the list
        // view, and both are found in initView.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mTitlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitlebar.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting is allowed only when the stored login-state file exists and holds
                // exactly the logged-in marker; a null read falls through to the refusal toast.
                String islogo = SDCardHelper.loadFileFromSdCard("微信登录", getApplication());
                if (islogo != null && islogo.equals("已登录")) {
                    Intent intent = new Intent(GraffitiList.this, PostMessage.class);
                    intent.putExtra("roadid", roadid);
                    intent.putExtra("groupid", groupid);
                    intent.putExtra("longitude",longitude);
                    intent.putExtra("latitude",latitude);
                    // Started for a result so that a RESULT_OK return can trigger a reload;
                    // onActivityResult checks only the result code, not this request code.
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(getApplication(), "尚未绑定微信，无权发表涂鸦游记", Toast.LENGTH_LONG).show();
                }
            }
        });
        mSmlv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GraffitiList.this, GraffitiActivity.class);
                // position indexes bbslist directly, so the list must match what the adapter
                // draws; the item is cast to Serializable to travel in the extra.
                intent.putExtra("bbs", (Serializable) bbslist.get(position));
                intent.putExtra("roadid", roadid);
                intent.putExtra("groupid", groupid);
                startActivity(intent);
            }
        });
    }


    private void initData() {
        // Read before any request because both endpoints put it in the query string.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        Intent intent = getIntent();
        // The intent's list is required: the log call on the next line dereferences it, so a
        // missing extra throws here.
        bbslist = (List<BBS>) intent.getSerializableExtra("bbslist");
        Log.e("bbslist", bbslist.toString());
        roadid = intent.getStringExtra("roadid");
        groupid = intent.getStringExtra("groupid");
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        mTitlebar.setCenterTexiView("涂鸦列表");
        mTitlebar.setTextSize(16);
        mTitlebar.settextColor(Color.WHITE);
        mTitlebar.setRightButton("新建");
        mTitlebar.setLeftButton(R.mipmap.fanhui_04);
        if (bbslist.size() == 0) {
        }
        // The adapter starts with the passed-in list so something shows while the server refresh
        // is pending.
        mAdapter = new GraffitiAdapter(bbslist, this);
        mSmlv_content.setAdapter(mAdapter);
        // Starts the friend-data, then post-list load that replaces the initial contents.
        getAndSetInformation();
    }

    private void initView() {
        setContentView(R.layout.activity_graffitilist);
        mTitlebar = (TitleBarView) findViewById(R.id.titlebar_graffitlist);
        mSmlv_content = (SwipeMenuListView) findViewById(R.id.lv_graffitlist_content);
        linearLayout = (LinearLayout) findViewById(R.id.graffiti_linearlayout);
    }

    /**
     * Fetches all posts for this road and group and keeps only type 2 entries in bbslist,
     * resolving each author's display name from frinedinformations; type 1 entries go to poiList
     * with their sharing fields.
     */
    private void getPwInfo() {
        String url = "https://app.walkapp.example/v1/" + "users/road/group/bbs" + "?user_token=" + user_token + "&roadid="
                + roadid + "&groupid=" + groupid;
        //这里请求接口数据
        if (bbslist == null) {
            bbslist = new ArrayList<BBS>();
        } else {
            bbslist.clear();
        }
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                poiList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = null;
                    jsonObject = jsonObject.getJSONObject("data");
                    jsonArray = jsonObject.getJSONArray("bbs");
                    // A JSONException on any entry stops the loop but keeps entries already added;
                    // for example, if the fourth of five entries lacks content, the type 2 posts
                    // among the first three stay in bbslist.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        Log.e("GraffitiList", "run:22222222 " + jsonObject.getString("type"));
                        //筛选涂鸦
                        if (jsonObject.getInt("type") == 2) {
                            BBS bbs = new BBS();
                            boolean isfriend = false;
                            // There is no break: every friend whose userid equals the post's
                            // author overwrites the nickname, so with duplicates the last match
                            // wins.
                            for (int j = 0; j < frinedinformations.length(); j++) {
                                JSONObject jsonObject1 = frinedinformations.getJSONObject(j);
                                if (jsonObject1.getString("userid").equals(jsonObject.getString("author"))) {
                                    Log.e("GraffitiList", "run:1111111111111111 " + jsonObject1.getString("nickname"));
                                    // A friend nickname stored as the literal text null falls back
                                    // to origin_nickname; either way, the friend's name beats the
                                    // post's own authornickname.
                                    if (!jsonObject1.getString("nickname").equals("null")) {
                                        bbs.setAuthornickname(jsonObject1.getString("nickname"));
                                        isfriend = true;
                                    } else {
                                        bbs.setAuthornickname(jsonObject1.getString("origin_nickname"));
                                        isfriend = true;
                                    }
                                }
                            }
                            // Authors not found in the friend array keep the name sent with the
                            // post.
                            if (!isfriend) {
                                bbs.setAuthornickname(jsonObject.getString("authornickname"));
                            }
                            Log.e("GraffitiList", "jsonObject2 run: " + jsonObject.getString("authornickname"));
                            Log.e("GraffitiList", "authornickname run: " + bbs.getAuthornickname());
                            bbs.setRoadid(jsonObject.getString("roadid"));
                            bbs.setGroupid(jsonObject.getString("groupid"));
                            bbs.setAuthor(jsonObject.getString("author"));
                            bbs.setAuthorphoto(jsonObject.getString("authorphoto"));
                            bbs.setContent(jsonObject.getString("content"));
                            bbs.setCreatetime(jsonObject.getString("createtime"));
                            bbs.setLatitude(jsonObject.getString("latitude"));
                            bbs.setLongitude(jsonObject.getString("longitude"));
                            bbs.setPostid(jsonObject.getString("postid"));
                            bbs.setPicture(jsonObject.getString("picture"));
                            // pushstep may be absent or non-numeric; it then defaults to 0 instead
                            // of aborting the whole parse.
                            try {
                                bbs.setPushstep(jsonObject.getInt("pushstep"));
                            } catch (JSONException e) {
                                bbs.setPushstep(0);
                                e.printStackTrace();
                            }
                            bbslist.add(bbs);
                        }
                        //筛选游记
                        if (jsonObject.getInt("type") == 1) {
                            BBS bbs = new BBS();
                            bbs.setAuthornickname(jsonObject.getString("authornickname"));
                            bbs.setRoadid(jsonObject.getString("roadid"));
                            bbs.setGroupid(jsonObject.getString("groupid"));
                            bbs.setAuthor(jsonObject.getString("author"));
                            bbs.setAuthorphoto(jsonObject.getString("authorphoto"));
                            bbs.setContent(jsonObject.getString("content"));
                            bbs.setCreatetime(jsonObject.getString("createtime"));
                            bbs.setLatitude(jsonObject.getString("latitude"));
                            bbs.setLongitude(jsonObject.getString("longitude"));
                            bbs.setPostid(jsonObject.getString("postid"));
                            bbs.setPicture(jsonObject.getString("picture"));
                            try {
                                bbs.setPushstep(jsonObject.getInt("pushstep"));
                            } catch (JSONException e) {
                                bbs.setPushstep(0);
                                e.printStackTrace();
                            }
                            bbs.setSavephoto(jsonObject.getInt("savephoto"));
                            bbs.setSharednumber(jsonObject.getInt("sharednumber"));
                            bbs.setSharelimit(jsonObject.getInt("sharelimit"));
                            bbs.setShareurl(jsonObject.getString("shareurl"));
                            bbs.setWatermark(jsonObject.getInt("watermark"));
                            bbs.setLimitnode(jsonObject.getInt("limitnode"));
                            bbs.setNewcontent(jsonObject.getString("newcontent"));
                            bbs.setNewpicture(jsonObject.getString("newpicture"));
                            bbs.setNewshareurl(jsonObject.getString("newshareurl"));
                            bbs.setSharetitle(jsonObject.getString("sharetitle"));
                            bbs.setNewsharetitle(jsonObject.getString("newsharetitle"));
                            poiList.add(bbs);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplication(), "涂鸦列表数据解析失败", Toast.LENGTH_SHORT).show();
                }
                // Sent even after a parse failure so the UI shows whatever was collected.
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(getApplication(), "涂鸦列表加载失败", Toast.LENGTH_SHORT).show();
                // The refresh still runs and shows the empty layout, since bbslist was cleared
                // before the request.
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sets frinedinformations before calling getPwInfo: a cached string is parsed directly;
     * otherwise the friend list is fetched, cached under the same name and then used.
     */
    public void getAndSetInformation() {
        String s = SDCardHelper.loadFileFromSdCard("frienddata", getApplicationContext());
        if (s != null) {
            JSONArray jsonArrays = null;
            try {
                // If the cache cannot be parsed, control stops here and getPwInfo is not called,
                // so the list keeps its previous contents.
                jsonArrays = new JSONArray(s);
                frinedinformations = jsonArrays;
                getPwInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String url = "https://app.walkapp.example/v1/" + "users/friendlist"
                    + "?user_token=" + user_token;
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = null;
                        jsonObject = jsonObject.getJSONObject("data");
                        jsonArray = jsonObject.getJSONArray("FriendData");
                        // Caching here lets later loads skip this request and read the array from
                        // the SD card.
                        SDCardHelper.saveStringToSDCardCustomDir(jsonArray.toString(), "frienddata");
                        frinedinformations = jsonArray;
                        getPwInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When the friend request fails, getPwInfo is never reached, so the list keeps
                // what it had.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK return, such as a finished post, sends message 2, which reruns
        // getAndSetInformation on the handler's thread.
        switch (resultCode) {
            case RESULT_OK:
                // 重新加载发帖列表
                Log.e("onActivityResult", "onActivityResult");
                Message message = Message.obtain();
                message.what = 2;
                handler.sendMessage(message);
                break;
        }
    }

}
