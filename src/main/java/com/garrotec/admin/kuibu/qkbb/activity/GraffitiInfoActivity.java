/*
 * Shows the detail screen for one geotagged post passed in as a NearContent extra. The screen has
 * a map centred on the post with a marker for its kind, the post's text, voice clip, video or
 * photo, and the avatars of users who liked it. It also offers a like toggle, a comment list with
 * reply and delete, sharing and navigation. onCreate binds the views, forwards onCreate to the map
 * view, then runs initData, which reads the extra and wires most listeners, and initEvent.
 * Listeners share the like state (mTotal, mLike), replyList and the voice player. The player, its
 * animation and the audio routing are reset together wherever playback stops.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Reply;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.ReplyListAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.BitmapHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Util;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.garrotec.admin.kuibu.qkbb.view.AuthorizeCustomDialog;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 涂鸦详情页
 */
public class GraffitiInfoActivity extends Activity{

    /**
     * The post being shown. initData reads it once from the "nearcontent" intent extra, and it is
     * passed on unchanged to LookGraff and LikesList.
     */
    private NearContent mNearContent;
    private TextureMapView mMapView;
    private TitleBarView mTitlebar;
    private LinearLayout mLl_yuyin;
    private TextView mTv_length;
    private MyImageView mIv_photo;
    private StandardGSYVideoPlayer mStandardGSYVideoPlayer;
    private TextView mTv_content;
    private TextView mTv_delete;
    private LinearLayout mLl_zan;
    private ImageView mIv_zan;
    private TextView mTv_zannum;
    private LinearLayout mLl_pinglun;
    private TextView mTv_pinglunnum;
    private LinearLayout mLl_share;
    private LinearLayout mLl_daohang;
    private TextView mTv_replynum;
    private LinearLayout mLl_graffiti_praise;
    private ListView mLv_pinglun;
    private LinearLayout mLl_input;
    private EditText mEt_pinglun;
    private Button mSend_pinglun;
    /**
     * One Volley queue for the like count, like toggles, post and comment deletes, comment posts
     * and share thumbnails; reply pages and voice downloads go through xUtils instead. onDestroy
     * stops it.
     */
    private RequestQueue mQueue;
    /**
     * Taken from the application object in initData and sent as the user_token parameter on every
     * request. It is also compared with the post's user id and with each reply's userid to decide
     * whether delete controls appear.
     */
    private String User_token;
    /**
     * Collects every reply page fetched by getReplyContent. It is cleared only when a refresh with
     * page -1 starts, and its positions match the ListView rows that the item click reads.
     */
    private ArrayList<Reply> replyList;
    private ReplyListAdapter adapter;
    /**
     * Target of the next comment: empty for a top-level comment, as set by the comment button, or
     * the userid of the reply being answered, as set by showEdittext. It is sent as the
     * replyuserid form parameter.
     */
    private String replyuserid;
    /**
     * Like total from the server, then adjusted by one locally after each successful like or
     * unlike, so it is not re-read from the server after a toggle.
     */
    private int mTotal;
    /**
     * Like state from the server: 1 means the current user has liked the post and 2 means not. It
     * stays at the int default 0 until getLikesNumber succeeds, and in that state a like tap only
     * logs.
     */
    private int mLike;
    /**
     * Login flag loaded from local storage in initData. Only the exact value "已登录" enables liking,
     * commenting, sharing and navigation; null or any other value shows the bind-account dialog
     * instead.
     */
    private String islogo;
    private IWXAPI api;
    /**
     * Voice player. It is non-null only after a clip has downloaded and until it finishes, fails
     * or is stopped, and the voice button uses that to choose between stop and play.
     */
    private MediaPlayer mPlayer;
    /**
     * One-element playback route shared by the voice listeners: 0 plays through the speaker and 1
     * through the earpiece. It returns to 0 whenever playback ends, is stopped or the post is
     * deleted.
     */
    private int[] mPlaymode;
    private View mLl_map;
    /**
     * Pulsing alpha animation on the voice button while a clip is playing or downloading. It is
     * cleared and nulled together with the player.
     */
    private AlphaAnimation mAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graffiti_info);

        // Order matters here: the map view has to be found before its onCreate is forwarded, and
        // the map has to receive onCreate before initData calls getMap and moves the camera.
        initView();
        mMapView.onCreate(savedInstanceState);
        initData();
        initEvent();
    }

    /**
     * Adds the two plain navigation listeners: the title-bar back button closes the screen, and
     * the map header opens LookGraff for this post with type 0 and page 1.
     */
    private void initEvent() {
        mTitlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen runs onDestroy, which releases the map, the voice player,
                // videos and the request queue.
                finish();
            }
        });

        mLl_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GraffitiInfoActivity.this,LookGraff.class);
                intent.putExtra("nearcontent",mNearContent);
                intent.putExtra("type",0);
                intent.putExtra("page",1);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the post, the login flag and the token, then sets up each section in turn. Every
     * content section tests its field before showing it; text, voice and the share rule also treat
     * the literal string "null" as missing. The "nearcontent" extra is required, because the
     * toString log and every later step dereference mNearContent.
     */
    private void initData() {
        Intent intent=getIntent();
        mNearContent= (NearContent) intent.getSerializableExtra("nearcontent");
        Log.e("GraffitiInfoActivity",""+mNearContent.toString());

        mTitlebar.settextColor(Color.GRAY);
        mTitlebar.setLeftButton(R.mipmap.fanhui_04);
        mTitlebar.setCenterTexiView("涂鸦详情");

        // Playback starts in speaker mode until the long-press popup switches it.
        mPlaymode=new int[]{0};
        islogo= SDCardHelper.loadFileFromSdCard("微信登录",this);
        // The WeChat API object is created and registered once here and reused for the login
        // request in the bind dialogs and for sharing in shareToWeb.
        api= WXAPIFactory.createWXAPI(this,APP_ID,true);
        api.registerApp(APP_ID);
        MyApplication myApplication= (MyApplication) getApplicationContext();
        // The cast assumes the application class is MyApplication; the token read here feeds every
        // URL below.
        User_token =myApplication.getUser_token();


        mQueue = Volley.newRequestQueue(this);
        replyList=new ArrayList<>();

        // Zoom level 17 frames the post's coordinates closely. The marker is added further down by
        // whichever content block matches last.
        AMap aMap=mMapView.getMap();
        LatLng latLng=new LatLng(mNearContent.getLatitude(),mNearContent.getLongitude());
        CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngZoom(latLng,17);
        aMap.animateCamera(cameraUpdate);

        // A small 100 px circular crop used only for the liker avatars.
        ImageOptions imageOptions=new ImageOptions.Builder()
                .setSize(100,100)
                .setCircular(true)
                .setCrop(true)
                .build();


        //点赞头像
        if (mNearContent.getLikes()!=null){
            // An empty like list hides the avatar row; a null list skips this block and leaves the
            // row as the layout defines it.
            if (mNearContent.getLikes().size()<=0){
                mLl_graffiti_praise.setVisibility(View.GONE);
            }else{
                mLl_graffiti_praise.setVisibility(View.VISIBLE);
                // Every slot is hidden first, so slots beyond the number of likers stay blank
                // while keeping their space.
                for (int i=0;i<mLl_graffiti_praise.getChildCount();i++){
                    mLl_graffiti_praise.getChildAt(i).setVisibility(View.INVISIBLE);
                }
                // The row's children 0 to 10 are cast to ImageView for avatars and child 11 to
                // TextView for the total. For 15 likes, indexes 0 to 10 get avatars and index 11
                // sets the text "15"; likers 11 to 14 get no avatar of their own.
                for (int i=0;i<mNearContent.getLikes().size();i++){
                    if (i<11){
                        // A liker with no photo leaves its slot invisible and gets no click
                        // handler.
                        if (mNearContent.getLikes().get(i).getPhoto()!=null){
                            View view=mLl_graffiti_praise.getChildAt(i);
                            view.setVisibility(View.VISIBLE);
                            ImageView imageView= (ImageView) view;
                            String imageUrl= OSShelp.getImageUrlByImageName(mNearContent.getLikes().get(i).getPhoto());
                            x.image().bind(imageView, imageUrl,imageOptions);

                            // A final copy of the loop index, so each avatar's click opens the
                            // profile of the liker in that slot.
                            final int finalI = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The profile screen gets the liker's photo, id and nickname
                                    // packed into a friendFormap, with isuri set to false.
                                    friendFormap formap=new friendFormap();
                                    formap.setUseridphoto(mNearContent.getLikes().get(finalI).getPhoto());
                                    formap.setUsetid(mNearContent.getLikes().get(finalI).getUserid());
                                    formap.setUseridnickname(mNearContent.getLikes().get(finalI).getNickname());
                                    Intent intent=new Intent(GraffitiInfoActivity.this,OtherInfo.class);
                                    intent.putExtra("formap",formap);
                                    intent.putExtra("isuri",false);
                                    startActivity(intent);
                                }
                            });
                        }
                    }else if(i==11){
                        // Slot 11 shows the full like count rather than an avatar, and tapping it
                        // opens LikesList with the whole post.
                        View view=mLl_graffiti_praise.getChildAt(i);
                        view.setVisibility(View.VISIBLE);
                        TextView textView= (TextView) view;
                        textView.setText(mNearContent.getLikes().size()+"");
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(GraffitiInfoActivity.this,LikesList.class);
                                intent.putExtra("nearcontent",mNearContent);
                                startActivity(intent);
                            }
                        });
                    }

                }
            }
        }

        // Each content block below clears the map and adds its own marker, so for a post with
        // several kinds the last match wins: photo over video, video over voice, voice over text.
        // If none match, the camera is centred and no marker is drawn.
        if (!TextUtils.isEmpty(mNearContent.getWords())&&!mNearContent.getWords().equals("null")){
            //地图显示标点
            aMap.clear();
            MarkerOptions markerOptions=new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.home_map_text)).anchor(0.5f, 0.8f).position(latLng);
            aMap.addMarker(markerOptions);

            mTv_content.setVisibility(View.VISIBLE);
            mTv_content.setText(mNearContent.getWords());
        }else{
            mTv_content.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mNearContent.getVoice())&&!mNearContent.getVoice().equals("null")){
            //地图显示标点
            mLl_yuyin.setVisibility(View.VISIBLE);
            // The clip length is shown with a double-quote suffix, so a medialength of 8 is
            // displayed as 8''.
            mTv_length.setText(mNearContent.getMedialength()+"''");
            mTv_length.setVisibility(View.VISIBLE);
            aMap.clear();
            MarkerOptions markerOptions=new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.home_map_voice)).anchor(0.5f, 0.8f).position(latLng);
            aMap.addMarker(markerOptions);


            // The voice button toggles playback. With a live player it stops and releases it and
            // restores speaker mode. Otherwise it releases any video, routes audio by mPlaymode,
            // starts the pulse and downloads the clip.
            mLl_yuyin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer != null) {
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                        if (mAnimation != null) {
                            mLl_yuyin.clearAnimation();
                            mAnimation = null;
                        }
                        // Switching back to normal mode with the speaker on undoes any earpiece
                        // routing used by the clip just stopped, and mPlaymode resets to speaker
                        // for the next play.
                        AudioManager volumeAudioManager = (AudioManager) GraffitiInfoActivity.this.getSystemService(Context.AUDIO_SERVICE);
                        volumeAudioManager.setMode(AudioManager.MODE_NORMAL);
                        volumeAudioManager.setSpeakerphoneOn(true);
                        mPlaymode[0] = 0;
                    } else {
                        // Any GSY video that is playing is released first, so the clip does not
                        // overlap it.
                        GSYVideoPlayer.releaseAllVideos();
                        AudioManager volumeAudioManager = (AudioManager) GraffitiInfoActivity.this.getSystemService(Context.AUDIO_SERVICE);
                        // Mode 0 keeps the speaker. Mode 1 turns the speaker off and puts the
                        // audio manager in a call mode so sound leaves through the earpiece, using
                        // MODE_IN_COMMUNICATION from Honeycomb on and MODE_IN_CALL before it.
                        if (mPlaymode[0] == 0) {
                            volumeAudioManager.setMode(AudioManager.MODE_NORMAL);
                            volumeAudioManager.setSpeakerphoneOn(true);
                        } else if (mPlaymode[0] == 1) {
                            volumeAudioManager.setSpeakerphoneOn(false);//关闭扬声器
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                volumeAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            }else{
                                volumeAudioManager.setMode(AudioManager.MODE_IN_CALL);
                            }
                            //把声音设定成Earpiece（听筒）出来，设定为正在通话中
                        }
                        // osShelp.getBitmap is used here to turn the stored voice name into the
                        // URL that downLoadVoiceAndPlay fetches.
                        OSShelp osShelp = new OSShelp(GraffitiInfoActivity.this);
                        String voice = mNearContent.getVoice();
                        String url2 = osShelp.getBitmap(voice);
                        // The pulse fades from half to full opacity over one second and repeats
                        // medialength times, so it spans medialength + 1 seconds. An 8-second clip
                        // gets 9 pulses, unless releaseVoicePlayer clears it first when the clip
                        // ends.
                        mAnimation = new AlphaAnimation(0.5f, 1.0f);
                        mAnimation.setDuration(1000);
                        mAnimation.setRepeatCount(mNearContent.getMedialength());
                        mLl_yuyin.startAnimation(mAnimation);
                        downLoadVoiceAndPlay(url2);
                    }
                }
            });

            // A long press shows a small popup offering the other route: speaker mode offers
            // earpiece playback and earpiece mode offers the speaker. Tapping the text flips
            // mPlaymode, which takes effect at the next play, not on a clip already playing.
            mLl_yuyin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    View changemode = View.inflate(GraffitiInfoActivity.this, R.layout.changeplaymode_pop_layout, null);
                    final PopupWindow changmode_pop = new PopupWindow(changemode, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    TextView tv_change = (TextView) changemode.findViewById(R.id.tv_changeplaymode);
                    if (mPlaymode[0] == 0) {
                        tv_change.setText("听筒播放");
                    } else if (mPlaymode[0] == 1) {
                        tv_change.setText("扬声器播放");
                    }
                    tv_change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPlaymode[0] == 0) {
                                mPlaymode[0] = 1;
                            } else if (mPlaymode[0] == 1) {
                                mPlaymode[0] = 0;
                            }
                            changmode_pop.dismiss();
                        }
                    });
                    // Returning false keeps touches flowing to the popup itself, so taps outside
                    // it can still dismiss it.
                    changmode_pop.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    // A background drawable is set together with outside touchability so that
                    // touches outside the popup dismiss it.
                    changmode_pop.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
                    changmode_pop.setTouchable(true);
                    changmode_pop.setOutsideTouchable(true);
                    changmode_pop.showAtLocation(view, Gravity.CENTER, 0, 0);
                    // Returning true consumes the long press, so the click listener does not also
                    // start or stop playback.
                    return true;
                }
            });

        }else{
            mLl_yuyin.setVisibility(View.GONE);
            mTv_length.setVisibility(View.GONE);
        }

        // Unlike text and voice, the video check only tests for empty, not for the literal "null".
        if (!TextUtils.isEmpty(mNearContent.getVideo())){
            //地图显示标点
            aMap.clear();
            MarkerOptions markerOptions=new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.home_map_video)).anchor(0.5f, 0.8f).position(latLng);
            aMap.addMarker(markerOptions);

            mStandardGSYVideoPlayer.setVisibility(View.VISIBLE);
            // The player is given the video URL and a thumbnail view loaded from the thumbnail
            // name. setUp's true flag lets GSYVideoPlayer cache the stream while playing, and the
            // title is empty.
            String videoUrl = OSShelp.getVideoUrl(mNearContent.getVideo());
            LogUtil.e(videoUrl);
            MyImageView imageView = new MyImageView(this);
            String imagurl = OSShelp.getImageUrlByImageName(mNearContent.getThumbnail());
            imageView.setView(mStandardGSYVideoPlayer);
            x.image().bind(imageView, imagurl);
            mStandardGSYVideoPlayer.setThumbImageView(imageView);
            mStandardGSYVideoPlayer.setUp(
                    videoUrl, true, "");
            // Touching the start button stops a voice clip that is still playing and resets its
            // pulse. Returning false lets the player still handle the touch and start the video.
            mStandardGSYVideoPlayer.getStartButton().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        if (mAnimation != null) {
                            mAnimation.reset();
                        }
                    }
                    return false;
                }
            });
            // Full screen opens PlayActivity with the video and thumbnail names instead of using
            // the player's built-in full-screen mode.
            mStandardGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GraffitiInfoActivity.this, PlayActivity.class);
                    intent.putExtra("video", mNearContent.getVideo());
                    intent.putExtra("image", mNearContent.getThumbnail());
                    startActivity(intent);
                }
            });

        }else{
            mStandardGSYVideoPlayer.setVisibility(View.GONE);
        }



        // The photo is loaded center-cropped at up to 500 x 500 px. This is the last marker block,
        // so a photo's marker replaces any marker added above.
        if (TextUtils.isEmpty(mNearContent.getPhoto())){
            mIv_photo.setVisibility(View.GONE);
        }else{
            //地图显示标点
            aMap.clear();
            MarkerOptions markerOptions=new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.home_map_picture)).anchor(0.5f, 0.8f).position(latLng);
            aMap.addMarker(markerOptions);
            mIv_photo.setVisibility(View.VISIBLE);
            new OSShelp(this);
            String imageurl= OSShelp.getImageUrlByImageName(mNearContent.getPhoto());
            ImageOptions options=new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setSize(500,500)
                    .build();
            x.image().bind(mIv_photo,imageurl,options);
            // A final copy for the click listener. PhotoActivity receives the image name with
            // flage set to true.
            final String photo = mNearContent.getPhoto();
            mIv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent(GraffitiInfoActivity.this, PhotoActivity.class);
                    intent.putExtra("imagename",photo);
                    intent.putExtra("flage",true);
                    startActivity(intent);
                }
            });
        }

        // The delete action appears only when the token string equals the post's user id.
        // Otherwise the view is made INVISIBLE, so it keeps its space in the layout.
        if (User_token.equals(mNearContent.getUserid()+"")){
            mTv_delete.setVisibility(View.VISIBLE);
            mTv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GraffitiInfoActivity.this);
                    builder.setMessage("是否确定要删除该涂鸦？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting sends the token and content id in the query string after a
                            // confirmation dialog. On meta code 200 it stops voice playback,
                            // restores audio routing and closes the screen. Other codes are only
                            // logged, a parse error is printed, and a network error shows a toast.
                            String url="https://app.graffiti-api.example/v1/map/content?user_token="+ User_token +"&contentid="+mNearContent.getContentid();
                            StringRequest req = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        int code = jsonObject.getJSONObject("meta").getInt("code");
                                        if (code == 200) {
                                            if (mStandardGSYVideoPlayer.getVisibility()==View.VISIBLE){
                                                if (mNearContent.getVideo()!=null&&!"null".equals(mNearContent.getVideo())){

                                                }
                                            }
                                            if (mPlayer!=null) {
                                                mPlayer.stop();
                                                mPlayer.release();
                                                mPlayer = null;
                                                if (mAnimation != null) {
                                                    mLl_yuyin.clearAnimation();
                                                    mAnimation = null;
                                                }
                                                AudioManager volumeAudioManager = (AudioManager) GraffitiInfoActivity.this.getSystemService(Context.AUDIO_SERVICE);
                                                volumeAudioManager.setMode(AudioManager.MODE_NORMAL);
                                                volumeAudioManager.setSpeakerphoneOn(true);
                                                mPlaymode[0] = 0;
                                            }
                                            Log.e("涂鸦删除", "成功");
                                            finish();
                                        } else {
                                            Log.e("涂鸦删除", "失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Toast.makeText(GraffitiInfoActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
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
        }else{
            mTv_delete.setVisibility(View.INVISIBLE);
        }

        // Loads the like total and state. Until it returns, mLike is 0 and a like tap only logs,
        // so toggles work only after this request succeeds.
        getLikesNumber(mNearContent.getContentid());
        mLl_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like button sends the action opposite to the current state as a form-encoded
                // PUT: action 2 to unlike when mLike is 1, and action 1 to like when mLike is 2.
                // Count, state and icon change only after meta code 200, and failures show a
                // toast.
                if(islogo != null&&islogo.equals("已登录")) {
                    if (mLike == 1) {//点过赞
                        String url = "https://app.graffiti-api.example/v1/map/content/like";
                        Log.e("url", url);
                        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject metaobject = jsonObject.getJSONObject("meta");
                                    int code = metaobject.getInt("code");
                                    if (code == 200) {
                                        // An unlike lowers the count by one and sets the hollow
                                        // icon, and a count of 0 or less is shown blank. For
                                        // example, a total of 1 becomes 0 and the label is
                                        // cleared.
                                        mTv_zannum.setText((mTotal - 1) + "");
                                        mTotal = mTotal - 1;
                                        mLike = 2;
                                        if (mTotal == 0) {
                                            mTv_zannum.setText("");
                                        }
                                        if (mTotal < 0) {
                                            mTv_zannum.setText("");
                                        }
                                        mIv_zan.setImageResource(R.mipmap.found_xihuan_0);
                                    } else {
                                        Toast.makeText(GraffitiInfoActivity.this, "取消点赞失败!", Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(GraffitiInfoActivity.this, "取消点赞失败!", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            protected Map getParams() throws AuthFailureError {
                                Map map = new HashMap();
                                map.put("user_token",  User_token);
                                map.put("contentid", mNearContent.getContentid());
                                map.put("ownerid", mNearContent.getUserid() + "");
                                map.put("action", "2");
                                Log.e("map:", "contentid=" + mNearContent.getContentid() + ", action=2");
                                return map;
                            }
                        };
                        mQueue.add(request);
                    } else if (mLike == 2) {//没有点过赞
                        String url = "https://app.graffiti-api.example/v1/map/content/like";
                        Log.e("url", url);
                        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject metaobject = jsonObject.getJSONObject("meta");
                                    int code = metaobject.getInt("code");
                                    if (code == 200) {
                                        // A like raises the count by one and sets the filled icon,
                                        // so a total of 3 is shown as 4 and mLike becomes 1.
                                        mTv_zannum.setText((mTotal + 1) + "");
                                        mTotal = mTotal + 1;
                                        mLike = 1;
                                        if (mTotal == 0) {
                                            mTv_zannum.setText("");
                                        }
                                        if (mTotal < 0) {
                                            mTv_zannum.setText("");
                                        }
                                        mIv_zan.setImageResource(R.mipmap.found_xihuan);
                                    } else {
                                        Toast.makeText(GraffitiInfoActivity.this, "点赞失败!", Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(GraffitiInfoActivity.this, "点赞失败!", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            protected Map getParams() throws AuthFailureError {
                                // Form body for the like request; it matches the unlike body
                                // except that action is 1.
                                Map map = new HashMap();
                                map.put("user_token",  User_token);
                                map.put("contentid", mNearContent.getContentid());
                                map.put("ownerid", mNearContent.getUserid() + "");
                                map.put("action", "1");
                                Log.e("map:", "contentid=" + mNearContent.getContentid() + ", action=1");
                                return map;
                            }
                        };
                        mQueue.add(request);
                    } else {
                        Log.e("点赞状态不正常", "mLike=" + mLike);
                    }
                }else{
                    // When not logged in, the dialog's positive button is labelled cancel and only
                    // dismisses. The negative button sends a WeChat auth request with the userinfo
                    // scope, opens Theme on page 5 and finishes this screen. The comment, share
                    // and navigation buttons use the same dialog.
                    AuthorizeCustomDialog.Builder builder=new AuthorizeCustomDialog.Builder(GraffitiInfoActivity.this);
                    builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            SendAuth.Req req=new SendAuth.Req();
                            req.scope="snsapi_userinfo";
                            req.state="wechat_sdk_demo_test";
                            Log.e("req",""+req.checkArgs());
                            api.sendReq(req);
                            Intent intent=new Intent(GraffitiInfoActivity.this,Theme.class);
                            intent.putExtra("pager",5);
                            startActivity(intent);
                            GraffitiInfoActivity.this.finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // Loads the first reply page. getReplyContent keeps requesting further pages while they
        // come back full and only then fills the list.
        getReplyContent(mNearContent.getContentid(),1);

        // The comment button starts a top-level comment: it clears replyuserid and the text, shows
        // the input row, forces the soft keyboard up and focuses the edit text.
        mLl_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyuserid="";
                mEt_pinglun.setText("");
                mEt_pinglun.setHint("请输入评论内容");
                InputMethodManager imm=(InputMethodManager)mEt_pinglun.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mLl_input.setVisibility(View.VISIBLE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//强制弹出
                imm.showSoftInput(mEt_pinglun, InputMethodManager.SHOW_FORCED);
                mEt_pinglun.setFocusableInTouchMode(true);
                mEt_pinglun.requestFocus();
            }
        });

        mSend_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending requires login and non-blank text. The input row and keyboard are hidden
                // before the POST is queued.
                if(islogo != null&&islogo.equals("已登录")) {
                    if (!TextUtils.isEmpty(mEt_pinglun.getText().toString().trim())) {
                        mLl_input.setVisibility(View.GONE);
                        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEt_pinglun.getWindowToken(),0);
                        String url="https://app.graffiti-api.example/v1/map/content/reply";
                        StringRequest request=new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.e("评论结果",s);
                                try {
                                    // Volley's StringRequest decodes the body as ISO-8859-1 when
                                    // the response names no charset. Encoding back to those bytes
                                    // and decoding as UTF-8 recovers the Chinese text before
                                    // parsing.
                                    String rsstr=new String(s.getBytes("iso-8859-1"), "utf-8");
                                    JSONObject jsonObject=new JSONObject(rsstr);
                                    int code = jsonObject.getJSONObject("meta").getInt("code");
                                    // On success the whole reply list is rebuilt from page 1, so
                                    // the new comment appears along with any others posted
                                    // meanwhile.
                                    if(code==200){
                                        getReplyContent(mNearContent.getContentid(),-1);
                                    }else{
                                        Log.e("评论返回","失败");
                                        Toast.makeText(GraffitiInfoActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("编码转换","失败");
                                }

                            }
                        },new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Toast.makeText(GraffitiInfoActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
                            }
                        }){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("user_token",User_token);
                                params.put("contentuserid",mNearContent.getUserid()+"");
                                params.put("content",mEt_pinglun.getText().toString().trim());
                                params.put("contentid",mNearContent.getContentid());
                                params.put("replyuserid",replyuserid);
                                return params;
                            }
                        };
                        // The timeout is raised to 5000 ms, keeping Volley's default retry count
                        // and backoff multiplier.
                        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        mQueue.add(request);
                    } else {
                        Toast.makeText(GraffitiInfoActivity.this, "内容不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    AuthorizeCustomDialog.Builder builder=new AuthorizeCustomDialog.Builder(GraffitiInfoActivity.this);
                    builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            SendAuth.Req req=new SendAuth.Req();
                            req.scope="snsapi_userinfo";
                            req.state="wechat_sdk_demo_test";
                            Log.e("req",""+req.checkArgs());
                            api.sendReq(req);
                            Intent intent=new Intent(GraffitiInfoActivity.this,Theme.class);
                            intent.putExtra("pager",5);
                            startActivity(intent);
                            GraffitiInfoActivity.this.finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        mLl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share popup is only for logged-in users. Any exception while building it is
                // printed and the tap does nothing more.
                if(islogo != null&&islogo.equals("已登录")) {
                    try {
                        showfxPopupWindow(v.getRootView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    AuthorizeCustomDialog.Builder builder=new AuthorizeCustomDialog.Builder(GraffitiInfoActivity.this);
                    builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            SendAuth.Req req=new SendAuth.Req();
                            req.scope="snsapi_userinfo";
                            req.state="wechat_sdk_demo_test";
                            Log.e("req",""+req.checkArgs());
                            api.sendReq(req);
                            Intent intent=new Intent(GraffitiInfoActivity.this,Theme.class);
                            intent.putExtra("pager",5);
                            startActivity(intent);
                            GraffitiInfoActivity.this.finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        // Sharing is hidden only for a voice-only post: no photo, text or video (each empty or
        // "null") while a voice name is present. Any other combination shows it.
        if((TextUtils.isEmpty(mNearContent.getPhoto())||"null".equals(mNearContent.getPhoto()))
                &&(TextUtils.isEmpty(mNearContent.getWords())||"null".equals(mNearContent.getWords()))
                &&(TextUtils.isEmpty(mNearContent.getVideo())||"null".equals(mNearContent.getVideo()))
                &&!TextUtils.isEmpty(mNearContent.getVoice())&&!"null".equals(mNearContent.getVoice())){
           mLl_share.setVisibility(View.GONE);
        }else{
            mLl_share.setVisibility(View.VISIBLE);
        }

        mLl_daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(islogo != null&&islogo.equals("已登录")) {
                    try {
                        // A geo: URI of latitude,longitude lets any installed map app handle
                        // navigation. If no app can, ActivityNotFoundException is caught and a
                        // toast says no navigation app is installed.
                        Uri mUri = Uri.parse("geo:" + mNearContent.getLatitude() + "," + mNearContent.getLongitude());
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                        startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(GraffitiInfoActivity.this, "未安装导航应用", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }else{
                    AuthorizeCustomDialog.Builder builder=new AuthorizeCustomDialog.Builder(GraffitiInfoActivity.this);
                    builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            SendAuth.Req req=new SendAuth.Req();
                            req.scope="snsapi_userinfo";
                            req.state="wechat_sdk_demo_test";
                            Log.e("req",""+req.checkArgs());
                            api.sendReq(req);
                            Intent intent=new Intent(GraffitiInfoActivity.this,Theme.class);
                            intent.putExtra("pager",5);
                            startActivity(intent);
                            GraffitiInfoActivity.this.finish();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        mLv_pinglun.setFocusable(false);
        // Tapping a reply depends on its author. A reply by someone else opens the input to answer
        // that user; one's own reply opens a delete or cancel popup.
        mLv_pinglun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final PopupWindow popupWindow;
                // A null token is loaded from local storage before the comparison, so the userid
                // check has a value to compare against.
                if (User_token==null){
                    User_token=SDCardHelper.loadFileFromSdCard("user_token",GraffitiInfoActivity.this);
                }
                if (!replyList.get(position).getUserid().equals(User_token)){
                    showEdittext(position);
                }else{
                    View view1 = LayoutInflater.from(GraffitiInfoActivity.this).inflate(R.layout.popup, null);
                    // The popup is 165 x 40 dp and focusable, so it takes input until one of its
                    // two buttons dismisses it.
                    popupWindow=new PopupWindow(view1, Utils.dip2px(GraffitiInfoActivity.this,165), Utils.dip2px(GraffitiInfoActivity.this,40), true);
                    TextView deletetext= (TextView) view1.findViewById(R.id.popu_delete);
                    TextView cancletext= (TextView) view1.findViewById(R.id.popu_cancle);

                    deletetext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Exceptions from deleteComment are printed, and the popup is
                                // still dismissed afterward.
                                deleteComment(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            popupWindow.dismiss();
                        }
                    });
                    cancletext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0,0);
                }

            }
        });

    }

    /**
     * Opens the input row to answer the reply at the given position and sets replyuserid to that
     * reply's author. If the id is the literal "null", the row is still shown but the text, hint
     * and keyboard are left as they were, and replyuserid stays "null" for the next send.
     */
    private void showEdittext(int position) {
        mLl_input.setVisibility(View.VISIBLE);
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
     * Deletes the reply at the given list position with a DELETE request carrying the token, post
     * id and reply id in the query. On meta code 200 it reloads all replies from page 1. Other
     * codes are only logged, and the error listener does nothing.
     */
    public void deleteComment( int postions) {
        Reply replyitem=replyList.get(postions);
        String url="https://app.graffiti-api.example/v1/map/content/reply?user_token="+ User_token +"&contentid="+mNearContent.getContentid()+"&replyid="+replyitem.getReplyid();
        Log.e("deleteComment url","contentid="+mNearContent.getContentid()+"&replyid="+replyitem.getReplyid());
        StringRequest request=new StringRequest(Request.Method.DELETE,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("delete结果",s);
                try {
                    // The same ISO-8859-1 to UTF-8 re-decode as the comment post, since this is
                    // also a Volley StringRequest.
                    String rsstr=new String(s.getBytes("iso-8859-1"), "utf-8");
                    JSONObject jsonObject=new JSONObject(rsstr);
                    int code = jsonObject.getJSONObject("meta").getInt("code");
                    if(code==200){
                        Log.e("delete返回","成功");
                        getReplyContent(mNearContent.getContentid(), -1);
                    }else{
                        Log.e("delete返回","失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("编码转换","失败");
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        mQueue.add(request);

    }

    /**
     * Downloads the clip with xUtils into a new UUID-named .amr file in the keeboo_audio folder
     * under the SD card base path, then plays it. The name is random, so every play downloads and
     * saves a new file.
     */
    private void downLoadVoiceAndPlay(String url) {
        Log.e("downLoadVoiceAndPlay","into");
        RequestParams params=new RequestParams(url);
        params.setSaveFilePath(SDCardHelper.getSDCardBasePath()+File.separator+"keeboo_audio"+File.separator+ UUID.randomUUID().toString()+".amr");
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // Any earlier player and pulse are released before the new player is made, so a
                // second completed download replaces the first clip rather than playing over it.
                releaseVoicePlayer();
                mPlayer=new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // When the clip ends, audio returns to normal speaker mode, mPlaymode goes back to
                // 0, and the player and pulse are released. The next tap on the voice button
                // therefore plays again instead of stopping.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        AudioManager volumeAudioManager = (AudioManager) GraffitiInfoActivity.this.getSystemService(Context.AUDIO_SERVICE);
                        volumeAudioManager.setMode(AudioManager.MODE_NORMAL);
                        volumeAudioManager.setSpeakerphoneOn(true);
                        mPlaymode[0]=0;
                        releaseVoicePlayer();
                    }
                });
                try {
                    // prepare is synchronous, so start can follow it directly. An IOException from
                    // setDataSource or prepare releases the player and clears the pulse.
                    mPlayer.reset();
                    mPlayer.setDataSource(file.getPath());
                    mPlayer.prepare();//准备播放
                    mPlayer.start();
                } catch (IOException e) {
                    Log.e("VOICE11:","播放失败");
                    releaseVoicePlayer();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed download releases any player and clears the pulse started by the voice
                // button.
                releaseVoicePlayer();
            }

            @Override
            public void onCancelled(CancelledException e) {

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
            public void onLoading(long total, long current, boolean b) {
                // Download progress is only logged; no progress is shown on screen.
                Log.e("LOADing","current："+current+"，total："+total);
            }
        });

    }

    /**
     * Releases the player and clears the pulse; release does not call stop first. Each part is
     * checked for null, so completion, errors, a new download and onDestroy can all call it in any
     * state.
     */
    private void releaseVoicePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mAnimation != null) {
            mLl_yuyin.clearAnimation();
            mAnimation = null;
        }
    }

    /**
     * Binds every view from activity_graffiti_info. The reply count view is hidden here and never
     * shown again.
     */
    private void initView() {
        mTitlebar= (TitleBarView) findViewById(R.id.graffiti_info_titlebarview);
        mLl_yuyin= (LinearLayout) findViewById(R.id.ll_graffiti_yuyin);
        mTv_length= (TextView) findViewById(R.id.tv_graffiti_length);
        mIv_photo= (MyImageView) findViewById(R.id.tv_graffiti_image);
        mStandardGSYVideoPlayer= (StandardGSYVideoPlayer) findViewById(R.id.tv_graffiti_video);
        mTv_content= (TextView) findViewById(R.id.tv_textcontent);
        mTv_delete= (TextView) findViewById(R.id.tv_graffiti_delete);
        mLl_zan= (LinearLayout) findViewById(R.id.ll_graffiti_zannum);
        mIv_zan= (ImageView) findViewById(R.id.iv_graffiti_zanpic);
        mTv_zannum= (TextView) findViewById(R.id.tv_graffiti_item_zannum);
        mLl_pinglun= (LinearLayout) findViewById(R.id.ll_graffiti_pinglunnum);
        mTv_pinglunnum= (TextView) findViewById(R.id.tv_graffiti_pinglunnum);
        mLl_share= (LinearLayout) findViewById(R.id.ll_graffiti_fexiang);
        mLl_daohang= (LinearLayout) findViewById(R.id.ll_graffiti_daohang);
        mTv_replynum= (TextView) findViewById(R.id.graffiti_relaynum);
        // Only the comment count next to the comment button is updated; this separate count view
        // stays hidden.
        mTv_replynum.setVisibility(View.GONE);
        mLl_graffiti_praise= (LinearLayout) findViewById(R.id.graffiti_praise_Linearlayout);
        mMapView= (TextureMapView) findViewById(R.id.graffiti_map);
        mLv_pinglun= (ListView) findViewById(R.id.lv_graffiti_pinglun);
        mLl_input= (LinearLayout) findViewById(R.id.input_linearlayout);
        mEt_pinglun= (EditText) findViewById(R.id.input_edittext);
        mSend_pinglun= (Button) findViewById(R.id.input_sendbutton);
        mLl_map=findViewById(R.id.ll_map);
    }

    /**
     *创建弹窗<见found_share_popwindow>
     * @param v
     * @throws Exception
     */
    private void showfxPopupWindow(View v) throws Exception {//创建弹窗<见found_share_popwindow>
        // Inflates the share sheet: one entry shares to the timeline, one to a friend, and one
        // cancels. Each entry dismisses the sheet after acting.
        View contentView = LayoutInflater.from(this).inflate(R.layout.found_share_popwindow, null);
        TextView sharetofriend= (TextView) contentView.findViewById(R.id.tv_share_popwindow_friend);//分享到朋友圈
        TextView sharetoweixinfriend= (TextView) contentView.findViewById(R.id.tv_share_popwindow_weixinfriend);//分享给好友
        TextView cancel= (TextView) contentView.findViewById(R.id.tv_share_popwindow_cancel);//取消
        LinearLayout layout= (LinearLayout) contentView.findViewById(R.id.ll_popwindow_bg);

        // The sheet is a focusable popup, so it takes input and a back press dismisses it.
        final PopupWindow popupWindow=new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        sharetofriend.setOnClickListener(new View.OnClickListener() {//分享到朋友圈
            @Override
            public void onClick(View v) {
                shareToWeb(false);

                popupWindow.dismiss();
            }
        });
        sharetoweixinfriend.setOnClickListener(new View.OnClickListener() {//分享给好友
            @Override
            public void onClick(View v) {
                shareToWeb(true);

                popupWindow.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popupTouch", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // A transparent background lets outside touches dismiss the sheet. It is anchored to the
        // bottom of the root view passed in by the share button.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.showAtLocation(v,Gravity.BOTTOM,0,0);
    }

    /**
     * Builds a WeChat webpage share. It picks an image (the photo, else the video thumbnail, else
     * the author's photo), fetches it with the shared Volley queue, and sends the message from the
     * image callback. If the fetch fails, a toast reports the failure and nothing is sent.
     */
    private void shareToWeb(final boolean isfriend) {
        new OSShelp(this);
        String url=null;
        if (!TextUtils.isEmpty(mNearContent.getPhoto())&&!mNearContent.getPhoto().equals("null")){
            url= OSShelp.getImageUrlByImageName(mNearContent.getPhoto());
        }else if (!TextUtils.isEmpty(mNearContent.getThumbnail())&&!mNearContent.getThumbnail().equals("null")){
            url= OSShelp.getImageUrlByImageName(mNearContent.getThumbnail());
        }else{
            url= OSShelp.getImageUrlByImageName(mNearContent.getUserphoto());
        }
        // A maxWidth and maxHeight of 0 make Volley decode the image at full size, and RGB_565
        // stores it at 2 bytes per pixel.
        ImageRequest imageRequest=new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                WXWebpageObject webpage=new WXWebpageObject();
                // The shared link is the post's web page, selected by content id.
                webpage.webpageUrl="http://app.graffiti-api.example/pagemodel/map/content/content.html?contentid="+mNearContent.getContentid();

                WXMediaMessage mediaMessage=new WXMediaMessage(webpage);
                if (!TextUtils.isEmpty(mNearContent.getWords())&&!"null".equals(mNearContent.getWords())){
                    // Long text is cut to 96 characters plus "...", so a 150-character text
                    // becomes a 99-character title. Text of 100 characters or fewer is used whole,
                    // and empty or "null" text gets the fixed slogan.
                    if (mNearContent.getWords().length()>100){
                        String tem=mNearContent.getWords().substring(0,96);
                        tem+="...";
                        mediaMessage.title=tem;
                    }else{
                        mediaMessage.title=mNearContent.getWords();
                    }
                }else{
                    mediaMessage.title="每一次涂鸦，都是记录人生足迹！";//动态文本内容
                }
                mediaMessage.description=mNearContent.getNickname()+"在跬步江湖发布涂鸦，你发现了吗？";//动态文本内容
                // The downloaded bitmap goes through Util.bmpToByteArray and
                // BitmapHelper.getBitmapByBytes, then is encoded again with Util.bmpToByteArray as
                // the message thumbnail.
                Bitmap bitmap=BitmapHelper.getBitmapByBytes(Util.bmpToByteArray(response,true));

                mediaMessage.thumbData= Util.bmpToByteArray(bitmap,true);
                SendMessageToWX.Req req=new SendMessageToWX.Req();
                // Each request gets a new transaction id of "webpage" followed by the millisecond
                // clock.
                req.transaction=buildTransaction("webpage");
                req.message=mediaMessage;
                LogUtil.e(""+isfriend);
                // isfriend true sends to a chat session (share to a friend), false to the
                // timeline, matching the two sheet entries.
                if (isfriend){
                    req.scene=SendMessageToWX.Req.WXSceneSession;//分享给好友
                }else{
                    req.scene=SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
                }
                api.sendReq(req);
            }
        },0,0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(GraffitiInfoActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(imageRequest);
    }

    private String buildTransaction(final String type) {
        // Returns the type followed by System.currentTimeMillis(); a null type gives the bare
        // clock value as a string.
        return (type == null) ? String.valueOf(System .currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Fetches one page of replies with xUtils and appends it to replyList. A page of -1 means a
     * refresh: the list and adapter are cleared and fetching restarts at page 1. Views are updated
     * only after the last page, which has fewer than 20 replies.
     */
    private void getReplyContent(final String contentid, int page) {
        if (page==-1){
            replyList.clear();
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            // After the clear, a refresh fetches exactly like the first load from page 1.
            page=1;
        }
        final String url="https://app.graffiti-api.example/v1/map/content/reply?user_token=" + User_token+"&contentid="+contentid+"&page="+page;
        Log.e("getReplyURL","contentid="+contentid+"&page="+page);
        RequestParams params=new RequestParams(url);
        // page may be reassigned above, so a final copy is captured for the callback's next-page
        // request.
        final int finalPage = page;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject replyjson = new JSONObject(s);
                    JSONObject metaobject = replyjson.getJSONObject("meta");
                    int code = metaobject.getInt("code");
                    if (code == 200) {
                        JSONObject dataobject = replyjson.getJSONObject("data");
                        JSONArray jsonArray=dataobject.getJSONArray("reply");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject2=jsonArray.getJSONObject(i);
                            Reply reply=new Reply();
                            reply.setContent(jsonObject2.getString("content"));
                            reply.setReplyid(jsonObject2.getString("replyid"));
                            reply.setReplyuserid(jsonObject2.getString("replyuserid"));
                            reply.setUserid(jsonObject2.getString("userid"));
                            reply.setUseridnickname(jsonObject2.getString("useridnickname"));
                            reply.setUseridphoto(jsonObject2.getString("useridphoto"));
                            // createtime is read as a number and stored as its decimal string.
                            reply.setCreatetime(jsonObject2.getLong("createtime")+"");
                            // replyuseridnickname is optional: when it is missing, the
                            // JSONException is caught here and the reply is still added.
                            try {
                                reply.setReplyuseridnickname(jsonObject2.getString("replyuseridnickname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            replyList.add(reply);
                        }
                        // 满一页时继续加载下一页
                        if (jsonArray.length()>=20){
                            getReplyContent(contentid, finalPage+1);
                            return;
                        }
                        // With no replies, the list is hidden and the count label is cleared.
                        if (replyList.size()<=0){
                            mLv_pinglun.setVisibility(View.GONE);
                            mTv_pinglunnum.setText("");
                        }else{
                            mTv_pinglunnum.setText(replyList.size()+"");
                            mLv_pinglun.setVisibility(View.VISIBLE);
                            // The adapter is created on the first non-empty result and reused
                            // afterward. In both branches the list height is recalculated so every
                            // row is visible.
                            if (adapter==null) {
                                adapter = new ReplyListAdapter(GraffitiInfoActivity.this);
                                adapter.setList(replyList);
                                mLv_pinglun.setAdapter(adapter);
                                setListViewHeightBasedOnChildren(mLv_pinglun);
                            }else{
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

            // Request errors are ignored, so the list keeps whatever it already held.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Sets the list's height to the sum of its rows' heights plus its dividers, so the list lays
     * out every row at full height. It does nothing while the list has no adapter.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ReplyListAdapter listAdapter = (ReplyListAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Rows are measured with AT_MOST the comment list's current width. A height spec of 0 is
        // UNSPECIFIED, so each row takes its natural height.
        int width = View.MeasureSpec.makeMeasureSpec(mLv_pinglun.getWidth(),
                View.MeasureSpec.AT_MOST);
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(width, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider fewer than the number of rows. For 3 rows of 120 px and 2 px
        // dividers, the height is 360 + 2 * 2 = 364.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /*
    * 获取点赞数
    * */
    private void getLikesNumber(String contentid) {

        // A GET with the token and content id that returns the like total and whether this user
        // has liked the post.
        final String url="https://app.graffiti-api.example/v1/map/content/like?user_token=" + User_token+"&contentid="+contentid;
        Log.e("getLikesURL","contentid="+contentid);
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                try {
                    JSONObject likesjson = new JSONObject(s);
                    JSONObject metaobject = likesjson.getJSONObject("meta");
                    int code = metaobject.getInt("code");
                    if (code == 200) {
                        JSONObject dataobject = likesjson.getJSONObject("data");
                        mTotal=dataobject.getInt("total");
                        mLike=dataobject.getInt("like");
                        mTv_zannum.setText(""+mTotal);
                        // A total of 0 is shown as a blank label instead of "0".
                        if (mTotal==0){
                            mTv_zannum.setText("");
                        }
                        // State 1 gets the filled icon and state 2 the hollow one. Any other value
                        // is logged and leaves mLike unusable for the like button.
                        if (mLike==1){
                            mIv_zan.setImageResource(R.mipmap.found_xihuan);
                        }else if(mLike==2){
                            mIv_zan.setImageResource(R.mipmap.found_xihuan_0);
                        }else{
                            Log.e("mLike","mLike返回值异常，mLike="+mLike);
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
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        mQueue.add(req);
    }

    /**
     * WeChat app id passed to createWXAPI and registerApp in initData.
     */
    private static final String APP_ID="WECHAT_APP_ID_PLACEHOLDER";

    /**
     * The map view requires its host's lifecycle calls, so onResume, onPause, onSaveInstanceState
     * and onDestroy are each forwarded to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Teardown releases the map, then the voice player and pulse, then every GSY video, and
     * finally stops the Volley queue so no queued request starts after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        releaseVoicePlayer();
        GSYVideoPlayer.releaseAllVideos();
        mQueue.stop();
    }
}
