/*
 * Shows one friend's detail screen, compares the user's step count with the friend's, and offers
 * chat and screenshot sharing. onCreate runs its steps in a fixed order. initView binds the views
 * that initData then configures. setText computes mSteps from the intent extras. getData stores
 * user_token before choseTemplate builds its URL from both values. Two server replies come back as
 * handler messages on the main thread: the friend list fills in the tags, and the illustration
 * reply picks a layout. Sharing captures the window, appends a fixed image under it, crops the
 * status-bar band and sends the result through the WeChat SDK.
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
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StarDetails extends Activity {
    private TitleBarView titlebar;
    private ImageView headimageview;
    private TextView nameText;
    private TextView dist;
    private TextView addtag;
    private ImageView starimage;
    private ImageView myimage;
    private TextView numofpw;
    private friendFormap formap;
    private ArrayList<String> tags;
    private List<BBS> bbsList;
    /**
     * Count of entries in bbsList whose author equals the friend's id. It starts at 0 and is
     * incremented only by disposeBbs.
     */
    private int num;
    private SharedPreferences sharedPreferences;
    private TextView steptext;
    /**
     * Signed difference of own steps minus the friend's steps. A positive value or zero means the
     * user is ahead or level, and it is sent as the steps parameter of the illustration request.
     */
    private long mSteps;
    /**
     * Route length in steps from the "roadsteplenth" extra, defaulting to 0. It is the divisor
     * that turns the step gap into the scale used to place the avatar.
     */
    private int roadsteplength;
    private TextView chatbutton;
    private FrameLayout fl_content;
    private TextView stepstxt;
    private RequestQueue mQueue;
    private ArrayList<FriendData> dataList;
    private String user_token;
    private TextView iDtext;
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private LinearLayout mLl_new, mLl_old;
    private TextView mName, mId, mDes, mTxthead, mTxtbody;
    private ImageView mHead, mContent;
    private String mImagename;
    private String mDescription;
    /**
     * Top margins in dp for the avatar placed along the route. Index 0 is used for no gap, and
     * indexes 1 to 5 for gap-to-route ratios up to 0.2, 0.4, 0.6, 0.8 and 1 or more.
     */
    private int[] myheadposition = {45, 89, 133, 177, 221, 265};
    private ImageView zero_starhead,zero_myhead;
    private LinearLayout ll_zero_content;
    private Button mChat;
    /**
     * Message code for a parsed friend list. The illustration reply uses the literal 1, so the two
     * codes must stay different.
     */
    private static final int FINISH=0;
    private int mysteps;

    /**
     * The call order matters here. initData needs titlebar from initView, and setText reads formap
     * and mysteps from initData. choseTemplate needs mSteps from setText and user_token, which
     * getData assigns before it starts its thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_details);
        Log.e("StarDetails", "StarDetails");
        initView();
        initData();
        initEvent();
        setText();
        getData();
        choseTemplate();
    }

    @Override
    protected void onDestroy() {
        // mQueue is only created when choseTemplate finds a nickname, so it can still be null
        // here.
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Asks the server for an illustration that matches the step comparison with this friend. The
     * request goes through a Volley queue, and the reply is handed to the handler as message 1.
     * Nothing is requested when no nickname is stored.
     */
    private void choseTemplate() {
        String myusername = SDCardHelper.loadFileFromSdCard("nickname", getApplication());
        if (!TextUtils.isEmpty(myusername)) {
              try {
                 // Both nicknames are URL-encoded so that spaces and non-ASCII characters survive
                 // in the query string, for example a space becomes "+".
                 myusername = URLEncoder.encode(myusername,"utf-8");
              } catch (UnsupportedEncodingException e) {
                  e.printStackTrace();
             }
        String fiendname = formap.getUseridnickname();
        try {
           fiendname = URLEncoder.encode(fiendname,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        String url = "https://api.example/v1/appsettings/illustration?user_token=" + user_token + "&userid=" + user_token + "&username=" + myusername + "&steps=" + mSteps + "&isstar=" + formap.getIspublish() + "&friendid=" + formap.getUsetid() + "&friendname=" + fiendname;
        // Only the part before '?' is logged, so the token and names in the query are not written
        // to the log.
        Log.e("choseTemplate url", url.substring(0, url.indexOf('?')));
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject data = null;
                try {
                    String ss=s;
                    try {
                        // Re-reads the string's ISO-8859-1 bytes as UTF-8. This recovers UTF-8
                        // text when Volley decoded the body as Latin-1.
                        ss = new String(s.getBytes("iso-8859-1"),"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // If "data", "img" or "description" is missing, getString throws, no message
                    // is sent, and both layouts keep their XML visibility.
                    data = new JSONObject(ss)
                            .getJSONObject("data");
                    mImagename = data.getString("img");
                    mDescription = data.getString("description");
                    Message msg1 = Message.obtain();
                    msg1.what=1;
                    handler.sendMessage(msg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // A new queue is created per call and kept in mQueue so that onDestroy can stop it.
        mQueue = Volley.newRequestQueue(this);
        mQueue.add(request);
    } else
    {
        Log.e("StarDetails", "myusername  is null");
    }
}

    /**
     * Loads the friend list on a plain worker thread. user_token is assigned synchronously before
     * the thread starts, because choseTemplate reads it right after this returns.
     */
    private void getData() {
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = HttpURLConnHelper.loadByteFromURL("https://api.example/v1/users/friendlist?user_token=" + user_token, StarDetails.this);
                // A null result from the helper means the download failed, and the tags then stay
                // unset.
                if (b != null) {
                    // Decodes the bytes with the platform default charset.
                    String s = new String(b);
                    processData(s);
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread from getData. It rebuilds dataList from data.FriendData and then
     * posts FINISH, so that setTag touches the views on the main thread. On a JSON error no
     * message is posted and the tag text keeps its layout value.
     */
    public void processData(String jsonStr) {
        try {
            JSONArray tagArray=null;
            dataList = new ArrayList<>();
            JSONArray friendData = new JSONObject(jsonStr)
                    .getJSONObject("data")
                    .getJSONArray("FriendData");
            for (int i = 0; i < friendData.length(); i++) {
                JSONObject json = friendData.getJSONObject(i);
                FriendData d = new FriendData();
                d.setNickname(json.getString("nickname"));
                d.setOrigin_nickname(json.getString("origin_nickname"));
                d.setUserid(json.getString("userid"));
                ArrayList<String> tags = new ArrayList<String>();
                tagArray = null;
                // The "tag" key is optional. When it is missing or not an array, getJSONArray
                // throws, the exception is swallowed, and the friend gets an empty list.
                try {
                     tagArray = json.getJSONArray("tag");
                  } catch (Exception e) {
                 }
				if(tagArray!=null) {
                for (int j = 0; j < tagArray.length(); j++) {
                    tags.add(tagArray.getString(j));
                }
              }
               d.setTags(tags);
                dataList.add(d);
            }
            Message msg = Message.obtain();
            msg.what=FINISH;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Created while the activity is constructed, so it is bound to the main looper. Worker-thread
     * and network results reach the views through it.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case FINISH:
                   setTag();
                    break;
                case 1:
                     // If both fields are empty, the old layout stays. Otherwise the description
                     // is quoted, the image is downloaded into mContent, and the new layout is
                     // shown.
                     if(TextUtils.isEmpty(mImagename)&&TextUtils.isEmpty(mDescription)){
                         mLl_new.setVisibility(View.GONE);
                         mLl_old.setVisibility(View.VISIBLE);
                     } else {
                          mDes.setText("“" + mDescription + "”");
                          OSShelp myhelp = new OSShelp(getApplication());
                          String url1 = myhelp.getBitmap( mImagename);
                          new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), url1, mContent, mImagename);
                          mLl_new.setVisibility(View.VISIBLE);
                          mLl_old.setVisibility(View.GONE);
                     }
                    break;
            }
        }
    };

    /**
     * Finds the friend-list entry whose userid equals the shown friend's id. It then fills in that
     * entry's tags and the display name.
     */
    private void setTag() {
        //设置tag
            if (dataList != null) {
                for (FriendData data : dataList) {
                    if (data.getUserid().equals(formap.getUsetid())) {
                        tags = data.getTags();
                        if (tags != null) {
                            String tagtxt = "";
                            for (String tag : tags) {
                                try {
                                    // Each tag is URL-decoded and followed by a comma, for example
                                    // "a%20b" and "c" give "a b,c," before the trailing comma is
                                    // cut.
                                    tagtxt += URLDecoder.decode(tag,"utf-8") + ",";
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (tagtxt.length() > 0) {
                                tagtxt = tagtxt.substring(0, tagtxt.length() - 1);
                                addtag.setText(tagtxt);
                            } else {
                                // With no tags, the placeholder prompt text is shown instead.
                                addtag.setText("设置备注和标签");
                            }
                            // A JSON null nickname comes back from getString as the text "null",
                            // so the original nickname is used in that case.
                            if (!data.getNickname().equals("null")) {
                                nameText.setText(data.getNickname());
                                dist.setText("  我与" + data.getNickname() + "的路线距离");
                            } else {
                                nameText.setText(data.getOrigin_nickname());
                                dist.setText("  我与" + data.getOrigin_nickname() + "的路线距离");
                            }
                        } else {
                            addtag.setText("设置备注和标签");
                            if (!data.getNickname().equals("null")) {
                                nameText.setText(data.getNickname());
                                dist.setText("  我与" + data.getNickname() + "的路线距离");
                            } else {
                                nameText.setText(data.getOrigin_nickname());
                                dist.setText("  我与" + data.getOrigin_nickname() + "的路线距离");
                            }
                        }
                    }
                }
            }
        }

    /**
     * Fills the static part of the screen from the intent data. It loads avatars, counts posts,
     * computes the step gap and places the user's avatar along the route by the ratio of the gap
     * to roadsteplength. It also prepares the share card texts.
     */
    private void setText() {
        OSShelp osShelp = new OSShelp(getApplication());
        String url = osShelp.getBitmap(formap.getUseridphoto());
        new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), url, headimageview, formap.getUseridphoto());
        nameText.setText(formap.getUseridnickname());
        // num must be counted here, before the visibility check below reads it.
        disposeBbs();
        if (num <= 0) {
            numofpw.setVisibility(View.INVISIBLE);
        } else {
            numofpw.setVisibility(View.VISIBLE);
            numofpw.setText("有" + num + "处图文信息哟！");
        }
        dist.setText("  我与" + formap.getUseridnickname() + "的路线距离");
        // formap's steps must be a decimal integer string, otherwise parseInt throws during
        // onCreate.
        long starstep = Integer.parseInt(formap.getSteps());
        // substep is the unsigned gap shown to the user, while mSteps keeps the sign. For example,
        // own 5000 and friend 3000 give substep 2000 and mSteps 2000. Own 3000 and friend 5000
        // give 2000 and -2000.
        long substep = Math.abs(starstep - mysteps);
        mSteps = mysteps - starstep;
        steptext.setText(substep + "");
        String myimagname =SDCardHelper.loadFileFromSdCard("imagename", getApplication());
        LogUtil.e(myimagname);
        String myimageurl = osShelp.getBitmap(myimagname);
        // When the user is ahead or level, the user's own image goes into starimage and the
        // friend's photo into myimage. Otherwise the two are swapped.
        if (starstep <= mysteps) {
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), myimageurl, starimage,  myimagname, 1);
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), url, myimage, formap.getUseridphoto(), 1);
        } else {
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), myimageurl, myimage, myimagname, 1);
            new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), url, starimage, formap.getUseridphoto(), 1);
        }
        // For example, a gap of 1500 on a 10000 step route gives 0.15, which falls in the first
        // range and uses myheadposition[1], 89 dp. The value is computed in float, so an exact 0.2
        // lands just above 0.2 as a double and takes the next range.
        double scale = (float) substep / roadsteplength;
            if (scale > 0 && scale <= 0.2) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                params.leftMargin = -dip2px(this, 15);
                params.topMargin = dip2px(this, myheadposition[1]);
                myimage.setLayoutParams(params);
            } else if (scale > 0.2 && scale <= 0.4) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                params.leftMargin = -dip2px(this, 15);
                params.topMargin = dip2px(this, myheadposition[2]);
                myimage.setLayoutParams(params);
            } else if (scale > 0.4 && scale <= 0.6) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                params.leftMargin = -dip2px(this, 15);
                params.topMargin = dip2px(this, myheadposition[3]);
                myimage.setLayoutParams(params);
            } else if (scale > 0.6 && scale <= 0.8) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                params.leftMargin = -dip2px(this, 15);
                params.topMargin = dip2px(this, myheadposition[4]);
                myimage.setLayoutParams(params);
            } else if (scale > 0.8 && scale <= 1) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                params.leftMargin = -dip2px(this, 15);
                params.topMargin = dip2px(this, myheadposition[5]);
                myimage.setLayoutParams(params);
            } else if (substep > 0&&scale!=0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                params.leftMargin = -dip2px(this, 15);
                params.topMargin = dip2px(this, myheadposition[5]);
                myimage.setLayoutParams(params);
            }else {
                      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(myimage.getLayoutParams());
                      params.leftMargin = -dip2px(this, 15);
                      params.topMargin = dip2px(this, myheadposition[0]);
                      myimage.setLayoutParams(params);
                      ll_zero_content.setVisibility(View.VISIBLE);
                      OSShelp osShelp1 = new OSShelp(getApplication());
                      String myurl = osShelp1.getBitmap(formap.getUseridphoto());
                      new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), myurl, zero_starhead,  formap.getUseridphoto(),1);
                      String myimagename =SDCardHelper.loadFileFromSdCard("imagename", getApplication());
                      if(myimagename!=null) {
                          new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), myimageurl, zero_myhead, myimagename, 1);
                      }
             }

        // The rest fills the share card layout, which is the part that ends up in a shared
        // screenshot.
        OSShelp osShelp1 = new OSShelp(getApplication());
        String url1 = osShelp1.getBitmap(formap.getUseridphoto());
        new ImageDownloadSDCardCacheHelper().myDownloadImageSDCardCache(getApplication(), url1,mHead, formap.getUseridphoto());
        mId.setText("ID:"+ formap.getUsetid());
        mName.setText(formap.getUseridnickname());
        // A level score (mSteps 0) uses the "ahead" wording.
        if (mSteps >= 0) {
            mTxthead.setText("我超过" + formap.getUseridnickname());
            stepstxt.setText("超过");
        } else {
            mTxthead.setText("我落后" + formap.getUseridnickname());
            stepstxt.setText("落后");
        }
        mTxtbody.setText(substep + "步");
     }

    /**
     * Counts posts by the friend's id. It adds to num without resetting it, so it is meant to run
     * once. bbsList must not be null.
     */
    private void disposeBbs() {
        for (int i = 0; i < bbsList.size(); i++) {
            if (bbsList.get(i).getAuthor().equals(formap.getUsetid())) {
                num++;
            }
        }
    }

    /**
     * Wires the title bar, chat and overlay clicks. All of these use formap, so they rely on
     * initData having run.
     */
    private void initEvent() {
        titlebar.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only showing the popup is guarded here. The sharing work runs later in the
                // popup's own click listeners.
                try {
                    showPopupWindow(v);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                }
            }
        });
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                StarDetails.this.finish();
            }
        });
        // Both this button and chatbutton open a RongIM private chat with the friend's id and
        // nickname.
        mChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(StarDetails.this, formap.getUsetid(), formap.getUseridnickname());
                }
            }
        });
        // Tapping the zero-gap overlay hides it for the rest of this screen's life.
        ll_zero_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_zero_content.setVisibility(View.GONE);
            }
        });
        }

    /**
     * Sends an HTTP DELETE through xUtils with the token and friend id as body parameters. The
     * user sees the server's meta.message unless meta.code is 200. Network errors and cancellation
     * show nothing.
     */
    private void DeleteFriend() {
        RequestParams params = new RequestParams("https://api.example/v1/users/friend?user_token=" + user_token);
        params.addBodyParameter("user_token",user_token);
        params.addBodyParameter("friendid",formap.getUsetid());
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(result).getJSONObject("meta");
                    if(jsonObject1.getInt("code")!=200){
                        Toast.makeText(getApplication(),jsonObject1.getString("message"),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplication(),"删除成功",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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

    /**
     * Registers the WeChat API before any share and reads the intent extras that the later steps
     * rely on.
     */
    private void initData() {
        //注册微信
        api = WXAPIFactory.createWXAPI(getApplication(), APP_ID, true);
        api.registerApp(APP_ID);
        //获取数据
        Intent intent = getIntent();
        // "formap" and "bbslist" are required extras, because setText and disposeBbs dereference
        // them without a null check.
        formap = (friendFormap) intent.getSerializableExtra("formap");
        bbsList = (List<BBS>) intent.getSerializableExtra("bbslist");
        // Missing step extras default to 0. A 0 route length sends the avatar placement into the
        // Infinity or NaN cases described in setText.
        mysteps = intent.getIntExtra("step",0);
        roadsteplength=intent.getIntExtra("roadsteplenth",0);
        sharedPreferences = getApplication().getSharedPreferences("step", MODE_PRIVATE);
        titlebar.setCenterTexiView("详细资料");
        titlebar.settextColor(Color.WHITE);
        titlebar.setLeftButton(R.mipmap.fanhui_04);
        titlebar.setRightButton("分享");
    }

    /**
     * Binds every view used later. It must run first, since initData, initEvent and setText all
     * write to these fields.
     */
    private void initView() {
        titlebar = (TitleBarView) findViewById(R.id.star_details_titlebarview);
        headimageview = (ImageView) findViewById(R.id.activity_star_details_head);
        nameText = (TextView) findViewById(R.id.activity_star_details_name);
        addtag= (TextView) findViewById(R.id.tv_star_details_tag);
        dist = (TextView) findViewById(R.id.activity_star_dist);
        starimage = (ImageView) findViewById(R.id.iv_star_headportrait);
        myimage = (ImageView) findViewById(R.id.star_iv_myheadportrait);
        numofpw = (TextView) findViewById(R.id.activity_star_details_numofpw);
        steptext = (TextView) findViewById(R.id.tv_star_details_step);
        chatbutton = (TextView) findViewById(R.id.star_details_chat);
        fl_content = (FrameLayout) findViewById(R.id.fl_stardetails_content);
        stepstxt = (TextView) findViewById(R.id.star_details_steptxt);
        chatbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(StarDetails.this, formap.getUsetid(), formap.getUseridnickname());
                }
            }
        });
        zero_starhead = (ImageView) findViewById(R.id.zero_starhead);
        zero_myhead=(ImageView)findViewById(R.id.zero_star_myhead);
        ll_zero_content=(LinearLayout)findViewById(R.id.ll_zero_starcontent);
        mLl_old = (LinearLayout) findViewById(R.id.ll_star_old);
        mLl_new = (LinearLayout) findViewById(R.id.ll_star_new);
        mName = (TextView) findViewById(R.id.tv_star_name);
        mId = (TextView) findViewById(R.id.tv_star_id);
        mDes = (TextView) findViewById(R.id.tv_star_des);
        mTxthead = (TextView) findViewById(R.id.tv_star_head);
        mTxtbody = (TextView) findViewById(R.id.tv_star_body);
        mHead = (ImageView) findViewById(R.id.iv_star_head);
        mContent = (ImageView) findViewById(R.id.iv_star_content);
        mChat = (Button) findViewById(R.id.btn_star_chat);
    }

    /**
     * Applies the remark and tags returned by a child activity when it finishes with RESULT_OK.
     * The result must carry "tagslist", because size() is called on it directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==RESULT_OK){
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
                        tagstr += URLDecoder.decode(tag,"utf-8") + ",";
                    }
                    // The list is known to be non-empty here, so the string ends in a comma that
                    // can be cut.
                    tagstr = tagstr.substring(0, tagstr.length() - 1);
                    addtag.setText(tagstr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
          }
    }
    /**
     * Converts dp to pixels, rounding half up. For example, 89 dp at density 1.5 is 133.5 plus
     * 0.5, which gives 134. 15 dp at density 2.0 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Shows the share menu at the bottom of the given view's window. Each option calls
     * shareToWeixin with a different scene, and cancel dismisses the menu.
     */
    private void showPopupWindow(View view) throws Exception {
        View contentView = LayoutInflater.from(getApplication()).inflate(R.layout.rank_share_popwindow, null);
        TextView sharetofriend = (TextView) contentView.findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend = (TextView) contentView.findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_share_popwindow_cancel);
        // The last argument makes the popup focusable, so it takes key and touch focus while open.
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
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
                // This option passes false, which selects the timeline scene in shareToWeixin.
                shareToWeixin(false);
            }
        });
        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeixin(true);
            }
        });
        // Returning false lets every touch reach the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The popup is given a background drawable so that touches outside it dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Builds the share image from a window capture with the code image appended, then sends it.
     * isfriend true selects the chat-session scene and false selects the timeline.
     */
    private void shareToWeixin(boolean isfriend) {
        Bitmap bm = GetandSaveCurrentImage();
        Bitmap codeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.code);
        Bitmap sharbitmap = combineBitmap(bm, codeBitmap);
        WXImageObject wxImageObject = new WXImageObject(sharbitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = wxImageObject;
        //设置缩略图
        Bitmap thumbitmap = Bitmap.createScaledBitmap(sharbitmap, 70, 70, true);
        mediaMessage.thumbData = Util.bmpToByteArray(thumbitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = mediaMessage;
        if (isfriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    /**
     * Makes the transaction tag unique per send by appending the current milliseconds. For
     * example, "img" at millis 123 gives "img123", and a null type gives just the number.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns the status-bar height in pixels. It looks up the internal status_bar_height dimen id
     * by reflection and resolves it through resources, and falls back to 38 pixels if any step
     * throws.
     */
    public int getBarHeight() {
        int sbar = 38;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * Scales a bitmap to exact sizes with separate x and y factors. For example, 1080x200 to
     * 1080x400 gives factors 1.0 and 2.0.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Stacks the foreground under the background, scaled to the background's width. The status-bar
     * band is then cut from the top. A null background yields null.
     */
    public Bitmap combineBitmap(Bitmap background, Bitmap foreground) throws OutOfMemoryError {
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        // Keeps the foreground's aspect ratio at the new width, using integer division. For
        // example, a 1080x1920 background and a 540x300 foreground give a height of 600.
        int newheight = bgWidth * fgHeight / fgWidth;
        //创建新的bitmap，然后先绘制底图background再绘制前景图片
        //缩放图片
        Bitmap newbkbitmap = zoomImg(background, bgWidth, bgHeight);
        Bitmap newfgbitmap = zoomImg(foreground, bgWidth, newheight);

        // 创建一个指定宽度、高度的Bitmap对象
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight + newheight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(newbkbitmap, 0, 0, null);
        canvas.drawBitmap(newfgbitmap, 0, bgHeight, null);
        //保存所有元素
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        //裁掉顶部状态栏高度
        return Bitmap.createBitmap(newmap, 0, getBarHeight(),
                newmap.getWidth(), newmap.getHeight() - getBarHeight());
    }

    /**
     * Enables the decor view's drawing cache and returns that cached bitmap of the whole window.
     * combineBitmap later removes its top status-bar band.
     */
    private Bitmap GetandSaveCurrentImage() {
        //1.构建Bitmap
        WindowManager manager = getWindowManager();
        Display dis = manager.getDefaultDisplay();
        int w = dis.getWidth();
        int h = dis.getHeight();
        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        //2.获取屏幕
        View decorview = this.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true);
        Bmp = decorview.getDrawingCache();
        return Bmp;
    }

}
