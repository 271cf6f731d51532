/*
 * Shows one map post (a NearContent tied to an AMap Marker) in a large PopupWindow and handles
 * what a viewer can do with it: watch its video, open its photo, play its voice clip, like it,
 * read and write replies, delete the post or their own replies, share it to WeChat, and launch a
 * geo intent. A constructor only stores the inputs, reads the user token and sets up the Volley
 * queue and the WeChat API. showPopupWindow must run next, because it inflates the layout and
 * assigns the view fields that setPinglun, deleteComment and the other helpers use. Server state
 * arrives asynchronously: getLikesNumber fills mLike and mTotal, getReplyContent fills replyList
 * page by page, and click handlers adjust both after a meta code of 200. Voice state (mPlayer,
 * mAnimation, mPlaymode) is shared by the play tap, the download callback and stopVoice.
 * Dismissing stops the queue and any voice, and posts a GraffitiMessageEvent when flag is nonzero.
 */
package com.garrotec.admin.kuibu.qkbb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.Marker;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.GraffitiMessageEvent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Reply;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.PlayActivity;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.adapter.ReplyListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FoundFragmentPopWindow {

    /**
     * Volley queue shared by the post delete, like count, like toggle, comment post, comment
     * delete and share image requests; the dismiss listener stops it and showPopupWindow starts it
     * again.
     */
    private RequestQueue mQueue;
    private View contentView;
    private PopupWindow popupWindow;
    /**
     * Compared with String.valueOf(nearContent.getUserid()) and with reply user ids to decide
     * ownership, so it holds the current user's id as text. It is also sent as a query or form
     * parameter to the content, like and reply endpoints.
     */
    private String user_token;
    private NearContent nearContent;
    private ImageButton daohang;
    private ArrayList<FriendData> mFriendList;
    private LinearLayout input;
    private EditText et_pinglun;
    /**
     * Target of the next comment: empty for a top-level comment (set by the pinglun click and
     * setPinglun), or the user id of the reply chosen in showEdittext. It is sent as the
     * replyuserid form field.
     */
    private String replyuserid;
    private Button send_pinglun;
    private ListView lv_pinglun;
    private View mView;
    private Context context;
    private Activity mActivity;
    /**
     * Map marker of this post, destroyed after a successful post delete so the post disappears
     * from the map at once; may be null.
     */
    private Marker marker;
    private ReplyListAdapter adapter;
    /**
     * Accumulates replies across pages. It is cleared only when getReplyContent gets page -1, and
     * handed to the adapter once the last page arrives.
     */
    private ArrayList<Reply> replyList;
    private TextView pingluntxt;
    /**
     * Like count from getLikesNumber, moved by one after each successful like or unlike.
     */
    private int mTotal;
    /**
     * Like state from the server: 1 shows found_xihuan and the next click sends action 2 and
     * decrements; 2 shows found_xihuan_0 and the next click sends action 1 and increments. It
     * stays 0 until the likes response arrives, and clicks then only log.
     */
    private int mLike;
    private TextView xihuantxt;
    private ImageView iv_xihuan;
    private LinearLayout hide_place;
    /**
     * Reply to scroll to once replies load, set only by the third constructor; null leaves the
     * list at its top.
     */
    private String replyid = null;
    /**
     * List position from the second constructor, copied into the GraffitiMessageEvent on dismiss;
     * -1 means none was given and the event keeps its default.
     */
    private int mPosition = -1;
    /**
     * Pulse animation on the voice row while a clip plays; null when idle.
     */
    private AlphaAnimation mAnimation;
    /**
     * Current voice player. It is assigned only after the clip download succeeds and goes back to
     * null on completion, on a stop tap and in stopVoice, so non-null means a clip was started and
     * not yet ended.
     */
    private MediaPlayer mPlayer;
    /**
     * One-element array so the anonymous listeners can change it. 0 plays through the loudspeaker
     * in MODE_NORMAL; 1 turns the speakerphone off and uses a call mode so sound comes from the
     * earpiece. It returns to 0 when a clip completes or is stopped by a tap.
     */
    private int[] mPlaymode;
    private int mPage = -1;
    /**
     * Set through setFlag. When nonzero, the dismiss listener posts a GraffitiMessageEvent. Each
     * constructor resets it to 0.
     */
    private int flag;
    private StandardGSYVideoPlayer standardGSYVideoPlayer;
    /**
     * WeChat API handle, created and registered in each constructor; used for the authorization
     * request and for sharing.
     */
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private ImageView mHead;
    private TextView mName;
    private TextView mTime;
    private TextView imagetime;

    /**
     * Stores the post and host views without touching the UI; nothing appears until
     * showPopupWindow. With this constructor mPosition stays -1 and replyid stays null.
     */
    public FoundFragmentPopWindow(Context context, View mView, NearContent nearContent, Activity mActivity, Marker marker) {
        this.mActivity = mActivity;
        this.nearContent = nearContent;
        this.mView = mView;
        this.context = context;
        this.marker = marker;
        flag = 0;
        // Read once per construction; the reply list click handler reads it again if it is still
        // null.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
        mQueue = Volley.newRequestQueue(context);
        // Registering here lets the share and login paths call sendReq directly later.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Same as the first constructor but keeps the caller's list position, which the dismiss
     * listener attaches to the event it posts when flag is nonzero.
     */
    public FoundFragmentPopWindow(Context context, View mView, NearContent nearContent, Activity mActivity, Marker marker, int position) {
        this.mActivity = mActivity;
        this.nearContent = nearContent;
        this.mView = mView;
        this.context = context;
        this.marker = marker;
        mPosition = position;
        flag = 0;
        user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
        mQueue = Volley.newRequestQueue(context);
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Same as the first constructor but keeps a reply id; after the replies load, the list is
     * scrolled to the reply with that id.
     */
    public FoundFragmentPopWindow(Context context, View mView, NearContent nearContent, Activity mActivity, Marker marker, String replyid) {
        this.mActivity = mActivity;
        this.nearContent = nearContent;
        this.mView = mView;
        this.context = context;
        this.marker = marker;
        this.replyid = replyid;
        flag = 0;
        user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
        mQueue = Volley.newRequestQueue(context);

        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Builds the whole popup: binds each view, fills it from nearContent, installs the click
     * handlers, fires the likes and replies requests, then sizes the window and shows it centred
     * on mView. Call it before any other method that touches views, since the view fields are null
     * until here.
     */
    public void showPopupWindow() {
        // Restarts Volley dispatch, because the dismiss listener stops the queue.
        mQueue.start();
        contentView = LayoutInflater.from(context).inflate(R.layout.found_popwindow, null);
        //读取界面控件
        mHead = (ImageView) contentView.findViewById(R.id.found_pop_head);
        mName = (TextView) contentView.findViewById(R.id.found_pop_name);
        mTime = (TextView) contentView.findViewById(R.id.found_pop_time);
        final ImageView image = (ImageView) contentView.findViewById(R.id.found_pop_image);
        final LinearLayout yinpin = (LinearLayout) contentView.findViewById(R.id.ll_popwindow_yinpin);
        final TextView duration = (TextView) contentView.findViewById(R.id.tv_popwindow_duration);
        TextView text = (TextView) contentView.findViewById(R.id.found_pop_text);
        TextView number = (TextView) contentView.findViewById(R.id.found_pop_number);
        daohang = (ImageButton) contentView.findViewById(R.id.popwindow_found_daohang);
        iv_xihuan = (ImageView) contentView.findViewById(R.id.iv_xihuan);
        input = (LinearLayout) contentView.findViewById(R.id.popwindow_found_linearlayout);
        et_pinglun = (EditText) contentView.findViewById(R.id.popwindow_found_edittext);
        send_pinglun = (Button) contentView.findViewById(R.id.popwindow_found_sendbutton);
        LinearLayout xihuan = (LinearLayout) contentView.findViewById(R.id.ll_found_pop_xihuan);
        LinearLayout pinglun = (LinearLayout) contentView.findViewById(R.id.ll_found_pop_pinglun);
        LinearLayout jietou = (LinearLayout) contentView.findViewById(R.id.ll_found_pop_jietou);
        LinearLayout delete = (LinearLayout) contentView.findViewById(R.id.ll_found_pop_delete);
        xihuantxt = (TextView) contentView.findViewById(R.id.found_pop_xihuan);
        pingluntxt = (TextView) contentView.findViewById(R.id.found_pop_pinglun);
        imagetime = (TextView) contentView.findViewById(R.id.found_pop_image_time);
        lv_pinglun = (ListView) contentView.findViewById(R.id.found_pop_lv_pinglun);
        lv_pinglun.setFocusable(false);
        hide_place = (LinearLayout) contentView.findViewById(R.id.popwindow_found_hide_place);
        standardGSYVideoPlayer = (StandardGSYVideoPlayer) contentView.findViewById(R.id.found_pop_video);

        // Fresh list for this show; the first getReplyContent call below appends to it without
        // clearing.
        replyList = new ArrayList<>();
        // Each build starts in loudspeaker mode.
        mPlaymode = new int[]{0};

        daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a geo URI such as geo:30.5,114.3 from the post coordinates. When no
                    // installed app handles ACTION_VIEW on it, startActivity throws
                    // ActivityNotFoundException and a toast is shown instead.
                    Uri mUri = Uri.parse("geo:" + nearContent.getLatitude() + "," + nearContent.getLongitude());
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    context.startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "未安装导航应用", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        hide_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on hide_place closes the comment bar and keyboard only while the bar is
                // open; otherwise it does nothing.
                if (input.getVisibility() == View.VISIBLE) {
                    input.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_pinglun.getWindowToken(), 0);
                }
            }
        });
        // Author avatar and nickname first; for anonymous posts (publictype 2) both are replaced
        // just below by the anonymous image and a fixed name, so the later bind wins.
        String url = OSShelp.getImageUrlByImageName(nearContent.getUserphoto());
        ImageOptions options = new ImageOptions.Builder()
                .setSize(100, 100)
                .build();
        x.image().bind(mHead, url, options);
        mName.setText(nearContent.getNickname());
        if (nearContent.getPublictype() == 2) {
            String url1 = OSShelp.getImageUrlByImageName("anonymous.jpg");
            ImageOptions options1 = new ImageOptions.Builder()
                    .setSize(100, 100)
                    .build();
            x.image().bind(mHead, url1, options1);
            mName.setText("匿名用户");
        }
        // Relative creation time from timeToString; an empty result leaves the label as laid out
        // and only logs.
        long createTime = nearContent.getCreatetime();
        long nowTime = System.currentTimeMillis();
        String time = timeToString(createTime, nowTime);
        if (!TextUtils.isEmpty(time)) {
            mTime.setText(time);
        } else {
            Log.e("error", "创建时间有误!");
        }

        // A video counts as present only when the name is non-null, not the text "null" and not
        // empty; otherwise the player is hidden.
        if (nearContent.getVideo() != null && !nearContent.getVideo().equals("null") && !nearContent.getVideo().equals("")) {
            standardGSYVideoPlayer.setVisibility(View.VISIBLE);
            // The thumbnail goes into a separate ImageView handed to the player as its cover.
            String imageUrl = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            x.image().bind(imageView, imageUrl);
            standardGSYVideoPlayer.setThumbImageView(imageView);
            //设置播放URL
            String videoUrl = OSShelp.getVideoUrl(nearContent.getVideo());
            standardGSYVideoPlayer.setUp(videoUrl, true, "");
            // The player's fullscreen button is replaced: it opens PlayActivity with the raw video
            // and thumbnail names rather than the resolved URLs.
            standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,PlayActivity.class);
                    intent.putExtra("video",nearContent.getVideo());
                    intent.putExtra("image",nearContent.getThumbnail());
                    context.startActivity(intent);
                }
            });
        } else {
            standardGSYVideoPlayer.setVisibility(View.GONE);
        }
        //根据是否存在图片显示和隐藏图片
        if (!TextUtils.isEmpty(nearContent.getPhoto())) {
            image.setVisibility(View.VISIBLE);
            imagetime.setVisibility(View.GONE);
            String imageurl = OSShelp.getImageUrlByImageName(nearContent.getPhoto());
            x.image().bind(image, imageurl);
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            float screenwidth = dm.widthPixels;// 屏幕宽度（像素）
            float screenheight = dm.heightPixels;
            // Width is cut to 90% and height to 75% of the screen. For a 1080x1920 screen that
            // gives 972 and 1440, and the image height becomes (int)(1440 / 3) * 2 = 960, two
            // thirds of the popup height.
            screenwidth = screenwidth - screenwidth / 10 * 1;
            screenheight = screenheight - screenheight / 4;
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // The int cast happens before the doubling: a 1000-pixel popup height gives 333 * 2 =
            // 666.
            params.height = (int) (screenheight / 3) * 2;
            image.setLayoutParams(params);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PhotoActivity.class);
                    intent.putExtra("imagename", nearContent.getPhoto());
                    intent.putExtra("flage", true);
                    context.startActivity(intent);
                }
            });
        }else {
            image.setVisibility(View.GONE);
            imagetime.setVisibility(View.GONE);
        }
        // The voice row appears when the name is non-null and not the text "null"; an empty name
        // still shows it.
        if (nearContent.getVoice() != null && !"null".equals(nearContent.getVoice())) {
            yinpin.setVisibility(View.VISIBLE);
            duration.setVisibility(View.VISIBLE);
            if (nearContent.getMedialength() > 0) {
                // A length of 12 shows 12''; a length of 0 or less leaves the label as laid out.
                duration.setText(nearContent.getMedialength() + "''");
            }

            yinpin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断是否有语音正在播放,有的话停掉播放的语音,并且停掉动画,并还原语音播放模式
                    if (mPlayer != null) {
                        // A tap while a clip plays acts as stop: the player is stopped and
                        // released, the pulse cleared, and routing and mPlaymode return to
                        // loudspeaker.
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                        if (mAnimation != null) {
                            yinpin.clearAnimation();
                            mAnimation = null;
                        }
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        am.setMode(AudioManager.MODE_NORMAL);
                        am.setSpeakerphoneOn(true);
                        mPlaymode[0] = 0;
                    } else {
                        //获取音频管理者
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        //判断语音播放模式
                        if (mPlaymode[0] == 0) {
                            am.setMode(AudioManager.MODE_NORMAL);
                            am.setSpeakerphoneOn(true);
                        } else if (mPlaymode[0] == 1) {
                            am.setSpeakerphoneOn(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            } else {
                                am.setMode(AudioManager.MODE_IN_CALL);
                            }
                        }
                        // The clip URL comes from an OSShelp instance's getBitmap, while images
                        // use the static getImageUrlByImageName.
                        OSShelp oshelp = new OSShelp(context);//获取oss操作类
                        String voice = nearContent.getVoice();//获取服务器保存的音频名
                        String url = oshelp.getBitmap(voice);//根据音频名获取完整URL
                        // Each cycle lasts 1000 ms and repeats medialength times, so a length of 5
                        // gives 6 cycles, about six seconds.
                        mAnimation = new AlphaAnimation(0.5f, 1.0f);//设置淡入淡出动画
                        mAnimation.setDuration(1000L);//动画时长
                        mAnimation.setRepeatCount(nearContent.getMedialength());//动画循环次数
                        yinpin.startAnimation(mAnimation);//将动画加入view中
                        // mPlayer stays null until the download finishes, so a second tap during
                        // the download takes this branch again and starts another download.
                        downLoadVoiceAndPlay(url);//开始下载并播放
                    }
                }
            });
            yinpin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens a small chooser whose label names the mode a tap will
                    // switch to: earpiece playback when mode is 0, loudspeaker when it is 1.
                    View changemodeView = View.inflate(context, R.layout.changeplaymode_pop_layout, null);
                    final PopupWindow changmode_pop = new PopupWindow(changemodeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    TextView tv_change = (TextView) changemodeView.findViewById(R.id.tv_changeplaymode);
                    if (mPlaymode[0] == 0) {
                        tv_change.setText("听筒播放");
                    } else if (mPlaymode[0] == 1) {
                        tv_change.setText("扬声器播放");
                    }
                    tv_change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips between 0 and 1. The choice affects the next clip, because
                            // routing is applied when playback starts.
                            if (mPlaymode[0] == 0) {
                                mPlaymode[0] = 1;
                            } else if (mPlaymode[0] == 1) {
                                mPlaymode[0] = 0;
                            }
                            changmode_pop.dismiss();
                        }
                    });
                    changmode_pop.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    // The transparent background together with outside touchability lets a tap
                    // outside the chooser close it.
                    changmode_pop.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
                    changmode_pop.setTouchable(true); // 设置popupwindow可点击
                    changmode_pop.setOutsideTouchable(true); // 设置popupwindow外部可点击
                    changmode_pop.showAtLocation(mView, Gravity.CENTER, 0, 0);
                    return true;
                }
            });
        }else {
            yinpin.setVisibility(View.GONE);
            duration.setVisibility(View.GONE);
        }
        // The number label is always hidden in this popup.
        number.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(nearContent.getWords()) && !"null".equals(nearContent.getWords())) {
            text.setVisibility(View.VISIBLE);
            text.setText(nearContent.getWords());
        } else {
            text.setVisibility(View.GONE);
        }

        // Delete appears only when the post's user id, as text, equals user_token; otherwise the
        // button is INVISIBLE and still takes its space in the layout.
        if (String.valueOf(nearContent.getUserid()).equals(user_token)) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("是否确定要删除该涂鸦？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The DELETE sends the token and content id in the query string and
                            // has no body.
                            StringRequest req = new StringRequest(Request.Method.DELETE,
                                    "https://api.doodlemap.example/v1/map/content?user_token=" + user_token + "&contentid=" + nearContent.getContentid(),
                                    new com.android.volley.Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(s);
                                                // Success is judged by meta.code in the body. Any
                                                // other code only logs and leaves the popup open; a
                                                // network error shows a toast.
                                                if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                                                    //删除成功的返回
                                                    if (standardGSYVideoPlayer.getVisibility() == View.VISIBLE && nearContent.getVideo() != null && !"null".equals(nearContent.getVideo())){
                                                        // releaseAllVideos also frees GSYVideoPlayer's
                                                        // shared player, not just this view.
                                                        standardGSYVideoPlayer.onVideoPause();
                                                        StandardGSYVideoPlayer.releaseAllVideos();
                                                    }
                                                    if (mPlayer != null) {
                                                        mPlayer.stop();
                                                        mPlayer.release();
                                                        mPlayer = null;
                                                        if (mAnimation != null) {
                                                            yinpin.clearAnimation();
                                                            mAnimation = null;
                                                        }
                                                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                                        am.setMode(AudioManager.MODE_NORMAL);
                                                        am.setSpeakerphoneOn(true);
                                                        mPlaymode[0] = 0;
                                                    }
                                                    Log.e("涂鸦删除", "成功");
                                                    if (marker != null) {
                                                        marker.destroy();
                                                    }
                                                    // Dismissing runs the dismiss listener, which stops
                                                    // the queue and posts the event when flag is set.
                                                    popupWindow.dismiss();
                                                } else {
                                                    //删除失败的返回
                                                    Log.e("涂鸦删除", "失败");
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Toast.makeText(context, "删除失败!", Toast.LENGTH_SHORT).show();
                                }
                            });
                            mQueue.add(req);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            delete.setVisibility(View.INVISIBLE);
        }
        // Fired before the xihuan handler is installed, but the answer arrives later; until then
        // mLike is 0 and a tap only logs.
        getLikesNumber(nearContent.getContentid());

        xihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLike 1 sends action 2 to remove the like; mLike 2 sends action 1 to add one.
                // Each PUT carries user_token, contentid, ownerid and action as form fields from
                // getParams.
                if (mLike == 1) {
                    String url = "https://api.doodlemap.example/v1/map/content/like";
                    Log.e("url", url);
                    StringRequest request = new StringRequest(Request.Method.PUT, url,
                            new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                                            // On success the label shows mTotal - 1, then mTotal
                                            // is lowered and mLike set to 2; a result of 0 or less
                                            // blanks the label. Example: 3 likes while liked
                                            // becomes "2" with the empty icon.
                                            xihuantxt.setText("" + (mTotal - 1));
                                            mTotal = mTotal - 1;
                                            mLike = 2;
                                            if (mTotal == 0) {
                                                xihuantxt.setText("");
                                            }
                                            if (mTotal < 0) {
                                                xihuantxt.setText("");
                                            }
                                            iv_xihuan.setImageResource(R.mipmap.found_xihuan_0);
                                        } else {
                                            Toast.makeText(context, "取消点赞失败!", Toast.LENGTH_SHORT).show();
                                            Log.e("likesError", "返回code错误");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("likesError", e.getMessage());
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(context, "取消点赞失败!", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map getParams() throws AuthFailureError {
                            // Volley form-encodes this map as the PUT body.
                            Map map = new HashMap();
                            map.put("user_token", user_token);
                            map.put("contentid", nearContent.getContentid());
                            map.put("ownerid", nearContent.getUserid() + "");
                            map.put("action", "2");
                            Log.e("map:", "contentid=" + nearContent.getContentid() + ", action=2");
                            return map;
                        }
                    };
                    mQueue.add(request);
                } else if (mLike == 2) {
                    String url = "https://api.doodlemap.example/v1/map/content/like";
                    Log.e("url", url);
                    StringRequest request = new StringRequest(Request.Method.PUT, url,
                            new com.android.volley.Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                                            // Mirror of the unlike path: 2 likes while not liked
                                            // becomes "3", mLike 1 and the filled icon.
                                            xihuantxt.setText("" + (mTotal + 1));
                                            mTotal = mTotal + 1;
                                            mLike = 1;
                                            if (mTotal == 0) {
                                                xihuantxt.setText("");
                                            }
                                            if (mTotal < 0) {
                                                xihuantxt.setText("");
                                            }
                                            iv_xihuan.setImageResource(R.mipmap.found_xihuan);
                                        } else {
                                            Toast.makeText(context, "点赞失败!", Toast.LENGTH_SHORT).show();
                                            Log.e("likesError", "返回code错误");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("likesError", e.getMessage());
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(context, "点赞失败!", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map getParams() throws AuthFailureError {
                            Map map = new HashMap();
                            map.put("user_token", user_token);
                            map.put("contentid", nearContent.getContentid());
                            map.put("ownerid", nearContent.getUserid() + "");
                            map.put("action", "1");
                            Log.e("map:", "contentid=" + nearContent.getContentid() + ", action=1");
                            return map;
                        }
                    };
                    mQueue.add(request);
                } else {
                    // Reached when the likes answer has not arrived or carried a like value other
                    // than 1 or 2.
                    Log.e("点赞状态不正常", "mLike=" + mLike);
                }
            }
        });

        jietou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // showfxPopupWindow declares Exception, so the call is wrapped; a failure is
                    // only printed.
                    showfxPopupWindow(mView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The jietou button is hidden only for voice-only posts: no photo, no words and no video
        // (each empty or the text "null") but a voice name present.
        if ((TextUtils.isEmpty(nearContent.getPhoto()) || "null".equals(nearContent.getPhoto())) && (TextUtils.isEmpty(nearContent.getWords()) || "null".equals(nearContent.getWords())) && (TextUtils.isEmpty(nearContent.getVideo()) || "null".equals(nearContent.getVideo())) && !TextUtils.isEmpty(nearContent.getVoice()) && !"null".equals(nearContent.getVoice())) {
            jietou.setVisibility(View.GONE);
        } else {
            jietou.setVisibility(View.VISIBLE);
        }
        // Loads page 1 into the fresh replyList; further pages follow on their own.
        getReplyContent(nearContent.getContentid(), 1);
        pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing replyuserid makes the next send a top-level comment on the post rather
                // than a reply.
                replyuserid = "";
                et_pinglun.setText("");
                et_pinglun.setHint("请输入评论内容");
                InputMethodManager imm = (InputMethodManager) et_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                input.setVisibility(View.VISIBLE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                imm.showSoftInput(et_pinglun, InputMethodManager.SHOW_FORCED);
                // Focus is requested after the bar becomes visible, since a GONE view cannot take
                // focus.
                et_pinglun.setFocusableInTouchMode(true);
                et_pinglun.requestFocus();
            }
        });
        send_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending requires the file 微信登录 to read 已登录; any other value or a missing file
                // shows the binding dialog instead of posting.
                String islogo = SDCardHelper.loadFileFromSdCard("微信登录",context);
                if (islogo != null && islogo.equals("已登录")){
                    // Whitespace-only input gets a toast and leaves the bar open.
                    if (!TextUtils.isEmpty(et_pinglun.getText().toString().trim())) {
                        // The bar and keyboard close before the request, but the text stays in the
                        // field, and getParams reads it when Volley builds the body.
                        input.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_pinglun.getWindowToken(), 0);

                        String url = "https://api.doodlemap.example/v1/map/content/reply";
                        StringRequest request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.e("评论结果", s);
                                try {
                                    // Volley decodes a body without a charset header as
                                    // ISO-8859-1; re-encoding with ISO-8859-1 and decoding as
                                    // UTF-8 recovers the text before parsing.
                                    String rsstr = new String(s.getBytes("iso-8859-1"), "utf-8");
                                    JSONObject jsonObject = new JSONObject(rsstr);
                                    if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                                        // Page -1 clears the list and reloads from page 1, so the
                                        // new comment shows with the id and time parsed from the
                                        // server's list.
                                        getReplyContent(nearContent.getContentid(), -1);
                                    } else {
                                        Log.e("评论返回", "失败");
                                        Toast.makeText(context, "评论失败!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("编码转换", "失败");
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Toast.makeText(context, "评论失败!", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // content is trimmed here just as in the empty check; replyuserid
                                // is empty for a top-level comment.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("user_token", user_token);
                                map.put("contentuserid", nearContent.getUserid() + "");
                                map.put("content", et_pinglun.getText().toString().trim());
                                map.put("contentid", nearContent.getContentid());
                                map.put("replyuserid", replyuserid);
                                return map;
                            }
                        };
                        // 5000 ms timeout, one retry and a multiplier of 1.0, so the retry also
                        // waits 5000 ms and a dead connection fails after about 10 s.
                        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
                        mQueue.add(request);
                    } else {
                        Toast.makeText(context, "内容不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Not logged in: the dialog's positive button only closes it, and the negative
                    // one starts WeChat authorization.
                    AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(context);
                    builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Sends a SendAuth request with scope snsapi_userinfo, opens Theme on
                            // pager 5 and finishes mActivity.
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            Log.e("req",""+req.checkArgs());
                            api.sendReq(req);
                            Intent intent = new Intent(context, Theme.class);
                            intent.putExtra("pager", 5);
                            context.startActivity(intent);
                            mActivity.finish();
                        }
                    });
                    builder.create().show();
                }

            }
        });
        lv_pinglun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The token can be null if its file was missing at construction, so it is read
                // again before comparing reply owners.
                if (user_token == null) {
                    user_token = SDCardHelper.loadFileFromSdCard("user_token", context);
                }
                // Tapping someone else's reply starts a reply to them; tapping one's own opens a
                // focusable 165x40 dp menu to delete it or cancel.
                if (!replyList.get(position).getUserid().equals(user_token)) {
                    showEdittext(position);
                } else {
                    View view1 = LayoutInflater.from(context).inflate(R.layout.popup, null);
                    final PopupWindow popupWindow = new PopupWindow(view1, Utils.dip2px(context, 165), Utils.dip2px(context, 40), true);
                    TextView deletetext = (TextView) view1.findViewById(R.id.popu_delete);
                    TextView cancletext = (TextView) view1.findViewById(R.id.popu_cancle);
                    deletetext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Any exception from deleteComment is printed, and the menu still
                                // closes.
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
                    // The menu is centred on the same anchor view as the main popup.
                    popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                }

            }
        });
        // Installs the listeners on avatar, name and time that open the author's profile.
        getFriendListAndSetClick();
        // Sizes the image and popup from the same 90% width and 75% height as the photo branch;
        // the image height is set here even when the image is hidden.
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        float screenwidth = dm.widthPixels;// 屏幕宽度（像素）
        float screenheight = dm.heightPixels;
        screenwidth = screenwidth - screenwidth / 10 * 1;
        screenheight = screenheight - screenheight / 4;
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.height = (int) (screenheight / 3) * 2;
        image.setLayoutParams(params);
        // On a 1080x1920 screen the popup is 972x1440. It is focusable so the comment EditText can
        // take keyboard input.
        popupWindow = new PopupWindow(contentView, (int) screenwidth, (int) screenheight, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Stops Volley dispatch once the window closes; a later showPopupWindow starts it
                // again.
                mQueue.stop();
                if (mPlayer != null) {
                    stopVoice();
                }
                // With a nonzero flag the dismissal is posted on the default EventBus as
                // GraffitiMessageEvent(-1), carrying mPosition when the second constructor
                // supplied one.
                if (flag != 0) {
                    popupWindow.dismiss();
                    GraffitiMessageEvent event = new GraffitiMessageEvent(-1);
                    if (mPosition != -1) {
                        Log.e("mPosition:", "pop mPosition:" + mPosition);
                        event.setPosition(mPosition);
                    }
                    EventBus.getDefault().post(event);
                }

            }
        });
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        // Returning false passes each touch on to the PopupWindow, keeping outside taps able to
        // dismiss it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

        popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    /**
     * A nonzero value makes the next dismissal post a GraffitiMessageEvent; the dismiss listener
     * reads the field only when it fires, so calling this after showing also works.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Installs identical listeners on avatar, nickname and time that open OtherInfo with step 1
     * and a friendFormap built from the author's id, nickname and photo. They do nothing for
     * anonymous posts (publictype 2) or when the photo name is anonymous.jpg, so anonymous authors
     * cannot be opened.
     */
    private void getFriendListAndSetClick() {
        mHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nearContent.getPublictype() != 2 && !"anonymous.jpg".equals(nearContent.getUserphoto())) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid(nearContent.getUserid() + "");
                    formap.setUseridnickname(nearContent.getNickname());
                    formap.setUseridphoto(nearContent.getUserphoto());
                    Intent intent = new Intent(context, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    context.startActivity(intent);
                }
            }
        });
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nearContent.getPublictype() != 2 && !"anonymous.jpg".equals(nearContent.getUserphoto())) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid(nearContent.getUserid() + "");
                    formap.setUseridnickname(nearContent.getNickname());
                    formap.setUseridphoto(nearContent.getUserphoto());
                    Intent intent = new Intent(context, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    context.startActivity(intent);
                }
            }
        });
        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nearContent.getPublictype() != 2 && !"anonymous.jpg".equals(nearContent.getUserphoto())) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid(nearContent.getUserid() + "");
                    formap.setUseridnickname(nearContent.getNickname());
                    formap.setUseridphoto(nearContent.getUserphoto());
                    Intent intent = new Intent(context, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebuilds mFriendList from a body whose data.FriendData array holds userid, nickname,
     * origin_nickname and an optional tag array. A missing or non-array tag leaves that friend
     * with an empty tag list; any other JSONException ends parsing and keeps the friends added so
     * far.
     */
    private void processData(String s) {
        mFriendList.clear();
        try {
            JSONObject whole = new JSONObject(s);
            JSONArray friendDataArray = whole.getJSONObject("data").getJSONArray("FriendData");
            for (int i = 0; i < friendDataArray.length(); i++) {
                JSONObject friend = friendDataArray.getJSONObject(i);
                FriendData fd = new FriendData();
                fd.setUserid(friend.getString("userid"));
                fd.setNickname(friend.getString("nickname"));
                fd.setOrigin_nickname(friend.getString("origin_nickname"));
                ArrayList<String> tags = new ArrayList<>();
                JSONArray tagArray = null;
                // getJSONArray throws when tag is absent or not an array; that case is swallowed
                // so one friend's tags do not end the loop.
                try {
                    tagArray = friend.getJSONArray("tag");
                } catch (Exception e) {

                }
                if (tagArray != null) {
                    for (int j = 0; j < tagArray.length(); j++) {
                        tags.add(tagArray.getString(j));
                    }
                }
                fd.setTags(tags);
                mFriendList.add(fd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException:", e.getMessage());
        }

    }

    /**
     * Downloads the clip into a new file named by a random UUID with an .amr suffix under the
     * keeboo_audio folder of SDCardHelper's base path, then plays that file. Each play downloads
     * again into a new file; autoRename is off, so the given name is used as is.
     */
    private void downLoadVoiceAndPlay(String url) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo_audio" + File.separator + UUID.randomUUID().toString() + ".amr");
        params.setAutoRename(false);

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // Any earlier player is released before a new one replaces it, so overlapping
                // downloads leave only the last clip playing.
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // On completion routing and mPlaymode return to loudspeaker and the player
                // releases itself; the pulse runs out its own repeat count.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AudioManager am2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        am2.setMode(AudioManager.MODE_NORMAL);
                        am2.setSpeakerphoneOn(true);
                        mPlaymode[0] = 0;
                        mp.release();
                        mPlayer = null;
                    }
                });
                try {
                    // prepare blocks until the file is ready; an IOException from a bad file goes
                    // through stopVoice, which also cancels the pulse.
                    mPlayer.reset();
                    mPlayer.setDataSource(file.getPath());
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (IOException e) {
                    Log.e("VOICE:", "播放失败");
                    stopVoice();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed download resets routing and the pulse through stopVoice as well.
                stopVoice();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.e("LOADing", "current：" + current + "，total：" + total);
            }
        });
    }

    /**
     * Releases the player without a separate stop, cancels the pulse and returns audio to
     * loudspeaker in MODE_NORMAL. Unlike the stop tap it leaves mPlaymode as it is, so an earpiece
     * choice survives an error or a dismissal.
     */
    private void stopVoice() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setSpeakerphoneOn(true);
    }

    /**
     * Fetches one page of replies and appends it to replyList; page -1 means start over: clear the
     * list and fetch page 1. A page of 20 or more items triggers the next page, and only the final
     * shorter page updates the count, list and adapter. Example: 45 replies arrive as pages of 20,
     * 20 and 5, then the label reads 45.
     */
    private void getReplyContent(String contentid, final int page) {
        int postPage = 0;
        if (page == -1) {
            replyList.clear();
            postPage = 1;
        } else {
            postPage = page;
        }
        String url = "https://api.doodlemap.example/v1/map/content/reply?user_token=" + user_token + "&contentid=" + contentid + "&page=" + postPage;
        Log.e("getReplyURL", "contentid=" + contentid + "&page=" + postPage);
        RequestParams params = new RequestParams(url);
        // The chosen page goes into a final local so the callback can ask for finalPage + 1.
        final int finalPage = postPage;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override   //网络请求成功后的操作
            public void onSuccess(String s) {
                try {
                    //解析数据
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("reply");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Reply reply = new Reply();
                            reply.setContent(jsonObject2.getString("content"));
                            reply.setReplyid(jsonObject2.getString("replyid"));
                            reply.setReplyuserid(jsonObject2.getString("replyuserid"));
                            reply.setUserid(jsonObject2.getString("userid"));
                            reply.setUseridnickname(jsonObject2.getString("useridnickname"));
                            reply.setUseridphoto(jsonObject2.getString("useridphoto"));
                            reply.setCreatetime(jsonObject2.getLong("createtime") + "");
                            // replyuseridnickname is optional; its absence only prints a trace and
                            // leaves the field unset.
                            try {
                                reply.setReplyuseridnickname(jsonObject2.getString("replyuseridnickname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            replyList.add(reply);
                        }
                        // Exactly 20 items also requests the next page, which then returns fewer
                        // and ends the chain.
                        if (jsonArray.length() >= 20) {
                            getReplyContent(contentid, finalPage + 1);
                        } else {
                            if (replyList.size() <= 0) {
                                lv_pinglun.setVisibility(View.GONE);
                                pingluntxt.setText("");
                            } else {
                                pingluntxt.setText(replyList.size() + "");
                                lv_pinglun.setVisibility(View.VISIBLE);
                                // The adapter is made on the first non-empty load and reused
                                // afterwards; the list height is recomputed each time so every
                                // reply is laid out in full.
                                if (adapter == null) {
                                    adapter = new ReplyListAdapter(context);
                                    adapter.setList(replyList);
                                    lv_pinglun.setAdapter(adapter);
                                    setListViewHeightBasedOnChildren(lv_pinglun);
                                } else {
                                    adapter.setList(replyList);
                                    setListViewHeightBasedOnChildren(lv_pinglun);
                                    adapter.notifyDataSetChanged();
                                }
                                // Selects the reply matching replyid; if several match, the last
                                // one wins.
                                if (!TextUtils.isEmpty(replyid)) {
                                    for (int i = 0; i < replyList.size(); i++) {
                                        if (replyid.equals(replyList.get(i).getReplyid())) {
                                            lv_pinglun.setSelection(i);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Log.e("likesError", "返回code错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("likesError", e.getMessage());
                }
            }

            // Network failures are ignored: the count and list keep what they showed.
            @Override   //网络请求失败后的操作
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * GETs the like count and the current user's like state, stores them in mTotal and mLike, then
     * updates the label and icon. A count of 0 blanks the label; a like value other than 1 or 2
     * keeps the icon as laid out and logs. Network errors are ignored, leaving mLike at 0 so like
     * taps only log.
     */
    private void getLikesNumber(String contentId) {
        String url = "https://api.doodlemap.example/v1/map/content/like?user_token=" + user_token + "&contentid=" + contentId;
        Log.e("getLikesURL", "contentid=" + contentId);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            //解析数据
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                mTotal = jsonObject1.getInt("total");
                                mLike = jsonObject1.getInt("like");
                                xihuantxt.setText("" + mTotal);
                                if (mTotal == 0) {
                                    xihuantxt.setText("");
                                }
                                if (mLike == 1) {
                                    iv_xihuan.setImageResource(R.mipmap.found_xihuan);
                                } else if (mLike == 2) {
                                    iv_xihuan.setImageResource(R.mipmap.found_xihuan_0);
                                } else {
                                    Log.e("mLike", "mLike返回值异常，mLike=" + mLike);
                                }
                            } else {
                                Log.e("likesError", "返回code错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("likesError", e.getMessage());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        mQueue.add(req);
    }

    /**
     * 动态设置listview高度
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ReplyListAdapter listAdapter = (ReplyListAdapter) listView.getAdapter();
        // Without an adapter there is nothing to measure. Otherwise each row is built with getView
        // and measured, the heights summed, and the ListView given that fixed height so all rows
        // show at once.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Rows are measured at most as wide as lv_pinglun; a height spec of 0 is UNSPECIFIED, so
        // each row reports its natural height.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(lv_pinglun.getWidth(), View.MeasureSpec.AT_MOST);
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(widthMeasureSpec, 0);                /* 计算子项View 的宽高 */

            totalHeight += listItem.getMeasuredHeight();        /* 统计所有子项的总高度 */
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 100 pixels of slack go on top of the rows and the n - 1 dividers. Example: 3 rows of 120
        // px with 2 px dividers give 360 + 100 + 4 = 464.
        params.height = totalHeight + 100
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * 关闭PopupWindow
     */
    public void popwindowDismiss() {
        // popupWindow exists only after showPopupWindow, so the check makes this a no-op before
        // then. Dismissing runs the dismiss listener, which stops the queue and any voice.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows the share chooser at the bottom of parent. The local popupWindow hides the field of
     * the same name, so closing the chooser leaves the main popup open. sharetofriend calls
     * shareToWeb(false), which targets the timeline; sharetoweixinfriend calls shareToWeb(true),
     * which targets a chat session.
     */
    private void showfxPopupWindow(View parent) throws Exception {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.found_share_popwindow, null);
        TextView sharetofriend = (TextView) contentView.findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend = (TextView) contentView.findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_share_popwindow_cancel);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.ll_popwindow_bg);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);


        popupWindow.setTouchable(true);
        // 设置按钮的点击事件
        sharetofriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareToWeb(false);
                popupWindow.dismiss();
            }
        });

        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareToWeb(true);
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("sharePopup", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));

        // 设置好参数之后再show
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Downloads a preview image (photo, else video thumbnail, else author avatar, skipping empty
     * names and the text "null") and, once it arrives, sends a WeChat webpage message linking to
     * the post's content page. A failed image download shows a toast and nothing is shared.
     */
    private void shareToWeb(final boolean isfriend) {
        new OSShelp(context);
        String url;
        if (!TextUtils.isEmpty(nearContent.getPhoto()) && !nearContent.getPhoto().equals("null")) {
            url = OSShelp.getImageUrlByImageName(nearContent.getPhoto());
        } else if (!TextUtils.isEmpty(nearContent.getThumbnail()) && !nearContent.getThumbnail().equals("null")) {
            url = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
        } else {
            url = OSShelp.getImageUrlByImageName(nearContent.getUserphoto());
        }
        // maxWidth and maxHeight of 0 tell Volley not to scale the bitmap; RGB_565 uses two bytes
        // per pixel instead of four.
        ImageRequest imageRequest = new ImageRequest(
                url,//图片链接
                new com.android.volley.Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        // The link carries this content id; the downloaded bitmap only supplies
                        // the thumbnail.
                        webpage.webpageUrl = "http://api.doodlemap.example/pagemodel/map/content/content.html?contentid=" + nearContent.getContentid();
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        if (!TextUtils.isEmpty(nearContent.getWords()) && !"null".equals(nearContent.getWords())) {
                            // Texts over 100 characters are cut to the first 96 plus "...", 99 in
                            // all, so a 150-character text becomes 96 characters and the ellipsis.
                            // Without usable words a fixed title is used.
                            if (nearContent.getWords().length() > 100) {
                                String tem = nearContent.getWords().substring(0, 96);
                                tem += "...";
                                msg.title = tem;

                            } else {
                                msg.title = nearContent.getWords();
                            }
                        } else {
                            msg.title = "每一次涂鸦，都是记录人生足迹！";
                        }
                        msg.description = nearContent.getNickname()+"在跬步江湖发布涂鸦，你发现了吗？";
                        Bitmap bitmap = BitmapHelper.getBitmapByBytes(Util.bmpToByteArray(response, true));
                        msg.thumbData = Util.bmpToByteArray(bitmap, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The tag is "webpage" followed by the current millisecond count, so
                        // shares in different milliseconds get distinct tags.
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        LogUtil.e(isfriend + "");
                        // true sends to a chat session, false to the timeline.
                        if (isfriend) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }

                        api.sendReq(req);
                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                });
        mQueue.add(imageRequest);

    }

    /**
     * Returns type with the current time in milliseconds appended, or the time alone when type is
     * null; two calls in the same millisecond give the same tag.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens the comment bar as a reply to the author of the reply at position and records that
     * author in replyuserid. When the id is the text "null", the bar opens but the old text, hint
     * and focus stay as they were and replyuserid keeps that text.
     */
    private void showEdittext(final int position) {
        input.setVisibility(View.VISIBLE);
        replyuserid = replyList.get(position).getUserid();
        if (!replyuserid.equals("null")) {
            et_pinglun.setText("");
            et_pinglun.requestFocus();
            et_pinglun.setHint("回复" + replyList.get(position).getUseridnickname());
            InputMethodManager imm = (InputMethodManager) et_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_pinglun, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Sends a DELETE for the reply at postions with token, content id and reply id in the query.
     * On meta.code 200 the replies reload from scratch via page -1; another code only logs and a
     * network error shows a toast. postions must be a valid index into replyList, or get throws
     * before any request.
     */
    public void deleteComment(final int postions) {
        Reply reply = replyList.get(postions);
        String url = "https://api.doodlemap.example/v1/map/content/reply?user_token=" + user_token + "&contentid=" + nearContent.getContentid() + "&replyid=" + reply.getReplyid();
        Log.e("deleteComment url", "contentid=" + nearContent.getContentid() + "&replyid=" + reply.getReplyid());
        StringRequest request = new StringRequest(Request.Method.DELETE, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("delete结果", s);
                try {
                    // Same ISO-8859-1 to UTF-8 re-decoding as for the comment response.
                    String rsstr = new String(s.getBytes("iso-8859-1"), "utf-8");
                    JSONObject jsonObject = new JSONObject(rsstr);

                    if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                        Log.e("delete返回", "成功");
                        getReplyContent(nearContent.getContentid(), -1);
                    } else {
                        Log.e("delete返回", "失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("编码转换", "失败");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "删除评论失败!", Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(request);
    }

    /**
     * Opens the comment bar for a top-level comment with the same steps as the pinglun tap;
     * callable only after showPopupWindow has bound et_pinglun and input.
     */
    public void setPinglun() {
        replyuserid = "";
        et_pinglun.setText("");
        et_pinglun.setHint("请输入评论内容");
        InputMethodManager imm = (InputMethodManager) et_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.setVisibility(View.VISIBLE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(et_pinglun, InputMethodManager.SHOW_FORCED);
        et_pinglun.setFocusableInTouchMode(true);
        et_pinglun.requestFocus();
    }

    /**
     * Opens the share chooser anchored at mView; errors are only printed.
     */
    public void setShare() {
        try {
            showfxPopupWindow(mView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    /**
     * Same geo intent as the daohang button. It uses only nearContent and context, so it works
     * before showPopupWindow.
     */
    public void setDaohang() {
        try {
            Uri mUri = Uri.parse("geo:" + nearContent.getLatitude() + "," + nearContent.getLongitude());
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            context.startActivity(mIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装导航应用", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Formats createTime relative to nowTime using local midnight: before yesterday's midnight
     * gives yyyy-MM-dd, between yesterday's and today's midnight gives 昨天, and today gives
     * seconds, minutes or hours ago. A createTime later than nowTime yields 0秒前, because the
     * negative difference is clamped to 0.
     */
    public String timeToString(long createTime, long nowTime) {
        Log.e("timede", createTime + "::" + nowTime);
        String time = null;
        Date createDate = new Date(createTime);
        Date nowDate = new Date(nowTime);
        // getYear returns years since 1900 and this constructor expects the same, so the result is
        // local midnight of nowTime's day.
        Date todayStart = new Date(nowDate.getYear(), nowDate.getMonth(), nowDate.getDate(), 0, 0, 0);
        long todayStartMillis = todayStart.getTime();
        long yesterdayStartMillis = todayStartMillis - DateUtils.DAY_IN_MILLIS;
        Log.e("time", nowDate.getYear() + ":" + nowDate.getMonth() + ":" + nowDate.getDate() + "：：" + todayStart.getTime() + "::" + nowTime);
        // Example: at 10:00, a post from 23:00 the day before reads 昨天, and one from two days
        // earlier reads its date.
        if (createDate.before(todayStart)) {
            if (createTime >= yesterdayStartMillis && createTime < todayStartMillis) {
                time = "昨天";
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                time = format.format(new Date(createTime));
            }
        } else {
            long de = nowTime - createTime;
            Log.e("timede", "de" + de);
            // Integer division truncates before Math.ceil sees the value, so these are floors:
            // 59,999 ms reads 59秒前 and 90,000 ms reads 1分钟前.
            if (de / 1000 < 60) {
                int i = (int) Math.ceil(de / 1000);
                if (i < 0) {
                    i = 0;
                }
                time = i + "秒前";
            } else if (de / (60 * 1000) < 60) {
                int i = (int) Math.ceil(de / (60 * 1000));
                if (i < 0) {
                    i = 0;
                }
                time = i + "分钟前";
            } else if (de / (60 * 60 * 1000) < 24) {
                // A post 3 h 59 min old gives 3小时前. Posts from today are less than 24 hours old,
                // so this branch covers the rest of today.
                int i = (int) Math.ceil(de / (60 * 60 * 1000));
                if (i < 0) {
                    i = 0;
                }
                time = i + "小时前";
            }
        }
        return time;
    }
}
