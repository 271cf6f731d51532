/*
 * Shows one forum post about a point of interest, received as a serialized BBS extra, with its
 * picture, text, like count and replies, and lets the user like it, delete their own replies, open
 * a comment screen, share it to WeChat, or save its picture. onCreate binds views, then initData
 * chooses the title, content, picture and share URL (using the post's new* fields once the shared
 * count has passed the share limit) and starts background fetches of like state and replies.
 * Worker threads and xUtils callbacks pass results to the main-thread handler by message code: 0
 * for like state, 1 for a like-toggle response, 3 for a parsed reply list and 6 to reload replies.
 * The share and save actions first post to the share counter when a limit is set, then choose a
 * web-page share, a screenshot image share or a watermarked picture saved to storage. Fields such
 * as webUrl, picture, bigUrl, shareTitle and content are state that these paths both read and
 * overwrite.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.annotation.TargetApi;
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.garrotec.admin.kuibu.qkbb.view.CustomProgressDialog;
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
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Most UI work happens on the main thread through the handler; the network reads in getPraise and
 * getComment run on plain threads and hand their results back as messages.
 */
public class PoiActivity extends Activity {
    /**
     * Raw JSON text of the last like/unlike response, stored by handler case 1 just before it is
     * parsed.
     */
    String putPraise;
    private TitleBarView mTitleBarView;
    private BBS mBbs;
    private TextView mTv_zan_num;
    private TextView mTv_pinglu_num;
    private ListView mLv_pinglun;
    private ReplyListAdapter adapter;
    /**
     * Backing list for the reply adapter; handler case 3 clears and refills this same instance so
     * the adapter keeps pointing at current data.
     */
    private List<Reply> replyList;
    private TextView mTv_title;
    private TextView mTv_fenxiang;
    private ImageView mIv_pic;
    private TextView mTv_content;
    private ImageView mIv_zan;
    private ImageView mIv_pinglun;
    /**
     * Read from SD-card storage under the key "user_token"; several methods reload it because it
     * can still be null when they run.
     */
    private String user_token;
    /**
     * Sent to the server as the "action" body parameter: the like button sets 1 when liking and 2
     * when unliking just before calling putPraise.
     */
    int action;
    /**
     * Turns stored picture names into full image URLs through getBitmap; share handlers sometimes
     * build their own instance instead.
     */
    private OSShelp osShelp;
    /**
     * Name of the picture currently shown; share and save handlers compare it with getNewpicture()
     * to decide whether the image must be reloaded.
     */
    private String picture;
    /**
     * Page URL used for web shares; the text "null" or an empty string selects the screenshot
     * image share instead. initData leaves it null when the share limit was already passed, and
     * the share handlers fill it in.
     */
    private String webUrl;
    /**
     * Full URL of the current picture, used both to display it and, in DownBitmap, to fetch it for
     * saving.
     */
    private String bigUrl;
    /**
     * WeChat SDK handle, created and registered in initData before any share can send a request.
     */
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Last thumbnail decoded while building a web share.
     */
    private Bitmap thumb;
    private TextView nicknameText;//用户昵称
    private TextView idText;//用户nickname、ID、与分享次数
    /**
     * Title put on web-share messages; chosen in initData and replaced by the share handlers when
     * the limit is passed.
     */
    private String shareTitle;
    private String content;//分享时用的content
    private ImageView logoImage;//logo显示图标
    /**
     * Watermark strip (logo, nickname and id text) whose drawing cache is copied into saved and
     * shared images; its visibility is switched around each capture.
     */
    private LinearLayout logoLayout;
    private View myView;
    /**
     * Final URL placed in a web share, built in shareToWeb from webUrl plus query parameters when
     * the watermark is enabled.
     */
    private String sharUrl;
    private Bitmap resultbitmap;
    /**
     * Like state from the server: 1 means liked and 2 means not liked; handler case 0 maps it to
     * the icon and isPraised.
     */
    int like;
    /**
     * Shown while DownBitmap downloads the picture and cancelled when that download succeeds or
     * fails.
     */
    CustomProgressDialog progressDialog;
    /**
     * Total like count from the server, written on the getPraise thread and shown by handler case
     * 0.
     */
    int praiseTotal;

    /**
     * The order matters: initView binds the views that initData fills in and that initEvent
     * attaches listeners to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    /**
     * Wires the title bar, picture, like button, reply list and comment button; the listeners read
     * mBbs and replyList, which initData prepares first.
     */
    private void initEvent() {
        //标题栏
        mTitleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens the share sheet anchored to the window's root view; any exception while building
        // it is only logged.
        mTitleBarView.setRightButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showPopupWindow(mTitleBarView.getRootView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens the picture viewer with the current picture name, so after a switch to the post's
        // new picture the viewer shows the new one.
        mIv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PoiActivity.this, PhotoActivity.class);
                intent.putExtra("imagename", picture);
                intent.putExtra("flage", true );
                startActivity(intent);
            }
        });
        // The icon is changed before the server answers; the request's action comes from the state
        // before the flip. Example: isPraised false gives the filled icon, action 1, then
        // isPraised true. A successful reply leads to getPraise, which sets icon and count to the
        // server's values.
        mIv_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPraised) {
                    mIv_zan.setImageResource(R.mipmap.zan1_null);
                    action = 2;
                    putPraise();
                } else {
                    mIv_zan.setImageResource(R.mipmap.dian1_zan);
                    action = 1;
                    putPraise();

                }
                isPraised = !isPraised;
            }
        });
        // Only the author of a reply gets a delete/cancel popup: the row's userid must equal the
        // stored token, and taps on other rows do nothing.
        mLv_pinglun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Loads the token lazily, because the comparison below needs it and it may not
                // have been stored yet when the screen opened.
                if(user_token == null){
                    //截取参数
                    user_token = SDCardHelper.loadFileFromSdCard("user_token", PoiActivity.this);
                }
                if (replyList.get(position).getUserid().equals(user_token)){
                    View popupwindowView = LayoutInflater.from(PoiActivity.this).inflate(R.layout.popup, null);
                    // Popup is 165 by 40 dp and is created focusable.
                    final PopupWindow popupWindow = new PopupWindow(popupwindowView, Utils.dip2px(PoiActivity.this, 165), Utils.dip2px(PoiActivity.this, 40), true);
                    TextView deletetext = (TextView) popupwindowView.findViewById(R.id.popu_delete);
                    TextView cancletext = (TextView) popupwindowView.findViewById(R.id.popu_cancle);
                    deletetext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Exceptions from building the delete request are logged so that
                                // the popup is still dismissed.
                                deleteComment(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            popupWindow.dismiss();
                        }
                    });
                    cancletext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(mLv_pinglun.getRootView(), Gravity.CENTER, 0, 0);
                }
            }
        });
        // Request code 1 opens the comment screen for this post; onActivityResult reloads the
        // replies when that screen returns RESULT_OK.
        mIv_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PoiActivity.this, CommentActivity.class);
                intent.putExtra("bbs", mBbs);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Marked for API 16 because ImageView.setImageAlpha, used below for the logo, was added in
     * that level.
     */
    @TargetApi(16)
    private void initData() {

        //标题栏
        mTitleBarView.setTextSize(16);
        mTitleBarView.settextColor(Color.WHITE);
        mTitleBarView.setLeftButton(R.mipmap.fanhui_04);
        mTitleBarView.setCenterTexiView("兴趣点");
        mTitleBarView.setRightButton("分享");
        // Created before any picture name is turned into a URL below.
        osShelp = new OSShelp(this);
        // Token read here feeds the like and reply requests started at the end of this method.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        picture = null;
        mLv_pinglun.setFocusable(false);
        mLv_pinglun.setDivider(new ColorDrawable(Color.WHITE)); //设置颜色  
        mLv_pinglun.setDividerHeight(0); //设置高度
        // The API is created from the application context with signature checking on, then
        // registered with the same id.
        api = WXAPIFactory.createWXAPI(getApplication(), APP_ID, true);
        api.registerApp(APP_ID);
        // The "bbs" extra is required: every later step dereferences mBbs.
        mBbs = (BBS) getIntent().getSerializableExtra("bbs");
        mTv_title.setText(mBbs.getAuthornickname());
        replyList = new ArrayList<>();
        //设置数据
        if(mBbs.getSharelimit() != 0){
            mTv_fenxiang.setText(mBbs.getSharednumber()+"已分享");
            // In this branch webUrl gets the original share URL; the limit-passed branch below
            // leaves it unset.
            if(mBbs.getSharelimit() >= mBbs.getSharednumber()){
                LogUtil.e("未达到上限");
                bigUrl = osShelp.getBitmap(mBbs.getPicture());
                picture = mBbs.getPicture();
                mTv_content.setText(mBbs.getContent());
                webUrl = mBbs.getShareurl();
                shareTitle = mBbs.getSharetitle();
                content = mBbs.getContent();
            }else{
                LogUtil.e("已达到上限");
                // A new title counts as absent when it is null, the text "null" or empty; the
                // original title is used then.
                if(mBbs.getNewsharetitle() != null){
                    if (mBbs.getNewsharetitle().equals("null") || mBbs.getNewsharetitle().equals("")){
                        shareTitle=mBbs.getSharetitle();
                    }else{
                        shareTitle=mBbs.getNewsharetitle();
                    }
                }
                else{
                    shareTitle=mBbs.getSharetitle();
                }

                // Same fallback rule for the content: null, "null" or empty keeps the original
                // text.
                if(mBbs.getNewcontent() != null){
                    if (mBbs.getNewcontent().equals("null") || mBbs.getNewcontent().equals("")){
                        content=mBbs.getContent();
                    }else{
                        content=mBbs.getNewcontent();
                    }
                } else{
                    content=mBbs.getContent();
                }
                mTv_content.setText(content);
                LogUtil.e(mBbs.getNewpicture());
                if(mBbs  != null){
                    // A new picture of "null" or empty keeps the original picture; otherwise both
                    // picture and bigUrl switch to the new one.
                    if(mBbs.getNewpicture().equals("null") || mBbs.getNewpicture().equals("")){
                        bigUrl = osShelp.getBitmap(mBbs.getPicture());
                        picture = mBbs.getPicture();
                    }else{
                        LogUtil.e("设置新图片和weburl");
                        //加载大图
                        bigUrl = osShelp.getBitmap(mBbs.getNewpicture());
                        picture = mBbs.getNewpicture();
                        LogUtil.e(mBbs.getNewpicture());
                    }

                }
            }
        }else{
            // No share limit: the share counter is hidden and every value comes from the original
            // fields.
            shareTitle=mBbs.getSharetitle();
            mTv_fenxiang.setVisibility(View.GONE);
            webUrl = mBbs.getShareurl();
            mTv_content.setText(mBbs.getContent());
            bigUrl = osShelp.getBitmap(mBbs.getPicture());
            picture = mBbs.getPicture();
            content = mBbs.getContent();
        }
        //设置图片
        setImage(bigUrl);
        String nickname = SDCardHelper.loadFileFromSdCard("nickname", this);
        // Logo drawn at 40% opacity: 0.4 * 255 = 102 after the int cast.
        logoImage.setImageAlpha((int) (0.4 * 255));
        if(nickname != null){
            nicknameText.setText(nickname);
        }
        // The id line shows "/" followed by the token; the share handlers later add "/N" and "th"
        // with the user's share number.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        if(user_token != null){
            idText.setText("/"+user_token);
        }
        // Likes and replies load in parallel; getComment gets its own thread because
        // HttpURLConnHelper blocks until the body arrives.
        getPraise();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getComment();
            }
        }).start();
    }

    /**
     * Downloads the picture as bytes with xUtils, decodes it, and sets the image view's height so
     * the picture keeps its aspect ratio at the computed width. Errors and cancellations are
     * ignored, so the view keeps what it showed before.
     */
    private void setImage(String url) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                // The whole picture is decoded at full size, so a very large image costs memory in
                // proportion to its pixel count.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                // 得到图片宽高
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                //按屏幕宽度等比例调节图片高度
                ViewGroup.LayoutParams layoutParams = mIv_pic.getLayoutParams();
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // Target width is the display width minus Utils.px2dp(this, 32).
                int viewWidth = wm.getDefaultDisplay().getWidth() - Utils.px2dp(PoiActivity.this, 32);
                // Multiplying before dividing keeps integer precision. Example: a 800x600 bitmap
                // with viewWidth 1000 gives 600 * 1000 / 800 = 750.
                int height = h * viewWidth / w;
                //得到等比例压缩大小
                layoutParams.height=height;
                // Layout params are reapplied so the new height takes effect before the bitmap is
                // set.
                mIv_pic.setLayoutParams(layoutParams);
                //显示图片
                mIv_pic.setImageBitmap(bitmap);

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

    /**
     * setContentView has to run first so that each findViewById below finds its view.
     */
    private void initView() {
        // The progress dialog is created here, once, and reused by every save.
        setContentView(R.layout.activity_poi);
        progressDialog = CustomProgressDialog.createDialog(this);

        //标题栏
        mTitleBarView = (TitleBarView) findViewById(R.id.titlebar_poi);
        mTv_title = (TextView) findViewById(R.id.tv_poi_title);
        mTv_fenxiang = (TextView) findViewById(R.id.tv_poi_fenxiang);
        mIv_pic = (ImageView) findViewById(R.id.iv_poi_pic);
        mTv_content = (TextView) findViewById(R.id.tv_poi_content);
        mIv_zan = (ImageView) findViewById(R.id.iv_poi_zan);
        mIv_pinglun = (ImageView) findViewById(R.id.iv_poi_pinglu);
        mTv_zan_num = (TextView) findViewById(R.id.tv_poizan_num);
        mTv_pinglu_num = (TextView) findViewById(R.id.tv_poipinglun_num);
        mLv_pinglun = (ListView) findViewById(R.id.lv_poi_pinglun);
        logoImage = (ImageView) findViewById(R.id.poi_screen_logoimg);
        nicknameText = (TextView) findViewById(R.id.poi_screen_nickname);
        idText = (TextView) findViewById(R.id.poi_screen_id);
        logoLayout = (LinearLayout) findViewById(R.id.poi_screen_logo_linearlayout);
        // A separate inflated copy of the same layout, not attached to the window.
        myView = LayoutInflater.from(this).inflate(R.layout.activity_poi,null);
    }

    //获取点赞信息
    public void getPraise() {
        // Blocking GET on a plain thread with the token and the post's road, group and post ids in
        // the query. Only meta.code 200 leads to an update: data.total and data.like are stored
        // and message 0 is sent. Other codes are logged, a null body is ignored, and JSON errors
        // are printed.
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Identifiers are joined into the query string as they are, with no encoding.
                String getPraiseStr = "https://app.server.example/v1/users/road/group/bbs/like?user_token="+ user_token +"&roadid=" + mBbs.getRoadid() + "&groupid=" + mBbs.getGroupid() + "&postid=" + mBbs.getPostid();
                byte[] bytes = HttpURLConnHelper.loadByteFromURL(getPraiseStr,PoiActivity.this);
                // A null byte array means the download failed, and the like state simply stays as
                // it was.
                if(bytes != null){
                    String praise = new String(bytes);
                    try {
                        JSONObject objectPraise = new JSONObject(praise);
                        if (objectPraise.getJSONObject("meta").getInt("code")==200){
                            JSONObject objectData = objectPraise.getJSONObject("data");
                            // Both fields are written on this worker thread and read by handler
                            // case 0 after the message arrives.
                            praiseTotal = objectData.getInt("total");
                            like = objectData.getInt("like");
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                        else{
                            Log.e("parise","获取点赞信息的失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    /**
     * Local like state: set from the server in handler case 0 and flipped on each tap of the like
     * button.
     */
    boolean isPraised  = false;

    /**
     * Gives the list a fixed height that fits every row, so all replies show without the list
     * scrolling inside its parent. Returns without change when no adapter is set.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ReplyListAdapter adapter = (ReplyListAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = adapter.getCount();
        // Each row is built with a fresh view and measured with spec 0, which is
        // MeasureSpec.UNSPECIFIED with size 0, so each row reports the height it wants.
        for (int i = 0; i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // The list's existing layout params are edited and then reapplied so the new height is
        // used.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight+100 + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    /**
     * Created during field initialisation, on the main thread, so handleMessage runs on the main
     * thread and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 点赞信息已获取，更新界面
                case 0:
                    mTv_zan_num.setText(""+praiseTotal);
                    if (like == 1) {
                        //已点赞
                        mIv_zan.setImageResource(R.mipmap.dian1_zan);
                        isPraised = true;
                    }
                    if (like == 2) {
                        mIv_zan.setImageResource(R.mipmap.zan1_null);
                        isPraised = false;
                    }
                    break;
                // Response from putPraise. On code 200 the like state is fetched again so count
                // and icon follow the server; on other codes the optimistic icon set at tap time
                // stays.
                case 1:
                    putPraise = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(putPraise);
                        // Throws JSONException, which is caught below, if "meta" or "code" is
                        // missing.
                        if (object.getJSONObject("meta").getInt("code") == 200) {
                            getPraise();
                        } else {
                            Log.e("parise", "点赞和取消点赞请求失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply list from getComment; the list is replaced in place so the adapter's
                // reference stays valid.
                case 3:
                    // The count is shown even when it is 0; an empty result hides the list instead
                    // of showing an empty area.
                    replyList.clear();
                    replyList.addAll((List<Reply>) msg.obj);
                    mTv_pinglu_num.setText("" + replyList.size());
                    // An empty result hides the list instead of showing an empty area.
                    if (replyList.size() > 0) {
                        mLv_pinglun.setVisibility(View.VISIBLE);
                        // The adapter is created once, on the first non-empty result, and is
                        // reused after that.
                        if (adapter == null) {
                            adapter = new ReplyListAdapter(PoiActivity.this);
                            adapter.setList(replyList);
                            mLv_pinglun.setAdapter(adapter);
                            setListViewHeightBasedOnChildren(mLv_pinglun);
                        } else {
                            // Height is recomputed before the data change is announced; the
                            // adapter already reads from the refilled replyList, so the row count
                            // used here is current.
                            setListViewHeightBasedOnChildren(mLv_pinglun);
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        mLv_pinglun.setVisibility(View.GONE);
                    }
                    break;
                // Replies are reloaded on a new thread because getComment does a blocking
                // download.
                case 6:
                    //重新添加数据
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
    //    获取评论信息
    public void getComment() {
        // Blocking fetch and parse of the replies; callers run it off the main thread. Each reply
        // needs every field read with getString, which throws when one is missing; only
        // replyuseridnickname is optional.
        String getCommentStr = "https://app.server.example/v1/users/road/group/bbs/reply?user_token=" + user_token + "&roadid=" + mBbs.getRoadid() + "&groupid=" + mBbs.getGroupid() + "&postid=" + mBbs.getPostid();
        // A null byte array means the request failed; nothing is sent and the current list stays
        // on screen.
        byte[] bytes = HttpURLConnHelper.loadByteFromURL(getCommentStr,this);
        if (bytes != null) {
            String comments = new String(bytes);
            List<Reply> list = new ArrayList<Reply>();
            try {
                // Throws if the body is not JSON or has no data.reply array; the catch below then
                // lets an empty list through.
                JSONObject jsonObject = new JSONObject(comments);
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                JSONArray jsonArray = jsonObjectData.getJSONArray("reply");
                // Parsing stops at the first reply that fails, and the replies parsed so far are
                // still sent. Example: of 5 replies, the third lacks "content", so only the first
                // 2 reach the screen.
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    Reply reply = new Reply();
                    reply.setContent(jsonObject2.getString("content"));
                    reply.setCreatetime(jsonObject2.getString("createtime"));
                    reply.setReplyid(jsonObject2.getString("replyid"));
                    reply.setReplyuserid(jsonObject2.getString("replyuserid"));
                    reply.setUserid(jsonObject2.getString("userid"));
                    reply.setUseridnickname(jsonObject2.getString("useridnickname"));
                    reply.setUseridphoto(jsonObject2.getString("useridphoto"));
                    //该字段可能不存在
                    try {
                        // Missing for some replies; the failure is contained here so the reply is
                        // still added.
                        reply.setReplyuseridnickname(jsonObject2.getString("replyuseridnickname"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Added only after every required field was read, so a failing reply is never
                    // half-added.
                    list.add(reply);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even when the loop ended early, so the screen shows whatever was parsed.
            Message message = new Message();
            message.what = 3;
            message.obj = list;
            handler.sendMessage(message);
        }
    }

    //进行删除评论
    public void deleteComment(int postions) {
        // Sends a delete for the reply at the given row. An out-of-range position is logged and
        // returns before any request is built.
        HttpPut httpPut = new HttpPut(this);
        Reply reply = null;
        // Reads from replyList, which handler case 3 refills; the position comes from the row that
        // was tapped.
        try {
            reply = replyList.get(postions);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Keys and values are matched by index, so both arrays must keep the same order and
        // length.
        String[] type = {"roadid", "groupid", "postid", "replyid"};
        String[] data = {mBbs.getRoadid(), mBbs.getGroupid(), mBbs.getPostid(), reply.getReplyid()};
        // The handler is passed along, so whatever HttpPut posts back reaches the same message
        // switch used elsewhere in this screen.
        httpPut.DeleteData(type, data, "https://app.server.example/v1/users/road/group/bbs/reply?user_token=", handler);
    }

    //进行点赞
    public void putPraise(){
        // Token is reloaded before every like request, so a token stored after the screen opened
        // is still used.
        user_token = SDCardHelper.loadFileFromSdCard("user_token",PoiActivity.this);
        // Five keys matched by index with the values on the next line.
        String[] putKey = {"user_token","roadid","groupid","postid","action"};
        String[] putPar = {user_token, mBbs.getRoadid(), mBbs.getGroupid(), mBbs.getPostid(), String.valueOf(action)};
        // The token travels both in the query string and as a body parameter.
        RequestParams params = new RequestParams("https://app.server.example/v1/users/road/group/bbs/like"+"?"+"user_token="+user_token);
        for(int i =0;i<putKey.length;i++){
            params.addBodyParameter(putKey[i], putPar[i]);
        }
        // Cookies are turned off for this request.
        params.setUseCookie(false);//不设置cookie
        // PUT through xUtils. A parsable success is re-serialised and passed to handler case 1; an
        // unparsable body is only printed, so no refresh follows.
        x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // obtainMessage reuses a pooled message already bound to this handler.
                    Message message = handler.obtainMessage();
                    message.obj = jsonObject.toString();
                    message.what = 1;
                    handler.sendMessage(message);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the like state is fetched again, so the optimistic icon is replaced
                // by the server's value.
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

    private void showPopupWindow(View view) throws Exception {
        // Builds the bottom share sheet with timeline share, chat share, save picture and cancel;
        // each share or save handler reads and updates the shared fields above.
        View popupwindowView = LayoutInflater.from(getApplication()).inflate(R.layout.share_popwindow, null);
        TextView sharetofriend = (TextView) popupwindowView.findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend = (TextView) popupwindowView.findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView save_pic = (TextView) popupwindowView.findViewById(R.id.tv_share_popwindow_save);
        TextView cancel = (TextView) popupwindowView.findViewById(R.id.tv_share_popwindow_cancel);
        final LinearLayout ll_bg = (LinearLayout) popupwindowView.findViewById(R.id.ll_popwindow_bg);


        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(popupwindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Created focusable with wrap-content size; it also accepts touches.
        popupWindow.setTouchable(true);


        // Passes isfriend false, so every share from this button uses the timeline scene.
        sharetofriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a limit set, the share is first counted by a POST; the reply's
                // data.sharenum and data.totalshared choose what happens next. Without a limit the
                // share goes out at once with number 0.
                if (mBbs.getSharelimit()!=0){
                    RequestParams params = new RequestParams("https://app.server.example/v1/users/road/group/poishare?user_token="+ user_token);
                    params.addBodyParameter("roadid",mBbs.getRoadid());
                    params.addBodyParameter("groupid",mBbs.getGroupid());
                    params.addBodyParameter("postid",mBbs.getPostid());
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                // sharenum is shown as "/token/Nth" and passed to shareToWeb;
                                // totalshared updates the visible counter.
                                int sharenum = jsonObject1.getInt("sharenum");
                                int totalshared = jsonObject1.getInt("totalshared");
                                // The counter is updated before the limit check, so it changes
                                // even when the share is then refused.
                                mTv_fenxiang.setText(totalshared+"已分享");
                                LogUtil.e(mBbs.getSharelimit()+"已分享");
                                // Strictly greater than: with limit 100, a total of 100 still
                                // shares normally and 101 takes the over-limit path.
                                if (totalshared>mBbs.getSharelimit()){
                                    LogUtil.e(mBbs.getLimitnode()+"");
                                    // Limit node 1 stops the share with a toast; any other value
                                    // keeps sharing with the post's new fields and the full logo.
                                    if (mBbs.getLimitnode() == 1){           // 显示错误信息
                                        Toast.makeText(PoiActivity.this,"对不起，该兴趣点分享已达上限",Toast.LENGTH_SHORT).show();
                                    }else{
                                        // The logo image is switched and the id line gets the
                                        // share number before any capture.
                                        logoImage.setImageResource(R.mipmap.logo);
                                        idText.setText("/"+user_token+"/"+sharenum+"th");
                                        if (mBbs.getWatermark() == 1) {
                                            logoLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            logoLayout.setVisibility(View.GONE);
                                        }
                                        if (mBbs.getNewcontent().equals("")||mBbs.getNewcontent().equals("null")){
                                            content = mBbs.getContent();
                                        }else{
                                            content = mBbs.getNewcontent();
                                            mTv_content.setText(content);
                                        }
                                        if (mBbs.getNewsharetitle().equals("")||mBbs.getNewsharetitle().equals("null")){
                                            shareTitle = mBbs.getSharetitle();
                                        }else{
                                            shareTitle = mBbs.getNewsharetitle();
                                        }
                                        // Only the text "null" means no new picture here. If the
                                        // new picture differs from the one shown, it is loaded, a
                                        // toast asks the user to share again, and nothing is sent
                                        // this time.
                                        if (!mBbs.getNewpicture().equals("null")){
                                            // Fails if picture is still null, which initData
                                            // avoids by setting picture in every branch.
                                            if (!picture.equals(mBbs.getNewpicture())){
                                                picture = mBbs.getNewpicture();
                                                OSShelp oos = new OSShelp(PoiActivity.this);
                                                bigUrl = oos.getBitmap(picture);
                                                ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
                                                // Downloads the picture into the image view, caching
                                                // it on the SD card under the picture name.
                                                imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(PoiActivity.this,bigUrl,mIv_pic,picture);
                                                Toast.makeText(PoiActivity.this,"对不起，分享已达上限，请重新分享！",Toast.LENGTH_SHORT).show();
                                            }else {
                                                // Prefers the new share URL unless it is "null"; a
                                                // null webUrl is first seeded with the original
                                                // share URL.
                                                if (!mBbs.getNewshareurl().equals("null")){
                                                    // webUrl is null when initData started in the
                                                    // limit-passed branch, which never sets it.
                                                    if (webUrl == null){
                                                        webUrl = mBbs.getShareurl();
                                                    }
                                                    if (!webUrl.equals(mBbs.getNewshareurl())){
                                                        webUrl=mBbs.getNewshareurl();
                                                    }
                                                }else {
                                                    webUrl = mBbs.getShareurl();
                                                }
                                                // "null" means there is no page to share, so a
                                                // screenshot of the screen is sent instead.
                                                if(!webUrl.equals("null")){
                                                    shareToWeb(false,webUrl,sharenum,mBbs);
                                                }else{
                                                    shareToWeixin(false);
                                                }
                                            }
                                        }else {
                                            if (!mBbs.getNewshareurl().equals("null")){
                                                if (webUrl == null){
                                                    webUrl = mBbs.getShareurl();
                                                }
                                                if (!webUrl.equals(mBbs.getNewshareurl())){
                                                    webUrl=mBbs.getNewshareurl();
                                                }
                                            }else {
                                                webUrl = mBbs.getShareurl();
                                            }
                                            if(!webUrl.equals("null")){
                                                shareToWeb(false,webUrl,sharenum,mBbs);
                                            }else{
                                                shareToWeixin(false);
                                            }
                                        }
                                    }
                                } else {
                                    // Under the limit the current webUrl is used unchanged; "null"
                                    // or empty falls back to the screenshot share.
                                    if (!webUrl.equals("null")&&!webUrl.equals("")){
                                        LogUtil.e(webUrl);
                                        shareToWeb(false,webUrl,sharenum,mBbs);
                                    }else{
                                        LogUtil.e("weixin");
                                        shareToWeixin(false);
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
                }
                else {
                    // No limit: nothing is counted, an empty or "null" URL is replaced by the
                    // original share URL, and the web share carries number 0.
                    if (webUrl.equals("null")||webUrl.equals("")){
                        webUrl = mBbs.getShareurl();
                    }
                    // The original URL can itself be "null", in which case the screenshot share is
                    // used.
                    if(!webUrl.equals("null")){
                        shareToWeb(false,webUrl,0,mBbs);
                    }else{
                        shareToWeixin(false);
                    }
                }
            }
        });

        // Same counting flow as the timeline button, but passes isfriend true, so shares go to the
        // chat-session scene.
        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no limit the share is sent at once; with a limit it is counted by the POST
                // first.
                if (mBbs.getSharelimit()!=0) {
                    RequestParams params = new RequestParams("https://app.server.example/v1/users/road/group/poishare?user_token="+ user_token);
                    params.addBodyParameter("roadid",mBbs.getRoadid());
                    params.addBodyParameter("groupid",mBbs.getGroupid());
                    params.addBodyParameter("postid",mBbs.getPostid());
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                int sharenum = jsonObject1.getInt("sharenum");
                                int totalshared = jsonObject1.getInt("totalshared");
                                mTv_fenxiang.setText(totalshared+"已分享");
                                // Strictly greater than the limit takes the over-limit path, as in
                                // the timeline handler.
                                if (totalshared>mBbs.getSharelimit()){
                                    if (mBbs.getLimitnode() == 1){           // 显示错误信息
                                        Toast.makeText(PoiActivity.this,"对不起，该兴趣点分享已达上限",Toast.LENGTH_SHORT).show();
                                    }else{
                                        logoImage.setImageResource(R.mipmap.logo);
                                        idText.setText("/"+user_token+"/"+sharenum+"th");
                                        if (mBbs.getWatermark() == 1) {
                                            logoLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            logoLayout.setVisibility(View.GONE);
                                        }
                                        if (mBbs.getNewsharetitle().equals("")||mBbs.getNewsharetitle().equals("null")){
                                            shareTitle = mBbs.getSharetitle();
                                        }else{
                                            shareTitle = mBbs.getNewsharetitle();
                                        }
                                        if (mBbs.getNewcontent().equals("")||mBbs.getNewcontent().equals("null")){
                                            content = mBbs.getContent();
                                        }else{
                                            content = mBbs.getNewcontent();
                                            mTv_content.setText(content);
                                        }
                                        if (!mBbs.getNewpicture().equals("null")){
                                            if (!picture.equals(mBbs.getNewpicture())){
                                                picture = mBbs.getNewpicture();
                                                ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
                                                OSShelp osShelp = new OSShelp(PoiActivity.this);
                                                bigUrl = osShelp.getBitmap(picture);
                                                imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(PoiActivity.this,bigUrl,mIv_pic,picture);
                                                Toast.makeText(PoiActivity.this,"对不起，分享已达上限，请重新分享！",Toast.LENGTH_SHORT).show();
                                            }else {
                                                // A null webUrl is taken from the new share URL; if
                                                // that is "null" the inner check repeats the same
                                                // test and falls back to the original share URL.
                                                if (webUrl == null){
                                                    webUrl = mBbs.getNewshareurl();
                                                    if (webUrl.equals("null")){
                                                        if (!mBbs.getNewshareurl().equals("null")){
                                                            webUrl = mBbs.getNewshareurl();
                                                            LogUtil.e(webUrl);
                                                        }else{
                                                            webUrl = mBbs.getShareurl();
                                                        }
                                                    }
                                                }
                                                // The text "null" selects the screenshot share; any
                                                // other value is shared as a web page.
                                                if(webUrl.equals("null")){
                                                    LogUtil.e("weixin");
                                                    shareToWeixin(true);
                                                }else {
                                                    LogUtil.e(webUrl);
                                                    shareToWeb(true,webUrl,sharenum,mBbs);
                                                }
                                            }
                                        }else {
                                            // Same URL choice as above, used when there is no new
                                            // picture to switch to.
                                            if (webUrl == null){
                                                webUrl = mBbs.getNewshareurl();
                                                if (webUrl.equals("null")){
                                                    if (!mBbs.getNewshareurl().equals("null")){
                                                        webUrl = mBbs.getNewshareurl();
                                                        LogUtil.e(webUrl);
                                                    }else{
                                                        webUrl = mBbs.getShareurl();
                                                    }
                                                }
                                            }
                                            if(webUrl.equals("null")){
                                                LogUtil.e("weixin");
                                                shareToWeixin(true);
                                            }else {
                                                LogUtil.e(webUrl);
                                                shareToWeb(true,webUrl,sharenum,mBbs);
                                            }
                                        }
                                    }

                                } else {
                                    // Under the limit this handler, unlike the timeline one, also
                                    // sets the logo, id text and watermark visibility before
                                    // sharing.
                                    LogUtil.e("未达到上限");
                                    // This logo image is used only on the under-limit path; the
                                    // over-limit paths use R.mipmap.logo.
                                    logoImage.setImageResource(R.mipmap.k_logo);
                                    idText.setText("/"+user_token+"/"+sharenum+"th");
                                    if (mBbs.getWatermark() == 1) {
                                        logoLayout.setVisibility(View.VISIBLE);
                                    }else {
                                        logoLayout.setVisibility(View.GONE);
                                    }
                                    LogUtil.e(webUrl);
                                    // Empty or "null" selects the screenshot share.
                                    if(webUrl.equals("")||webUrl.equals("null")){
                                        LogUtil.e("分享截屏");
                                        shareToWeixin(true);
                                    }else {
                                        LogUtil.e("分享web");
                                        shareToWeb(true,webUrl,sharenum,mBbs);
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

                }else {
                    // No limit: the share is sent at once with share number 0.
                    if(webUrl.equals("")||webUrl.equals("null")){
                        shareToWeixin(true);
                    }else {
                        shareToWeb(true,webUrl,0,mBbs);
                    }
                }

            }
        });
        LogUtil.e(mBbs.getSavephoto()+"");
        // Value 1 shows the save option and makes the sheet 140 dp tall; otherwise the option is
        // hidden and the sheet is 100 dp tall.
        if(mBbs.getSavephoto()==1){
            save_pic.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params= ll_bg.getLayoutParams();
            params.height=Utils.dip2px(PoiActivity.this,140);
            ll_bg.setLayoutParams(params);
        }else {
            save_pic.setVisibility(View.GONE);
            ViewGroup.LayoutParams params= ll_bg.getLayoutParams();
            params.height=Utils.dip2px(PoiActivity.this,100);
            ll_bg.setLayoutParams(params);
        }
        // Saves the picture, with the watermark when enabled, to storage. With a limit set the
        // save is counted first and may be refused; without a limit it is saved at once.
        save_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is loaded lazily because it goes into the counting request's query
                // string.
                if(mBbs.getSharelimit()!=0){
                    // The token can still be null here if it was not stored when the screen
                    // opened.
                    if (user_token == null){
                        //截取参数
                        user_token = SDCardHelper.loadFileFromSdCard("user_token", PoiActivity.this);
                    }
                    RequestParams params = new RequestParams("https://app.server.example/v1/users/road/group/poishare?user_token="+ user_token);
                    params.addBodyParameter("roadid",mBbs.getRoadid());
                    params.addBodyParameter("groupid",mBbs.getGroupid());
                    params.addBodyParameter("postid",mBbs.getPostid());
                    LogUtil.e(mBbs.getRoadid()+":"+mBbs.getGroupid()+":"+mBbs.getPostid());
                    // Same share-count POST as the share buttons; the picture is saved only after
                    // the reply has been read.
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogUtil.e(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                int sharenum = jsonObject1.getInt("sharenum");
                                int totalshared = jsonObject1.getInt("totalshared");
                                mTv_fenxiang.setText(totalshared+"已分享");
                                // Over the limit with node 1 refuses with a toast; otherwise
                                // content, title and picture switch to the new fields before
                                // saving.
                                if (totalshared>mBbs.getSharelimit()){
                                    if (mBbs.getLimitnode() == 1){           // 显示错误信息
                                        Toast.makeText(PoiActivity.this,"对不起！分享人数已达上限",Toast.LENGTH_SHORT).show();
                                    }else{
                                        LogUtil.e("人数已达上限，但不隐藏");
                                        logoImage.setImageResource(R.mipmap.logo);
                                        idText.setText("/"+user_token+"/"+sharenum+"th");
                                        if (mBbs.getNewsharetitle().equals("")||mBbs.getNewsharetitle().equals("null")){
                                            shareTitle = mBbs.getSharetitle();
                                        }else{
                                            shareTitle = mBbs.getNewsharetitle();
                                        }
                                        if (mBbs.getNewcontent().equals("")||mBbs.getNewcontent().equals("null")){
                                            content = mBbs.getContent();
                                        }else{
                                            content = mBbs.getNewcontent();
                                            mTv_content.setText(content);
                                        }
                                        // Unlike the share buttons, an empty new picture is also
                                        // treated as absent here.
                                        if (!mBbs.getNewpicture().equals("")&&!mBbs.getNewpicture().equals("null")){
                                            if (!picture.equals(mBbs.getNewpicture())){
                                                // 有新图片时更新图片
                                                picture = mBbs.getNewpicture();
                                                ImageDownloadSDCardCacheHelper imageDownloadSDCardCacheHelper = new ImageDownloadSDCardCacheHelper();
                                                OSShelp osShelp = new OSShelp(PoiActivity.this);
                                                bigUrl = osShelp.getBitmap(picture);
                                                imageDownloadSDCardCacheHelper.myDownloadImageSDCardCache(PoiActivity.this,bigUrl,mIv_pic,picture);
                                            }
                                        }
                                        if (mBbs.getWatermark() == 1) {
                                            logoLayout.setVisibility(View.VISIBLE);
                                        }else {
                                            logoLayout.setVisibility(View.GONE);
                                        }
                                        // bigUrl was updated above, so the new picture is the one
                                        // downloaded; OutOfMemoryError is caught so a failed
                                        // decode does not end the app.
                                        try{
                                            DownBitmap(bigUrl);
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Under the limit only the id line and watermark are set; the
                                    // current picture is saved.
                                    idText.setText("/"+user_token+"/"+sharenum+"th");
                                    if (mBbs.getWatermark() == 1) {
                                        logoLayout.setVisibility(View.VISIBLE);
                                    }else {
                                        logoLayout.setVisibility(View.GONE);
                                    }
                                    try {
                                        DownBitmap(bigUrl);
                                    }catch (OutOfMemoryError e){
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that cannot be parsed is reported as a failed server
                                // connection.
                                Toast.makeText(PoiActivity.this,"服务器连接失败",Toast.LENGTH_SHORT).show();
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
                else {
                    // No limit: nothing is counted; watermark visibility is set and the current
                    // picture saved at once.
                    if (mBbs.getWatermark() == 1) {
                        logoLayout.setVisibility(View.VISIBLE);
                    }else {
                        logoLayout.setVisibility(View.GONE);
                    }
                    mIv_pic.buildDrawingCache();
                    try{
                        DownBitmap(bigUrl);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // Content is reset to the original text after saving.
                    content = mBbs.getContent();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel entry only closes the sheet; no state changes.
                popupWindow.dismiss();
            }
        });
        // Returning false lets the popup handle the touch, so a tap outside still closes it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // A transparent background drawable is set so that outside taps can dismiss the window on
        // older Android versions, which need a background for that.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // The sheet appears at the bottom of the window that holds the anchor view.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code is checked, so any activity started for a result that returns
        // RESULT_OK reloads the replies; here that is the comment screen.
        switch (resultCode) {
            case RESULT_OK:
                //重新添加数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getComment();
                    }
                }).start();
                break;
        }
    }
    /**
     * Shows the progress dialog and fetches the picture asynchronously, so it returns before
     * anything is saved; the callers ignore the returned value. On success the bitmap is decoded,
     * watermarked when enabled, and saved under the post's original picture name.
     */
    private Bitmap DownBitmap(String url) {
        // The dialog is created in initView, so this check only guards against a failed creation.
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                logoLayout.buildDrawingCache();
                // Decoded at full size; callers catch OutOfMemoryError only for the setup before
                // the callback, not for this decode.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                LogUtil.e(bitmap.getByteCount()+"");
                LogUtil.e(mBbs.getWatermark()+"");
                // With watermark 1, the strip's current drawing cache is passed to BitmapHelper
                // with the strip's width and the captured bitmap's height.
                if (mBbs.getWatermark() == 1) {
                    logoLayout.buildDrawingCache();
                    Bitmap logoBitmap = logoLayout.getDrawingCache();
                    LogUtil.e(logoBitmap.getByteCount()+"");

                    // The watermarked bitmap replaces the downloaded one, so that is the version
                    // saved below.
                    bitmap = BitmapHelper.addWatermarkBitmap(bitmap,logoBitmap,PoiActivity.this,logoLayout.getWidth(),logoBitmap.getHeight());
                }
                // The strip is hidden once captured and stays hidden until a later share or save
                // shows it again.
                logoLayout.setVisibility(View.GONE);
                // The file is named after mBbs.getPicture() even when bigUrl points at the new
                // picture; a null result means saving failed.
                String isSave = BitmapHelper.saveMyBitmap(bitmap, mBbs.getPicture());
                LogUtil.e(isSave+"");
                // The toast shows the full saved path, BitmapHelper.IMAGE_PATH plus the picture
                // name.
                if( isSave != null) {
                    LogUtil.e("图片已保存至" + BitmapHelper.IMAGE_PATH + File.separator + mBbs.getPicture());
                    Toast.makeText(PoiActivity.this,"图片已保存至" + BitmapHelper.IMAGE_PATH + File.separator + mBbs.getPicture(),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PoiActivity.this,"图片保存失败",Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

            // A failed download shows the same failure toast and closes the dialog; cancellation
            // leaves the dialog open.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PoiActivity.this,"图片保存失败",Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // resultbitmap is not assigned in this method.
        return resultbitmap;
    }

    /**
     * Builds an image of the current screen with the code picture stacked below it and sends it
     * through the WeChat SDK. isfriend true selects the chat-session scene and false the timeline.
     * If combining fails nothing is sent.
     */
    private void shareToWeixin(boolean isfriend){
        Bitmap Bmp;

        // With watermark 1 the logo strip is shown and also drawn separately onto the combined
        // image just below the status-bar area.
        if(mBbs.getWatermark() == 1){
            logoLayout.setVisibility(View.VISIBLE);
            Bitmap thisBmp = getBitmap();
            Bitmap playcackbmp = GetandSaveCurrentImage();
            Bitmap codeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.code);
            // Screenshot first, code image second and logo third, matching the parameter order of
            // the three-argument combineBitmap.
            Bmp  = combineBitmap(playcackbmp,codeBitmap,thisBmp);
        }else {
            // INVISIBLE rather than GONE keeps the strip's space, so the rest of the layout does
            // not move in the screenshot.
            logoLayout.setVisibility(View.INVISIBLE);
            Bitmap playcackbmp = GetandSaveCurrentImage();
            Bitmap codeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.code);
            Bmp  = combineBitmap(playcackbmp,codeBitmap);
        }

        Bitmap sharbitmap = Bmp;

        // combineBitmap returns null when the screenshot or a scaling step is missing, and then no
        // request is made.
        if (sharbitmap !=null){
            WXImageObject wxImageObject = new WXImageObject(sharbitmap);
            WXMediaMessage mediaMessage = new WXMediaMessage();
            mediaMessage.mediaObject = wxImageObject;
            // The WeChat thumbnail is a 70x70 scaled copy of the full image, which is stretched if
            // the image is not square.
            mediaMessage.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(sharbitmap, 70, 70, true),true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Transaction id is "img" followed by the current time in milliseconds.
            req.transaction = buildTransaction("img");
            req.message = mediaMessage;
            // isfriend true uses the chat-session scene and false the timeline scene.
            if (isfriend){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);
            // The strip is shown again after sending, even if it was made invisible for the
            // capture.
            logoLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Captures the window's decor view through its drawing cache; combineBitmap later cuts off the
     * top getBarHeight() rows.
     */
    private Bitmap GetandSaveCurrentImage()
    {
        //1.构建Bitmap
        View decorview = getWindow().getDecorView();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int w = decorview.getWidth();
        int h = decorview.getHeight();

        int x1;
        Point point = new Point();
        display.getSize(point);
        x1 = point.x;
        int y = point.y;

        Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        // Turning the cache on makes getDrawingCache build a bitmap of the view as currently
        // drawn.
        decorview.setDrawingCacheEnabled(true);
        Bmp = decorview.getDrawingCache();

        // The returned bitmap is the view's drawing cache, not the RGB_565 bitmap created above.
        return Bmp;
    }

    /**
     * Builds a transaction id for a WeChat request.
     */
    private String buildTransaction(final String type) {
        // Type plus the current milliseconds, for example "webpage" followed by the millis value;
        // a null type gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns the logo strip as a bitmap by building its drawing cache.
     */
    private Bitmap getBitmap() {
        // This 200x50 dp bitmap is not the one returned.
        Bitmap bitmap = Bitmap.createBitmap(Utils.dip2px(this,200), Utils.dip2px(this,50), Bitmap.Config.RGB_565);
            logoLayout.buildDrawingCache();
        // Can be null if the strip has not been laid out.
        return logoLayout.getDrawingCache();
    }

    /**
     * Stacks the screenshot above the code image, which is scaled to the screenshot's width with
     * its aspect kept, draws the logo near the top, then crops the top bar. Returns null when the
     * screenshot is null or a scaling step runs out of memory.
     */
    public Bitmap combineBitmap(Bitmap background, Bitmap foreground,Bitmap logo)  throws OutOfMemoryError{
        // A null screenshot ends here, before any size is read.
        if (background == null) {
            return null;
        }

        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();

        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        // Strip height that keeps the code image's aspect. Example: screenshot 1080 wide and a
        // 540x270 code image give 1080 * 270 / 540 = 540.
        int newheight = bgWidth*fgHeight/fgWidth;
        // Scaling the background to its own size gives scale 1.0, but it still goes through
        // zoomImg's OutOfMemoryError handling.
        Bitmap newbkbitmap = zoomImg(background, bgWidth, bgHeight);
        //把前景图缩放到背景图宽度
        Bitmap newfgbitmap = zoomImg(foreground,bgWidth,newheight);
        // zoomImg returns null after an OutOfMemoryError, and that is passed on as null.
        if(newbkbitmap==null||newfgbitmap==null){
            return null;
        }else {
            // Canvas height is the screenshot plus the strip. Example: 1920 + 540 = 2460 rows at
            // width 1080.
            Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight+newheight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newmap);
            canvas.drawBitmap(newbkbitmap, 0, 0, null);
            // The logo goes at the top-left, just below the rows that the final crop removes, so
            // it stays visible.
            canvas.drawBitmap(logo,0,getBarHeight(),null);
            // The code strip starts right where the screenshot ends.
            canvas.drawBitmap(newfgbitmap, 0, bgHeight, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            //得到去掉标题栏的图片
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusHeight = frame.top;

            View decorview = getWindow().getDecorView();
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int h = decorview.getHeight();
            // Removes the top getBarHeight() rows. Example: 2460 rows with a 72 px bar give a
            // 1080x2388 result.
            return Bitmap.createBitmap(newmap, 0, getBarHeight(),newmap.getWidth(),newmap.getHeight()-getBarHeight());

        }

    }
    // 图片合成
    public Bitmap combineBitmap(Bitmap background, Bitmap foreground)  throws OutOfMemoryError{
        // Two-image version: stacks the screenshot above the code image at a fixed strip height,
        // with no logo, then crops the top bar. Returns null only when the screenshot is null.
        if (background == null) {
            return null;
        }

        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();

        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        // Fixed strip height of width / 2.8, truncated. Example: 1080 / 2.8 = 385.7, which becomes
        // 385.
        int newheight = (int) (bgWidth/2.8);

        Bitmap newbkbitmap = zoomImg(background, bgWidth, bgHeight);
        //把前景图缩放到背景图宽度
        Bitmap newfgbitmap = zoomImg(foreground,bgWidth,newheight);

        // Example: a 1080x1920 screenshot gives a 1080x2305 canvas.
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight+newheight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(newbkbitmap, 0, 0, null);
        canvas.drawBitmap(newfgbitmap,0,bgHeight,null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        //得到去掉标题栏的图片
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusHeight = frame.top;

        View decorview = getWindow().getDecorView();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int h = decorview.getHeight();
        // The top getBarHeight() rows are cut off, so the result is that many rows shorter than
        // the canvas.
        return Bitmap.createBitmap(newmap, 0, getBarHeight(),newmap.getWidth(),newmap.getHeight()-getBarHeight());
    }

    /**
     * Scales a bitmap to the given size with a matrix, each axis on its own, so aspect is kept
     * only if the caller passes matching sizes.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth ,int
            newHeight){
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = null;
        try {
            // The filter flag smooths the scaled pixels.
            newbm = Bitmap.createBitmap(bm, 0, 0, width,
                    height, matrix, true);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        // null when the allocation ran out of memory; the three-argument combineBitmap checks for
        // that.
        return newbm;
    }

    /**
     * Sends a web-page share through the WeChat SDK. The thumbnail comes from the new thumbnail,
     * else the original thumbnail, else the built-in logo; the text "null" marks a missing one.
     * The first two fetch the thumbnail asynchronously, and a failed fetch sends nothing.
     */
    private void shareToWeb(boolean isfriend,String url,int num,BBS bbs){
        // A new thumbnail has priority over the original one.
        if (!bbs.getNewthumbnail().equals("null")){
            OSShelp osShelp = new OSShelp(getApplication());
            String thumImg = osShelp.getBitmap(bbs.getNewthumbnail());
            LogUtil.e(thumImg);
            RequestParams params = new RequestParams(thumImg);
            x.http().get(params, new Callback.CommonCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] result) {
                    LogUtil.e(result.length+"");
                    if (mBbs.getWatermark() == 1){
                        String nickname = SDCardHelper.loadFileFromSdCard("nickname", PoiActivity.this);
                        try {
                            // With watermark 1 the URL gets the token and the URL-encoded
                            // nickname, empty when none is stored. Example: base P, token 42,
                            // nickname abc and a limit with num 7 give
                            // P?user_token=42&nickname=abc&sharenum=7.
                            sharUrl = url+"?user_token="+user_token+"&nickname="+URLEncoder.encode(nickname == null ? "" : nickname, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The share number is added only when a limit exists; with no limit the
                        // callers pass 0 and it is left out.
                        if (mBbs.getSharelimit()!=0){
                            sharUrl += "&sharenum="+num;
                        }
                    }else {
                        // Without a watermark the URL is shared exactly as given.
                        sharUrl = url;
                    }
                    thumb = BitmapFactory.decodeByteArray(result, 0, result.length);
                    WXWebpageObject webpage = new WXWebpageObject();
                    LogUtil.e(sharUrl);
                    webpage.webpageUrl = sharUrl;
                    WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                    mediaMessage.title = shareTitle;     //设置分享的title
                    LogUtil.e(shareTitle);
                    mediaMessage.description = content;
                    // The thumbnail bytes are decoded again here, and this copy is what goes into
                    // thumbData.
                    Bitmap bitmap = BitmapHelper.getBitmapByBytes(result);
                    mediaMessage.thumbData = Util.bmpToByteArray(bitmap ,true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = mediaMessage;
                    LogUtil.e(isfriend+"");
                    if (isfriend){
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    // The title and description come from shareTitle and content as the share
                    // handlers last set them.
                    api.sendReq(req);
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
        }else {
            // Original thumbnail branch: the same URL and message rules as above.
            if (!bbs.getThumbnail().equals("null")){
                OSShelp osShelp = new OSShelp(getApplication());
                String thumImg = osShelp.getBitmap(bbs.getThumbnail());
                LogUtil.e(thumImg);
                RequestParams params = new RequestParams(thumImg);
                x.http().get(params, new Callback.CommonCallback<byte[]>() {
                    @Override
                    public void onSuccess(byte[] result) {
                        if (mBbs.getWatermark() == 1){
                            String nickname = SDCardHelper.loadFileFromSdCard("nickname", PoiActivity.this);
                            try {
                                sharUrl = url+"?user_token="+user_token+"&nickname="+URLEncoder.encode(nickname == null ? "" : nickname, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                // If encoding fails, the nickname is appended without encoding.
                                sharUrl = url+"?user_token="+user_token+"&nickname="+nickname;
                                e.printStackTrace();
                            }
                            if (mBbs.getSharelimit()!=0){
                                sharUrl += "&sharenum="+num;
                            }
                        }else {
                            sharUrl = url;
                        }
                        LogUtil.e(sharUrl);
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = sharUrl;
                        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                        mediaMessage.title = shareTitle;     //设置分享的title
                        mediaMessage.description = content;
                        Bitmap bitmap = BitmapHelper.getBitmapByBytes(result);
                        LogUtil.e(bitmap.getByteCount()+"");
                        mediaMessage.thumbData = Util.bmpToByteArray(bitmap ,true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = mediaMessage;
                        if (isfriend){
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        }else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        api.sendReq(req);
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
            }else {
                // No thumbnail at all: the request is built and sent at once, with no network
                // fetch.
                WXWebpageObject webpage = new WXWebpageObject();
                if (mBbs.getWatermark() == 1){
                    String nickname = SDCardHelper.loadFileFromSdCard("nickname", this);
                    try {
                        sharUrl = url+"?user_token="+user_token+"&nickname="+URLEncoder.encode(nickname == null ? "" : nickname, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (mBbs.getSharelimit()!=0){
                        sharUrl += "&sharenum="+num;
                    }
                }else {
                    sharUrl = url;
                }
                webpage.webpageUrl = sharUrl;
                WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                mediaMessage.title = shareTitle;     //设置分享的title
                mediaMessage.description =content;
                //图标
                OSShelp osShelp = new OSShelp(getApplication());
                // The built-in logo resource stands in as the thumbnail.
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.kuibulogo);
                mediaMessage.thumbData = Util.bmpToByteArray(thumb ,true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = mediaMessage;
                if (isfriend){
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                api.sendReq(req);
            }
        }

    }

    /**
     * Gets the status-bar height in pixels by reading the platform's internal dimension id through
     * reflection and resolving it with getResources().
     */
    public int getBarHeight(){
        // 38 is returned when the lookup fails for any reason.
        int x = 0, sbar = 38;//默认为38，貌似大部分是这样的
        Class<?> c;
        Object obj;
        Field field;
        try {
            // The internal R$dimen class is looked up by name; an exception falls through to the
            // catch and keeps the 38 default.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            // The field holds a resource id, which getDimensionPixelSize turns into pixels.
            // Example: 24 dp at density 3 gives 72.
            sbar = getResources().getDimensionPixelSize(x);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        // Evaluated anew on each call; the combine methods call it more than once.
        return sbar;
    }
}
