/*
 * Shows one graffiti post from the starting intent, with its praise count and comment list, and
 * lets the user praise, comment, reply, delete their own comments and share to WeChat. Network
 * reads run on plain threads and post results to the handler field, whose message codes drive the
 * UI: 0 refreshes praise state, 1 checks a praise toggle and re-reads the count, 3 replaces the
 * comment list, and 6 starts a comment reload. Writes go through xUtils callbacks, which either
 * post to the same handler or update views directly. When the post has a share limit, sharing
 * first asks the server to count the share, then sends either a web page link or a screenshot with
 * a code image appended.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Reply;
import com.garrotec.admin.kuibu.qkbb.adapter.ReplyListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpPut;
import com.garrotec.admin.kuibu.qkbb.funcation.HttpURLConnHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.ImageDownloadSDCardCacheHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Post, comment and share state lives in fields shared by the main thread, worker threads and the
 * handler. onCreate must build the views before any of that state is touched.
 */
public class GraffitiActivity extends Activity {
    private TitleBarView mTitleBarView;
    private ImageView mIv_head;
    private TextView mTv_name;
    private TextView mTv_time;
    private TextView mTv_content;
    private ImageView mIv_pic;
    /**
     * Post being shown, read from the intent in initData. Every request reuses its road, group and
     * post ids.
     */
    private BBS mBbs;
    private ImageView mIv_zan;
    private ImageView mIv_pinglun;
    private TextView mTv_zan;
    private TextView mTv_pinglun;
    private ListView mListview;
    /**
     * Comment rows. The adapter is given this same list object, so the handler refills it in place
     * instead of replacing it.
     */
    private List<Reply> replyList;
    private ReplyListAdapter adapter;
    private LinearLayout mLl_linearlayout;
    private EditText mEt_pinglun;
    private Button mSendButton;
    /**
     * Token read from SD card storage. It is sent in request URLs and compared with reply author
     * ids to tell the user's own comments apart.
     */
    private String user_token;
    /**
     * An empty string means the next send posts a top-level comment. Otherwise it holds the user
     * id being replied to, which is sent as the replyuserid field.
     */
    private String replyuserid;
    private ImageDownloadSDCardCacheHelper mImageDownloadSDCardCacheHelper;
    private OSShelp osShelp;
    /**
     * Keys and values of the last comment request. The send handler fills them, and PostData pairs
     * them by index.
     */
    private String[] type;
    private String[] data;
    private Bitmap resultbitmap;
    private ImageView logoImage;
    private TextView nicknameText;
    private TextView idText;
    private LinearLayout logoLayout;
    /**
     * Praise total and the server's like flag. Both are written on the getPraise thread and read
     * in handler case 0, where like 1 sets isPraised true and 2 sets it false.
     */
    int praiseTotal;
    int like;
    String putPraise;
    /**
     * Local record of whether the user has praised. It is flipped on each tap and overwritten from
     * the server by handler case 0.
     */
    boolean isPraised = false;
    /**
     * Value sent as the action parameter of the praise request: 1 to praise, 2 to withdraw.
     */
    private int action;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    /**
     * Share state. content and shareTitle feed the web-page share and change only in the
     * share-limit branches. picture starts as the post's picture and is compared with the post's
     * new picture.
     */
    private String content;
    private String picture;
    private String shareTitle;
    private String bigUrl;
    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData and initEvent both use the views it looks up.
        initView();
        initData();
        initEvent();
    }

    /**
     * Wires every click handler. None of them runs until the user acts, so they can rely on the
     * fields initData has set.
     */
    private void initEvent() {
        mTitleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            public void onClick(View v) {
                GraffitiActivity.this.finish();
            }
        });
        mTitleBarView.setRightButtonClick(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    showPopupWindow(mTitleBarView.getRootView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mIv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon changes at once, before the server answers. A 200 reply or a network
                // error later leads to getPraise, which resets the icon and isPraised from the
                // server.
                if (isPraised) {
                    mIv_zan.setImageResource(R.mipmap.zan1_null);
                    action=2;
                    putPraise();
                } else {
                    mIv_zan.setImageResource(R.mipmap.dian1_zan);
                    action=1;
                    putPraise();
                }
                // Flipped after the request starts. putPraise reads action, not isPraised, so this
                // order only matters for the next tap.
                isPraised=!isPraised;
            }
        });
        mIv_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing replyuserid makes the next send a top-level comment rather than a
                // reply.
                replyuserid="";
                mLl_linearlayout.setVisibility(View.VISIBLE);
                mEt_pinglun.setText("");
                mEt_pinglun.setHint("请输入评论内容");
                mEt_pinglun.requestFocus();
                InputMethodManager imm = (InputMethodManager) mEt_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEt_pinglun, InputMethodManager.SHOW_FORCED);
            }
        });
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected with a toast, but accepted text is sent
                // untrimmed.
                if (!TextUtils.isEmpty(mEt_pinglun.getText().toString().trim())) {
                    // The input bar is hidden before the request. PostData's error callback shows
                    // it again, with the text still in place.
                    mLl_linearlayout.setVisibility(View.GONE);
                    final String url = "https://app.service.example/v1/users/road/group/bbs/reply?user_token=";
                    // replyuserid is null until the comment icon or a list row has been tapped, so
                    // this equals call needs one of those taps first.
                    if (replyuserid.equals("")) {
                        String[] type = new String[]{"roadid", "groupid", "postid", "content"};
                        String[] data = new String[]{mBbs.getRoadid(), mBbs.getGroupid(), mBbs.getPostid(), mEt_pinglun.getText().toString()};
                        // The local arrays end with their block, so they are copied to the
                        // activity fields. The PostData call below names type and data, which at
                        // that point resolve to those fields.
                        GraffitiActivity.this.type = type;
                        GraffitiActivity.this.data = data;
                    } else {
                        String[] type = new String[]{"roadid", "groupid", "postid", "content", "replyuserid"};
                        String[] data = new String[]{mBbs.getRoadid(), mBbs.getGroupid(), mBbs.getPostid(), mEt_pinglun.getText().toString(), replyuserid};
                        GraffitiActivity.this.type = type;
                        GraffitiActivity.this.data = data;
                    }
                    PostData(type, data, url);

                } else {
                    Toast.makeText(GraffitiActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The token may still be null if the read in initData found nothing, so it is read
                // again here before comparing author ids.
                if (user_token == null) {
                    user_token = SDCardHelper.loadFileFromSdCard("user_token", GraffitiActivity.this);
                }
                // Own comments can be deleted, others' comments get a reply box
                if (!replyList.get(position).getUserid().equals(user_token)) {
                    showEdittext(position);
                } else {
                    // A small centered popup with delete and cancel entries, sized 165 by 40 dp
                    // converted to pixels.
                    View popView = LayoutInflater.from(GraffitiActivity.this).inflate(R.layout.popup, null);
                    final PopupWindow popupWindow = new PopupWindow(popView, Utils.dip2px(GraffitiActivity.this, 165), Utils.dip2px(GraffitiActivity.this, 40), true);
                    TextView deletetext = (TextView) popView.findViewById(R.id.popu_delete);
                    TextView cancletext = (TextView) popView.findViewById(R.id.popu_cancle);
                    deletetext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the row position. deleteComment looks the reply up again, so
                            // a list reloaded in between can yield a different reply, or none.
                            deleteComment(position);
                            popupWindow.dismiss();
                        }
                    });
                    cancletext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(mListview.getRootView(), Gravity.CENTER, 0, 0);
                }

            }
        });
        mIv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the picture name and a true flag extra to PhotoActivity.
                Intent intent = new Intent(GraffitiActivity.this, PhotoActivity.class);
                intent.putExtra("imagename", mBbs.getPicture());
                intent.putExtra("flage",true);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        // Cached token. The write methods reload it from the same store before each request.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        mListview.setDividerHeight(0);
        mListview.setDivider(new ColorDrawable(Color.WHITE));
        mListview.setFocusable(false);
        // The WeChat API object is registered with APP_ID here. Both share methods send through
        // it.
        api = WXAPIFactory.createWXAPI(getApplication(), APP_ID, true);
        api.registerApp(APP_ID);
        // The starting intent must carry a serialized BBS under "bbs", because every later step
        // dereferences mBbs.
        mBbs = (BBS) getIntent().getSerializableExtra("bbs");
        picture = mBbs.getPicture();
        replyList = new ArrayList<Reply>();
        mTitleBarView.settextColor(Color.WHITE);
        mTitleBarView.setTextSize(16);
        mTitleBarView.setCenterTexiView(mBbs.getAuthornickname()+"的涂鸦");
        mTitleBarView.setLeftButton(R.mipmap.fanhui_04);
        mTitleBarView.setRightButton("分享");
        osShelp = new OSShelp(this);
        // OSShelp turns the stored photo name into a URI. The cache helper is given both the URI
        // and the name to fill the head image.
        String uri = osShelp.getBitmap(mBbs.getAuthorphoto());
        mImageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
        mImageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(this, uri, mIv_head, mBbs.getAuthorphoto());
        String nickname = SDCardHelper.loadFileFromSdCard("nickname", this);
        // Nickname shown on the share watermark. When nothing is stored, the layout's own text
        // stays.
        if (nickname != null) {
            nicknameText.setText(nickname);
        }
        // A picture field holding the text "null" means no picture. Any other value shows the
        // image view and loads it.
        if (!mBbs.getPicture().equals("null")) {
            mIv_pic.setVisibility(View.VISIBLE);
            String bigurl = osShelp.getBitmap(mBbs.getPicture());
            ImageDownloadSDCardCacheHelper helper = new ImageDownloadSDCardCacheHelper();
            helper.myDownloadImageSDCardCache(this, bigurl, mIv_pic, mBbs.getPicture(),1,"sdsdfa");
        } else {
            mIv_pic.setVisibility(View.GONE);
        }
        mTv_name.setText(mBbs.getAuthornickname());
        mTv_content.setText(mBbs.getContent());
        mTv_time.setText(mBbs.getCreatetime());
        // getPraise starts its own thread, but getComment blocks, so it gets a thread here. Both
        // report back through handler.
        getPraise();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getComment();
            }
        }).start();
    }

    private void initView() {
        setContentView(R.layout.activity_graffiti);
        mTitleBarView = (TitleBarView) findViewById(R.id.titlebar_graffit);
        mIv_head = (ImageView) findViewById(R.id.iv_graffitiactivity_head);
        mTv_name = (TextView) findViewById(R.id.tv_graffitiactivity_name);
        mTv_time = (TextView) findViewById(R.id.tv_graffitiactivity_time);
        mTv_content = (TextView) findViewById(R.id.tv_graffitiactivity_content);
        mIv_pic = (ImageView) findViewById(R.id.iv_graffitiactivity_pic);
        mIv_zan = (ImageView) findViewById(R.id.iv_graffiti_zan);
        mIv_pinglun = (ImageView) findViewById(R.id.iv_graffiti_pinglu);
        mTv_zan = (TextView) findViewById(R.id.tv_zan_num);
        mTv_pinglun = (TextView) findViewById(R.id.tv_pinglun_num);
        mListview = (ListView) findViewById(R.id.lv_graffitlist_pinglun);
        mLl_linearlayout = (LinearLayout) findViewById(R.id.ll_comment_linearlayout);
        mEt_pinglun = (EditText) findViewById(R.id.pinglun_edittext);
        mSendButton = (Button) findViewById(R.id.fasongpinglun_sendbutton);
        logoImage = (ImageView) findViewById(R.id.graffiti_screen_logoimg);
        nicknameText = (TextView) findViewById(R.id.graffiti_screen_nickname);
        idText = (TextView) findViewById(R.id.graffiti_screen_id);
        logoLayout = (LinearLayout) findViewById(R.id.graffiti_screen_logo_linearlayout);
    }

    /**
     * Reads the post's praise total and the user's like flag on a new thread and stores them in
     * praiseTotal and like. It then posts message 0 so the handler updates the views on the main
     * thread. A null response or a non-200 meta code leaves the views unchanged.
     */
    public void getPraise() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                String getPraiseStr = "https://app.service.example/v1/users/road/group/bbs/like?user_token=" + user_token + "&roadid=" + mBbs.getRoadid() + "&groupid=" + mBbs.getGroupid() + "&postid=" + mBbs.getPostid();
                byte[] b = HttpURLConnHelper.loadByteFromURL(getPraiseStr, GraffitiActivity.this);
                if (b != null) {
                    String praise = new String(b);
                    try {
                        JSONObject objectPraise = new JSONObject(praise);
                        // Only meta.code 200 counts as success. The fields are written before the
                        // message is sent, so handler case 0 sees the new values.
                        if (objectPraise.getJSONObject("meta").getInt("code") == 200) {
                            JSONObject objectData = objectPraise.getJSONObject("data");
                            praiseTotal = objectData.getInt("total");
                            like = objectData.getInt("like");
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            handler.sendMessage(message);
                        } else {
                            Log.e("parise", "获取点赞信息的失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }

    // 0: praise info loaded, 1: praise toggled, 3: comments loaded, 6: comment posted/deleted
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread that created the activity, so it is the one place where
            // background results touch views.
            switch (msg.what) {
                case 0:
                    mTv_zan.setText(praiseTotal + "");
                    // like 2 shows the empty icon and 1 the filled one; any other value leaves the
                    // icon and isPraised as they were. Example: total 7 with like 1 shows "7" and
                    // a filled icon.
                    if (like == 2) {
                        mIv_zan.setImageResource(R.mipmap.zan1_null);
                        isPraised=false;
                    } else if (like == 1) {
                        mIv_zan.setImageResource(R.mipmap.dian1_zan);
                        isPraised=true;
                    }
                    break;
                case 1:
                    // obj is the JSON text built in putPraise's success callback. A 200 code
                    // re-reads the counts from the server instead of adjusting praiseTotal
                    // locally.
                    putPraise = msg.obj.toString();
                    try {
                        if (new JSONObject(putPraise).getJSONObject("meta").getInt("code") == 200) {
                            getPraise();
                        } else {
                            Log.e("parise", "点赞和取消点赞请求失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Cleared and refilled rather than replaced, because the adapter holds this
                    // same list object.
                    replyList.clear();
                    replyList.addAll((List<Reply>) msg.obj);
                    mTv_pinglun.setText(replyList.size() + "");
                    if (replyList.size() > 0) {
                        mListview.setVisibility(View.VISIBLE);
                        // The adapter is created on the first non-empty load only. Later loads
                        // just resize the list view and notify the adapter.
                        if (adapter == null) {
                            adapter = new ReplyListAdapter(GraffitiActivity.this);
                            adapter.setList(replyList);
                            mListview.setAdapter(adapter);
                            setListViewHeightBasedOnChildren(mListview);
                        } else {
                            setListViewHeightBasedOnChildren(mListview);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no comments the list view is hidden. The adapter, if one exists,
                        // keeps the now empty list.
                        mListview.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    // Reloading comments needs blocking network I/O, so it runs on a new thread.
                    // Its result comes back as message 3.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getComment();
                        }
                    }).start();
                    break;
            }

        }
    };

    /**
     * Blocking call that fetches the post's replies, parses data.reply into Reply objects and
     * posts them as message 3. In this class it is only called from worker threads. Each reply
     * must have content, createtime, replyid, replyuserid, userid, useridnickname and useridphoto;
     * replyuseridnickname may be absent.
     */
    public void getComment() {
        String getCommentStr = "https://app.service.example/v1/users/road/group/bbs/reply?user_token=" + user_token + "&roadid=" + mBbs.getRoadid() + "&groupid=" + mBbs.getGroupid() + "&postid=" + mBbs.getPostid();
        byte[] b = HttpURLConnHelper.loadByteFromURL(getCommentStr, GraffitiActivity.this);
        // A null response sends nothing, so the shown list stays as it was.
        if (b != null) {
            String comments = new String(b);
            List<Reply> list = new ArrayList<Reply>();
            try {
                JSONObject jsonObject = new JSONObject(comments);
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                JSONArray jsonArray = jsonObject1.getJSONArray("reply");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    Reply reply = new Reply();
                    reply.setContent(jsonObject2.getString("content"));
                    reply.setCreatetime(jsonObject2.getString("createtime"));
                    reply.setReplyid(jsonObject2.getString("replyid"));
                    reply.setReplyuserid(jsonObject2.getString("replyuserid"));
                    reply.setUserid(jsonObject2.getString("userid"));
                    reply.setUseridnickname(jsonObject2.getString("useridnickname"));
                    reply.setUseridphoto(jsonObject2.getString("useridphoto"));
                    // A missing replyuseridnickname only skips that one field; the reply is still
                    // added to the list.
                    try {
                        reply.setReplyuseridnickname(jsonObject2.getString("replyuseridnickname"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(reply);
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
            Message message = new Message();
            message.what = 3;
            message.obj = list;
            handler.sendMessage(message);
        }
    }

    /**
     * Sends the praise toggle as a PUT, with the action field set by the click handler. On success
     * the reply goes to handler case 1. On a network error the praise state is re-read, so the
     * icon returns to what the server reports.
     */
    public void putPraise() {
        String[] putKey = new String[]{"user_token", "roadid", "groupid", "postid", "action"};
        String[] putPar = new String[]{user_token, mBbs.getRoadid(), mBbs.getGroupid(), mBbs.getPostid(), String.valueOf(action)};
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        RequestParams params = new RequestParams("https://app.service.example/v1/users/road/group/bbs/like?user_token=" + user_token);
        // Keys and values pair by index, so both arrays must keep the same length and order.
        for (int i = 0; i < putKey.length; i++) {
            params.addBodyParameter(putKey[i], putPar[i]);
        }
        x.http().request(HttpMethod.PUT, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that is not JSON is only logged; nothing re-reads the praise state in
                // that case.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message message = handler.obtainMessage();
                    message.obj = jsonObject.toString();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getPraise();

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts a comment, using type[i] as the key for data[i], to uri with the reloaded token
     * appended. Success shows a toast and sends message 6 to reload the comments; failure shows
     * the input bar again. data must be at least as long as type.
     */
    public void PostData(String[] type, String[] data, String uri) {
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        // uri must end with the token parameter name, because the token is appended as-is.
        RequestParams params = new RequestParams(uri + user_token.toString());
        for (int i = 0; i < type.length; i++) {
            params.addBodyParameter(type[i], data[i]);
        }
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(GraffitiActivity.this, "请求已发送", Toast.LENGTH_SHORT).show();
                Message msg = new Message();
                msg.what = 6;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mLl_linearlayout.setVisibility(View.VISIBLE);
                Toast.makeText(GraffitiActivity.this, "评论发送失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Looks up the reply at the given position and hands its ids to HttpPut.DeleteData together
     * with handler. An out-of-range position is logged and nothing is sent.
     */
    public void deleteComment(int postions) {
        HttpPut httpPut = new HttpPut(this);
        Reply reply = null;
        try {
            reply = replyList.get(postions);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String[] type = new String[]{"roadid", "groupid", "postid", "replyid"};
        String[] data = new String[]{mBbs.getRoadid(), mBbs.getGroupid(), mBbs.getPostid(), reply.getReplyid()};
        httpPut.DeleteData(type, data, "https://app.service.example/v1/users/road/group/bbs/reply?user_token=", handler);
    }

    /**
     * Turns the input bar into a reply to the tapped comment: replyuserid becomes that comment's
     * author id, so the next send includes a replyuserid field. When the id is the text "null",
     * the bar is shown without changing the text, the hint or the keyboard, and replyuserid still
     * holds that text.
     */
    private void showEdittext(int position) {
        mLl_linearlayout.setVisibility(View.VISIBLE);
        replyuserid = replyList.get(position).getUserid();
        if (!replyuserid.equals("null")) {
            mEt_pinglun.setText("");
            mEt_pinglun.requestFocus();
            mEt_pinglun.setHint("回复" + replyList.get(position).getUseridnickname());
            InputMethodManager imm = (InputMethodManager) mEt_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEt_pinglun, InputMethodManager.SHOW_FORCED);
        }
    }



    /**
     * Builds the share sheet and shows it at the bottom of the given view. The first entry shares
     * to the WeChat timeline and the second to a chat session; the save entry is hidden. When the
     * post has a share limit, each entry first posts to the share counter and decides from
     * sharenum and totalshared what to send.
     */
    private void showPopupWindow(View view) throws Exception{


        View contentView = LayoutInflater.from(getApplication()).inflate(
                R.layout.share_popwindow, null);
        TextView sharetofriend=(TextView)contentView.findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend=(TextView)contentView.findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView savetopic=(TextView)contentView.findViewById(R.id.tv_share_popwindow_save);
        savetopic.setVisibility(View.GONE);
        TextView cancel=(TextView)contentView.findViewById(R.id.tv_share_popwindow_cancel);
        final LinearLayout layout=(LinearLayout) contentView.findViewById(R.id.ll_popwindow_bg);


        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);
        sharetofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a share limit, the server counts the share before it is sent
                if(mBbs.getSharelimit()!=0){
                    RequestParams params = new RequestParams("https://app.service.example/v1/users/road/group/poishare?user_token=" + user_token);
                    params.addBodyParameter("roadid",mBbs.getRoadid());
                    params.addBodyParameter("groupid",mBbs.getGroupid());
                    params.addBodyParameter("postid",mBbs.getPostid());
                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject1=new JSONObject(result).getJSONObject("data");
                                int sharenum=jsonObject1.getInt("sharenum");
                                int totalshared=jsonObject1.getInt("totalshared");
                                LogUtil.e(""+mBbs.getSharelimit());
                                // Limit reached: limitnode 1 refuses outright. Otherwise the
                                // post's replacement content, title and picture take over. A new
                                // picture is loaded into the view and the user is asked to share
                                // again, while an unchanged picture is shared now. Example:
                                // sharelimit 100 and totalshared 100 take this branch.
                                if(totalshared>=mBbs.getSharelimit()){
                                    LogUtil.e(""+mBbs.getLimitnode());
                                    if(mBbs.getLimitnode()==1){
                                        Toast.makeText(GraffitiActivity.this,"对不起，该兴趣点分享已达上限",Toast.LENGTH_SHORT).show();
                                    }else {
                                        logoImage.setImageResource(R.mipmap.logo);
                                        // Watermark id text. Example: token abc and sharenum 5
                                        // give "/abc/5th".
                                        idText.setText("/"+user_token+"/"+sharenum+"th");
                                            if(mBbs.getWatermark()==1){
                                                logoLayout.setVisibility(View.VISIBLE);
                                            }else {
                                                logoLayout.setVisibility(View.GONE);
                                            }
                                            // Replacement values that are null, empty or the text
                                            // "null" leave the current content, title or picture
                                            // unchanged.
                                            if(mBbs.getNewcontent() !=null&&!mBbs.getNewcontent().equals("")&&!mBbs.getNewcontent().equals("null")){
                                                content=mBbs.getNewcontent();
                                            }
                                            if(mBbs.getNewsharetitle()!=null&&!mBbs.getNewsharetitle().equals("")&&!mBbs.getNewsharetitle().equals("null")){
                                                shareTitle=mBbs.getNewsharetitle();
                                            }
                                            if(mBbs.getNewpicture()!=null&&!mBbs.getNewpicture().equals("")&&!mBbs.getNewpicture().equals("null")){
                                                // Compared with the picture field, not the post's
                                                // original picture. After one swap, a second tap
                                                // still over the limit finds them equal and shares.
                                                if(!picture.equals(mBbs.getNewpicture())){
                                                    picture=mBbs.getNewpicture();
                                                    OSShelp oos=new OSShelp(GraffitiActivity.this);
                                                    bigUrl=oos.getBitmap(picture);
                                                    ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper=new ImageDownloadSDCardCacheHelper();
                                                    // Loads the new picture into the post image, so a
                                                    // following screenshot share shows it.
                                                    imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(GraffitiActivity.this,bigUrl,mIv_pic,picture);
                                                    Toast.makeText(GraffitiActivity.this,"对不起，分享已达上限，请重新分享！",Toast.LENGTH_SHORT).show();
                                                }else{
                                                    if(webUrl!=null&&!webUrl.equals("")&&!webUrl.equals("null")){
                                                        shareToWeb(false,webUrl,sharenum);
                                                    }else{
                                                        shareToWeixin(false);
                                                    }
                                                }
                                            }
                                        }
                                }else{
                                    // Under the limit, the timeline entry shares at once without
                                    // touching the watermark views.
                                    if(webUrl!=null&&!webUrl.equals("")&&!webUrl.equals("null")){
                                        shareToWeb(false,webUrl,sharenum);
                                    }else{
                                        shareToWeixin(false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // A failed counter request sends nothing and shows nothing.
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
                }else{
                    // sharelimit 0 means no counting. The post is shared directly with share
                    // number 0, which shareToWeb leaves out of the URL because it checks the limit
                    // too.
                    if(webUrl!=null&&!webUrl.equals("")&&!webUrl.equals("null")){
                        shareToWeb(false,webUrl,0);
                    }else{
                        shareToWeixin(false);
                    }
                }

            }
        });
        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the timeline entry, but with isfriend true, so shares go to a chat
                // session.
                if(mBbs.getSharelimit()!=0){
                    RequestParams params = new RequestParams("https://app.service.example/v1/users/road/group/poishare?user_token=" + user_token);
                    params.addBodyParameter("roadid",mBbs.getRoadid());
                    params.addBodyParameter("groupid",mBbs.getGroupid());
                    params.addBodyParameter("postid",mBbs.getPostid());
                    x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject1=new JSONObject(result).getJSONObject("data");
                                int sharenum=jsonObject1.getInt("sharenum");
                                int totalshared=jsonObject1.getInt("totalshared");
                                if(totalshared>=mBbs.getSharelimit()){
                                    if(mBbs.getLimitnode()==1){
                                        Toast.makeText(GraffitiActivity.this,"对不起，该兴趣点分享已达上限",Toast.LENGTH_SHORT).show();
                                    }else {
                                        logoImage.setImageResource(R.mipmap.logo);
                                        idText.setText("/"+user_token+"/"+sharenum+"th");
                                            if(mBbs.getWatermark()==1){
                                                logoLayout.setVisibility(View.VISIBLE);
                                            }else {
                                                logoLayout.setVisibility(View.GONE);
                                            }
                                            if(mBbs.getNewsharetitle()!=null&&!mBbs.getNewsharetitle().equals("")&&!mBbs.getNewsharetitle().equals("null")){
                                                shareTitle=mBbs.getNewsharetitle();
                                            }
                                            if(mBbs.getNewcontent() !=null&&!mBbs.getNewcontent().equals("")&&!mBbs.getNewcontent().equals("null")){
                                                content=mBbs.getNewcontent();
                                            }
                                            if(mBbs.getNewpicture()!=null&&!mBbs.getNewpicture().equals("")&&!mBbs.getNewpicture().equals("null")){
                                                if(!picture.equals(mBbs.getNewpicture())){
                                                    picture=mBbs.getNewpicture();
                                                    ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper=new ImageDownloadSDCardCacheHelper();
                                                    OSShelp osShelp=new OSShelp(GraffitiActivity.this);
                                                    bigUrl=osShelp.getBitmap(picture);
                                                    imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(GraffitiActivity.this,bigUrl,mIv_pic,picture);
                                                    Toast.makeText(GraffitiActivity.this,"对不起，分享已达上限，请重新分享！",Toast.LENGTH_SHORT).show();
                                                }else{
                                                    LogUtil.e(webUrl);
                                                    if(webUrl!=null&&!webUrl.equals("")&&!webUrl.equals("null")){
                                                        LogUtil.e(webUrl);
                                                        shareToWeb(true,webUrl,sharenum);
                                                    }else{
                                                        shareToWeixin(true);
                                                    }
                                                }
                                            }
                                        }
                                }else {
                                    LogUtil.e("未达到上限");
                                    // Unlike the timeline entry, this under-limit path also sets
                                    // the logo image, the id text and the watermark visibility
                                    // before sharing.
                                    logoImage.setImageResource(R.mipmap.k_logo);
                                    idText.setText("/"+user_token+"/"+sharenum+"th");
                                    if(mBbs.getWatermark()==1){
                                        logoLayout.setVisibility(View.VISIBLE);
                                    }else {
                                        logoLayout.setVisibility(View.GONE);
                                    }
                                    LogUtil.e(webUrl);
                                    if(webUrl!=null&&!webUrl.equals("")&&!webUrl.equals("null")){
                                        LogUtil.e("分享web");
                                        shareToWeb(true,webUrl,sharenum);
                                    }else{
                                        LogUtil.e("分享截屏");
                                        shareToWeixin(true);
                                    }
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
            }else{
                    if(webUrl!=null&&!webUrl.equals("")&&!webUrl.equals("null")){
                        shareToWeb(true,webUrl,0);
                    }else{
                        shareToWeixin(true);
                    }
                }
        }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The interceptor only logs and returns false, so touches reach the popup normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popuptouch", "onTouch : ");
                return false;
            }
        });
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));



        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);


    }

    /**
     * Downloads the image at url asynchronously, adds the logo layout as a watermark when the post
     * asks for one, saves the result under the post's picture name, and reports the path or the
     * failure by toast. The method returns the resultbitmap field at once, before the download
     * finishes.
     */
    private Bitmap DownBitmap(String url){
        RequestParams params = new RequestParams(url);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                Bitmap pictureBitmap=BitmapFactory.decodeByteArray(result,0,result.length);
                Bitmap bmp = null;
                LogUtil.e(""+pictureBitmap.getByteCount());
                LogUtil.e(""+mBbs.getWatermark());

                // The watermark is the logo layout's drawing cache, merged by BitmapHelper at the
                // layout's width and the cached bitmap's height.
                if(mBbs.getWatermark()==1){
                    logoLayout.buildDrawingCache();
                    Bitmap logoBitmap=logoLayout.getDrawingCache();
                    LogUtil.e(""+logoBitmap.getByteCount());
                    bmp = BitmapHelper.addWatermarkBitmap(pictureBitmap, logoBitmap,GraffitiActivity.this,logoLayout.getWidth(),logoBitmap.getHeight());
                }else{
                    bmp=pictureBitmap;
                }

                // The logo layout is hidden once it has been rendered into the image.
                logoLayout.setVisibility(View.GONE);
                String resultStr=BitmapHelper.saveMyBitmap(bmp,mBbs.getPicture());
                LogUtil.e(""+resultStr);
                // A null result from saveMyBitmap is treated as a failed save.
                if(resultStr!= null){
                    LogUtil.e("图片已保存至"+BitmapHelper.IMAGE_PATH+ File.separator+mBbs.getPicture());
                    Toast.makeText(GraffitiActivity.this,"图片已保存至"+BitmapHelper.IMAGE_PATH+ File.separator+mBbs.getPicture(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(GraffitiActivity.this,"图片保存失败",Toast.LENGTH_SHORT).show();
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
        return resultbitmap;
    }

    // Shares a screenshot of the activity with the code image appended below it
    private  void  shareToWeixin(boolean isfriend){

            // Captures the window as it is drawn right now, so the logo layout's visibility at
            // this moment decides whether the watermark is in the picture.
            Bitmap playcackbmp=GetandSaveCurrentImage();
            Bitmap codeBitmap=BitmapFactory.decodeResource(getResources(),R.mipmap.code);
         Bitmap sharbitmap=combineBitmap(playcackbmp,codeBitmap);
        WXImageObject wxImageObject=new WXImageObject(sharbitmap);
        WXMediaMessage mediaMessage=new WXMediaMessage();
        mediaMessage.mediaObject=wxImageObject;
        // The thumbnail is a 70 by 70 scaled copy of the combined image, converted to bytes by
        // Util.bmpToByteArray.
        Bitmap thumbitmap=Bitmap.createScaledBitmap(sharbitmap,70,70,true);
        mediaMessage.thumbData= Util.bmpToByteArray(thumbitmap,true);
        SendMessageToWX.Req req=new SendMessageToWX.Req();
        req.transaction=buildTransaction("img");
        req.message=mediaMessage;
        // isfriend true sends to a chat session; false sends to the timeline.
        if(isfriend){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else {
            req.scene=SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        // Shows the logo layout again once the request has been handed to WeChat.
        logoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the logo layout rendered through its drawing cache.
     */
    private Bitmap getBitmap(){
        Bitmap bitmap=Bitmap.createBitmap(Utils.dip2px(GraffitiActivity.this,200),Utils.dip2px(GraffitiActivity.this,50), Bitmap.Config.RGB_565);
        logoLayout.buildDrawingCache();
       return logoLayout.getDrawingCache();
    }

    /**
     * Returns the decor view's drawing cache: the whole window, status bar area included, at the
     * view's current size. combineBitmap later crops the status bar rows away.
     */
    private Bitmap GetandSaveCurrentImage()
    {
        View view = getWindow().getDecorView();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int w = view.getWidth();
        int h = view.getHeight();
        Point point = new Point();
        display.getSize(point);
        int x = point.x;
        int y = point.y;
        Bitmap bmp=Bitmap.createBitmap(w,h, Bitmap.Config.RGB_565);
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }
    /**
     * Builds a request tag from the type and the current time in milliseconds, e.g. "img" followed
     * by the millisecond count, or the count alone for a null type. Requests made in different
     * milliseconds get distinct tags.
     */
    private String buildTransaction(String type){
        return (type == null)?String.valueOf(System.currentTimeMillis()):type + System.currentTimeMillis();
    }

    // Stacks foreground under background (scaled to the same width) and cuts off the status bar
    public Bitmap combineBitmap(Bitmap background,Bitmap foreground,Bitmap logo) throws OutOfMemoryError {
        if(background == null){
            return null;
        }
            int bgWidth = background.getWidth();
            int bgHeight = background.getHeight();
            int fgWidth = foreground.getWidth();
            int fgHeight = foreground.getHeight();
            // Height the foreground needs at the background's width, keeping its aspect ratio;
            // integer division truncates. Example: a 1080x1920 background and a 300x400 foreground
            // give 1080*400/300 = 1440, so the canvas is 1080x3360.
            int newheight=bgWidth*fgHeight/fgWidth;
            Bitmap newbkbitmap=zoomImg(background,bgWidth,bgHeight);
            Bitmap newfgbitmap=zoomImg(foreground,bgWidth,newheight);
            Bitmap newmap = Bitmap.createBitmap(bgWidth,bgHeight+newheight,Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newmap);
            canvas.drawBitmap(newbkbitmap,0,0,null);
            // The logo is drawn just below the status bar rows, so it survives the crop at the
            // end.
            canvas.drawBitmap(logo,0,getBarHeight(),null);
            canvas.drawBitmap(newfgbitmap, 0, bgHeight,null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int  top = frame.top;
            View decorview = getWindow().getDecorView();
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int h = decorview.getHeight();
            // Drops the top getBarHeight() rows. With a 63 px bar, the 1080x3360 example becomes
            // 1080x3297.
            return Bitmap.createBitmap( newmap,0, getBarHeight(), newmap.getWidth(), newmap.getHeight()-getBarHeight());

    }

    /**
     * Stacks the code image under the screenshot the way the three-argument version does, without
     * a logo: screenshot at the top, foreground scaled to the same width below it, then the status
     * bar rows cut off. A null background gives null; a zero-width foreground divides by zero.
     */
    public Bitmap combineBitmap(Bitmap background,Bitmap foreground) throws OutOfMemoryError {
        if(background == null){
            return null;
        }
            int bgWidth = background.getWidth();
            int bgHeight = background.getHeight();
            int fgWidth = foreground.getWidth();
            int fgHeight = foreground.getHeight();
            int newheight=bgWidth*fgHeight/fgWidth;
            Bitmap newbkbitmap=zoomImg(background,bgWidth,bgHeight);
            Bitmap newfgbitmap=zoomImg(foreground,bgWidth,newheight);
            Bitmap newmap = Bitmap.createBitmap(bgWidth,bgHeight+newheight,Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newmap);
            canvas.drawBitmap(newbkbitmap,0,0,null);
            // Drawn at y = bgHeight, directly below the screenshot, which zoomImg kept at scale 1
            // because it was scaled to its own size.
            canvas.drawBitmap(newfgbitmap, 0, bgHeight,null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int  top = frame.top;
            View decorview = getWindow().getDecorView();
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int h = decorview.getHeight();
            return Bitmap.createBitmap( newmap,0, getBarHeight(), newmap.getWidth(), newmap.getHeight()-getBarHeight());

    }
    /**
     * Scales bm to exactly newWidth by newHeight with separate x and y factors and filtering, so
     * the aspect ratio changes unless the two factors match. Example: 300x400 to 1080x1440 uses
     * 3.6 for both.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
    }

    /**
     * Shares url as a web page. With a watermark, the user token and URL-encoded nickname are
     * appended as a query, plus sharenum when the post has a share limit. Because "?" is added,
     * url is expected to carry no query of its own. Example: token t, nickname "a b" and num 5
     * give url?user_token=t&nickname=a+b&sharenum=5.
     */
    private void shareToWeb(boolean isfriend,String url,int num){
        WXWebpageObject webpage = new WXWebpageObject();
        if(mBbs.getWatermark()==1){
            String nickname=SDCardHelper.loadFileFromSdCard("nickname",this);
            try {
                // A missing nickname is encoded as the empty string.
                url=url+"?user_token="+user_token+"&nickname="+ URLEncoder.encode(nickname==null?"":nickname,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(mBbs.getSharelimit()!=0){
                url=url+"&sharenum="+num;
            }
        }
        LogUtil.e(""+mBbs.getWatermark());
        LogUtil.e(""+mBbs.getSharelimit());
        webpage.webpageUrl = url;
        WXMediaMessage mediaMessage=new WXMediaMessage(webpage);
        // Title and description come from shareTitle and content, which only the share-limit
        // branches set.
        mediaMessage.title=shareTitle;
        mediaMessage.description=content;
        // The thumbnail is the app logo resource, not the post picture.
        Bitmap thumb= BitmapFactory.decodeResource(getResources(), R.mipmap.kuibulogo);
        mediaMessage.thumbData=Util.bmpToByteArray(thumb,true);
        SendMessageToWX.Req req=new SendMessageToWX.Req();
        req.transaction=buildTransaction("webpage");
        req.message=mediaMessage;
        if(isfriend){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else {
            req.scene=SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);
    }

    // Reads the system status bar height by reflection, 38 px if that fails
    public  int getBarHeight(){
        int sbar = 38;
        try {
            // Looks up the id of the system's internal status_bar_height dimen and lets the
            // activity's resources convert it to pixels. Any failure keeps the 38 px default.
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
     * Sets the list's height to the sum of all its rows, so every comment shows without the list
     * scrolling itself. It needs a ReplyListAdapter and does nothing when no adapter is set.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ReplyListAdapter listAdapter = (ReplyListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds a fixed 100 px and one divider per gap between rows. Example: three rows of 120 px
        // with divider height 2 give 360 + 100 + 4 = 464.
        params.height = totalHeight
                + (100)
                + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);

    }
}
