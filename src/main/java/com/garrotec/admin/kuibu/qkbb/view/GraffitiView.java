/*
 * Builds a self-contained card for one map post held in a NearContent. It inflates a layout into
 * itself, fills in the author, relative time, text, photo, video and voice clip, and wires like,
 * comment, reply, delete, share, navigation and profile actions. Only the first constructor calls
 * initData, which reads nearContent and sets every listener, so that is the constructor that
 * yields a working card. Requests go through a Volley queue the view owns, which is started and
 * stopped with window attachment, while xUtils fetches the reply list and downloads voice clips.
 * Like state sits in mTotal and mLike, replies in replyList and playback in mPlayer, mAnimation
 * and mPlaymode, and all of these are shared between click handlers and network callbacks.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.DeleteGraffitiMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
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

/**
 * The card is a LinearLayout that inflates found_popwindow directly into itself, so the instance
 * itself is the view a caller adds to a container.
 */
public class GraffitiView  extends LinearLayout {
    /**
     * Filled by processData, which clears it first, so it must already be assigned before that
     * method runs.
     */
    private ArrayList<FriendData> mFriendList;
    /**
     * Used in initData both to create the WeChat API object and to register the app with it,
     * before any share or login request is sent.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private View mView;
    private NearContent nearContent;
    private ImageView mHead;
    private TextView mName;
    private TextView mTime;
    /**
     * Created in init and shared by the like, delete-post, delete-reply and share-image requests;
     * onAttachedToWindow and onDetachedFromWindow start and stop it.
     */
    private RequestQueue mQueue;
    private ImageView mImage;
    private LinearLayout mHide_place;
    private StandardGSYVideoPlayer standardGSYVideoPlayer;
    /**
     * Non-null only from a finished voice download until playback completes or is stopped; the
     * voice tap handler uses its nullness to choose between stopping and starting playback.
     */
    private MediaPlayer mPlayer;
    private TextView mText;
    private TextView mPhotoTime;
    private ImageButton mDaohang;
    private ImageView mIv_xihuan;
    private LinearLayout mInput;
    private EditText mEt_pinglun;
    private Button mSend_pinglun;
    private LinearLayout mXihuan;
    private LinearLayout mPinglun;
    private LinearLayout mJietou;
    private LinearLayout mDelete;
    private TextView mXihuantxt;
    private TextView mPingluntxt;
    /**
     * Like count from the server; like and unlike responses move it by one and an empty label
     * stands for zero.
     */
    private int mTotal;
    /**
     * 1 means the current user has liked the post and 2 means not liked; it stays 0 until
     * getLikesNumber answers, and in that state a tap on the like button only logs.
     */
    private int mLike;
    /**
     * Loaded from storage under "user_token"; it goes into every request URL or body and is
     * compared with user ids to decide whether the post or a reply belongs to the viewer.
     */
    private String user_token;
    private ListView mLv_pinglun;
    ReplyListAdapter adapter;
    /**
     * The same list object is handed to the adapter, so getReplyContent refills it in place and
     * then notifies the adapter.
     */
    private ArrayList<Reply> replyList;
    /**
     * Empty for a top-level comment, or the user id of the reply being answered as set by
     * showEdittext; it is read only when the comment request builds its body.
     */
    private String replyuserid;
    private LinearLayout mYinpin;
    private TextView mNumber;
    private TextView mDuration;
    /**
     * Single slot for the voice output route: 0 is loudspeaker, 1 is earpiece. The long-press
     * popup toggles it, a new playback reads it, and stopping or finishing playback resets it to
     * 0.
     */
    private int[] mPlaymode;
    private Context mContext;
    /**
     * The pulsing fade on the voice button during playback; cleared whenever playback stops so a
     * later tap starts a fresh animation.
     */
    private AlphaAnimation mAnimation;
    private IWXAPI api;
    private Activity mActivity;

    /**
     * Runs init and then initData, so nearContent must be non-null here: initData dereferences it
     * at once to bind every view and listener.
     */
    public GraffitiView(Context context, NearContent nearContent,Activity activity) {
        super(context);
        mContext = context;
        this.nearContent = nearContent;
        mActivity = activity;
        init();
        initData();

    }

    /**
     * Runs only init, so the views are found but no content is bound and no listeners are set;
     * initData is called only from the first constructor.
     */
    public GraffitiView(Context context, AttributeSet attrs, NearContent nearContent,Activity activity) {
        super(context, attrs);
        mContext = context;
        this.nearContent = nearContent;
        mActivity = activity;
        init();
    }

    /**
     * Same as the two-argument form: init only, so the card stays empty and without click
     * handlers.
     */
    public GraffitiView(Context context, AttributeSet attrs, int defStyleAttr, NearContent nearContent,Activity activity) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        this.nearContent = nearContent;
        mActivity = activity;
        init();
    }

    /**
     * Replaces only the reference. Views already filled keep the old post's values, while
     * listeners that read nearContent at click time will use the new one.
     */
    public void setNearContent(NearContent nearContent) {
        this.nearContent = nearContent;

    }

    /**
     * Volley.newRequestQueue already starts the queue; RequestQueue.start stops any running
     * dispatchers before starting new ones, so calling it again here after a detach is allowed.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mQueue.start();
    }

    /**
     * Stops the queue's dispatchers while the card is off screen, so queued requests are not
     * processed until the next attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        mQueue.stop();
        super.onDetachedFromWindow();
    }
    /**
     * Finds every child view, reads the stored user token, creates the Volley queue and sizes the
     * photo; it sets no listeners and never touches nearContent.
     */
    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.found_popwindow, this);//这里直接把自定义的布局添加到底层容器
        mHead = (ImageView) mView.findViewById(R.id.found_pop_head);
        mName = (TextView) mView.findViewById(R.id.found_pop_name);
        mTime = (TextView) mView.findViewById(R.id.found_pop_time);
        mImage = (ImageView) mView.findViewById(R.id.found_pop_image);
        mYinpin = (LinearLayout) mView.findViewById(R.id.ll_popwindow_yinpin);
        mDuration = (TextView) mView.findViewById(R.id.tv_popwindow_duration);
        mText = (TextView) mView.findViewById(R.id.found_pop_text);
        mNumber = (TextView) mView.findViewById(R.id.found_pop_number);
        mDaohang = (ImageButton) mView.findViewById(R.id.popwindow_found_daohang);
        mIv_xihuan = (ImageView) mView.findViewById(R.id.iv_xihuan);
        //输入框
        mInput = (LinearLayout) mView.findViewById(R.id.popwindow_found_linearlayout);
        mEt_pinglun = (EditText) mView.findViewById(R.id.popwindow_found_edittext);//输入框
        mSend_pinglun = (Button) mView.findViewById(R.id.popwindow_found_sendbutton);
        mXihuan = (LinearLayout) mView.findViewById(R.id.ll_found_pop_xihuan);
        mPinglun = (LinearLayout) mView.findViewById(R.id.ll_found_pop_pinglun);
        mJietou = (LinearLayout) mView.findViewById(R.id.ll_found_pop_jietou);
        mDelete = (LinearLayout) mView.findViewById(R.id.ll_found_pop_delete);
        mXihuantxt = (TextView) mView.findViewById(R.id.found_pop_xihuan);
        mPingluntxt = (TextView) mView.findViewById(R.id.found_pop_pinglun);
        mPhotoTime = (TextView) mView.findViewById(R.id.found_pop_image_time);//图片时间
        mLv_pinglun = (ListView) mView.findViewById(R.id.found_pop_lv_pinglun);//评论列表
        // Keeps the comment list from taking focus, so focus stays with the other controls such as
        // the comment input.
        mLv_pinglun.setFocusable(false);
        mPlaymode = new int[]{0};
        mHide_place = (LinearLayout) mView.findViewById(R.id.popwindow_found_hide_place);
        // May return null if nothing was stored; the reply-list click handler reloads it in that
        // case.
        user_token = SDCardHelper.loadFileFromSdCard("user_token",mContext);
        mQueue = Volley.newRequestQueue(mContext);
        standardGSYVideoPlayer = (StandardGSYVideoPlayer) mView.findViewById(R.id.found_pop_video);
        replyList = new ArrayList<Reply>();
        DisplayMetrics dm = new DisplayMetrics();
        // Photo height is three eighths of the screen height: for 1920 px, 1920 minus a quarter is
        // 1440, a third of that is 480, and 480 * 3 / 2 is 720 px.
        float h = getResources().getDisplayMetrics().heightPixels;
        float height = h - h/4;
        float scaleHeight = height / 3;
        int scaleheight = (int) scaleHeight;
        scaleheight = scaleheight*3/2;
        ViewGroup.LayoutParams params = mImage.getLayoutParams();
        params.height = scaleheight;
        mImage.setLayoutParams(params);
    }

    /**
     * Binds nearContent to the views and registers every click handler, then starts the like count
     * and page 1 of the replies loading; it must run after init because every view field it uses
     * is assigned there.
     */
    private void initData() {
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        api.registerApp(APP_ID);
        mDaohang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Builds a geo URI from latitude and longitude, such as "geo:31.2,121.5", and
                    // lets any installed map app handle it; if none exists the activity start
                    // throws and a toast is shown instead.
                    Uri mUri = Uri.parse("geo:" + nearContent.getLatitude() + "," + nearContent.getLongitude());
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    mContext.startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "未安装导航应用", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        mHide_place.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏输入法窗口
                if (mInput.getVisibility() == View.VISIBLE) {
                    // Tapping the blank area closes an open comment bar and hides the soft
                    // keyboard using the input's window token.
                    mInput.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEt_pinglun.getWindowToken(), 0);
                }

            }
        });
        // The author's avatar is loaded first at 100x100; for an anonymous post (publictype 2) it
        // is then rebound to a fixed anonymous image and the name is replaced with an anonymous
        // label.
        final String url = OSShelp.getImageUrlByImageName(nearContent.getUserphoto());
        ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).build();
        x.image().bind(mHead, url, imageOptions);
        mName.setText(nearContent.getNickname());
        if(nearContent.getPublictype()==2){
            String url1 = OSShelp.getImageUrlByImageName("anonymous.jpg");
            ImageOptions imageOptions1 = new ImageOptions.Builder().setSize(100, 100).build();
            x.image().bind(mHead, url1, imageOptions1);
            mName.setText("匿名用户");
        }
        //获取创建时间
        long createTime = nearContent.getCreatetime();
        long nowTime = System.currentTimeMillis();
        // timeToString gives null for a time it cannot place, and in that case the time label
        // stays as inflated and only an error is logged.
        String time = timeToString(createTime, nowTime);
        if (!TextUtils.isEmpty(time)) {
            mTime.setText(time);
        } else {
            Log.e("error", "创建时间有误!");
        }
        //判断是否有图片
        if (TextUtils.isEmpty(nearContent.getPhoto())) {
            mImage.setVisibility(View.GONE);
            mPhotoTime.setVisibility(View.GONE);
        } else {
            // A photo hides the video player and shows the image; the video check below runs after
            // this and hides the image again if the post also has a video. Tapping the image opens
            // PhotoActivity with the image name.
            standardGSYVideoPlayer.setVisibility(GONE);
            mImage.setVisibility(View.VISIBLE);
            mPhotoTime.setVisibility(GONE);

            OSShelp oshelp = new OSShelp(mContext);
            String imageurl = OSShelp.getImageUrlByImageName(nearContent.getPhoto());
            ImageOptions imageOpt = new ImageOptions.Builder().setSize(200, 400).build();
            x.image().bind(mImage, imageurl, imageOpt);

            mImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,PhotoActivity.class);
                    intent.putExtra("imagename",nearContent.getPhoto());
                    intent.putExtra("flage",true);
                    mContext.startActivity(intent);
                }
            });
        }

        // The literal text "null" counts as no video, as well as null or empty.
        if (TextUtils.isEmpty(nearContent.getVideo()) || nearContent.getVideo().equals("null") || nearContent.getVideo().equals("")) {
            standardGSYVideoPlayer.setVisibility(GONE);
        } else {
            //这里是视频播放器内容
            mImage.setVisibility(View.GONE);
            // The thumbnail view is built here and handed to the player, reusing the 100x100
            // avatar options for its load.
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final String imagurl = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
            x.image().bind(imageView, imagurl, imageOptions);
            standardGSYVideoPlayer.setThumbImageView(imageView);
            String videoUrl = OSShelp.getVideoUrl(nearContent.getVideo());
            standardGSYVideoPlayer.setUp(videoUrl, true, "");
            //设置全屏按键功能
            standardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PlayActivity.class);
                    intent.putExtra("video", nearContent.getVideo());
                    intent.putExtra("image", nearContent.getThumbnail());
                    mContext.startActivity(intent);
                }
            });
        }
        ///播放音频###
        if (nearContent.getVoice() == null || "null".equals(nearContent.getVoice())) {
            mYinpin.setVisibility(View.GONE);
            mDuration.setVisibility(View.GONE);
        } else {
            // A voice clip shows the voice button and, when medialength is positive, a seconds
            // label: a length of 8 shows 8 followed by two single quotes.
            mYinpin.setVisibility(View.VISIBLE);
            mDuration.setVisibility(View.VISIBLE);
            if(nearContent.getMedialength()>0){
                mDuration.setText(nearContent.getMedialength()+"''");
            }

            mYinpin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    //播放语音
                    //如果播放器正在播放，则停止
                    if (mPlayer != null) {
                        // A tap while mPlayer exists acts as stop: it releases the player, clears
                        // the animation, restores normal loudspeaker audio and resets the route to
                        // loudspeaker.
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                        if(mAnimation!=null){
                            mYinpin.clearAnimation();
                            mAnimation=null;
                        }
                        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        mPlaymode[0] = 0;
                        return;
                    }
                    // The route is set before the download starts: mode 0 uses normal mode with
                    // the loudspeaker, mode 1 turns the loudspeaker off and uses the communication
                    // mode from API 11 on, or in-call mode on older releases.
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    if (mPlaymode[0] == 0) {//扬声器模式
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                    } else if (mPlaymode[0] == 1) {
                        audioManager.setSpeakerphoneOn(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        } else {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }

                    }
                    //先下载音频
                    OSShelp oshelp = new OSShelp(mContext);
                    String voice = nearContent.getVoice();
                    // The clip's download URL comes from OSShelp.getBitmap given the stored voice
                    // name; no player is created until the download finishes.
                    String url = oshelp.getBitmap(voice);
                    mAnimation = new AlphaAnimation(0.5f, 1.0f);
                    mAnimation.setDuration(1000); //设置动画持续时间

                    // The fade runs 1 s per cycle and repeatCount adds cycles after the first, so
                    // a clip of 8 seconds pulses for about 9 s; a length of 0 gives a single 1 s
                    // fade.
                    mAnimation.setRepeatCount(nearContent.getMedialength());
                    mYinpin.startAnimation(mAnimation);
                    downLoadVoiceAndPlay(url);
                }
            });

            // Long-press shows a small centred popup whose text names the route a tap will switch
            // to; the new route takes effect on the next playback, as the current one is not
            // changed.
            mYinpin.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    View changemodeView = View.inflate(mContext, R.layout.changeplaymode_pop_layout, null);
                    final PopupWindow changmode_pop = new PopupWindow(changemodeView, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, false);
                    TextView tv_change = (TextView) changemodeView.findViewById(R.id.tv_changeplaymode);

                    // The label offers the other route: in loudspeaker mode (0) it offers the
                    // earpiece, in earpiece mode (1) the loudspeaker.
                    if (mPlaymode[0] == 0) {
                        tv_change.setText("听筒播放");
                    } else if (mPlaymode[0] == 1) {
                        tv_change.setText("扬声器播放");
                    }

                    tv_change.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Flips the route between 0 and 1 and closes the popup.
                            if (mPlaymode[0] == 0) {
                                mPlaymode[0] = 1;
                            } else if (mPlaymode[0] == 1) {
                                mPlaymode[0] = 0;
                            }
                            changmode_pop.dismiss();
                        }
                    });
                    // Returning false lets touches through to the popup; with a background set and
                    // outside touches enabled, a tap outside dismisses it.
                    changmode_pop.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    changmode_pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
                    changmode_pop.setTouchable(true);
                    changmode_pop.setOutsideTouchable(true);
                    changmode_pop.showAtLocation(mView, Gravity.CENTER, 0, 0);
                    return true;
                }
            });

        }
        ///end 播放音频###

        mNumber.setVisibility(View.GONE);
        if (TextUtils.isEmpty(nearContent.getWords()) || "null".equals(nearContent.getWords())) {
            mText.setVisibility(GONE);
        } else {
            mText.setVisibility(View.VISIBLE);
            mText.setText(nearContent.getWords());
        }
        //删除自己的涂鸦
        if (String.valueOf(nearContent.getUserid()).equals(user_token)) {
            // The delete action shows only when the post's user id, as a string, equals the stored
            // token; otherwise it is made invisible but still takes up layout space.
            mDelete.setVisibility(LinearLayout.VISIBLE);
            mDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("是否确定要删除该涂鸦？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            // The delete sends token and content id as query parameters on a
                            // DELETE, since Volley sends no form body for that method here.
                            String url = "https://app.graffiti.example/v1/map/content?user_token="+user_token+"&contentid="+nearContent.getContentid();
                            StringRequest req = new StringRequest(Request.Method.DELETE,url, new Response.Listener<String>(){
                            @Override
                             public void onResponse(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // Success is a meta.code of 200 in the response; any other
                                    // code only logs, and a response that is not valid JSON is
                                    // caught and printed.
                                    if (jsonObject.getJSONObject("meta").getInt("code") ==200)
                                    {
                                        // The video is paused and all players released only if the
                                        // player is showing and the post has a real video name, so
                                        // a photo-only post skips this.
                                        if(standardGSYVideoPlayer.getVisibility() == View.VISIBLE
                                                && (nearContent.getVideo()!=null && !"null".equals(nearContent.getVideo()))){
                                            standardGSYVideoPlayer.onVideoPause();
                                            standardGSYVideoPlayer.releaseAllVideos();
                                        }
                                        // Any voice clip still playing is stopped the same way the
                                        // voice tap does it, restoring normal loudspeaker audio
                                        // and mode 0.
                                        if(mPlayer != null){
                                            mPlayer.stop();
                                            mPlayer.release();
                                            mPlayer = null;
                                            if(mAnimation!=null){
                                                mYinpin.clearAnimation();
                                                mAnimation=null;
                                            }
                                            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                                            audioManager.setMode(AudioManager.MODE_NORMAL);
                                            audioManager.setSpeakerphoneOn(true);
                                            mPlaymode[0]= 0;
                                        }

                                        Log.e("涂鸦删除","成功");
                                        // Posts the removed content id on the default EventBus so
                                        // subscribers elsewhere can react to the deletion; the
                                        // card itself does not remove itself.
                                        EventBus.getDefault().post(new DeleteGraffitiMessage(nearContent.getContentid()));
                                    } else {
                                        Log.e("涂鸦删除","失败");
                                    }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener(){
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Toast.makeText(mContext, "删除失败!", Toast.LENGTH_SHORT).show();
                                }
                             });
                            mQueue.add(req);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            mDelete.setVisibility(LinearLayout.INVISIBLE);
        }
        //查看点赞数目及按钮

        //判断喜欢图片显示
        getLikesNumber(nearContent.getContentid());

        // The like button toggles by mLike: liked (1) sends action 2 to withdraw, not liked (2)
        // sends action 1 to like. Local state changes only after the server answers with code 200.
        mXihuan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mLike == 1) {
                    //上传点赞数目
                    String url = "https://app.graffiti.example/v1/map/content/like";
                    Log.e("url", url);
                    StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            try {
                                JSONObject likesjson = new JSONObject(s);
                                if (likesjson.getJSONObject("meta").getInt("code") == 200) {
                                    // The count is updated from the response, not optimistically:
                                    // with 1 like and a successful withdraw the text briefly
                                    // becomes "0", mTotal becomes 0 and the label is then blanked.
                                    mXihuantxt.setText("" + (mTotal - 1));
                                    mTotal = mTotal - 1;
                                    mLike = 2;
                                    if (mTotal == 0) {
                                        mXihuantxt.setText("");
                                    }
                                    if (mTotal < 0) {
                                        mXihuantxt.setText("");
                                    }
                                    mIv_xihuan.setImageResource(R.mipmap.found_xihuan_0);
                                } else {
                                    Toast.makeText(mContext, "取消点赞失败!", Toast.LENGTH_SHORT).show();
                                    Log.e("likesError", "返回code错误");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("likesError", e.getMessage());
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(mContext, "取消点赞失败!", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map getParams() throws AuthFailureError {
                            // Volley form-encodes this map as the PUT body, and the owner id is
                            // sent alongside so the server knows whose post is being liked.
                            Map map = new HashMap();
                            map.put("user_token", user_token);
                            map.put("contentid", nearContent.getContentid());
                            map.put("ownerid", "" + nearContent.getUserid());
                            map.put("action", "2");
                            Log.e("map:", "contentid=" + nearContent.getContentid() + ", action=2");
                            return map;
                        }
                    };
                    mQueue.add(request);

                } else if (mLike == 2) {
                    //上传点赞数目
                    String url = "https://app.graffiti.example/v1/map/content/like";
                    Log.e("url", url);
                    StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            try {
                                JSONObject likesjson = new JSONObject(s);
                                if (likesjson.getJSONObject("meta").getInt("code") == 200) {
                                    // Mirror of the withdraw path: from 4 likes a successful like
                                    // shows "5", sets mTotal to 5, mLike to 1 and switches to the
                                    // filled heart.
                                    mXihuantxt.setText("" + (mTotal + 1));
                                    mTotal = mTotal + 1;
                                    mLike = 1;
                                    if (mTotal == 0) {
                                        mXihuantxt.setText("");
                                    }
                                    if (mTotal < 0) {
                                        mXihuantxt.setText("");
                                    }
                                    mIv_xihuan.setImageResource(R.mipmap.found_xihuan);
                                } else {
                                    Toast.makeText(mContext, "点赞失败!", Toast.LENGTH_SHORT).show();
                                    Log.e("likesError", "返回code错误");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("likesError", e.getMessage());
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(mContext, "点赞失败!", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map getParams() throws AuthFailureError {
                            // Same body as the withdraw request except action is 1.
                            Map map = new HashMap();
                            map.put("user_token", user_token);
                            map.put("contentid", nearContent.getContentid());
                            map.put("ownerid", "" + nearContent.getUserid());
                            map.put("action", "1");
                            Log.e("map:", "contentid=" + nearContent.getContentid() + ", action=1");
                            return map;
                        }
                    };
                    mQueue.add(request);
                } else {
                    Log.e("点赞状态不正常", "mLike=" + mLike);
                }

            }
        });

        // The share button opens the bottom share popup; any exception while building it is caught
        // so a failed popup does not crash the card.
        mJietou.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    try {
                        showfxPopupWindow(mView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        ////----------------评论--------------------
        //获取评论内容
        if ((TextUtils.isEmpty(nearContent.getPhoto()) || "null".equals(nearContent.getPhoto()))
                && (TextUtils.isEmpty(nearContent.getWords()) || "null".equals(nearContent.getWords()))
                && (TextUtils.isEmpty(nearContent.getVideo()) || "null".equals(nearContent.getVideo()))
                && !TextUtils.isEmpty(nearContent.getVoice()) && !"null".equals(nearContent.getVoice())) {
            // A post whose only media is a voice clip, with no photo, text or video, hides the
            // share button; all other combinations show it.
            mJietou.setVisibility(View.GONE);
        } else {
            mJietou.setVisibility(View.VISIBLE);
        }
        // Page 1 without clearing; this is the first load, when replyList is still empty.
        getReplyContent(nearContent.getContentid(), 1);

        mPinglun.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The comment button always starts a top-level comment: it clears the reply target
                // and the text and resets the hint.
                replyuserid = "";
                mEt_pinglun.setText("");
                mEt_pinglun.setHint("请输入评论内容");
                InputMethodManager imm = (InputMethodManager) mEt_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mInput.setVisibility(View.VISIBLE);
                // The keyboard is toggled and then forced open, with focusable-in-touch-mode
                // enabled before focus is requested so the input can hold focus.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                imm.showSoftInput(mEt_pinglun, InputMethodManager.SHOW_FORCED);
                mEt_pinglun.setFocusableInTouchMode(true);
                mEt_pinglun.requestFocus();
            }
        });

        //发送评论
        mSend_pinglun.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending is allowed only when a stored flag under the key "微信登录" equals "已登录";
                // otherwise the binding dialog is shown instead.
                String islogo = SDCardHelper.loadFileFromSdCard("微信登录",mContext);
                    if(islogo!=null && islogo.equals("已登录")){
                        if (!TextUtils.isEmpty(mEt_pinglun.getText().toString().trim())) {
                            mInput.setVisibility(View.GONE);
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mEt_pinglun.getWindowToken(), 0);
                            String url = "https://app.graffiti.example/v1/map/content/reply";
                            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    Log.e("评论结果", s);
                                    try {
                                        //编码转换
                                        String rsstr = new String(s.getBytes("iso-8859-1"), "utf-8");
                                        // Volley's StringRequest falls back to ISO-8859-1 when the
                                        // response names no charset, so the string is turned back
                                        // into those bytes and decoded as UTF-8 to recover the
                                        // server's text.
                                        JSONObject obje = new JSONObject(rsstr);
                                        if (obje.getJSONObject("meta").getInt("code") == 200) {
                                            // After a successful post, -1 makes getReplyContent
                                            // clear the list and fetch every page again, so the
                                            // new comment appears in server order.
                                            getReplyContent(nearContent.getContentid(), -1);
                                        } else {
                                            Log.e("评论返回", "失败");
                                            Toast.makeText(mContext, "评论失败!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        Log.e("编码转换", "失败");
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Toast.makeText(mContext, "评论失败!", Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("user_token", user_token);
                                    params.put("contentuserid", "" + nearContent.getUserid());
                                    // The text is read when Volley builds the body, not at tap
                                    // time; the input is hidden but not cleared, so it still holds
                                    // the text then.
                                    params.put("content", mEt_pinglun.getText().toString().trim());
                                    params.put("contentid", nearContent.getContentid());
                                    params.put("replyuserid", replyuserid);//回复内容用户Id
                                    return params;
                                }
                            };
                            // 5 s timeout with one retry; with a backoff multiplier of 1 Volley
                            // doubles the timeout, so the retry waits up to 10 s.
                            request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
                            mQueue.add(request);
                        } else {
                            Toast.makeText(mContext, "内容不能为空！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // In this dialog the positive button carries the cancel label and only
                        // dismisses; the negative button starts WeChat authorization.
                        AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(mContext);
                        builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
                        builder.setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.setNegativeButton("立即绑定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Sends a WeChat authorization request for the user-info
                                        // scope, then opens Theme on pager 5 and finishes the host
                                        // activity, so mActivity must be the activity hosting this
                                        // card.
                                        SendAuth.Req req = new SendAuth.Req();
                                        req.scope = "snsapi_userinfo";
                                        req.state = "wechat_sdk_demo_test";
                                        Log.e("req",""+req.checkArgs());
                                        api.sendReq(req);
                                        Intent intent3 = new Intent(mContext, Theme.class);
                                        intent3.putExtra("pager",5);
                                        mContext.startActivity(intent3);
                                        mActivity.finish();
                                    }
                                });
                        builder.create().show();

                    }
            }
        });

        mLv_pinglun.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The token may have been null when init ran, so it is read again before
                // comparing.
                if (user_token == null) {
                    user_token = SDCardHelper.loadFileFromSdCard("user_token",mContext);
                }

                // Tapping someone else's reply prepares an answer to it; tapping one's own reply
                // offers a delete-or-cancel popup.
                if (!replyList.get(position).getUserid().equals(user_token)) {
                    showEdittext(position);
                } else {
                    // 点击自己评论的回复，弹出popwindow 删除评论
                    View view1 = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
                    // The popup is 165 by 40 dp, converted to pixels through Utils.dip2px, and is
                    // focusable so it takes the next touch.
                    final PopupWindow popupWindow = new PopupWindow(view1, Utils.dip2px(mContext, 165), Utils.dip2px(mContext, 40), true);
                    TextView deletetext = (TextView) view1.findViewById(R.id.popu_delete);
                    TextView cancletext = (TextView) view1.findViewById(R.id.popu_cancle);
                    deletetext.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // The position passed in is the list row, which indexes replyList
                                // because the adapter shows that same list.
                                deleteComment(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            popupWindow.dismiss();
                        }
                    });

                    cancletext.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                }
            }
        });

        // Installs the profile-opening handlers on the avatar, name and time labels.
        getFriendListAndSetClick();
    }

    /**
     * Parses data.FriendData from a JSON string into FriendData objects. A missing id or nickname
     * field ends parsing with the entries read so far kept; a missing or non-array tag gives an
     * empty tag list.
     */
    private void processData(String rsstr) {
        mFriendList.clear();
        try {
            JSONObject mainObj = new JSONObject(rsstr);
            JSONObject dataJson = mainObj.getJSONObject("data");

            JSONArray friendDataArray = dataJson.getJSONArray("FriendData");

            for (int i = 0; i < friendDataArray.length(); i++) {
                JSONObject aFriend = friendDataArray.getJSONObject(i);

                FriendData fd = new FriendData();
                fd.setUserid(aFriend.getString("userid"));
                fd.setNickname(aFriend.getString("nickname"));
                fd.setOrigin_nickname(aFriend.getString("origin_nickname"));
                ArrayList<String> tags = new ArrayList<String>();
                JSONArray tagArray = null;
                try {
                    // The nested try makes tag optional: getJSONArray throws when the key is
                    // absent, leaving tagArray null.
                    tagArray = aFriend.getJSONArray("tag");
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
     * Sets the same handler on avatar, name and time: for a non-anonymous post it opens OtherInfo
     * with the author's id, nickname and photo and step 1; anonymous posts (publictype 2) ignore
     * the taps.
     */
    private void getFriendListAndSetClick() {
        mHead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(nearContent.getPublictype()!=2){
                    friendFormap formap = new friendFormap();
                    formap.setUsetid("" + nearContent.getUserid());
                    formap.setUseridnickname(nearContent.getNickname());
                    formap.setUseridphoto(nearContent.getUserphoto());

                    Intent intent = new Intent(mContext, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    mContext.startActivity(intent);
                }

            }
        });
        mName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(nearContent.getPublictype()!=2) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid("" + nearContent.getUserid());
                    formap.setUseridnickname(nearContent.getNickname());
                    formap.setUseridphoto(nearContent.getUserphoto());

                    Intent intent = new Intent(mContext, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    mContext.startActivity(intent);
                }
            }
        });
        mTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(nearContent.getPublictype()!=2) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid("" + nearContent.getUserid());
                    formap.setUseridnickname(nearContent.getNickname());
                    formap.setUseridphoto(nearContent.getUserphoto());

                    Intent intent = new Intent(mContext, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Deletes the reply at the given list position via a DELETE carrying token, content id and
     * reply id in the query; on code 200 it reloads all replies from page 1.
     */
    public void deleteComment(int postions) {
        final Reply reply = replyList.get(postions);
        String url = "https://app.graffiti.example/v1/map/content/reply?user_token="+user_token+"&contentid="+ nearContent.getContentid()+"&replyid="+reply.getReplyid() ;
        Log.e("deleteComment url", "contentid=" + nearContent.getContentid() + "&replyid=" + reply.getReplyid());

        StringRequest request = new StringRequest(Request.Method.DELETE, url,
            new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Log.e("delete结果", s);
                try {
                    //编码转换
                    String rsstr = new String(s.getBytes("iso-8859-1"), "utf-8");
                    JSONObject obje = new JSONObject(rsstr);
                    if (obje.getJSONObject("meta").getInt("code") == 200) {
                        Log.e("delete返回", "成功");
                        // -1 clears replyList before refetching, so the deleted reply disappears
                        // once the new pages arrive.
                        getReplyContent(nearContent.getContentid(),-1);
                    } else {
                        Log.e("delete返回", "失败");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.e("编码转换", "失败");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "删除失败!", Toast.LENGTH_SHORT).show();
            }
        }) ;
        mQueue.add(request);
    }

    /**
     * Downloads a voice clip to local storage and plays it once the file is complete; a download
     * or playback failure goes through stopVoice.
     */
    private void downLoadVoiceAndPlay(String url) {
        RequestParams param = new RequestParams(url);
        // Each call saves to a new file named by a random UUID, so the path looks like base path,
        // then keeboo_audio, then a UUID with the .amr extension; auto-rename is off so that exact
        // path is kept.
        param.setSaveFilePath(SDCardHelper.getSDCardBasePath() + File.separator
            + "keeboo_audio" + File.separator
            + UUID.randomUUID().toString()
            + ".amr");
        //设置是否根据头信息自动命名文件
        param.setAutoRename(false);
        x.http().get(param, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                // Any earlier player is released before the new one replaces it.
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                // On completion audio is returned to normal loudspeaker mode, the route is reset
                // to 0 and the player is released and cleared, so the next tap starts a new
                // playback.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        mPlaymode[0] = 0;
                        mp.release();
                        mPlayer = null;
                    }
                });
                try {
                    // prepare is synchronous, which is possible because the clip is already a
                    // local file; an IOException from it or setDataSource leads to stopVoice.
                    mPlayer.reset();
                    mPlayer.setDataSource(result.getPath());
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (IOException e) {
                    Log.e("VOICE:", "播放失败");
                    stopVoice();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download releases any player, cancels the animation and restores
                // loudspeaker audio.
                stopVoice();
            }

            @Override
            public void onCancelled(CancelledException cex) {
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
                // Progress is only logged; total and current are byte counts reported by xUtils.
                Log.e("LOADing", "current：" + current + "，total：" + total);
            }
        });


    }

    /**
     * Releases the player if present, cancels the fade and restores normal loudspeaker audio; it
     * may be called with nothing playing.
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
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * GETs the like count and whether the viewer has liked the post, then sets mTotal, mLike, the
     * count label and the heart icon.
     */
    private void getLikesNumber(String contentid) {
        String url = "https://app.graffiti.example/v1/map/content/like?user_token=" + user_token + "&contentid=" + contentid;
        Log.e("getLikesURL", "contentid=" + contentid);
        StringRequest req = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject likesjson = new JSONObject(s);
                    if (likesjson.getJSONObject("meta").getInt("code") == 200) {
                        JSONObject data = likesjson.getJSONObject("data");
                        mTotal = data.getInt("total");
                        mLike = data.getInt("like");
                        mXihuantxt.setText("" + mTotal);
                        if (mTotal == 0) {
                            mXihuantxt.setText("");
                        }
                        // Only 1 and 2 are valid like states; any other value is logged and leaves
                        // the icon as inflated.
                        if(mLike==1){
                            mIv_xihuan.setImageResource(R.mipmap.found_xihuan);
                        }else if(mLike==2){
                            mIv_xihuan.setImageResource(R.mipmap.found_xihuan_0);
                        }else {
                            Log.e("mLike","mLike返回值异常，mLike=" + mLike);
                        }
                    } else {
                        Log.e("likesError", "返回code错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("likesError", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            // A network error here is ignored, leaving the count blank and mLike at 0, so like
            // taps only log until a later successful load.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        mQueue.add(req);

    }

    /**
     * Loads replies page by page into replyList. Page -1 means clear the list and start over at
     * page 1; a full page of 20 or more triggers a fetch of the next page, and the list is shown
     * only after a short page arrives.
     */
    private void getReplyContent(String contentid, int page) {
        if(page==-1){
            replyList.clear();
            page=1;
        }
        String url = "https://app.graffiti.example/v1/map/content/reply?user_token=" + user_token + "&contentid=" + contentid + "&page="+ page;
        Log.e("getReplyURL", "contentid=" + contentid + "&page=" + page);

        // The page number is copied into a final local so the callback can request finalPage + 1.
        final int finalPage = page;
        RequestParams param = new RequestParams(url);
        x.http().get(param, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getJSONObject("meta").getInt("code") == 200) {
                        JSONArray  jsonArray = jsonObject.getJSONObject("data").getJSONArray("reply");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Reply reply = new Reply();
                            reply.setContent(jsonObject2.getString("content"));
                            reply.setReplyid(jsonObject2.getString("replyid"));
                            reply.setReplyuserid(jsonObject2.getString("replyuserid"));
                            reply.setUserid(jsonObject2.getString("userid"));
                            reply.setUseridnickname(jsonObject2.getString("useridnickname"));
                            reply.setUseridphoto(jsonObject2.getString("useridphoto"));
                            // Creation time arrives as a number and is stored in the Reply as a
                            // string.
                            reply.setCreatetime( jsonObject2.getLong("createtime")+"");
                            
                            // replyuseridnickname is optional: a top-level comment may lack it,
                            // and the exception is swallowed so the reply is still added.
                            try{
                                reply.setReplyuseridnickname(jsonObject2.getString("replyuseridnickname"));
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                            replyList.add(reply);
                        }

                        // With 45 replies, pages 1 and 2 return 20 each and recurse, page 3
                        // returns 5 and only then is the label set to 45 and the list shown; a
                        // total exactly divisible by 20 needs one more request that returns an
                        // empty page.
                        if(jsonArray.length()>=20){
                            getReplyContent(contentid,finalPage + 1);
                        }
                        else
                            if(replyList.size()<=0){
                                // No replies hides the list and blanks the count label.
                                mLv_pinglun.setVisibility(View.GONE);
                                mPingluntxt.setText("");
                            }else{
                                mPingluntxt.setText(replyList.size() + "");
                                mLv_pinglun.setVisibility(View.VISIBLE);
                                // The adapter is created once; later loads reset its list to
                                // replyList, resize the ListView and notify it.
                                if(adapter==null){
                                    adapter = new ReplyListAdapter(mContext);
                                    adapter.setList(replyList);
                                    mLv_pinglun.setAdapter(adapter);
                                    setListViewHeightBasedOnChildren(mLv_pinglun);
                                }
                                else{
                                    adapter.setList(replyList);
                                    setListViewHeightBasedOnChildren(mLv_pinglun);
                                    adapter.notifyDataSetChanged();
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
     * Shows a bottom popup with two share targets and a cancel entry; the first target calls
     * shareToWeb(false) and the second shareToWeb(true).
     */
    private void showfxPopupWindow(View view) throws Exception {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.found_share_popwindow, null);
        TextView sharetofriend = (TextView) contentView.findViewById(R.id.tv_share_popwindow_friend);
        TextView sharetoweixinfriend = (TextView) contentView.findViewById(R.id.tv_share_popwindow_weixinfriend);
        TextView cancel = (TextView) contentView.findViewById(R.id.tv_share_popwindow_cancel);
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.ll_popwindow_bg);
        // Focusable, so the popup takes key and touch input while open.
        final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        sharetofriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeb(false);
                popupWindow.dismiss();
            }
        });
        sharetoweixinfriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWeb(true);
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("share_pop", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截 // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        // Shown at the bottom of the given view's window, anchored by gravity rather than by the
        // view's own position.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fetches a thumbnail image and, when it arrives, sends a WeChat webpage message pointing at
     * the post's page; true sends it to a chat session, false to the timeline.
     */
    private void shareToWeb(boolean isfriend){
        final boolean isf = isfriend;
        new OSShelp(mContext);
        String url;
        // The thumbnail source is the post photo if present, else the video thumbnail, else the
        // author's avatar, with the literal "null" treated as absent.
        if(!TextUtils.isEmpty(nearContent.getPhoto()) && !nearContent.getPhoto().equals("null")){
            url = OSShelp.getImageUrlByImageName(nearContent.getPhoto());
        }
        else if(!TextUtils.isEmpty(nearContent.getThumbnail()) && !nearContent.getThumbnail().equals("null")){
            url = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
        }
        else{
            url = OSShelp.getImageUrlByImageName(nearContent.getUserphoto());
        }
        // Max width and height of 0 ask Volley for the image unscaled, decoded as RGB_565; a
        // failed load shows a share-failed toast and sends nothing.
        ImageRequest imageRequest = new ImageRequest(
            url,
            new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = "http://app.graffiti.example/pagemodel/map/content/content.html?contentid="+nearContent.getContentid();
                    WXMediaMessage mediaMessage= new WXMediaMessage(webpage);
                    //如果有文字使用文字作为标题
                    if(TextUtils.isEmpty(nearContent.getWords()) || "null".equals(nearContent.getWords())){
                        mediaMessage.title = "每一次涂鸦，都是记录人生足迹！";
                    }
                    else{
                        // Long text becomes the title trimmed to its first 96 characters plus
                        // "...": a 150-character caption yields a 99-character title, while one of
                        // exactly 100 is kept whole.
                        if(nearContent.getWords().length()>100){
                            String tem = nearContent.getWords().substring(0, 96);
                            tem = tem+"...";
                            mediaMessage.title = tem;
                        }
                        else{
                            mediaMessage.title = nearContent.getWords();
                        }
                    }
                    mediaMessage.description = nearContent.getNickname()+"在跬步江湖发布涂鸦，你发现了吗？";
                    // The fetched bitmap goes through Util.bmpToByteArray and
                    // BitmapHelper.getBitmapByBytes, and the result is converted to bytes again
                    // for the thumbnail data.
                    Bitmap bitmap = BitmapHelper.getBitmapByBytes(Util.bmpToByteArray(response,true));
                    mediaMessage.thumbData =  Util.bmpToByteArray(bitmap, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = mediaMessage;
                    LogUtil.e(""+isf);
                    // The flag chooses the destination: true is a one-to-one chat (session), false
                    // is the moments timeline.
                    if(isf){
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else{
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    api.sendReq(req);

                }
            }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {


                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                }

            });
        mQueue.add(imageRequest);
    }
    //分享到微信
    private String buildTransaction(final String type) {
        // Makes a transaction id from the type plus the current time in milliseconds, such as
        // "webpage" followed by the millisecond digits, or the digits alone when type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens the comment bar to answer the reply at the given position and sets that reply's author
     * as the reply target.
     */
    private void showEdittext(int position) {
        mInput.setVisibility(View.VISIBLE);
        replyuserid = replyList.get(position).getUserid();
        // When the stored user id is the text "null", the bar opens but the text, hint and
        // keyboard are left as they were, and replyuserid keeps that value.
        if (!replyuserid.equals("null")) {
            mEt_pinglun.setText("");
            mEt_pinglun.requestFocus();
            mEt_pinglun.setHint("回复" + replyList.get(position).getUseridnickname());
            InputMethodManager imm = (InputMethodManager) mEt_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEt_pinglun, InputMethodManager.SHOW_FORCED);
        }

    }

    /**
     * Sizes a ListView to show every row at once by measuring each row and summing heights; it
     * returns early when no adapter is set.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ReplyListAdapter listAdapter = (ReplyListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The height is the sum of row heights plus 100 px plus the dividers between rows: three
        // rows of 120 px with 2 px dividers give 360 + 100 + 4 = 464 px.
        int totalHeight = 0;
        int extraHeight = 100;
        // 测量控件的宽高
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mLv_pinglun.getWidth(), View.MeasureSpec.AT_MOST);
        // 测量列表项宽高
        int len = listAdapter.getCount();
        // Each row is created fresh and measured at most as wide as the comment list, with a
        // height spec of 0, which is UNSPECIFIED, so it takes its natural height.
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // 测量listitem的宽高
            listItem.measure(widthMeasureSpec,0);
            // 累加高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获得listview的属性
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置控件高度等于列表项总高度+100+分割线的总高度
        params.height = totalHeight + extraHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Turns a creation time into a label relative to now: seconds, minutes or hours ago for today,
     * a yesterday label for the previous calendar day, and yyyy-MM-dd for anything older.
     */
    public String timeToString(long createTime, long nowTime) {
        Log.e("timede", createTime + "::" + nowTime);
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, the
        // same forms getYear and getMonth return, so todayStart is local midnight of the current
        // day.
        Date ctime = new Date(createTime),
                dtime = new Date(nowTime),
                todayStart = new Date(dtime.getYear(), dtime.getMonth(), dtime.getDate(), 0, 0, 0);
        long todayStartMillis = todayStart.getTime();
        long yesterdayStartMillis = todayStartMillis - DateUtils.DAY_IN_MILLIS;
        Log.e("time", dtime.getYear() + ":" + dtime.getMonth() + ":" + dtime.getDate() + "：：" + todayStart.getTime() + "::" + nowTime);
        String s = null;
        if (ctime.before(todayStart)) {//注意是before，表示早于今天零点
            // Yesterday covers exactly the 24 hours before today's midnight, taken as
            // DateUtils.DAY_IN_MILLIS.
            if (createTime >= yesterdayStartMillis && createTime < todayStartMillis) {
                s = "昨天";
            } else {//超过一天，就按照时间输出
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                //simpleDateFormat表示返回的时间格式
                s = simpleDateFormat.format(new Date(createTime));//String类型
            }
        } else {
            // From here the post is from today, so the age is at most a day unless the creation
            // time is in the future.
            long de = nowTime - createTime;
            Log.e("timede", "de" + de);
            if (de / 1000 < 60) {
                // Integer division truncates before ceil runs, so 59.9 s gives 59; a creation time
                // in the future gives a negative age that is clamped to 0 seconds.
                int time = (int) Math.ceil(de / 1000);
                time = time < 0 ? 0 : time;
                s = time + "秒前";
            } else if ((de / 1000) / 60 < 60) {
                int time = (int) Math.ceil((de / 1000) / 60);
                time = time < 0 ? 0 : time;
                s = time + "分钟前";
            } else if (((de / 1000) / 60) / 60 < 24) {
                // 90 minutes old (5,400,000 ms) gives 5400 s, 90 min and then 1 hour, so the label
                // is one hour ago.
                int time = (int) Math.ceil(((de / 1000) / 60) / 60);
                time = time < 0 ? 0 : time;
                s = time + "小时前";//24小时就是一天
            }
        }
        // Null is returned only when a post from today is 24 hours or more old, which initData
        // handles by logging an error.
        return s;
    }

}
