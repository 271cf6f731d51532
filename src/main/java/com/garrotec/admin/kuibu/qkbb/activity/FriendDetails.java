/*
 * Shows a friend's detail page: the friend record, the post list, the user's own step count and
 * the route length all come from the launching Intent, and onCreate fills the header and places
 * the user's avatar along a six-slot route by the step gap. Two background fetches then feed the
 * shared handler. The friend-list request sets tags and remarks (message 0), and the
 * illustration-template request fills the share card (message 1). The order in onCreate matters:
 * views must be bound before the title bar is set up, setText computes mSteps before choseTemplate
 * sends it, and getData assigns user_token before choseTemplate builds its URL. The share popup
 * screenshots the window, appends a bundled image below it and sends the result to WeChat.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FriendDetails extends Activity {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID"; //微信id
    private static final int FINISH = 0;
    private TitleBarView titlebar;
    private ImageView headimageview;
    private TextView nameText;
    private TextView addtag;
    private TextView dist;
    private ImageView starimage;
    private ImageView myimage;
    private TextView numofpw;
    private FrameLayout fl_content;
    private LinearLayout ll_content;
    private TextView iDtext;
    private friendFormap formap;
    private List<BBS> bbsList;
    private int num;
    private int mysteps;
    private long mSteps;
    private int roadsteplength;
    private IWXAPI api;
    private ArrayList<String> tags;
    private TextView steptext;
    private String user_token;
    private ArrayList<FriendData> dataList;
    private ImageView deleteimage;
    private TextView placetext;
    /**
     * Top margins in dp for the six avatar slots along the route. Index 0 is the start, used when
     * there is no gap, and index 5 is the end, used for a gap of 80% or more of the route,
     * including gaps beyond the route length.
     */
    private int[] myheadposition = {45, 89, 133, 177, 221, 265};
    private ImageView zero_friendhead;
    private ImageView zero_myhead;
    private RequestQueue mQueue;
    private String mImagename;
    private String mDescription;
    private LinearLayout ll_zero_content;
    private LinearLayout mLl_old;
    private LinearLayout mLl_new;
    private TextView mName;
    private TextView mId;
    private TextView mDes;
    private TextView mTxthead;
    private TextView mTxtbody;
    private ImageView mHead;
    private ImageView mContent;
    private Button mChat;
    private SharedPreferences sharedPreferences;
    private TextView chatbutton;
    private TextView Stepstxt;
    /**
     * Runs on the main thread and gets results from the two network paths. Message 0 comes from
     * processData once dataList is built. Message 1 comes from the template response once
     * mImagename and mDescription are set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setTag();
                    break;
                case 1:
                    // The old layout is shown only when both the image name and the description
                    // are empty. A description without an image still selects the new layout.
                    if (TextUtils.isEmpty(mImagename) && TextUtils.isEmpty(mDescription)) {
                        mLl_new.setVisibility(View.INVISIBLE);
                        mLl_old.setVisibility(View.VISIBLE);
                    } else {
                        mDes.setText("“" + mDescription + "”");
                        OSShelp myhelp = new OSShelp(getApplication());
                        String url1 = myhelp.getBitmap(mImagename);
                        ImageDownloadSDCardCacheHelper friendphoto = new ImageDownloadSDCardCacheHelper();
                        friendphoto.myDownloadImageSDCardCache(getApplication(), url1, mContent, mImagename);
                        mLl_new.setVisibility(View.VISIBLE);
                        mLl_old.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each init step reads fields set by the previous one, so the order below must be kept.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firend_details);
        Log.e("FriendDetails", "FriendDetails");
        initView();
        initData();
        initEvent();
        setText();
        getData();
        choseTemplate();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mQueue exists only if choseTemplate got far enough to create it, so it can be null here
        // when no nickname was cached.
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    /**
     * 调用家园模板接口
     */
    private void choseTemplate() {
        // Without a cached nickname of the user's own, no template request is made and the share
        // card keeps its layout default.
        String myusername = SDCardHelper.loadFileFromSdCard("nickname", getApplication());
        if (!TextUtils.isEmpty(myusername)) {

            // If encoding fails, the nickname stays raw. The friend's name falls back the same way
            // in the block below.
            try {
                myusername = URLEncoder.encode(myusername, "utf-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String friendname;
            try {
                friendname = URLEncoder.encode(formap.getUseridnickname(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                friendname = formap.getUseridnickname();
                e.printStackTrace();
            }

            // The token is sent as both user_token and userid. mSteps is the signed gap from
            // setText: positive when the user is ahead, negative when behind.
            String url = "https://app.stepapp.example/v1/appsettings/illustration?user_token=" + user_token + "&userid=" + user_token +
                    "&username=" + myusername + "&steps=" + mSteps +
                    "&isstar=" + formap.getIspublish() + "&friendid=" + formap.getUsetid() + "&friendname=" + friendname;

            // 只记录接口地址，不记录带user_token的参数
            Log.e("choseTemplate url", url.substring(0, url.indexOf('?')));

            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        String ss = s;
                        try {
                            // Volley decodes the body with the charset from the response headers,
                            // defaulting to ISO-8859-1. Re-reading those bytes as UTF-8 recovers
                            // Chinese text from a server that sent UTF-8 without declaring it.
                            ss = new String(s.getBytes("iso-8859-1"), "utf-8");
                            Log.e("ss", ss);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        JSONObject jsonObject;
                        // A missing "data", "img" or "description" throws JSONException. That is
                        // only logged, so the handler is never notified.
                        jsonObject = new JSONObject(ss).getJSONObject("data");
                        mImagename = jsonObject.getString("img");
                        mDescription = jsonObject.getString("description");

                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            mQueue = Volley.newRequestQueue(this);
            mQueue.add(request);
        } else {
            Log.e("FriendDetails", "myusername is null");
        }

    }

    /**
     * 获取所有好友列表的备注和标签
     */
    private void getData() {
        //获取user_token
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        // A missing token becomes the literal text "null" in the request URL instead of a null
        // reference.
        if (user_token == null) {
            user_token = "null";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread. A null result, such as a failed load,
                // ends the thread silently, and tags and remark are never applied.
                byte[] bs = HttpURLConnHelper.loadByteFromURL("https://app.stepapp.example/v1/users/friendlist?user_token=" + user_token, FriendDetails.this);
                if (bs != null) {
                    String s = new String(bs);
                    processData(s);
                }
            }
        }).start();
    }

    /**
     * 处理获取到的标签信息
     *
     * @param jsonStr json字符串
     */
    public void processData(String jsonStr) {
        try {
            // The list is replaced before parsing. A JSONException partway through leaves it
            // partly filled, and no message 0 is sent.
            dataList = new ArrayList<>();
            JSONArray friendData = (new JSONObject(jsonStr)).getJSONObject("data").getJSONArray("FriendData");
            for (int i = 0; i < friendData.length(); i++) {
                JSONObject json = friendData.getJSONObject(i);
                FriendData d = new FriendData();
                d.setNickname(json.getString("nickname"));
                d.setOrigin_nickname(json.getString("origin_nickname"));
                d.setUserid(json.getString("userid"));

                ArrayList<String> tags = new ArrayList<>();
                JSONArray tagArray = null;
                // A friend without a "tag" array gets an empty tag list instead of failing the
                // whole parse.
                try {
                    tagArray = json.getJSONArray("tag");
                } catch (Exception e) {
                }
                if (tagArray != null) {
                    for (int j = 0; j < tagArray.length(); j++) {

                        tags.add(tagArray.getString(j));
                    }
                }
                d.setTags(tags);
                dataList.add(d);

            }
            // Hands the parsed list to the main thread, because setTag touches views.
            Message msg = Message.obtain();
            msg.what = 0;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTag() {
        if (dataList != null) {
            for (FriendData data : dataList) {
                // Only the entry whose userid matches this friend is used.
                if (data.getUserid().equals(formap.getUsetid())) {
                    tags = data.getTags();
                    if (tags != null) {
                        String tagtxt = "";
                        for (String tag : tags) {
                            // Joins tags with commas and trims the trailing comma. For example,
                            // ["run","work"] gives "run,work,", which becomes "run,work". An empty
                            // list keeps the placeholder text, which the addtag click handler
                            // checks for.
                            tagtxt += tag + ",";
                        }
                        if (tagtxt.length() > 0) {
                            tagtxt = tagtxt.substring(0, tagtxt.length() - 1);
                            addtag.setText(tagtxt);
                        } else {
                            addtag.setText("设置备注和标签");
                        }
                        try {
                            // The server returns the text "null" when no remark is set. In that
                            // case the original nickname is shown. Both values arrive URL-encoded.
                            if (!data.getNickname().equals("null")) {
                                nameText.setText(URLDecoder.decode(data.getNickname(), "utf-8"));
                                dist.setText("  我与" + URLDecoder.decode(data.getNickname(), "utf-8") + "的路线距离");
                            } else {
                                nameText.setText(URLDecoder.decode(data.getOrigin_nickname(), "utf-8"));
                                dist.setText("  我与" + URLDecoder.decode(data.getOrigin_nickname(), "utf-8") + "的路线距离");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        addtag.setText("设置备注和标签");
                        try {
                            if (!data.getNickname().equals("null")) {
                                nameText.setText(URLDecoder.decode(data.getNickname(), "utf-8"));
                                dist.setText("  我与" + URLDecoder.decode(data.getNickname(), "utf-8") + "的路线距离");
                            } else {
                                nameText.setText(URLDecoder.decode(data.getOrigin_nickname(), "utf-8"));
                                dist.setText("  我与" + URLDecoder.decode(data.getOrigin_nickname(), "utf-8") + "的路线距离");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void setText() {

        OSShelp osShelp = new OSShelp(getApplication());
        // The same friend photo URL fills both the header avatar and one of the route avatars
        // below.
        String url = osShelp.getBitmap(formap.getUseridphoto());
        ImageDownloadSDCardCacheHelper friendphoto = new ImageDownloadSDCardCacheHelper();
        friendphoto.myDownloadImageSDCardCache(getApplication(), url, headimageview, formap.getUseridphoto());
        nameText.setText(formap.getUseridnickname());
        // disposeBbs must run before num is read here.
        disposeBbs();

        if (num <= 0) {
            numofpw.setVisibility(View.INVISIBLE);
        } else {
            numofpw.setVisibility(View.VISIBLE);
            numofpw.setText("有" + num + "处图文信息哟！");
        }
        dist.setText("  我与" + formap.getUseridnickname() + "的路线距离");
        try {
            // A non-numeric step count throws. The outer catch then skips the whole route and card
            // section, leaving those views at their layout defaults.
            long starstep = Integer.parseInt(formap.getSteps());
            // Example: friend at 5000 and user at 3200 give substep 1800 and mSteps -1800, which
            // later shows "落后".
            long substep = Math.abs(starstep - mysteps);
            mSteps = mysteps - starstep;
            steptext.setText("" + substep);
            /**
             * 显示头像
             */
            String myimagname = SDCardHelper.loadFileFromSdCard("imagename", getApplication());
            String myimageurl = osShelp.getBitmap(myimagname);
            // Whoever has more steps goes into starimage and the other into myimage. Only myimage
            // is moved along the route below, so the trailing person's avatar is the one placed by
            // gap. Equal counts put the user in starimage.
            if (starstep <= mysteps) {
                friendphoto = new ImageDownloadSDCardCacheHelper();
                friendphoto.myDownloadImageSDCardCache(getApplication(), myimageurl, starimage, myimagname, 1);
                friendphoto = new ImageDownloadSDCardCacheHelper();
                friendphoto.myDownloadImageSDCardCache(getApplication(), url, myimage, formap.getUseridphoto(), 1);
            } else {
                friendphoto = new ImageDownloadSDCardCacheHelper();
                friendphoto.myDownloadImageSDCardCache(getApplication(), myimageurl, myimage, myimagname, 1);
                friendphoto = new ImageDownloadSDCardCacheHelper();
                friendphoto.myDownloadImageSDCardCache(getApplication(), url, starimage, formap.getUseridphoto(), 1);
            }

            // The gap as a fraction of the route length picks the slot. For example, a gap of 300
            // on a route of 1000 gives 0.3, so slot 2 (133dp). A route length of 0 makes the float
            // division Infinity, which falls to the end slot, or NaN when the gap is also 0, which
            // falls to the start.
            float scale = (float) substep / roadsteplength;
            if (scale > 0 && scale <= 0.2) {
                RelativeLayout.LayoutParams myimageparams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                myimageparams.leftMargin = -dip2px(this, 15);
                myimageparams.topMargin = dip2px(this, myheadposition[1]);
                myimage.setLayoutParams(myimageparams);
            } else if (scale > 0.2 && scale <= 0.4) {
                RelativeLayout.LayoutParams myimageparams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                myimageparams.leftMargin = -dip2px(this, 15);
                myimageparams.topMargin = dip2px(this, myheadposition[2]);
                myimage.setLayoutParams(myimageparams);
            } else if (scale > 0.4 && scale <= 0.6) {
                RelativeLayout.LayoutParams myimageparams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                myimageparams.leftMargin = -dip2px(this, 15);
                myimageparams.topMargin = dip2px(this, myheadposition[3]);
                myimage.setLayoutParams(myimageparams);
            } else if (scale > 0.6 && scale <= 0.8) {
                RelativeLayout.LayoutParams myimageparams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                myimageparams.leftMargin = -dip2px(this, 15);
                myimageparams.topMargin = dip2px(this, myheadposition[4]);
                myimage.setLayoutParams(myimageparams);
            } else if (scale > 0.8 && scale <= 1) {
                RelativeLayout.LayoutParams myimageparams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                myimageparams.leftMargin = -dip2px(this, 15);
                myimageparams.topMargin = dip2px(this, myheadposition[5]);
                myimage.setLayoutParams(myimageparams);
            } else if (substep > 0 && scale != 0) {
                // 超出路线长度时停在终点位置
                RelativeLayout.LayoutParams myimageparams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                myimageparams.leftMargin = -dip2px(this, 15);
                myimageparams.topMargin = dip2px(this, myheadposition[5]);
                myimage.setLayoutParams(myimageparams);
            } else {
                // A zero gap, or any case not matched above, puts the avatar at the start and
                // shows the overlay with both heads side by side.
                RelativeLayout.LayoutParams myimageparams = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                myimageparams.leftMargin = -dip2px(this, 15);
                myimageparams.topMargin = dip2px(this, myheadposition[0]);
                myimage.setLayoutParams(myimageparams);
                ll_zero_content.setVisibility(View.VISIBLE);

                OSShelp oShelp = new OSShelp(getApplication());
                String friendUrl = oShelp.getBitmap(formap.getUseridphoto());
                ImageDownloadSDCardCacheHelper zero_photo = new ImageDownloadSDCardCacheHelper();
                zero_photo.myDownloadImageSDCardCache(getApplication(), friendUrl, zero_friendhead, formap.getUseridphoto(), 1);

                SDCardHelper.loadFileFromSdCard("imagename", getApplication());
                ImageDownloadSDCardCacheHelper my_zero_photo = new ImageDownloadSDCardCacheHelper();
                my_zero_photo.myDownloadImageSDCardCache(getApplication(), myimageurl, zero_myhead, myimagname, 1);

            }
            /**
             * 赋值以上TextView
             */
            OSShelp myhelp = new OSShelp(getApplication());
            String url1 = myhelp.getBitmap(formap.getUseridphoto());
            ImageDownloadSDCardCacheHelper friendphoto1 = new ImageDownloadSDCardCacheHelper();
            friendphoto1.myDownloadImageSDCardCache(getApplication(), url1, mHead, formap.getUseridphoto());
            mId.setText("ID:" + formap.getUsetid());
            mName.setText(formap.getUseridnickname());
            // A tie counts as "超过". mTxtbody always shows the absolute gap.
            if (mSteps >= 0) {
                mTxthead.setText("我超过" + formap.getUseridnickname());
                Stepstxt.setText("超过");
            } else {
                mTxthead.setText("我落后" + formap.getUseridnickname());
                Stepstxt.setText("落后");
            }
            mTxtbody.setText(substep + "步");
        } catch (Exception e) {
        }
    }


    /**
     * 帖子个数
     */
    private void disposeBbs() {
        try {
            // Counts posts whose author id equals the friend's id. num starts at 0 and is only
            // added to here, so this relies on being called once.
            for (int i = 0; i < bbsList.size(); i++) {
                if (bbsList.get(i).getAuthor().equals(formap.getUsetid())) {
                    num++;
                }
            }
        } catch (Exception e) {
            // A null bbsList or a bad entry lands here and resets the count, so the header line is
            // then hidden.
            num = 0;
            e.printStackTrace();
        }
    }

    private void initEvent() {
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titlebar.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OutOfMemoryError is caught as well, because sharing builds full-screen bitmaps.
                // It is dropped without any message.
                try {
                    showPopupWindow(v);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                }
            }
        });

        addtag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendDetails.this, AddTag.class);

                intent.putExtra("userid", formap.getUsetid());
                intent.putExtra("nickname", nameText.getText().toString().trim());
                // split always yields at least one element, so get(0) below is safe even for empty
                // text. The placeholder text means no tags, so a null list is passed in that case.
                String[] t = addtag.getText().toString().trim().split(",");
                ArrayList<String> tlist = new ArrayList<String>();
                for (int i = 0; i < t.length; i++) {
                    tlist.add(t[i]);

                }
                if (tlist.get(0).equals("设置备注和标签")) {
                    intent.putStringArrayListExtra("tag", null);
                } else {
                    intent.putStringArrayListExtra("tag", tlist);
                }
                // Request code 0. The result is handled in onActivityResult, which only checks
                // resultCode.
                startActivityForResult(intent, 0);
            }
        });

        ll_zero_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ll_zero_content.setVisibility(View.GONE);
            }
        });

        mChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The same chat launch is wired to chatbutton in initView.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(FriendDetails.this,
                            formap.getUsetid(),
                            formap.getUseridnickname());
                }

            }
        });

    }

    //好友删除功能
    private void DeleteFriend() {
        // Sends a DELETE with the friend id as a body parameter. A meta code of 200 shows a
        // success toast; any other code shows the server's message.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        //路径参数
        RequestParams params = new RequestParams("https://app.stepapp.example/v1/users/friend?user_token=" + user_token);

        params.addBodyParameter("friendid", formap.getUsetid());

        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject1 = new JSONObject(result).getJSONObject("meta");
                    if (!(jsonObject1.getInt("code") == 200)) {
                        Toast.makeText(FriendDetails.this.getApplication(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FriendDetails.this.getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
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

    private void initData() {
        // The API must be registered before shareToWeixin sends requests through it.
        api = WXAPIFactory.createWXAPI(getApplication(), APP_ID, true);
        api.registerApp(APP_ID);

        Intent intent = getIntent();
        formap = (friendFormap) intent.getSerializableExtra("formap");
        bbsList = (List<BBS>) intent.getSerializableExtra("bbslist");
        // Missing extras default to 0. A zero route length sends setText into its Infinity or NaN
        // branches.
        mysteps = intent.getIntExtra("step", 0);
        roadsteplength = intent.getIntExtra("roadsteplenth", 0);
        sharedPreferences = getApplication().getSharedPreferences("step", MODE_PRIVATE);

        // The title bar is bound in initView, which must run first.
        titlebar.setCenterTexiView("详细资料");
        titlebar.settextColor(Color.WHITE);
        titlebar.setLeftButton(R.mipmap.fanhui_04);
        titlebar.setRightButton("分享");

    }

    private void initView() {
        titlebar = (TitleBarView) findViewById(R.id.friend_details_titlebarview);
        headimageview = (ImageView) findViewById(R.id.activity_friend_details_head);
        nameText = (TextView) findViewById(R.id.activity_friend_details_name);
        addtag = (TextView) findViewById(R.id.tv_activity_details_tag);
        dist = (TextView) findViewById(R.id.activity_friend_dist);
        starimage = (ImageView) findViewById(R.id.friend_iv_headportrait);
        myimage = (ImageView) findViewById(R.id.iv_myheadportrait);
        numofpw = (TextView) findViewById(R.id.activity_friend_details_numofpw);
        steptext = (TextView) findViewById(R.id.tv_friend_details_step);
        fl_content = (FrameLayout) findViewById(R.id.fl_frienddetails_content);
        chatbutton = (TextView) findViewById(R.id.friend_details_chat);
        Stepstxt = (TextView) findViewById(R.id.activity_friend_details_stepstxt);
        chatbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(FriendDetails.this,
                            formap.getUsetid(),
                            formap.getUseridnickname());
                }

            }
        });

        zero_friendhead = (ImageView) findViewById(R.id.zero_friendhead);
        zero_myhead = (ImageView) findViewById(R.id.zero_myhead);
        ll_zero_content = (LinearLayout) findViewById(R.id.ll_zero_content);

        mLl_old = (LinearLayout) findViewById(R.id.ll_old);
        mLl_new = (LinearLayout) findViewById(R.id.ll_new);
        mName = (TextView) findViewById(R.id.tv_details_name);
        mId = (TextView) findViewById(R.id.tv_details_id);
        mDes = (TextView) findViewById(R.id.tv_details_des);
        mTxthead = (TextView) findViewById(R.id.tv_txt_head);
        mTxtbody = (TextView) findViewById(R.id.tv_txt_body);
        mHead = (ImageView) findViewById(R.id.iv_details_head);
        mContent = (ImageView) findViewById(R.id.iv_details_content);
        mChat = (Button) findViewById(R.id.btn_chat);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates the page. The remark is shown as given, while each tag is
        // URL-decoded before joining.
        if (resultCode == RESULT_OK) {
            String remarks = data.getStringExtra("remarks");
            ArrayList<String> tagslist = data.getStringArrayListExtra("tagslist");
            nameText.setText(remarks);
            dist.setText("  我与" + remarks + "的路线距离");
            if (tagslist.size() <= 0) {
                addtag.setText("设置备注和标签");
            } else {
                try {
                    String tagstr = "";
                    for (String tag : tagslist) {
                        tagstr += URLDecoder.decode(tag, "utf-8") + ",";
                    }
                    // Drops the trailing comma. Reached only for a non-empty list, so the string
                    // holds at least one comma.
                    tagstr = tagstr.substring(0, tagstr.length() - 1);
                    addtag.setText(tagstr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }


        }
    }

    /**
     * Rounds to the nearest pixel. For example, 45dp at density 2.0 gives 90 + 0.5, which
     * truncates to 90, and 44.8dp gives 90.1, which truncates to 90.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /*
     *弹窗布局
     */
    private void showPopupWindow(View v) throws Exception {

        View contentviews = LayoutInflater.from(getApplication()).inflate(R.layout.rank_share_popwindow, null);
        TextView sharetofriend = (TextView) contentviews.findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend = (TextView) contentviews.findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView cancel = (TextView) contentviews.findViewById(R.id.tv_share_popwindow_cancel);
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int hight = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The popup is created focusable.
        final PopupWindow popupWindow = new PopupWindow(contentviews, width, hight, true);
        popupWindow.setTouchable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        sharetofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(false);
            }
        });

        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToWeixin(true);
            }
        });
        // Returning false passes touches on to the popup's own handling, so a tap outside can
        // still dismiss it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss

            }
        });

        // A background drawable is set, here a transparent one, because on older Android versions
        // a PopupWindow without one does not dismiss on outside touch.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置背景为透明
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /*
    *分享到微信
    */
    private void shareToWeixin(boolean isfriend) {
        // Takes the screenshot, then appends the bundled image underneath it, scaled to the same
        // width.
        Bitmap bm = GetandSaveCurrentImage();
        Bitmap codeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.code);
        Bitmap sharbitmap = combineBitmap(bm, codeBitmap);
        WXImageObject wxImageObject = new WXImageObject(sharbitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = wxImageObject;
        // WeChat shows a small preview, so a 70x70 copy of the composed image is sent as thumbData
        // alongside the full image.
        Bitmap thumbitmap = Bitmap.createScaledBitmap(sharbitmap, 70, 70, true);
        mediaMessage.thumbData = Util.bmpToByteArray(thumbitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = mediaMessage;
        // true sends to a chat session and false to the timeline. In the popup, the friend label
        // maps to false and the WeChat-friend label to true.
        if (isfriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);
    }

    //生成分享请求的transaction标识
    private String buildTransaction(String type) {
        // Gives each request a distinct tag by appending the current time in milliseconds, for
        // example "img" followed by the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /*
    *获取手机状态栏高度的方法
    */
    public int getBarHeight() {
        // Fallback height in pixels, used when the reflective lookup fails.
        int sbar = 38;
        try {
            // Reads the status bar height's resource id from the platform's internal dimen class
            // by reflection, then converts that id to a pixel size.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbar;

    }

    /*
    *放大缩小分享图片的方法
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高.
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例.
        float scaleWidth = ((float) newWidth) / width;
        // Width and height scale independently, so the aspect ratio changes unless both ratios
        // match. combineBitmap passes the background's own size, which gives a scale of 1.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /*
    *将分享的上半截和下半截拼起来
     */
    public Bitmap combineBitmap(Bitmap background, Bitmap foreground) throws OutOfMemoryError {
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        // Keeps the foreground's aspect ratio at the background's width, using integer division.
        // For example, a 1080-wide background with a 540x300 foreground gives 1080*300/540 = 600
        // rows.
        int newheight = bgWidth * fgHeight / fgWidth;
        Bitmap newbkbitmap = zoomImg(background, bgWidth, bgHeight);
        Bitmap newfgbitmap = zoomImg(foreground, bgWidth, newheight);
        // RGB_565 has no alpha channel, so transparent areas of either image come out opaque.
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight + newheight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(newbkbitmap, 0, 0, null);
        canvas.drawBitmap(newfgbitmap, 0, bgHeight, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // Cuts the status bar strip off the top of the screenshot. The height shrinks by that
        // amount, and the appended image stays at the bottom.
        return Bitmap.createBitmap(newmap, 0, getBarHeight(), newmap.getWidth(), newmap.getHeight() - getBarHeight());

    }

    /**
     * 获取当前屏幕的截图
     */
    private Bitmap GetandSaveCurrentImage() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        View decorview = this.getWindow().getDecorView();
        // Enables the decor view's drawing cache and returns the cached bitmap directly. That
        // bitmap belongs to the view's cache, and it covers the whole window, including the status
        // bar area that combineBitmap later crops.
        decorview.setDrawingCacheEnabled(true);
        Bmp = decorview.getDrawingCache();
        return Bmp;
    }
}
