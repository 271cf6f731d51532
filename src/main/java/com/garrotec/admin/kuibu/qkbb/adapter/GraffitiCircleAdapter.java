/*
 * Binds a mixed feed of graffiti posts, routes and small albums into list rows, picking one of
 * three layouts from each item's content type. Graffiti rows share one adapter-wide MediaPlayer
 * for voice clips and also wire video, photos, likes, replies, delete, share and navigation. Album
 * rows load their images one after another before the ViewPager gets its adapter; each page change
 * then re-targets the map, marker, thumbnail strip and navigation button. Like and delete replies
 * with meta code 200 edit the shared data list and call notifyDataSetChanged. Actions that need
 * login check a flag read once in the constructor.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.TextureMapView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.LittleAlbum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContentAndRoad;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Road;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.CommentList;
import com.garrotec.admin.kuibu.qkbb.activity.LikesList;
import com.garrotec.admin.kuibu.qkbb.activity.LookGraff;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MynfoMation;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;
import com.garrotec.admin.kuibu.qkbb.eventbus.ShareEvent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.AuthorizeCustomDialog;
import com.garrotec.admin.kuibu.qkbb.view.MapImageView;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.garrotec.admin.kuibu.qkbb.view.SharePopWindow;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.chensir.expandabletextview.ExpandableTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Row types come from getItemViewType: 0 for graffiti (NearContent), 1 for routes (Road), 2 for
 * albums (LittleAlbum). getView casts each item to the class for its type, so the data list must
 * hold matching objects.
 */
public class GraffitiCircleAdapter extends BaseAdapter {
    /**
     * The same value goes to createWXAPI and registerApp in the constructor. The login-binding
     * dialogs send their SendAuth requests through the API object registered with it.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Mixed list of content items. Delete and like callbacks remove items from it or edit them in
     * place, then call notifyDataSetChanged.
     */
    private ArrayList<NearContentAndRoad> data;
    private Context mContext;
    /**
     * Sent as a query or form parameter in every like and delete request. It is also compared with
     * item user ids to decide whether the delete button shows and which like entry is the current
     * user's.
     */
    private String user_token;
    private boolean isFullVideo;
    private AlphaAnimation mAnimation;
    /**
     * A single player for the whole adapter, so at most one voice clip plays across all rows. A
     * tap on any voice row while it is non-null stops playback instead of starting a new clip.
     */
    private MediaPlayer mPlayer;
    private RequestQueue mQueue;
    /**
     * Passed with the row position to ExpandableTextView.setText, so a graffiti text's expanded or
     * collapsed state is kept per position when row views are recycled.
     */
    private SparseBooleanArray mCollapsedStatus;
    /**
     * Not used for layout; it is only copied into the ShareEvent that the graffiti share button
     * posts.
     */
    private int place;
    /**
     * Overwritten with the pager height computed from the first image of whichever album finishes
     * loading its first picture last.
     */
    private int defaultheight;//设置ViewPager控件默认的高度
    private FragmentActivity mActivity;
    /**
     * Created empty when the first graffiti row is inflated, if no list was set through
     * setMapViewList.
     */
    private List<TextureMapView> mapViewList;
    private IWXAPI api;
    /**
     * Read once from storage in the constructor. Like, share and navigation actions proceed only
     * when it equals the logged-in marker string; otherwise they show the binding dialog. A later
     * login is not seen by this adapter instance.
     */
    private String islogo;

    public List<TextureMapView> getMapViewList() {
        return mapViewList;
    }

    public void setMapViewList(List<TextureMapView> mapViewList) {
        this.mapViewList = mapViewList;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged afterwards for the list
     * to redraw.
     */
    public void setData(ArrayList<NearContentAndRoad> data) {
        this.data = data;
    }

    /**
     * Reads the user token from the application object and falls back to the value stored under
     * "user_token" when that is null. It then creates a Volley queue owned by this adapter,
     * registers with WeChat and reads the login flag.
     */
    public GraffitiCircleAdapter(ArrayList data, Context context, List<FriendData> datas, Bundle savedInstanceState, int place, FragmentActivity activity) {
        this.data = data;
        mContext = context;
        MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
        user_token = myApplication.getUser_token();
        // Later code calls user_token.equals directly, so this fallback is what lets delete-button
        // checks run when the application has not cached a token.
        if (user_token == null) {
            user_token = SDCardHelper.loadFileFromSdCard("user_token", mContext);
        }
        mQueue = Volley.newRequestQueue(mContext);
        mCollapsedStatus = new SparseBooleanArray();
        this.place = place;
        mActivity = activity;
        //注册微信
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        api.registerApp(APP_ID);
        // Stored under a key meaning "WeChat login". Its value is compared against "已登录" ("logged
        // in") in every gated click handler.
        islogo = SDCardHelper.loadFileFromSdCard("微信登录", mContext);
    }

    /**
     * Maps contenttype 1 to row type 0, 2 to 1 and 3 to 2. Example: an album item with contenttype
     * 3 yields 2 and is drawn from little_album_item. A null item or any other contenttype falls
     * through to 0.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        NearContentAndRoad nearContentAndRoad = data.get(position);
        if (nearContentAndRoad != null) {
            int contenttype = nearContentAndRoad.getContenttype();
            if (contenttype == 1) {
                return 0;
            } else if (contenttype == 2) {
                type = 1;
            } else if (contenttype == 3) {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when an item is removed and later items
        // shift up.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHold viewHold;
        //根据服务器返回json串确定该条是涂鸦、轨迹或专辑
        int type = getItemViewType(position);
        if (type == 0) {
            //【0-扬声器 1-听筒】
            final int[] mPlaymode = new int[1];
            mPlaymode[0] = 0;
            //a[0]--total like
            final int[] mTotallike = new int[1];

            // Inflated with a null parent, so the layout's root LayoutParams are not applied. The
            // holder is built once per new view and fetched from the tag afterwards.
            if (convertView == null) {
                viewHold = new ViewHold();
                if (mapViewList == null) {
                    mapViewList = new ArrayList<>();
                }
                convertView = LayoutInflater.from(mContext).inflate(R.layout.graffiti_item, null);
                viewHold.ll_new = (LinearLayout) convertView.findViewById(R.id.ll_graffiti_item_tip);
                viewHold.tv_newzan = (TextView) convertView.findViewById(R.id.tv_graffiti_item_zan);
                viewHold.tv_newpinglun = (TextView) convertView.findViewById(R.id.tv_graffiti_item_pinglun);
                viewHold.tv_name = (TextView) convertView.findViewById(R.id.tv_graffiti_item_name);
                viewHold.tv_signature = (TextView) convertView.findViewById(R.id.tv_graffiti_item_time);
                viewHold.iv_head = (ImageView) convertView.findViewById(R.id.iv_graffiti_item_head);
                viewHold.tv_content = (ExpandableTextView) convertView.findViewById(R.id.tv_graffiti_item_content);
                viewHold.ll_yuyin = (LinearLayout) convertView.findViewById(R.id.ll_graffiti_item_yuyin);
                viewHold.iv_pic = (MyImageView) convertView.findViewById(R.id.tv_graffiti_item_image);
                viewHold.tv_delete = (TextView) convertView.findViewById(R.id.tv_graffiti_item_delete);
                viewHold.tv_zan = (TextView) convertView.findViewById(R.id.tv_graffiti_item_zannum);
                viewHold.tv_pinglun = (TextView) convertView.findViewById(R.id.tv_graffiti_item_pinglunnum);
                viewHold.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_graffiti_item_zannum);
                viewHold.ll_pinglun = (LinearLayout) convertView.findViewById(R.id.ll_graffiti_item_pinglunnum);
                viewHold.ll_fenxiang = (LinearLayout) convertView.findViewById(R.id.ll_graffiti_item_fexiang);
                viewHold.ll_daohang = (LinearLayout) convertView.findViewById(R.id.ll_graffiti_item_daohang);
                viewHold.iv_zanpic = (ImageView) convertView.findViewById(R.id.iv_graffiti_item_zanpic);
                viewHold.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
                viewHold.videoView = (StandardGSYVideoPlayer) convertView.findViewById(R.id.tv_graffiti_item_video);
                //地图
                viewHold.mapView = (ImageView) convertView.findViewById(R.id.graffiti_item_map);
                //回复
                viewHold.relayLinearlayout = (LinearLayout) convertView.findViewById(R.id.graffiti_item_replu_Linearlayout);
                viewHold.relaynum = (TextView) convertView.findViewById(R.id.graffiti_item_relaynum);
                //点赞
                viewHold.praiseLinearLaout = (LinearLayout) convertView.findViewById(R.id.graffiti_item_praise_Linearlayout);
                viewHold.lasttime = (TextView) convertView.findViewById(R.id.graffiti_item_lasttime);
                viewHold.markerImage = (ImageView) convertView.findViewById(R.id.graffiti_item_map_marker);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // Row type 0 assumes the item is a NearContent. The cast throws if the list holds
            // another class at this position.
            if (data != null && data.size() > 0) {
                final NearContent nearContent = (NearContent) data.get(position);
                if (nearContent != null) {

                    //点击地图进入涂鸦详情
                    viewHold.mapView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, LookGraff.class);
                            intent.putExtra("nearcontent", nearContent);
                            intent.putExtra("type", 0);
                            intent.putExtra("position", position);
                            intent.putExtra("page", 1);
                            mContext.startActivity(intent);
                        }
                    });
                    //将服务器返回昵称更换为RongIM数据库存着的最新昵称
                    MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
                    UserInfo userInfo = myApplication.findUserById(nearContent.getUserid());
                    if (userInfo != null) {
                        String nickname = userInfo.getName();
                        if (nickname != null) {
                            viewHold.tv_name.setText(nickname);
                        } else {
                            viewHold.tv_name.setText(nearContent.getNickname());
                        }
                    } else {
                        viewHold.tv_name.setText(nearContent.getNickname());
                    }
                    String url = OSShelp.getHeadImage(nearContent.getUserphoto());
                    // These options (100 px, circular, cropped) are reused below for every like
                    // avatar in this row.
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setSize(100, 100)
                            .setCircular(true)
                            .setCrop(true)
                            .build();
                    x.image().bind(viewHold.iv_head, url, imageOptions);
                    //赞列表
                    if (nearContent.getLikes() != null) {
                        if (nearContent.getLikes().size() <= 0) {
                            viewHold.praiseLinearLaout.setVisibility(View.GONE);
                        } else {
                            viewHold.praiseLinearLaout.setVisibility(View.VISIBLE);
                            //设置头像不可见
                            for (int t = 0; t < viewHold.praiseLinearLaout.getChildCount(); t++) {
                                viewHold.praiseLinearLaout.getChildAt(t).setVisibility(View.INVISIBLE);
                            }
                            //添加头像
                            ViewGroup.LayoutParams layoutParams = null;
                            for (int f = 0; f < nearContent.getLikes().size(); f++) {
                                // Children 0 to 10 act as avatar ImageViews for the first 11
                                // likers, and child 11 is cast to a TextView that shows the total.
                                // Example: with 15 likes, slots 0 to 10 show avatars and child 11
                                // shows "15".
                                if (f < 11) {
                                    if (nearContent.getLikes().get(f).getPhoto() != null) {
                                        ImageView praiseImageView = (ImageView) viewHold.praiseLinearLaout.getChildAt(f);
                                        praiseImageView.setVisibility(View.VISIBLE);
                                        layoutParams = praiseImageView.getLayoutParams();
                                        String ulr = OSShelp.getHeadImage(nearContent.getLikes().get(f).getPhoto());
                                        x.image().bind(praiseImageView, ulr, imageOptions);
                                        //头像点击事件
                                        final int finalI = f;
                                        praiseImageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                friendFormap formap = new friendFormap();
                                                formap.setUseridphoto(nearContent.getLikes().get(finalI).getPhoto());
                                                formap.setUsetid("" + nearContent.getLikes().get(finalI).getUserid());
                                                formap.setUseridnickname(nearContent.getLikes().get(finalI).getNickname());
                                                Intent intent = new Intent(mContext, OtherInfo.class);
                                                intent.putExtra("formap", formap);
                                                intent.putExtra("isuri", false);
                                                mContext.startActivity(intent);
                                            }
                                        });

                                    }
                                } else if (f == 11) {
                                    // Reached only when there are at least 12 likes, so this text
                                    // count replaces the bitmap count used for shorter lists.
                                    TextView like_num_textview = (TextView) viewHold.praiseLinearLaout.getChildAt(f);
                                    like_num_textview.setVisibility(View.VISIBLE);
                                    like_num_textview.setText(nearContent.getLikes().size() + "");
                                    like_num_textview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //点击进入列表
                                            Intent intent = new Intent(mContext, LikesList.class);
                                            intent.putExtra("nearcontent", nearContent);
                                            mContext.startActivity(intent);
                                        }
                                    });
                                }
                            }
                            //设置点赞数量
                            if (nearContent.getLikes().size() < 11 && layoutParams != null) {
                                // With fewer than 11 likes the count goes into the ImageView just
                                // after the last avatar. Example: 3 likes puts the count bitmap in
                                // child 3. With exactly 11 likes neither this branch nor the child
                                // 11 text runs, so no count is shown.
                                ImageView like_num_imageview = (ImageView) viewHold.praiseLinearLaout.getChildAt(nearContent.getLikes().size());
                                like_num_imageview.setVisibility(View.VISIBLE);
                                // The count is rendered as a white-text bitmap so it fits the same
                                // square ImageView slot and size as an avatar.
                                Bitmap bitmap = drawTextAtBitmap(nearContent.getLikes().size() + "");
                                like_num_imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                if (bitmap != null) {
                                    like_num_imageview.setImageBitmap(bitmap);
                                    like_num_imageview.setBackgroundResource(R.drawable.like_num_bg);
                                    like_num_imageview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //点击进入列表
                                            Intent intent = new Intent(mContext, LikesList.class);
                                            intent.putExtra("nearcontent", nearContent);
                                            mContext.startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    //显示评论
                    if (nearContent.getReplies() == null || nearContent.getReplies().size() <= 0) {
                        // The "all N comments" link only shows when there is at least one reply.
                        // The N it shows is the server total, not the size of the replies list.
                        viewHold.relaynum.setVisibility(View.GONE);
                    } else {
                        viewHold.relaynum.setVisibility(View.VISIBLE);
                        viewHold.relaynum.setText("所有" + nearContent.getTotalreply() + "条评论");
                        // Uses startActivityForResult with request code 123, so mContext must be
                        // an Activity; the cast throws for any other context.
                        viewHold.relaynum.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击进入列表
                                Intent intent = new Intent(mContext, CommentList.class);
                                intent.putExtra("commetnId", nearContent.getContentid());
                                intent.putExtra("userid", nearContent.getUserid());
                                ((Activity) mContext).startActivityForResult(intent, 123);
                            }
                        });
                    }
                    if (nearContent.getReplies() != null) {
                        //先全部隐藏，然后按有多少条显示多少条数据
                        for (int b = 0; b < viewHold.relayLinearlayout.getChildCount(); b++) {
                            TextView text = (TextView) viewHold.relayLinearlayout.getChildAt(b);
                            text.setVisibility(View.GONE);
                        }
                        for (int k = 0; k < nearContent.getReplies().size(); k++) {
                            // At most the first three replies are shown; the container needs at
                            // least three TextView children.
                            if (k < 3) {
                                TextView text = (TextView) viewHold.relayLinearlayout.getChildAt(k);
                                text.setVisibility(View.VISIBLE);
                                // An empty reply-to id, or the literal text "null", means a
                                // top-level comment shown as "nickname:content". Otherwise the row
                                // reads "name1 回复 name2:content", where 回复 means "replies to".
                                if (TextUtils.isEmpty(nearContent.getReplies().get(k).getReplyuserid()) || nearContent.getReplies().get(k).getReplyuserid().equals("null")) {
                                    text.setText(nearContent.getReplies().get(k).getNickname() + ":" + nearContent.getReplies().get(k).getContent());
                                } else {
                                    String name1 = nearContent.getReplies().get(k).getNickname();
                                    String name2 = nearContent.getReplies().get(k).getReplyusernickname();
                                    // Each part is HTML-escaped before Html.fromHtml, so names or
                                    // text with markup characters show literally. Example: a
                                    // nickname "a<b" becomes "a&lt;b" and displays as "a<b".
                                    // String.valueOf turns a null part into "null".
                                    text.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(name1)) + " 回复 " + TextUtils.htmlEncode(String.valueOf(name2)) + ":" + TextUtils.htmlEncode(String.valueOf(nearContent.getReplies().get(k).getContent()))));

                                }
                            }
                        }
                    }

                    //昵称点击事件
                    viewHold.tv_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the poster's profile (OtherInfo) with step 1 only when the
                            // item carries a user id.
                            if (nearContent.getUserid() != null) {
                                friendFormap formap = new friendFormap();
                                formap.setUsetid(nearContent.getUserid() + "");
                                formap.setUseridnickname(nearContent.getNickname());
                                formap.setUseridphoto(nearContent.getUserphoto());
                                Intent intent = new Intent(mContext, OtherInfo.class);
                                intent.putExtra("formap", formap);
                                intent.putExtra("step", 1);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                    //设置头像点击事件
                    viewHold.iv_head.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the list again at click time because the item may have been
                            // deleted after this row was bound.
                            if (data != null && data.size() > 0) {
                                if (nearContent.getUserid() != null) {
                                    friendFormap formap = new friendFormap();
                                    formap.setUsetid(nearContent.getUserid() + "");
                                    formap.setUseridnickname(nearContent.getNickname());
                                    formap.setUseridphoto(nearContent.getUserphoto());
                                    Intent intent = new Intent(mContext, OtherInfo.class);
                                    intent.putExtra("formap", formap);
                                    intent.putExtra("step", 1);
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    });
                    // Relative time is computed at bind time, so the label only refreshes when the
                    // row is rebound.
                    long createTime = nearContent.getCreatetime();
                    long nowTime = System.currentTimeMillis();
                    String time = timeToString(createTime, nowTime);
                    if (time == null) {
                        viewHold.lasttime.setText("");
                    } else {
                        viewHold.lasttime.setText(time);
                    }

                    if (!TextUtils.isEmpty(nearContent.getUsersignature())) {
                        viewHold.tv_signature.setText(nearContent.getUsersignature());
                    } else {
                        // Fallback signature shown when the poster has none.
                        viewHold.tv_signature.setText("世界那么大，带你去看看");
                    }
                    //更换地图上的图标
                    int suorece = 0;
                    //显示文本
                    if (TextUtils.isEmpty(nearContent.getWords()) || nearContent.getWords().equals("null")) {
                        viewHold.tv_content.setVisibility(View.GONE);
                    } else {
                        // The map marker takes the icon of the last media present, checked in the
                        // order text, voice, video, photo. Example: a post with text and a photo
                        // gets the picture icon. If none is present, the value stays 0.
                        suorece = R.mipmap.home_map_text;
                        viewHold.tv_content.setVisibility(View.VISIBLE);
                        // Passing the shared SparseBooleanArray and position keeps this row's
                        // expanded state across recycling.
                        viewHold.tv_content.setText(nearContent.getWords(), mCollapsedStatus, position);
                    }
                    //显示语音
                    if (TextUtils.isEmpty(nearContent.getVoice()) || nearContent.getVoice().equals("null")) {
                        viewHold.ll_yuyin.setVisibility(View.GONE);
                        viewHold.tv_length.setVisibility(View.GONE);
                    } else {
                        suorece = R.mipmap.home_map_voice;
                        viewHold.tv_length.setVisibility(View.VISIBLE);
                        // Duration text is medialength followed by two apostrophes, e.g. 12 gives
                        // 12''.
                        viewHold.tv_length.setText(nearContent.getMedialength() + "''");
                        viewHold.ll_yuyin.setVisibility(View.VISIBLE);
                        // Both copies refer to the same holder. The click handler clears and
                        // starts the animation on the row whose voice bar was bound here.
                        final ViewHold finalViewHold = viewHold;
                        final ViewHold finalViewHold4 = viewHold;
                        // Works as a toggle on the adapter-wide player. If anything is playing it
                        // is stopped and released and audio is set back to speaker. Otherwise the
                        // audio route is chosen, a pulsing animation starts and the clip is
                        // downloaded and played.
                        viewHold.ll_yuyin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //停止动画
                                if (mPlayer != null) {
                                    // Stopping also puts AudioManager back to normal mode with the
                                    // speaker on and resets this row's mode to speaker. An
                                    // earpiece setting lasts only for one clip.
                                    mPlayer.stop();
                                    mPlayer.release();
                                    mPlayer = null;
                                    if (mAnimation != null) {
                                        finalViewHold4.ll_yuyin.clearAnimation();
                                        mAnimation = null;
                                    }
                                    AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                                    mgr.setMode(AudioManager.MODE_NORMAL);
                                    mgr.setSpeakerphoneOn(true);
                                    mPlaymode[0] = 0;
                                } else {
                                    // Video players are released first so a video and a voice clip
                                    // never play together.
                                    GSYVideoPlayer.releaseAllVideos();
                                    AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                                    // Mode 0 routes to the speaker in normal mode. Mode 1 turns
                                    // the speaker off and uses communication mode, or call mode
                                    // below Honeycomb, so sound comes from the earpiece.
                                    if (mPlaymode[0] == 0) {
                                        //扬声器播放
                                        mgr.setMode(AudioManager.MODE_NORMAL);
                                        mgr.setSpeakerphoneOn(true);
                                    } else if (mPlaymode[0] == 1) {
                                        //听筒播放
                                        mgr.setSpeakerphoneOn(false);//关闭扬声器
                                        //把声音设定成Earpiece（听筒）
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            mgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                        } else {
                                            mgr.setMode(AudioManager.MODE_IN_CALL);
                                        }
                                    }
                                    OSShelp oshelp = new OSShelp(mContext);
                                    String voiceName = nearContent.getVoice();
                                    // The file name stored on the item is turned into a download
                                    // URL by OSShelp.getBitmap before it is fetched.
                                    String voiceUrl = oshelp.getBitmap(voiceName);
                                    //动画相关###############
                                    mAnimation = new AlphaAnimation(0.5f, 1.0f);
                                    mAnimation.setDuration(1000);
                                    // Each alpha cycle lasts one second and the repeat count is
                                    // the clip length. Example: a 5-second clip runs 6 cycles (the
                                    // first run plus 5 repeats), so the pulse lasts about as long
                                    // as the clip.
                                    mAnimation.setRepeatCount(nearContent.getMedialength());
                                    finalViewHold.ll_yuyin.startAnimation(mAnimation);
                                    //动画相关###############
                                    downLoadVoiceAndPlay(voiceUrl, mPlaymode);
                                }
                            }
                        });
                        // A long press opens a small centred popup whose single button switches
                        // this row's playback mode between speaker and earpiece.
                        viewHold.ll_yuyin.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                //弹出popwindow切换播放方式
                                View changemodeView = View.inflate(mContext, R.layout.changeplaymode_pop_layout, null);
                                final PopupWindow changmode_pop = new PopupWindow(changemodeView,
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                                TextView tv_change = (TextView) changemodeView.findViewById(R.id.tv_changeplaymode);

                                // The label offers the other mode. In speaker mode (0) it reads
                                // "听筒播放" (play through earpiece), and in mode 1 it reads "扬声器播放"
                                // (play through speaker).
                                if (mPlaymode[0] == 0) {
                                    tv_change.setText("听筒播放");
                                } else if (mPlaymode[0] == 1) {
                                    tv_change.setText("扬声器播放");
                                }

                                tv_change.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The toggle only changes the mode used by the next
                                        // playback. A clip already playing keeps its route.
                                        if (mPlaymode[0] == 0) {
                                            mPlaymode[0] = 1;
                                        } else if (mPlaymode[0] == 1) {
                                            mPlaymode[0] = 0;
                                        }
                                        changmode_pop.dismiss();
                                    }
                                });

                                // Returning false lets every touch reach the popup's own handling.
                                changmode_pop.setTouchInterceptor(new View.OnTouchListener() {
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return false;
                                    }
                                });
                                // A background drawable is what lets setOutsideTouchable dismiss
                                // the popup when the user taps outside it.
                                changmode_pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
                                changmode_pop.setTouchable(true); // 设置popupwindow可点击
                                changmode_pop.setOutsideTouchable(true); // 设置popupwindow外部可点击
                                changmode_pop.showAtLocation(view, Gravity.CENTER, 0, 0);

                                return true;
                            }
                        });
                    }
                    //显示视频
                    if (TextUtils.isEmpty(nearContent.getVideo())) {
                        // Video presence is tested with isEmpty only, so the text "null" would
                        // still show the player.
                        viewHold.videoView.setVisibility(View.GONE);
                    } else {
                        suorece = R.mipmap.home_map_video;
                        viewHold.videoView.setVisibility(View.VISIBLE);
                        String ulr = OSShelp.getVideoUrl(nearContent.getVideo());
                        LogUtil.e(ulr);
                        // A fresh thumbnail view is created on every bind and linked to this
                        // player before the thumbnail image is loaded into it.
                        MyImageView imageView = new MyImageView(mContext);
                        String imgaeUrl = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
                        imageView.setView(viewHold.videoView);
                        x.image().bind(imageView, imgaeUrl);
                        viewHold.videoView.setThumbImageView(imageView);
                        // The second argument enables the player's cache for this URL, and the
                        // title is empty.
                        viewHold.videoView.setUp(ulr, true, "");
                        // Touching the start button stops any voice clip and resets its animation.
                        // Returning false lets the player still handle the touch and start the
                        // video.
                        viewHold.videoView.getStartButton().setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                //停止语音播放和动画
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

                        // Records which list row owns this player instance.
                        viewHold.videoView.setPlayPosition(position);
                    }
                    //显示图片
                    if (TextUtils.isEmpty(nearContent.getPhoto())) {
                        viewHold.iv_pic.setVisibility(View.GONE);
                    } else {
                        suorece = R.mipmap.home_map_picture;
                        viewHold.iv_pic.setVisibility(View.VISIBLE);
                        OSShelp oshelp = new OSShelp(mContext);
                        String imgaeName = nearContent.getPhoto();
                        // The feed shows the 600-size variant, while the full-screen viewer gets
                        // only the stored image name.
                        String ulr = OSShelp.get600Image(imgaeName);
                        ImageOptions options = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                                .build();
                        x.image().bind(viewHold.iv_pic, ulr, options);

                        imgaeName = nearContent.getPhoto();
                        final String photo = imgaeName;
                        //设置点击放大功能
                        viewHold.iv_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens PhotoActivity with the stored photo name and flag true.
                                Intent intent = new Intent(mContext, PhotoActivity.class);
                                intent.putExtra("imagename", photo);
                                intent.putExtra("flage", true);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                    //显示地图
                    String mapSnap = "";
                    // With no stored map snapshot the image is built from the item's latitude and
                    // longitude; otherwise the stored snapshot is loaded at 600 size.
                    if (TextUtils.isEmpty(nearContent.getMapsnap())) {
                        mapSnap = OSShelp.getMapUrl(nearContent.getLatitude(), nearContent.getLongitude());
                    } else {
                        mapSnap = nearContent.getMapsnap();
                        mapSnap = OSShelp.get600Image(mapSnap);
                    }
                    x.image().bind(viewHold.mapView, mapSnap);
                    // When no media was found, resource 0 clears the marker image.
                    viewHold.markerImage.setImageResource(suorece);
                    //判断是否删除内容
                    if (user_token.equals(nearContent.getUserid() + "")) {
                        // The delete button shows only when the token equals the item's user id as
                        // a string, which means the current user posted it. Otherwise the view
                        // stays INVISIBLE so the layout does not shift.
                        viewHold.tv_delete.setVisibility(View.VISIBLE);
                        final ViewHold finalViewHold5 = viewHold;
                        final ViewHold finalViewHold6 = viewHold;
                        viewHold.tv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Asks "delete this graffiti?" before sending. "确定" confirms and
                                // "取消" dismisses.
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage("是否确定要删除该涂鸦？");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // DELETE with the token and content id in the query
                                        // string. Failures reach an empty error listener, so the
                                        // user gets no feedback.
                                        StringRequest req = new StringRequest(Request.Method.DELETE, "https://app.graffiti.example/v1/map/content?user_token=" + user_token + "&contentid=" + nearContent.getContentid(), new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String s) {
                                                try {
                                                    JSONObject json = new JSONObject(s);
                                                    JSONObject meta = json.getJSONObject("meta");
                                                    int code = meta.getInt("code");
                                                    // Only a meta.code of 200 changes local state. Any
                                                    // other code is only logged.
                                                    if (code == 200) {
                                                        if (finalViewHold6.videoView.getVisibility() == View.VISIBLE) {
                                                            if (nearContent.getVideo() != null && !"null".equals(nearContent.getVideo())) {
                                                            }
                                                        }
                                                        //停止音频
                                                        if (mPlayer != null) {
                                                            // If a clip is playing (from any row), it is stopped
                                                            // and audio is set back to speaker before the item
                                                            // is removed.
                                                            mPlayer.stop();
                                                            mPlayer.release();
                                                            mPlayer = null;
                                                            if (mAnimation != null) {
                                                                finalViewHold5.ll_yuyin.clearAnimation();
                                                                mAnimation = null;
                                                            }
                                                            AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                                                            mgr.setMode(AudioManager.MODE_NORMAL);
                                                            mgr.setSpeakerphoneOn(true);
                                                            mPlaymode[0] = 0;
                                                        }
                                                        Log.e("涂鸦删除", "成功");
                                                        // Removes by object equality, not by position, so
                                                        // the right item goes even if positions shifted
                                                        // while the request was in flight.
                                                        data.remove(nearContent);
                                                        //通知adpter去更新
                                                        notifyDataSetChanged();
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
                        viewHold.tv_delete.setVisibility(View.INVISIBLE);
                    }
                    //点赞
                    viewHold.tv_zan.setVisibility(View.GONE);
                    viewHold.tv_pinglun.setVisibility(View.GONE);

                    //当未点赞的数为0
                    if (nearContent.getTotallike() == 0) {
                        viewHold.tv_zan.setText("");
                        viewHold.iv_zanpic.setImageResource(R.mipmap.found_xihuan_0);
                    }
                    //当未评论数为0
                    if (nearContent.getTotalreply() == 0) {
                        viewHold.tv_pinglun.setText("");
                    }
                    // 1 means the current user has liked the item and 2 means not. Any other value
                    // leaves the icon as the recycled view had it and logs it.
                    if (nearContent.getLiked() == 1) {
                        viewHold.iv_zanpic.setImageResource(R.mipmap.found_xihuan);
                    } else if (nearContent.getLiked() == 2) {
                        viewHold.iv_zanpic.setImageResource(R.mipmap.found_xihuan_0);
                    } else {
                        Log.e("mLike", "mLike异常，mLike=" + nearContent.getLiked());
                    }
                    final ViewHold finalViewHold1 = viewHold;
                    final ViewHold finalViewHold2 = viewHold;
                    // Sends a like or unlike based on the item's liked flag at click time. On
                    // success it edits the list entry and calls notifyDataSetChanged, which
                    // rebinds the row from the updated data.
                    viewHold.ll_zan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("GraffitiCircleAdapter", "onclick");
                            // Without the login flag the click does nothing but show the WeChat
                            // binding dialog.
                            if (islogo != null && islogo.equals("已登录")) {
                                //1-已点赞,取消;2-未点赞,点赞
                                if (nearContent.getLiked() == 1) {
                                    // Unlike: PUT with action 2.
                                    final String url = "https://app.graffiti.example/v1/map/content/like";
                                    Log.e("url", "" + url);
                                    StringRequest request = new StringRequest(Request.Method.PUT, url,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String s) {
                                                    try {
                                                        JSONObject ob = new JSONObject(s);
                                                        JSONObject ob2 = ob.getJSONObject("meta");
                                                        int code = ob2.getInt("code");
                                                        if (code == 200) {
                                                            //成功
                                                            MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
                                                            // Scans the likes for the entry whose userid equals
                                                            // the application's token and removes it, so the
                                                            // avatar row drops the current user after rebinding.
                                                            for (int i = 0; i < ((NearContent) data.get(position)).getLikes().size(); i++) {
                                                                if (myApplication.getUser_token() != null && ((NearContent) data.get(position)).getLikes().get(i).getUserid().equals(myApplication.getUser_token())) {
                                                                    ((NearContent) data.get(position)).getLikes().remove(i);
                                                                    ((NearContent) data.get(position)).setLiked(2);
                                                                    notifyDataSetChanged();
                                                                }
                                                            }
                                                            // Decrements the per-bind counter, which started at
                                                            // 0. The text is blanked when the result is 0 or
                                                            // negative, e.g. 0 - 1 = -1 gives an empty label.
                                                            finalViewHold1.tv_zan.setText(mTotallike[0] - 1 + "");
                                                            mTotallike[0] = mTotallike[0] - 1;
                                                            nearContent.setLiked(2);
                                                            //取消点赞
                                                            if (mTotallike[0] == 0) {
                                                                finalViewHold1.tv_zan.setText("");
                                                            }
                                                            //防止出现负数
                                                            if (mTotallike[0] < 0) {
                                                                finalViewHold1.tv_zan.setText("");
                                                            }
                                                            finalViewHold1.iv_zanpic.setImageResource(R.mipmap.found_xihuan_0);
                                                        } else {
                                                            //取消点赞接口请求错误
                                                            Toast.makeText(mContext, "取消点赞失败!", Toast.LENGTH_SHORT).show();
                                                            Log.e("likesError", "返回code错误");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        Log.e("likesError", e.getMessage());

                                                    }

                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    Toast.makeText(mContext, "取消点赞失败!", Toast.LENGTH_SHORT).show();
                                                }
                                            }) {
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("user_token", user_token);
                                            map.put("contentid", nearContent.getContentid());
                                            map.put("ownerid", nearContent.getUserid() + "");
                                            // Action 2 means cancel a like.
                                            map.put("action", "2");
                                            Log.e("map:", map.toString());
                                            return map;
                                        }
                                    };
                                    mQueue.add(request);
                                } else if (nearContent.getLiked() == 2) {
                                    // Like: PUT with action 1.
                                    final String url = "https://app.graffiti.example/v1/map/content/like";
                                    Log.e("url", "" + url);
                                    StringRequest request = new StringRequest(Request.Method.PUT, url,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String s) {
                                                    try {
                                                        JSONObject ob = new JSONObject(s);
                                                        JSONObject ob2 = ob.getJSONObject("meta");
                                                        int code = ob2.getInt("code");
                                                        if (code == 200) {
                                                            //成功，存入数据
                                                            NearContent.LikesBean bean = new NearContent.LikesBean();
                                                            MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
                                                            bean.setNickname(myApplication.getNickname());
                                                            bean.setPhoto(myApplication.getImagename());
                                                            bean.setSignature(null);
                                                            // The new like entry uses the application's
                                                            // nickname, image name and token, so it renders like
                                                            // any other avatar once the row rebinds.
                                                            bean.setUserid(myApplication.getUser_token());
                                                            ((NearContent) data.get(position)).getLikes().add(bean);
                                                            ((NearContent) data.get(position)).setLiked(2);
                                                            notifyDataSetChanged();
                                                            finalViewHold2.tv_zan.setText(mTotallike[0] + 1 + "");
                                                            mTotallike[0] = mTotallike[0] + 1;
                                                            nearContent.setLiked(1);
                                                            if (mTotallike[0] == 0) {
                                                                finalViewHold2.tv_zan.setText("");
                                                            }
                                                            //防止出现负数
                                                            if (mTotallike[0] < 0) {
                                                                finalViewHold2.tv_zan.setText("");
                                                            }
                                                            finalViewHold2.iv_zanpic.setImageResource(R.mipmap.found_xihuan);

                                                        } else {
                                                            //点赞接口请求错误
                                                            Toast.makeText(mContext, "点赞失败!", Toast.LENGTH_SHORT).show();
                                                            Log.e("likesError", "返回code错误");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        Log.e("likesError", e.getMessage());

                                                    }

                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    Toast.makeText(mContext, "点赞失败!", Toast.LENGTH_SHORT).show();
                                                }
                                            }) {
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("user_token", user_token);
                                            map.put("contentid", nearContent.getContentid());
                                            map.put("ownerid", nearContent.getUserid() + "");
                                            // Action 1 means add a like.
                                            map.put("action", "1");
                                            Log.e("map:", map.toString());
                                            return map;
                                        }
                                    };
                                    mQueue.add(request);
                                } else {
                                    Log.e("点赞状态不正常", "mLike=" + nearContent.getLiked());
                                }

                            } else {
                                //提示注册微信，更好的获得服务
                                AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(mContext);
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
                                        //微信登录
                                        final SendAuth.Req req = new SendAuth.Req();
                                        // Asks WeChat for user-info scope and then, without
                                        // waiting for the result, opens MynfoMation on pager 5 and
                                        // finishes the host activity if one was given.
                                        req.scope = "snsapi_userinfo";
                                        req.state = "wechat_sdk_demo_test";
                                        Log.e("req", req.checkArgs() + "");
                                        api.sendReq(req);
                                        Intent intent = new Intent(mContext, MynfoMation.class);
                                        intent.putExtra("pager", 5);
                                        mContext.startActivity(intent);
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    // Opens CommentList with startActivity, unlike the "all comments" link, which
                    // expects a result.
                    viewHold.ll_pinglun.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击进入列表
                            Intent intent = new Intent(mContext, CommentList.class);
                            intent.putExtra("commetnId", nearContent.getContentid());
                            intent.putExtra("userid", nearContent.getUserid());
                            mContext.startActivity(intent);
                        }
                    });
                    // Sharing is not done here. A ShareEvent with the content and this adapter's
                    // place is posted to the default EventBus for a subscriber to handle.
                    viewHold.ll_fenxiang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (islogo != null && islogo.equals("已登录")) {
                                ShareEvent shareEvent = new ShareEvent();
                                shareEvent.setNearContent(nearContent);
                                shareEvent.setPlace(place);
                                EventBus.getDefault().post(shareEvent);
                            } else {
                                //提示注册微信，更好的获得服务
                                AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(mContext);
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
                                        //微信登录
                                        final SendAuth.Req req = new SendAuth.Req();
                                        req.scope = "snsapi_userinfo";
                                        req.state = "wechat_sdk_demo_test";
                                        Log.e("req", req.checkArgs() + "");
                                        api.sendReq(req);
                                        Intent intent = new Intent(mContext, MynfoMation.class);
                                        intent.putExtra("pager", 5);
                                        mContext.startActivity(intent);
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    // The share button is hidden only for voice-only posts: no photo, words or
                    // video (empty or "null") and a non-empty voice.
                    if ((TextUtils.isEmpty(nearContent.getPhoto()) || "null".equals(nearContent.getPhoto())) &&
                            (TextUtils.isEmpty(nearContent.getWords()) || "null".equals(nearContent.getWords())) &&
                            (TextUtils.isEmpty(nearContent.getVideo()) || "null".equals(nearContent.getVideo())) &&
                            !TextUtils.isEmpty(nearContent.getVoice()) && !"null".equals(nearContent.getVoice())){
                        viewHold.ll_fenxiang.setVisibility(View.GONE);
                    }else{
                        viewHold.ll_fenxiang.setVisibility(View.VISIBLE);
                    }
                    //导航
                    viewHold.ll_daohang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Navigation needs the login flag.
                            if (islogo != null && islogo.equals("已登录")) {
                                if (nearContent == null) {
                                    Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        // Builds a geo URI such as "geo:30.5,114.3" from latitude
                                        // and longitude. ActivityNotFoundException shows "未安装导航应用"
                                        // (no navigation app installed).
                                        Uri mUri = Uri.parse("geo:" + nearContent.getLatitude() + "," + nearContent.getLongitude());
                                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                        mContext.startActivity(mIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(mContext, "未安装导航应用", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                //提示注册微信，更好的获得服务
                                AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(mContext);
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
                                        //微信登录
                                        final SendAuth.Req req = new SendAuth.Req();
                                        req.scope = "snsapi_userinfo";
                                        req.state = "wechat_sdk_demo_test";
                                        Log.e("req", req.checkArgs() + "");
                                        api.sendReq(req);
                                        Intent intent = new Intent(mContext, MynfoMation.class);
                                        mContext.startActivity(intent);
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                }
            }
        } else if (type == 1) {
            // Route rows use their own layout and holder.
            final RoadViewHold roadViewHold;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.first_page_road_item_one, null);
                roadViewHold = new RoadViewHold();
                roadViewHold.bigImage = (MyImageView) convertView.findViewById(R.id.first_road_item_bigimage);
                roadViewHold.headImage = (ImageView) convertView.findViewById(R.id.first_road_item_headimage);
                roadViewHold.descriptionText = (TextView) convertView.findViewById(R.id.first_road_item_description);
                roadViewHold.peopleNumText = (TextView) convertView.findViewById(R.id.first_road_item_peoplenum);
                roadViewHold.signatureText = (TextView) convertView.findViewById(R.id.first_road_item_qianming);
                roadViewHold.stepLenthText = (TextView) convertView.findViewById(R.id.first_road_item_steplenth);
                roadViewHold.nameText = (TextView) convertView.findViewById(R.id.first_road_item_nametext);
                roadViewHold.roadName = (TextView) convertView.findViewById(R.id.first_road_item_roadname);

                convertView.setTag(roadViewHold);
            } else {
                roadViewHold = (RoadViewHold) convertView.getTag();
            }
            Road road = null;
            try {
                // If the item is not a Road, the exception is caught and the view is returned
                // unbound.
                road = (Road) data.get(position);
            } catch (ClassCastException c) {
                c.printStackTrace();
                return convertView;
            }

            if (!TextUtils.isEmpty(road.getUserphoto())) {
                // Circular, cropped 100 px avatar.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setCrop(true)
                        .setCircular(true)
                        .setRadius(90)
                        .setSize(100, 100)
                        .build();
                String imageUrl = OSShelp.getImageUrlByImageName(road.getUserphoto());
                x.image().bind(roadViewHold.headImage, imageUrl, imageOptions);
            }
            if (!TextUtils.isEmpty(road.getUsersignature())) {
                roadViewHold.signatureText.setText(road.getUsersignature());
            }
            if (!TextUtils.isEmpty(road.getRoadname())) {
                roadViewHold.roadName.setText(road.getRoadname());
            }
            if (!TextUtils.isEmpty(road.getPictureurl())) {
                String imageUrl = OSShelp.getImageUrlByImageName(road.getPictureurl());
                x.image().bind(roadViewHold.bigImage, imageUrl);
            }
            if (!TextUtils.isEmpty(road.getDescription())) {
                roadViewHold.descriptionText.setText(road.getDescription());
            }

            // Participant count followed by "人次" (person-times).
            roadViewHold.peopleNumText.setText(road.getNumber_of_participants() + "人次");
            // Counts of 10,000 or more are shown in units of ten thousand with two decimals.
            // Example: 25000 gives 2.50万步, and 10000 gives 1.00万步. Smaller counts print as-is,
            // e.g. 9999步.
            if (road.getRoadsteplength() >= 10000) {
                roadViewHold.stepLenthText.setText(new DecimalFormat("#.00").format((float) road.getRoadsteplength() / 10000) + "万步");
            } else {
                roadViewHold.stepLenthText.setText(road.getRoadsteplength() + "步");
            }
            // The server nickname is written first and then replaced by the RongIM cached name
            // when one exists. An empty nickname clears the label without any lookup.
            if (!TextUtils.isEmpty(road.getNickname())) {
                roadViewHold.nameText.setText(road.getNickname());
                if (!TextUtils.isEmpty(road.getNickname())) {
                    //将服务器返回昵称更换为RongIM数据库存着的最新昵称
                    MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
                    UserInfo userInfo = myApplication.findUserById(road.getUserid());
                    if (userInfo != null) {
                        String nickname = userInfo.getName();
                        if (nickname != null) {
                            roadViewHold.nameText.setText(nickname);
                        } else {
                            roadViewHold.nameText.setText(road.getNickname());
                        }
                    } else {
                        roadViewHold.nameText.setText(road.getNickname());
                    }
                }
            } else {
                roadViewHold.nameText.setText("");
            }
        } else if (type == 2) {
            // Album rows: header, thumbnail strip, image pager, map, likes, replies and actions.
            // Most wiring is delegated to the helpers below.
            final AlbumViewHold albumViewHold;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.little_album_item, null);
                albumViewHold = new AlbumViewHold();
                albumViewHold.headImage = (ImageView) convertView.findViewById(R.id.little_album_item_headimage);
                albumViewHold.nameText = (TextView) convertView.findViewById(R.id.little_album_item_nametext);
                albumViewHold.signatureText = (TextView) convertView.findViewById(R.id.little_album_item_qianming);
                albumViewHold.timeText = (TextView) convertView.findViewById(R.id.little_album_item_lasttime);
                albumViewHold.viewPager = (ViewPager) convertView.findViewById(R.id.little_album_viewpager);
                albumViewHold.recyclerView = (RecyclerView) convertView.findViewById(R.id.little_album_recycleview);
                albumViewHold.deletetText = (TextView) convertView.findViewById(R.id.little_album_item_delete);
                albumViewHold.pinglunLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_graffiti_item_pinglunnum);
                albumViewHold.zanLinearLayout = (LinearLayout) convertView.findViewById(R.id.little_album_item_zannum);
                albumViewHold.daohangLinearLayout = (LinearLayout) convertView.findViewById(R.id.little_album_item_daohang);
                albumViewHold.shareLinearLayout = (LinearLayout) convertView.findViewById(R.id.little_album_item_fexiang);
                albumViewHold.replyNum = (TextView) convertView.findViewById(R.id.little_album_item_relaynum);
                albumViewHold.replyLinearLayout = (LinearLayout) convertView.findViewById(R.id.little_album_item_replu_Linearlayout);
                albumViewHold.praiseLinealayout = (LinearLayout) convertView.findViewById(R.id.little_album_i_item_praise_Linearlayout);
                albumViewHold.zanImage = (ImageView) convertView.findViewById(R.id.little_album_item_zanpic);
                albumViewHold.mapImage = (ImageView) convertView.findViewById(R.id.little_album_item_map_image);
                albumViewHold.markerImage = (ImageView) convertView.findViewById(R.id.little_album_item_map_marker);
                albumViewHold.contenttext = (ExpandableTextView) convertView.findViewById(R.id.little_album_contenttext);

                convertView.setTag(albumViewHold);
            } else {
                albumViewHold = (AlbumViewHold) convertView.getTag();
            }
            LittleAlbum littleAlbum = null;
            try {
                // Any failure to read the item as a LittleAlbum returns the view unbound.
                littleAlbum = (LittleAlbum) data.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
            final LittleAlbum finalLittleAlbum = littleAlbum;
            final View finalConvertView = convertView;
            if (littleAlbum != null) {
                // Tapping the row opens AlbumInfomation with an Album built from this item's like
                // data, signature, id and owner.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Album album = new Album();
                        album.setTotallike(finalLittleAlbum.getTotallike());
                        album.setSignature(finalLittleAlbum.getUsersignature());
                        album.setAlbumid(finalLittleAlbum.getAlbumid());
                        // Album type 3 is the same value the album like request sends.
                        album.setAlbumtype(3);
                        album.setLiked(finalLittleAlbum.getLiked());
                        album.setUserid(finalLittleAlbum.getUserid());
                        album.setLikes(finalLittleAlbum.getLikes());
                        Intent intent = new Intent(finalConvertView.getContext(), AlbumInfomation.class);
                        intent.putExtra("album", album);
                        finalConvertView.getContext().startActivity(intent);
                    }
                });
                //设置签名
                if (TextUtils.isEmpty(littleAlbum.getUsersignature())) {
                    // Same fallback signature as graffiti rows.
                    albumViewHold.signatureText.setText("世界那么大，带你去看看");
                } else {
                    albumViewHold.signatureText.setText(littleAlbum.getUsersignature());
                }
                // Concatenating with "" shows a null nickname as the text "null".
                albumViewHold.nameText.setText(littleAlbum.getNickname() + "");
                //设置赞列表
                setLikes(albumViewHold, littleAlbum);
                //设置评论列表
                setRelys(albumViewHold, littleAlbum);
                //设置头像，点击和名字进入头像
                setOnclick(albumViewHold, littleAlbum);
                //删除按钮是否可见
                deleteAlbum(position, albumViewHold, littleAlbum);
                //点赞
                dianzan(position, albumViewHold, littleAlbum);
                //设置导航按钮
                final LittleAlbum finalLittleAlbum1 = littleAlbum;
                final AlbumViewHold finalAlbumViewHold5 = albumViewHold;
                // Navigation starts on the first item (index 0). The thumbnail click and
                // page-change handlers call setDaohang again with the selected index.
                setDaohang(albumViewHold, littleAlbum, 0);
                //分享
                albumViewHold.shareLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share image is the head-size URL of the first item in the album that
                        // has a photo. It stays null when no item has one.
                        String imgageurl = null;
                        String title = "每一次涂鸦，都是记录人生足迹!";
                        if (finalLittleAlbum1.getContentlist() != null) {
                            for (int i = 0; i < finalLittleAlbum1.getContentlist().size(); i++) {
                                NearContent nearContent = finalLittleAlbum1.getContentlist().get(i);
                                if (!TextUtils.isEmpty(nearContent.getPhoto())) {
                                    imgageurl = OSShelp.getHeadImage(nearContent.getPhoto());
                                    break;
                                }
                            }
                        }
                        // The title defaults to the standard slogan and is replaced by the first
                        // item's words when there are any.
                        if (finalLittleAlbum1.getContentlist().size() <= 0) {
                            title = "每一次涂鸦，都是记录人生足迹!";
                        } else {
                            NearContent nearContent = finalLittleAlbum1.getContentlist().get(0);
                            if (nearContent == null) {
                                title = "每一次涂鸦，都是记录人生足迹!";
                            } else {
                                String words = nearContent.getWords();
                                if (TextUtils.isEmpty(words)) {
                                    title = "每一次涂鸦，都是记录人生足迹!";
                                } else {
                                    String title0 = "";
                                    // Words longer than 100 characters are cut to their first 96.
                                    // Example: 150 characters give a 96-character title, while 100
                                    // characters stay whole.
                                    if (nearContent.getWords().length() > 100) {
                                        title0 = nearContent.getWords().substring(0, 96);
                                    } else {
                                        title0 = nearContent.getWords();
                                    }
                                    title = title0;
                                }
                            }
                        }
                        String text = finalLittleAlbum1.getNickname() + "的跬步涂鸦发布在地图上啦，你发现了吗？";
                        String webpageUrl = "http://app.graffiti.example/pagemodel/album/content/content.html?albumid=" + finalLittleAlbum1.getAlbumid();
                        // The popup gets the image, the album page URL, the title, the text and
                        // the pager's root view to show over.
                        SharePopWindow sharePopWindow = new SharePopWindow(mContext, imgageurl, webpageUrl, title, text, finalAlbumViewHold5.viewPager.getRootView());
                    }
                });
                //评论
                albumViewHold.pinglunLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CommentList.class);
                        // The "littlealbum" type plus the album id as a string tell CommentList to
                        // load album comments rather than post comments.
                        intent.putExtra("type", "littlealbum");
                        intent.putExtra("commetnId", finalLittleAlbum1.getAlbumid() + "");
                        intent.putExtra("userid", finalLittleAlbum1.getUserid() + "");
                        mContext.startActivity(intent);
                    }
                });
                //加载头像
                String url = OSShelp.getHeadImage(littleAlbum.getUserphoto());
                // The album header avatar is 200 px and circular, without the crop option the
                // graffiti avatar uses.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setSize(200, 200)
                        .setCircular(true)
                        .build();
                x.image().bind(albumViewHold.headImage, url, imageOptions);

                //刷新时间
                long creatTime = littleAlbum.getCreatetime();
                long nowTime = System.currentTimeMillis();
                // A zero or negative creation time leaves the time label empty.
                if (creatTime > 0 && nowTime > 0) {
                    String strTime = timeToString(creatTime, nowTime);
                    if (strTime == null) {
                        albumViewHold.timeText.setText("");
                    } else {
                        albumViewHold.timeText.setText(strTime);
                    }
                } else {
                    albumViewHold.timeText.setText("");
                }

                List<NearContent> nearcontents = littleAlbum.getContentlist();
                if (nearcontents == null) {
                    // A null content list shows a debug toast and skips the strip, pager and map.
                    Toast.makeText(mContext, "nearcontents==null", Toast.LENGTH_SHORT).show();
                }
                else {
                    //加载文字描述
                    NearContent nearContent = nearcontents.size() > 0 ? nearcontents.get(0) : null;
                    // The expandable text shows only the first item's words; it is hidden when
                    // they are empty.
                    if (nearContent != null) {
                        if (!TextUtils.isEmpty(nearContent.getWords())) {
                            albumViewHold.contenttext.setText(nearContent.getWords());
                            albumViewHold.contenttext.setVisibility(View.VISIBLE);
                        } else {
                            albumViewHold.contenttext.setVisibility(View.GONE);
                        }
                    }

                    //加载横向列表
                    final LittleAlbumRecAdapter readapter = new LittleAlbumRecAdapter(nearcontents);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    albumViewHold.recyclerView.setLayoutManager(linearLayoutManager);
                    albumViewHold.recyclerView.setAdapter(readapter);
                    // Highlights the first thumbnail, matching the pager's first page.
                    if (nearcontents.size() > 0) {
                        readapter.setPostion(0);
                    }
                    final AlbumViewHold finalAlbumViewHold2 = albumViewHold;
                    // Tapping a thumbnail highlights it, moves the pager to the same index and
                    // retargets navigation. The pager's page-change listener then updates the map
                    // and marker.
                    readapter.setOnItemClickListener(new LittleAlbumRecAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int postion) {
                            readapter.setPostion(postion);
                            finalAlbumViewHold2.viewPager.setCurrentItem(postion);
                            //设置点击导航按钮
                            setDaohang(finalAlbumViewHold2, finalLittleAlbum1, postion);
                        }
                    });
                    List<View> viewList = new ArrayList<>();
                    List<friendFormap> formaps = new ArrayList<>();
                    List<Integer> defaultheightList = new ArrayList<>();
                    nearContent = null;
                    // After this loop nearContent holds the first item when the list is non-empty
                    // and null otherwise. The height list gets one zero per item.
                    for (int pagernum = 0; pagernum < nearcontents.size(); pagernum++) {
                        defaultheightList.add(0);
                        try {
                            nearContent = nearcontents.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The initial map shows the first item's location. Its marker is the picture
                    // icon if it has a photo, the video icon if it has a video, and 0 (cleared)
                    // otherwise.
                    if (nearContent != null) {
                        String mapSnap = OSShelp.getMapUrl(nearContent.getLatitude(), nearContent.getLongitude());
                        x.image().bind(albumViewHold.mapImage, mapSnap);
                        //更换地图上的图标
                        int suorece = 0;
                        //音频视频图片地图按钮
                        if (!TextUtils.isEmpty(nearContent.getPhoto())) {
                            //图片
                            suorece = R.mipmap.home_map_picture;
                        } else if (!TextUtils.isEmpty(nearContent.getVideo())) {
                            //视频
                            suorece = R.mipmap.home_map_video;
                        }
                        albumViewHold.markerImage.setImageResource(suorece);
                    }
                    // Starts loading the pager images in order. The pager gets no adapter until
                    // every image has loaded or failed.
                    setViewPager(readapter, albumViewHold, littleAlbum, nearcontents);
                }
            }
        }
        return convertView;
    }

    /**
     * Installed once all drawables are loaded. Each page selection resizes the pager to the page
     * image's aspect ratio and syncs the thumbnail strip, map image, marker and navigation target
     * to that page.
     */
    private void addViewPagerChange(final ViewPager viewPager,
                                    final AlbumViewHold albumViewHold,
                                    final LittleAlbum finalLittleAlbum,
                                    final List<NearContent> nearcontents,
                                    final LittleAlbumRecAdapter readapter,
                                    final List<Drawable> drawableList
    ) {
        // Recycled rows reuse the same ViewPager, so old listeners are cleared first. Otherwise a
        // page change would also run listeners holding a previous album's data.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages without a loaded drawable are ignored.
                if (position < drawableList.size()) {
                    final NearContent nearContent = nearcontents.get(position);
                    //设置点击图片,进入涂鸦页面
                    albumViewHold.mapImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The map opens LookGraff for the selected item, passing the page
                            // index as the position.
                            Intent intent = new Intent(mContext, LookGraff.class);
                            intent.putExtra("nearcontent", nearContent);
                            intent.putExtra("type", 0);
                            intent.putExtra("position", position);
                            intent.putExtra("page", 1);
                            mContext.startActivity(intent);
                        }
                    });
                    // The pager is scaled to screen width keeping the image's ratio. Example: an
                    // 800×600 image on a 1080 px wide screen gives a ratio of 1.333 and a height
                    // of 810 px.
                    Drawable drawable = drawableList.get(position);
                    int height = drawable.getIntrinsicHeight();
                    int width = drawable.getIntrinsicWidth();
                    WindowManager wm = mActivity.getWindowManager();
                    int windowWith = wm.getDefaultDisplay().getWidth();
                    float f = (float) width / (float) height;
                    int windowHeight = (int) ((float) windowWith / f);
                    ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                    // A zero or negative result leaves the current height, so a bad ratio cannot
                    // collapse the pager.
                    if (windowHeight > 0) {
                        layoutParams.height = windowHeight;
                        albumViewHold.viewPager.setLayoutParams(layoutParams);
                    }

                    if (readapter != null) {
                        try {
                            // Moves the thumbnail highlight to the selected page; any exception
                            // from the strip adapter is caught and logged.
                            readapter.setPostion(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Keeps the selected thumbnail in view in the horizontal strip.
                    albumViewHold.recyclerView.scrollToPosition(position);
                    //音频视频图片地图按钮
                    int suorece = 0;
                    // The map image is reloaded for this item. The marker is the picture icon if
                    // it has a photo, the video icon if it has a thumbnail, and 0 otherwise.
                    try {
                        String mapSnap = OSShelp.getMapUrl(nearcontents.get(position).getLatitude(), nearcontents.get(position).getLongitude());
                        x.image().bind(albumViewHold.mapImage, mapSnap);
                        if (!TextUtils.isEmpty(nearcontents.get(position).getPhoto())) {
                            //图片
                            suorece = R.mipmap.home_map_picture;
                        } else if (!TextUtils.isEmpty(nearcontents.get(position).getThumbnail())) {
                            //视频
                            suorece = R.mipmap.home_map_video;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    albumViewHold.markerImage.setImageResource(suorece);
                    //设置导航按钮
                    setDaohang(albumViewHold, finalLittleAlbum, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Loads one image per item, strictly in order. Each success stores the drawable at its index
     * and then either starts the next load or, after the last item, sets the pager adapter and
     * page listener. A failed load stores a transparent drawable so the chain still finishes.
     */
    private void getDrawable(
            final LittleAlbumRecAdapter readapter,
            final AlbumViewHold albumViewHold,
            final LittleAlbum littleAlbum,
            final int postion,
            final List<NearContent> nearContentList,
            final ViewPager viewPager,
            final List<Drawable> drawableList
    ) {
        String mapSnap = null;
        if (nearContentList != null) {
            NearContent nearContent = nearContentList.get(postion);
            if (nearContent != null) {
                //图片或视频缩略图地址
                if (!TextUtils.isEmpty(nearContent.getPhoto())) {
                    // A photo is loaded at 600 size; otherwise, for a video, its thumbnail is.
                    // With neither, the URL stays null.
                    mapSnap = OSShelp.get600Image(nearContent.getPhoto());
                } else if (!TextUtils.isEmpty(nearContent.getVideo())) {
                    mapSnap = OSShelp.get600Image(nearContent.getThumbnail());
                }
                // Images are decoded at most 800×800.
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setSize(800, 800)
                        .build();
                // 逐张加载，全部加载完后再设置ViewPager适配器
                x.image().loadDrawable(mapSnap, imageOptions, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        //如果是第一张图片,则设置viewpager的高度
                        if (postion == 0) {
                            // Only the first image sets the initial pager height, using the same
                            // screen-width scaling as page changes.
                            int height = drawable.getIntrinsicHeight();
                            int width = drawable.getIntrinsicWidth();
                            WindowManager wm = mActivity.getWindowManager();
                            int windowWith = wm.getDefaultDisplay().getWidth();
                            float f = (float) width / (float) height;
                            int windowHeight = (int) ((float) windowWith / f);
                            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();

                            layoutParams.height = windowHeight;
                            viewPager.setLayoutParams(layoutParams);
                            // The first image's height is also stored in the adapter-wide field.
                            defaultheight = windowHeight;
                        }
                        // Loads run one at a time, so the list size equals the index here and the
                        // insert appends.
                        drawableList.add(postion, drawable);
                        LogUtil.e(postion + "____2222222");
                        // Example: with 3 items, loads 0 and 1 start the next load, and load 2
                        // builds the NewPagerAdapter with all three drawables.
                        if (postion >= nearContentList.size() - 1) {
                            NewPagerAdapter adapter = new NewPagerAdapter(nearContentList, drawableList);
                            viewPager.setAdapter(adapter);
                            addViewPagerChange(viewPager, albumViewHold, littleAlbum, nearContentList, readapter, drawableList);
                        } else {
                            // Recursive call for the next index, made from the success callback.
                            getDrawable(readapter, albumViewHold, littleAlbum, postion + 1, nearContentList, viewPager, drawableList);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // A failed image becomes a transparent ColorDrawable. Its intrinsic size
                        // is -1 by -1, so the ratio is 1 and, if it is the first image, the pager
                        // becomes square at screen width.
                        onSuccess(new ColorDrawable(Color.TRANSPARENT));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }

    /**
     * Does nothing for a null or empty list. Otherwise it starts the image chain at index 0 and
     * points the map image at the first item until a page change replaces that click handler.
     */
    private void setViewPager(final LittleAlbumRecAdapter recAdapter,
                              final AlbumViewHold albumViewHold,
                              final LittleAlbum littleAlbum,

                              final List<NearContent> nearContentList
    ) {
        if (nearContentList != null && nearContentList.size() > 0) {

            //开始获取大图片
            final List<Drawable> drawableList = new ArrayList<>();
            // A fresh drawable list is made per bind, so images from a previous album cannot mix
            // into this one.
            getDrawable(recAdapter, albumViewHold, littleAlbum, 0, nearContentList, albumViewHold.viewPager, drawableList);

            if (nearContentList != null && nearContentList.size() > 0) {
                // Until the pager's listener is installed, the map image opens the first item with
                // position 0.
                final NearContent nearContent = nearContentList.get(0);
                //设置图片点击事件
                albumViewHold.mapImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, LookGraff.class);
                        intent.putExtra("nearcontent", nearContent);
                        intent.putExtra("type", 0);
                        intent.putExtra("position", 0);
                        intent.putExtra("page", 1);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Replaces the navigation button's click handler with one that opens the given item's
     * coordinates in a navigation app. The item is looked up at click time, so the index must
     * still be valid then. Nothing is set for an empty or null list.
     */
    private void setDaohang(AlbumViewHold albumViewHold, final LittleAlbum littleAlbum, final int postion) {
        if (littleAlbum.getContentlist() != null && littleAlbum.getContentlist().size() > 0) {
            albumViewHold.daohangLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (islogo != null && islogo.equals("已登录")) {
                        // The content list is read at click time, so later changes to the album's
                        // list are seen.
                        NearContent nearContent = littleAlbum.getContentlist().get(postion);
                        if (nearContent == null) {
                            Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Uri mUri = Uri.parse("geo:" + nearContent.getLatitude() + "," + nearContent.getLongitude());
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                                mContext.startActivity(mIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(mContext, "未安装导航应用", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    } else {
                        //提示注册微信，更好的获得服务
                        AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(mContext);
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
                                //微信登录
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                Log.e("req", req.checkArgs() + "");
                                api.sendReq(req);
                                Intent intent = new Intent(mContext, MynfoMation.class);
                                mContext.startActivity(intent);
                                if (mActivity != null) {
                                    mActivity.finish();
                                }
                            }
                        });
                        builder.create().show();
                    }
                }
            });
        }
    }


    /**
     * The album like button sends a JSON PUT with action 2 when already liked (flag 1) and action
     * 1 when not liked (flag 2). On a 200 meta code it updates the entry at list index po and
     * calls notifyDataSetChanged. Any other liked value only shows "点赞异常" (like error), and the
     * request is still sent without an action.
     */
    private void dianzan(final int po, final AlbumViewHold albumViewHold, final LittleAlbum littleAlbum) {
        final AlbumViewHold finalAlbumViewHold4 = albumViewHold;
        albumViewHold.zanLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("GraffitiCircleAdapter", "onclick");
                if (islogo != null && islogo.equals("已登录")) {
                    // Unlike graffiti likes, the token goes in the query string and the rest in a
                    // JSON body.
                    String url = "https://app.graffiti.example/v1/album/like" + "?user_token=" + user_token;
                    LogUtil.e(url);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("albumid", littleAlbum.getAlbumid());
                        jsonObject.put("ownerid", littleAlbum.getUserid());
                        // Album type 3 marks this as a small-album like.
                        jsonObject.put("albumtype", 3);
                        //1-已点赞,取消点赞
                        if (littleAlbum.getLiked() == 1) {
                            jsonObject.put("action", 2);
                        }
                        //2-未点赞,点赞
                        else if (littleAlbum.getLiked() == 2) {
                            jsonObject.put("action", 1);
                        } else {
                            Toast.makeText(mContext, "点赞异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The body is sent as JSON content, not form fields.
                    RequestParams params = new RequestParams(url);
                    params.setAsJsonContent(true);
                    params.setBodyContent(jsonObject.toString());
                    x.http().request(HttpMethod.PUT, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtil.e(s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject metaObject = jsonObject.getJSONObject("meta");
                                int code = metaObject.getInt("code");
                                if (code == 200) {
                                    // The liked flag is still the pre-request value, so 1 here
                                    // means the request just removed a like.
                                    if (littleAlbum.getLiked() == 1) {
                                        finalAlbumViewHold4.zanImage.setImageResource(R.mipmap.found_xihuan_0);
                                        //取消点赞操作
                                        MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
                                        // Removes the like entry whose userid equals the
                                        // application's token and sets the flag to 2 (not liked).
                                        for (int i = 0; i < ((LittleAlbum) data.get(po)).getLikes().size(); i++) {
                                            if (myApplication.getUser_token() != null && ((LittleAlbum) data.get(po)).getLikes().get(i).getUserid().equals(myApplication.getUser_token())) {
                                                ((LittleAlbum) data.get(po)).getLikes().remove(i);
                                                ((LittleAlbum) data.get(po)).setLiked(2);
                                                notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        MyApplication myApplication = (MyApplication) mContext.getApplicationContext();
                                        // Appends a like entry built from the application profile
                                        // and sets the flag to 1.
                                        finalAlbumViewHold4.zanImage.setImageResource(R.mipmap.found_xihuan);
                                        NearContent.LikesBean bean = new NearContent.LikesBean();
                                        bean.setNickname(myApplication.getNickname());
                                        bean.setPhoto(myApplication.getImagename());
                                        bean.setSignature(null);
                                        bean.setUserid(myApplication.getUser_token());
                                        ((LittleAlbum) data.get(po)).getLikes().add(bean);
                                        ((LittleAlbum) data.get(po)).setLiked(1);
                                        notifyDataSetChanged();
                                    }
                                } else {
                                    //点赞接口请求错误
                                    Toast.makeText(mContext, "点赞失败!", Toast.LENGTH_SHORT).show();
                                    Log.e("likesError", "返回code错误");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("likesError", e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                } else {
                    //提示注册微信，更好的获得服务
                    AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(mContext);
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
                            //微信登录
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            Log.e("req", req.checkArgs() + "");
                            api.sendReq(req);
                            Intent intent = new Intent(mContext, MynfoMation.class);
                            intent.putExtra("pager", 5);
                            mContext.startActivity(intent);
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        }
                    });
                    builder.create().show();
                }
            }
        });
        // The icon is set from the album's current state: a zero total or flag 2 shows the empty
        // heart, and flag 1 shows the filled one.
        if (littleAlbum.getTotallike() == 0) {
            albumViewHold.zanImage.setImageResource(R.mipmap.found_xihuan_0);
        }
        if (littleAlbum.getLiked() == 1) {
            albumViewHold.zanImage.setImageResource(R.mipmap.found_xihuan);
        } else if (littleAlbum.getLiked() == 2) {
            albumViewHold.zanImage.setImageResource(R.mipmap.found_xihuan_0);
        }
    }


    /**
     * Shows the delete button only on the current user's albums. After confirmation it deletes the
     * album on the server and then each item it contained, and removes the album locally once all
     * are done.
     */
    private void deleteAlbum(final int position, AlbumViewHold albumViewHold, final LittleAlbum littleAlbum) {
        if (user_token.equals("" + littleAlbum.getUserid())) {
            albumViewHold.deletetText.setVisibility(View.VISIBLE);
            final LittleAlbum finalLittleAlbum = littleAlbum;
            albumViewHold.deletetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("是否确定要删除该涂鸦？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // DELETE for the album itself, with the token and album id in the
                            // query string.
                            String url = "https://app.graffiti.example/v1/album?user_token=" + user_token + "&albumid=" + finalLittleAlbum.getAlbumid();
                            StringRequest req = new StringRequest(Request.Method.DELETE,
                                    url,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            try {
                                                JSONObject json = new JSONObject(s);
                                                JSONObject meta = json.getJSONObject("meta");
                                                int code = meta.getInt("code");
                                                if (code == 200) {
                                                    Log.e("涂鸦删除", "成功");
                                                    //逐条删除专辑内的涂鸦
                                                    if (finalLittleAlbum.getContentlist().size() > 0) {
                                                        // A non-empty album deletes its items one after
                                                        // another through deleteGraff, which removes the
                                                        // album and posts HasNewAlbum after the last one.
                                                        deleteGraff(finalLittleAlbum.getContentlist(), 0, user_token, finalLittleAlbum);
                                                    } else {
                                                        // An empty album is removed at once, and HasNewAlbum
                                                        // tells subscribers the album set changed.
                                                        data.remove(finalLittleAlbum);
                                                        notifyDataSetChanged();
                                                        EventBus.getDefault().post(new HasNewAlbum());
                                                    }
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
            albumViewHold.deletetText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deletes the item at index postion, then calls itself with the next index from the success
     * callback. An error is handled as a success so the chain still reaches the end. A null item
     * at any index stops the chain without removing the album.
     */
    private void deleteGraff(final List<NearContent> contentlist, final int postion, final String user_token, final LittleAlbum littleAlbum) {
        if (contentlist != null) {
            NearContent nearContent = contentlist.get(postion);
            if (nearContent != null) {
                String url = "https://app.graffiti.example/v1/map/content?user_token=" + user_token + "&contentid=" + nearContent.getContentid();
                RequestParams pa = new RequestParams(url);
                x.http().request(HttpMethod.DELETE, pa, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.e(s);
                        // Example: with 2 items, index 0 triggers index 1, and index 1 removes the
                        // album, notifies and posts HasNewAlbum.
                        if (postion >= contentlist.size() - 1) {
                            data.remove(littleAlbum);
                            //通知adpter去更新
                            notifyDataSetChanged();
                            //发送专辑更新事件
                            EventBus.getDefault().post(new HasNewAlbum());
                        } else {
                            deleteGraff(contentlist, postion + 1, user_token, littleAlbum);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // The error text is passed on as a fake response so the chain carries on.
                        onSuccess(String.valueOf(throwable));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }

    /**
     * Both the nickname and the avatar open the owner's profile with step 1. A user id of 0 is
     * treated as missing and the tap does nothing.
     */
    private void setOnclick(AlbumViewHold albumViewHold, final LittleAlbum littleAlbum) {
        final LittleAlbum finalLittleAlbum = littleAlbum;
        albumViewHold.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalLittleAlbum.getUserid() != 0) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid(finalLittleAlbum.getUserid() + "");
                    formap.setUseridnickname(finalLittleAlbum.getNickname());
                    formap.setUseridphoto(finalLittleAlbum.getUserphoto());
                    Intent intent = new Intent(mContext, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    mContext.startActivity(intent);
                }
            }
        });
        //设置头像点击事件
        albumViewHold.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalLittleAlbum.getUserid() != 0) {
                    friendFormap formap = new friendFormap();
                    formap.setUsetid(finalLittleAlbum.getUserid() + "");
                    formap.setUseridnickname(finalLittleAlbum.getNickname());
                    formap.setUseridphoto(finalLittleAlbum.getUserphoto());
                    Intent intent = new Intent(mContext, OtherInfo.class);
                    intent.putExtra("formap", formap);
                    intent.putExtra("step", 1);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Same reply display as graffiti rows: the "all N comments" link (expects a result with code
     * 123, so it needs an Activity context) and up to three reply lines.
     */
    private void setRelys(AlbumViewHold albumViewHold, LittleAlbum littleAlbum) {
        //显示评论
        if (littleAlbum.getReplies() == null || littleAlbum.getReplies().size() <= 0) {
            albumViewHold.replyNum.setVisibility(View.GONE);
        } else {
            albumViewHold.replyNum.setVisibility(View.VISIBLE);
            albumViewHold.replyNum.setText("所有" + littleAlbum.getTotalreply() + "条评论");
            final LittleAlbum finalLittleAlbum = littleAlbum;
            albumViewHold.replyNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击进入列表
                    Intent intent = new Intent(mContext, CommentList.class);
                    // The "littlealbum" type makes CommentList treat the id as an album id.
                    intent.putExtra("type", "littlealbum");
                    intent.putExtra("commetnId", finalLittleAlbum.getAlbumid() + "");
                    intent.putExtra("userid", finalLittleAlbum.getUserid() + "");
                    ((Activity) mContext).startActivityForResult(intent, 123);
                }
            });
        }
        if (littleAlbum.getReplies() != null) {
            //先全部隐藏，然后按有多少条显示多少条数据
            for (int b = 0; b < albumViewHold.replyLinearLayout.getChildCount(); b++) {
                TextView text = (TextView) albumViewHold.replyLinearLayout.getChildAt(b);
                text.setVisibility(View.GONE);
            }
            for (int k = 0; k < littleAlbum.getReplies().size(); k++) {
                if (k < 3) {
                    TextView text = (TextView) albumViewHold.replyLinearLayout.getChildAt(k);
                    text.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(littleAlbum.getReplies().get(k).getReplyuserid()) || littleAlbum.getReplies().get(k).getReplyuserid().equals("null")) {
                        text.setText(littleAlbum.getReplies().get(k).getNickname() + ":" + littleAlbum.getReplies().get(k).getContent());
                    } else {
                        String name1 = littleAlbum.getReplies().get(k).getNickname();
                        String name2 = littleAlbum.getReplies().get(k).getReplyusernickname();
                        text.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(name1)) + " 回复 " + TextUtils.htmlEncode(String.valueOf(name2)) + ":" + TextUtils.htmlEncode(String.valueOf(littleAlbum.getReplies().get(k).getContent()))));

                    }
                }
            }
        }
    }


    /**
     * Same avatar-slot layout as graffiti likes: up to 11 avatar ImageViews, child 11 as a
     * TextView total for 12 or more likes, and a count bitmap after the last avatar for fewer than
     * 11.
     */
    private void setLikes(AlbumViewHold albumViewHold, LittleAlbum littleAlbum) {
        //赞列表
        if (littleAlbum.getLikes() != null) {
            if (littleAlbum.getLikes().size() <= 0) {
                albumViewHold.praiseLinealayout.setVisibility(View.GONE);
            } else {
                albumViewHold.praiseLinealayout.setVisibility(View.VISIBLE);
                //设置头像不可见
                for (int t = 0; t < albumViewHold.praiseLinealayout.getChildCount(); t++) {
                    albumViewHold.praiseLinealayout.getChildAt(t).setVisibility(View.INVISIBLE);
                }
                //添加头像
                ViewGroup.LayoutParams layoutParams = null;
                for (int f = 0; f < littleAlbum.getLikes().size(); f++) {
                    if (f < 11) {
                        // Unlike the graffiti row, which skips likes without a photo, any non-null
                        // like gets a slot here.
                        if (littleAlbum.getLikes().get(f) != null) {
                            ImageView praiseImageView = (ImageView) albumViewHold.praiseLinealayout.getChildAt(f);
                            praiseImageView.setVisibility(View.VISIBLE);
                            layoutParams = praiseImageView.getLayoutParams();
                            String ulr = OSShelp.getHeadImage(littleAlbum.getLikes().get(f).getPhoto());
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setSize(100, 100)
                                    .setCircular(true)
                                    .build();
                            x.image().bind(praiseImageView, ulr, imageOptions);
                            //头像点击事件
                            final int finalF = f;
                            final LittleAlbum finalLittleAlbum = littleAlbum;
                            praiseImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    friendFormap formap = new friendFormap();
                                    formap.setUseridphoto(finalLittleAlbum.getLikes().get(finalF).getPhoto());
                                    formap.setUsetid(finalLittleAlbum.getLikes().get(finalF).getUserid() + "");
                                    formap.setUseridnickname(finalLittleAlbum.getLikes().get(finalF).getNickname());
                                    Intent intent = new Intent(mContext, OtherInfo.class);
                                    intent.putExtra("formap", formap);
                                    intent.putExtra("isuri", false);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    } else if (f == 11) {
                        TextView like_num_textview = (TextView) albumViewHold.praiseLinealayout.getChildAt(f);
                        like_num_textview.setVisibility(View.VISIBLE);
                        like_num_textview.setText(littleAlbum.getLikes().size() + "");
                        final LittleAlbum finalLittleAlbum1 = littleAlbum;
                        like_num_textview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击进入列表
                                Intent intent = new Intent(mContext, LikesList.class);
                                // LikesList reads a NearContent, so the album's likes are wrapped
                                // in an otherwise empty one.
                                NearContent nearContent = new NearContent();
                                nearContent.setLikes(finalLittleAlbum1.getLikes());
                                intent.putExtra("nearcontent", nearContent);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
                //设置点赞数量
                if (littleAlbum.getLikes().size() < 11 && layoutParams != null) {
                    // Example: 4 likes puts the count bitmap in child 4, after avatars 0 to 3.
                    ImageView like_num_imageview = (ImageView) albumViewHold.praiseLinealayout.getChildAt(littleAlbum.getLikes().size());
                    like_num_imageview.setVisibility(View.VISIBLE);
                    Bitmap bitmap = drawTextAtBitmap(littleAlbum.getLikes().size() + "");
                    like_num_imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (bitmap != null) {
                        like_num_imageview.setImageBitmap(bitmap);
                        like_num_imageview.setBackgroundResource(R.drawable.like_num_bg);
                        final LittleAlbum finalLittleAlbum2 = littleAlbum;
                        like_num_imageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击进入列表
                                Intent intent = new Intent(mContext, LikesList.class);
                                NearContent nearContent = new NearContent();
                                nearContent.setLikes(finalLittleAlbum2.getLikes());
                                intent.putExtra("nearcontent", nearContent);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 全屏播放视频
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        // Opens the given player full screen in the window and records that in isFullVideo.
        standardGSYVideoPlayer.startWindowFullscreen(mContext, false, true);
        isFullVideo = true;
    }

    /**
     * View references for a route row, cached in the row's tag.
     */
    private class RoadViewHold {
        private ImageView headImage;
        private MyImageView bigImage;
        private TextView nameText;
        private TextView signatureText;
        private TextView descriptionText;
        private TextView peopleNumText;
        private TextView stepLenthText;
        private TextView roadName;
    }

    /**
     * View references for an album row, cached in the row's tag. addViewPagerChange, setDaohang
     * and the other helpers update them on page changes and clicks.
     */
    private class AlbumViewHold
    {
        private ImageView headImage;     //头像
        private TextView nameText;
        private TextView signatureText;
        private TextView timeText;
        private ViewPager viewPager;        //viewPager实现多图滑动
        private RecyclerView recyclerView;  //横向列表实现多图切换
        private TextView deletetText;         //删除按钮
        private LinearLayout pinglunLinearLayout;     //评论按钮
        private LinearLayout zanLinearLayout;        //点赞按钮
        private LinearLayout shareLinearLayout;      //分享按钮
        private LinearLayout daohangLinearLayout;    //导航按钮
        private TextView replyNum;                   //评论个数按钮
        private LinearLayout replyLinearLayout;      //回复列表
        private LinearLayout praiseLinealayout;      //点赞列表
        private ImageView zanImage;           //点赞图片

        private ImageView mapImage;
        private ImageView markerImage;         //图片分类
        private ExpandableTextView contenttext;
    }

    /**
     * Downloads the clip to a new file under the SD-card base path and plays it with a new
     * MediaPlayer stored in mPlayer. On completion it releases the player and puts audio back to
     * speaker mode. The row's mode array is passed in so completion can reset it to speaker.
     */
    private void downLoadVoiceAndPlay(String url, final int[] mPlaymode) {
        Log.e("downLoadVoiceAndPlay", "into");
        RequestParams params = new RequestParams(url);
        //设置相对路径
        String directoryPath = "keeboo_audio";
        // A random UUID name means every play downloads the clip again into a new file.
        String fileName = UUID.randomUUID().toString() + ".amr";
        String outputFilePath = SDCardHelper.getSDCardBasePath() +
                File.separator + directoryPath + File.separator + fileName;

        // Auto-rename is off, so the file keeps exactly this generated name.
        params.setSaveFilePath(outputFilePath);
        params.setAutoRename(false);     //不自动重命名
        x.http().get(params, new Callback.ProgressCallback<File>() {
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

            @Override
            public void onSuccess(File result) {
                //已下载到 keeboo_audio/*.amr
                if (mPlayer != null) {
                    // Any earlier player is released before the new one replaces it.
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // At the end of the clip audio goes back to normal mode with the speaker on, the
                // row's mode resets to 0 and mPlayer is cleared, so the next tap starts playback
                // instead of stopping.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        mgr.setMode(AudioManager.MODE_NORMAL);
                        mgr.setSpeakerphoneOn(true);
                        //恢复扬声器播放
                        mPlaymode[0] = 0;
                        mp.release();
                        mPlayer = null;
                    }
                });

                try {
                    // prepare is synchronous, which suits a small local file; start follows right
                    // after.
                    mPlayer.reset();
                    mPlayer.setDataSource(result.getPath());
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (IOException e) {
                    // On an IO failure the player, the animation and the audio route are reset and
                    // "播放失败" (playback failed) is shown.
                    Log.e("VOICE11:", "播放失败");
                    stopVoice();
                    Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed download resets playback state without telling the user.
                stopVoice();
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
     * Releases the player and cancels the animation if present, then restores normal audio mode
     * with the speaker on. It can be called when nothing is playing.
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
        AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mgr.setMode(AudioManager.MODE_NORMAL);
        mgr.setSpeakerphoneOn(true);
    }

    /**
     * Sets the marker resource on the map image view, then loads the 600-size image named by
     * imagename into it.
     */
    private void setMapImage(MapImageView mapImageView, String imagename, int imageRousece) {
        mapImageView.setImageResources(imageRousece);

        //图片
        String url = OSShelp.get600Image(imagename);
        x.image().bind(mapImageView, url);
    }

    /**
     * View references for a graffiti row, created once per inflated view and reused through the
     * tag.
     */
    class ViewHold {
        ImageView iv_head;
        TextView tv_name;
        MyImageView iv_pic;
        TextView tv_signature;
        ExpandableTextView tv_content;
        LinearLayout ll_yuyin;
        TextView tv_delete;
        TextView tv_zan;
        TextView tv_pinglun;
        LinearLayout ll_zan;
        LinearLayout ll_pinglun;
        LinearLayout ll_fenxiang;
        LinearLayout ll_daohang;
        ImageView iv_zanpic;
        //用于查看视频
        StandardGSYVideoPlayer videoView;
        TextView tv_length;
        //地图
        ImageView mapView;
        LinearLayout ll_new;
        TextView tv_newzan, tv_newpinglun;
        private LinearLayout relayLinearlayout;
        private TextView relaynum;
        private LinearLayout praiseLinearLaout;
        private TextView lasttime;
        private ImageView markerImage;         //图片分类
    }

    /**
     * Returns a Chinese relative label. Times today give seconds, minutes or hours ago (秒前, 分钟前,
     * 小时前), yesterday gives 昨天, and earlier times give yyyy-MM-dd. Callers show an empty label
     * when it returns null.
     */
    public String timeToString(long creatTime, long nowTime) {
        Log.e("timede", creatTime + "::" + nowTime);
        //如果是今天，显示多少秒、分钟或小时前，如果是昨天，显示"昨天",更早则显示 yyyy-MM-dd
        String rettime = null;
        Date createDate = new Date(creatTime);
        Date nowDate = new Date(nowTime);
        //今天开始时间
        Date todayStart = new Date(nowDate.getYear(), nowDate.getMonth(), nowDate.getDate(), 0, 0, 0);
        // Today's start is local midnight from the deprecated Date fields, and yesterday starts
        // exactly 24 hours before that.
        long todayStartMillis = todayStart.getTime();
        //昨天开始时间
        long yesterdayStartMillis = todayStartMillis - 1000 * 60 * 60 * 24;
        Log.e("time", nowDate.getYear() + ":" + nowDate.getMonth() + ":" + nowDate.getDate() + "：：" + todayStart.getTime() + "::" + nowTime);
        //今天之前
        if (createDate.before(todayStart)) {
            //是否是昨天
            if (creatTime >= yesterdayStartMillis && creatTime < todayStartMillis) {
                // Example: with now at 10:00 today, a time of 23:00 the day before falls between
                // the two midnights and gives 昨天.
                rettime = "昨天";
                //否显示年月日
            } else {
                // Anything before yesterday is formatted by date only in the default time zone,
                // e.g. 2-3 days back gives its yyyy-MM-dd.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(creatTime);
                rettime = sdf.format(date);
            }
        }
        //否则表明是今天
        else {
            // A creation time after now makes this negative, and the first branch then clamps the
            // result to 0秒前.
            long de = nowTime - creatTime;
            Log.e("timede", "de" + de);
            //小于1分钟
            if (de / 1000 < 60) {
                // The division is on longs, so the value is already whole before ceil. Example:
                // 59,900 ms gives 59秒前.
                int time = (int) Math.ceil(de / 1000);
                if (time < 0) {
                    time = 0;
                }
                rettime = time + "秒前";
                //小于1小时
            } else if (de / (60 * 1000) < 60) {
                // Example: 119,000 ms gives 1 by integer division and so reads 1分钟前.
                int time = (int) Math.ceil(de / (60 * 1000));
                if (time < 0) {
                    time = 0;
                }
                rettime = time + "分钟前";
                //小于24小时
            } else if (de / (60 * 60 * 1000) < 24) {
                // Example: 2 h 59 min gives 2小时前. Since todayStart is at most 24 hours before now,
                // every time counted as today falls into one of these three branches.
                int time = (int) Math.ceil(de / (60 * 60 * 1000));
                if (time < 0) {
                    time = 0;
                }
                rettime = time + "小时前";
            }
        }
        return rettime;
    }

    /**
     * Draws the text in white at size 150 on a transparent 300×200 bitmap, with the baseline
     * starting at (100, 150). Example: "7" gives a white 7 in the left-middle; the caller's
     * FIT_CENTER scaling and background make it a count badge.
     */
    private Bitmap drawTextAtBitmap(String s) {
        int x = 300;
        int y = 200;
        //创建新的画布大小
        Bitmap newbit = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbit);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        // Size 150 fits one or two digits in the 300 px width from x = 100; callers only pass
        // counts from 1 to 10.
        paint.setTextSize(150);
        //(01)第一个参数是需要绘制在图片上的文字的具体内容;
        //(02)第二个参数则是文字在画布上显示的起始坐标点的x坐标;
        //(03)第三个参数则是文字在画布上显示的起始坐标点的y坐标;
        //(04)第四个参数则是绘制时所使用的画笔，通过该画笔的各种属性来控制文字在绘制时的各种显示效果。
        //相对原图片的坐标(x,y)
        canvas.drawText(s, 100, 150, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The bitmap is always non-null here, so the callers' null checks always pass.
        return newbit;
    }

}
