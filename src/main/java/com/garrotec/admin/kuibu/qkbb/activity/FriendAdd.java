/*
 * Shows a screen for sending a friend request to the user whose id arrives in the intent extra
 * "userid". onCreate reads the session token from MyApplication, starts an asynchronous lookup of
 * the target user's nickname and photo, pre-fills the request message from a nickname file on the
 * SD card, and wires the title-bar buttons. Sending first fetches the current friend list and only
 * posts the request when the list has fewer than 99 entries.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendListForNum;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FriendAdd extends Activity {
    private TitleBarView titleBarView;
    private MyApplication myApplication;
    private String user_token;
    private String TAG = "FriendAdd";
    /**
     * Target user's id from the intent; used both for the profile lookup and as the friendid field
     * of the request.
     */
    String userid;
    String nickname;
    ImageView imageView;
    String photo;
    EditText editText;
    Button button;
    /**
     * Set only inside the getFriendInfo success callback, so it stays null until that response has
     * been parsed.
     */
    private String imageName;
    private String fNickname;


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with StatService.onPause below so that the statistics service can measure time
        // spent on this page.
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
        setContentView(R.layout.activity_friend_iformation);
        // Init must run first, since the later steps read userid, myApplication and editText,
        // which Init assigns. getFriendInfo returns before its response arrives, so SetData and
        // SetOnClick run without waiting for it.
        Init();
        getFriendInfo();
        SetData();
        SetOnClick();
    }

    private void Init() {
        myApplication = (MyApplication) getApplication();
        user_token = myApplication.getUser_token();
        userid = getIntent().getStringExtra("userid");
        Log.e(TAG, "Init: " + userid);
        titleBarView = (TitleBarView) findViewById(R.id.friend_information_titlebar);
        titleBarView.setRightButton("发送");
        editText = (EditText) findViewById(R.id.friend_information_edittext);
        titleBarView.setCenterTexiView("添加朋友");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
    }

    private void getFriendInfo() {
        // The intent's userid is placed in the user_token query parameter of the users endpoint.
        String url = "https://app.service.example/v1/users?user_token=" + userid;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(result!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The nickname and photo are read from data.User. getString throws
                        // JSONException when a key is missing, and the catch below then leaves the
                        // shared user info unchanged.
                        jsonObject = jsonObject.getJSONObject("data");
                        jsonObject = jsonObject.getJSONObject("User");
                        fNickname = jsonObject.getString("nickname");
                        imageName = jsonObject.getString("photo");
                        if (imageName != null && fNickname != null) {
                            FriendInfo friendInfo = new FriendInfo();
                            friendInfo.setImagename(imageName);
                            friendInfo.setUserid(userid);
                            friendInfo.setNickname(fNickname);
                            // The result goes to the shared MyApplication rather than to this
                            // screen's views.
                            myApplication.setUserInfo(friendInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void SetData() {
        try {
            // Reads the signed-in user's own nickname, so the default message becomes "我是"
            // followed by that name.
            String nickname = SDCardHelper.loadFileFromSdCard("nickname", getApplication());
            Log.e("nickname", nickname);
            editText.setText("我是" + nickname);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure while loading the nickname, the prefix is still shown so the message
            // box is never left empty.
            editText.setText("我是");
        }

    }

    private void SetOnClick() {
        titleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a message made only of spaces counts as empty and triggers
                // the toast instead of a request.
                String reason = editText.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    Toast.makeText(FriendAdd.this,"输入内容不能为空！",Toast.LENGTH_SHORT).show();
                } else {
                    RequestParams requestParams = new RequestParams("https://app.service.example/v1/users/friendlist?user_token=" + user_token);
                    x.http().get(requestParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();
                            FriendListForNum friendListForNum = gson.fromJson(result, FriendListForNum.class);
                            if (friendListForNum != null) {
                                // Any meta code other than 200 shows the server's message. A null
                                // result from Gson, such as for an empty body, does nothing.
                                if (friendListForNum.getMeta().getCode() == 200) {
                                    // The friend limit is checked against the current list size.
                                    // For example, 98 friends lets the request go out, while 99
                                    // shows the limit toast.
                                    if (friendListForNum.getData().getFriendData().size()<99){
                                        // HttpPut pairs keys and values by index, so friendid goes
                                        // with userid and reason goes with the trimmed message.
                                        String[] type = {"friendid", "reason"};
                                        String[] data = {userid, reason};
                                        new HttpPut(getApplication()).PostData(type, data, "https://app.service.example/v1/users/friend?user_token=");
                                        // The screen closes right after PostData is called; no
                                        // result from that post is checked here.
                                        finish();
                                    }else {
                                        Toast.makeText(myApplication,"好友数量大于99",Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(myApplication, friendListForNum.getMeta().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Only failures of the friend-list fetch reach this toast; the later
                            // post is not covered by it.
                            Toast.makeText(myApplication, "网络连接失败，添加好友未成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }
        });
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
