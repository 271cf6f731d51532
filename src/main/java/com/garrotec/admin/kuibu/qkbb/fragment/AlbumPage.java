/*
 * Shows one posted map entry, a NearContent the host sets before the view is created, with its
 * text, voice clip, video, photo, like avatars and replies, and lets the user like, comment,
 * reply, delete their own replies, share and open a map app. onCreateView binds the views and then
 * runs setTimetext, setInfo, setReplyLinearlayout, getReply, setParse and onEvent in that order,
 * so the helpers read the shared nearContent and write to the bound views. Replies are paged from
 * the server into replyList, which the list adapter shares, and are reloaded from page 1 after
 * each successful post or delete. Voice playback keeps one MediaPlayer, a blink animation and an
 * audio routing mode that the click handler, the download callback and onDestroyView all read and
 * reset. Liking and commenting require a saved login marker; without it a dialog offers WeChat
 * authorization.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Reply;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.LikesList;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MynfoMation;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.adapter.AlbumReplyAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.garrotec.admin.kuibu.qkbb.view.AuthorizeCustomDialog;
import com.garrotec.admin.kuibu.qkbb.view.MyImageView;
import com.garrotec.admin.kuibu.qkbb.view.SharePopWindow;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.chensir.expandabletextview.ExpandableTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 专辑的碎片
 */
public class AlbumPage extends Fragment {
    @BindView(R.id.album_page_video)
    StandardGSYVideoPlayer video;
    @BindView(R.id.album_page_yuyin)
    LinearLayout yuyinPlay;
    @BindView(R.id.album_page_content)
    ExpandableTextView content;
    @BindView(R.id.album_page_pinglun)
    ImageView pinglun;
    @BindView(R.id.album_page_share)
    ImageView share;
    @BindView(R.id.album_page_daohang)
    LinearLayout daohang;
    @BindView(R.id.album_page_timelength)
    TextView yunyintimelength;

    @BindView(R.id.album_page_editlinearlayout)
    LinearLayout editlinearlayout;
    @BindView(R.id.album_page_edittext)
    EditText edittext;
    @BindView(R.id.album_page_edit_sendbutton)
    Button sendbutton;
    @BindView(R.id.album_page_zanpic)
    ImageView zanpic;
    @BindView(R.id.album_page_timetext)
    TextView timetext;
    @BindView(R.id.album_page_myimage)
    MyImageView myimage;
    @BindView(R.id.album_page_delete)
    TextView delete;
    @BindView(R.id.album_page_listview)
    ListView listview;
    @BindView(R.id.album_page_praise_Linearlayout)
    LinearLayout praiseLinearlayout;
    @BindView(R.id.album_reply_Linearlayout)
    LinearLayout replyLinearlayout;
    @BindView(R.id.album_page_allreply_numtext)
    TextView replyNumtext;
    @BindView(R.id.album_page_nestedscrollview)
    NestedScrollView nestedscrollview;
    /**
     * Handle returned by ButterKnife.bind; onDestroyView calls unbind on it after super, and the
     * bound view fields must not be used after that.
     */
    Unbinder unbinder;

    /**
     * Created on the first completed reply load and kept afterwards, so later reloads only call
     * notifyDataSetChanged on the same replyList.
     */
    private AlbumReplyAdapter albumReplyAdapter;
    /**
     * Volley queue created in onCreateView and stopped in onDestroyView; the like, comment and
     * delete requests go through it, while reply paging uses the xUtils http client instead.
     */
    private RequestQueue mQueue;
    /**
     * islogo holds the login marker read from storage when the view is created; the like button
     * checks this cached value, while the send button reads the marker again at click time. url is
     * reused by both like requests.
     */
    private String user_token, url, islogo;
    /**
     * Replies gathered across all pages; it is cleared and refilled from page 1 after a successful
     * post or delete, and the adapter holds this same list.
     */
    private List<Reply> replyList;
    /**
     * Next reply page to request, starting at 1; getReply increments it after each non-empty page.
     */
    private int page = 1;
    /**
     * Current voice player; null means no clip is active, which the voice button uses to choose
     * between stopping and starting.
     */
    private MediaPlayer mPlayer;
    /**
     * Blink animation on the voice row while a clip plays; cleared when the user stops playback or
     * when stopVoice runs.
     */
    private AlphaAnimation mAnimation;
    /**
     * User id the next comment replies to; the comment button sets it to the empty string for a
     * top-level comment, and showEdittext sets it to a row author's id.
     */
    private String replyuserid;
    ImageView graffitiItemMapMarker;
    /**
     * The entry shown; it must be set through setNearContent before onCreateView, because the
     * helpers called there dereference it directly.
     */
    private NearContent nearContent;
    private int[] mPlaymode;//音频播放模式   0代表扬声器，1代表听筒

    public NearContent getNearContent() {
        return nearContent;
    }

    public void setNearContent(NearContent nearContent) {
        this.nearContent = nearContent;
    }


    /**
     * Scrolls back to the top whenever the host marks this page visible; the null check skips
     * calls that arrive before the view is bound.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser&&nestedscrollview!=null){
            nestedscrollview.scrollTo(0, 0);
        }
    }


    /**
     * Binding must come first because every helper below writes to bound views. setInfo hides the
     * like and reply containers, and setReplyLinearlayout and setParse then show them again when
     * there is data, so their order after setInfo matters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_page_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        mQueue = Volley.newRequestQueue(getActivity());
        //定义音频的播放模式
        mPlaymode = new int[]{0};
        // Read once here; the like handler relies on this cached value, so a login completed
        // elsewhere is not seen by it until the view is recreated.
        islogo = SDCardHelper.loadFileFromSdCard("微信登录", getActivity());
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        user_token = myApplication.getUser_token();
        // The WeChat API object is created and registered here; both binding dialogs use it to
        // send their authorization request.
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
        api.registerApp(APP_ID);

        setTimetext();
        setInfo();
        setReplyLinearlayout();
        getReply();
        setParse();
        onEvent();
        return view;
    }

    private void onEvent() {
        // Row clicks split on authorship: a row whose userid differs from user_token opens the
        // reply box for that author, while the user's own rows show a centered popup of 165 by 40
        // dp offering delete or cancel. The popup is created focusable, so it takes touches until
        // one of its buttons dismisses it.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (!replyList.get(position).getUserid().equals(user_token)) {
                    showEdittext(position);
                    return;
                }
                //评论是用户自己的，则弹出删除评论按钮
                View contentView=LayoutInflater.from(getActivity()).inflate(R.layout.popup,null);
                final PopupWindow popupWindow=new PopupWindow(contentView, Utils.dip2px(getActivity(),165),Utils.dip2px(getActivity(),40),true);
                TextView deletetext= (TextView) contentView.findViewById(R.id.popu_delete);
                final TextView cancletext= (TextView) contentView.findViewById(R.id.popu_cancle);
                deletetext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exceptions from deleteComment, such as an index no longer present in
                        // replyList, are only logged, and the popup still closes.
                        try {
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
                popupWindow.showAtLocation(listview, Gravity.CENTER,0,0);
            }
        });
    }
    /**
     * 根据评论的id删除评论
     */
    public void deleteComment(int postions) {
        // Sends a DELETE with the token, content id and reply id in the query string. On code 200
        // the list is emptied and refetched from page 1, so the adapter shows the server's state
        // instead of removing the row locally; any other code or a network error leaves the list
        // unchanged and tells the user nothing.
        Reply reply = replyList.get(postions);
        String url = "https://app.service.example/v1/map/content/reply?user_token="+user_token+"&contentid="
                +nearContent.getContentid()+"&replyid="+reply.getReplyid();
        Log.e("deleteComment url", "contentid=" + nearContent.getContentid() + "&replyid=" + reply.getReplyid());
        StringRequest request = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                Log.e("delete结果", s);
                try {
                    // Volley decodes a body without a charset header as ISO-8859-1; taking those
                    // bytes back and decoding them as UTF-8 recovers Chinese text. Any failure
                    // here or in parsing lands in the catch below and is only logged.
                    String rsstr = new String(s.getBytes("iso-8859-1"), "utf-8");
                    JSONObject rs = new JSONObject(rsstr);
                    //注意下面捕获错误是解析meta需要
                    JSONObject meta = rs.getJSONObject("meta");
                    int result = meta.getInt("code");
                    if (result == 200) {
                        Log.e("delete返回", "成功");
                        // page must be reset before getReply; otherwise the refetch would ask for
                        // the page that already came back empty, and the cleared list would show
                        // no rows.
                        page=1;
                        replyList.clear();
                        getReply();
                    } else {
                        Log.e("delete返回", "失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("编码转换", "失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        mQueue.add(request);
    }

    /**
     * 显示评论框
     */
    private void showEdittext(int position) {
        // The input row is shown for every row click, but focus, hint and keyboard are applied
        // only when the author id is not the literal string "null"; replyuserid keeps whatever id
        // was read, and it is sent with the next comment.
        editlinearlayout.setVisibility(LinearLayout.VISIBLE);
        replyuserid = replyList.get(position).getUserid();
        if (!replyuserid.equals("null")) {
            edittext.setText("");
            edittext.requestFocus();
            edittext.setHint("回复" + replyList.get(position).getUseridnickname());
            InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 解析点赞
     */
    private void setParse() {
        // Renders the like strip from nearContent.getLikes(). Children 0 to 10 are cast to
        // ImageView for avatars and child 11 to TextView. For 3 likes, children 0 to 2 get avatars
        // and child 3 gets a drawn "3". For 15 likes, children 0 to 10 get avatars and child 11
        // shows "15". For exactly 11 likes no count appears, since neither the i == 11 branch nor
        // the size < 11 branch runs.
        if (nearContent.getLikes() != null) {
            if (nearContent.getLikes().size() <= 0) {
                praiseLinearlayout.setVisibility(LinearLayout.GONE);
            } else {
                praiseLinearlayout.setVisibility(LinearLayout.VISIBLE);
                // All children are hidden first so that a redraw after liking or unliking does not
                // leave earlier avatars or counts visible; INVISIBLE keeps their space in the row.
                for (int i = 0; i < praiseLinearlayout.getChildCount(); i++) {
                    praiseLinearlayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
                ViewGroup.LayoutParams layoutParams = null;
                ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).setCircular(true).setCrop(true).build();
                for (int i = 0; i < nearContent.getLikes().size(); i++) {
                    // A liker without a photo leaves its slot invisible, so gaps can appear among
                    // the first 11 slots.
                    if (i < 11) {
                        if (nearContent.getLikes().get(i).getPhoto() != null) {
                            View view = praiseLinearlayout.getChildAt(i);
                            view.setVisibility(View.VISIBLE);
                            ImageView imageView = (ImageView) view;
                            layoutParams = imageView.getLayoutParams();
                            String imageUrl = OSShelp.getHeadImage(nearContent.getLikes().get(i).getPhoto());
                            x.image().bind(imageView, imageUrl, imageOptions);
                            // The index is copied into a final local for the click listener, which
                            // reads the likes list again at click time rather than capturing the
                            // liker object.
                            final int finalI = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    friendFormap formap = new friendFormap();
                                    formap.setUseridphoto(nearContent.getLikes().get(finalI).getPhoto());
                                    formap.setUsetid(nearContent.getLikes().get(finalI).getUserid() + "");
                                    formap.setUseridnickname(nearContent.getLikes().get(finalI).getNickname());
                                    Intent intent = new Intent(getActivity(), OtherInfo.class);
                                    intent.putExtra("formap", formap);
                                    intent.putExtra("isuri", false);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                    } else if (i == 11) {
                        View view = praiseLinearlayout.getChildAt(i);
                        view.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) view;
                        textView.setText(nearContent.getLikes().size() + "");
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), LikesList.class);
                                intent.putExtra("nearcontent", nearContent);
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                }
                // The count badge goes in the slot right after the last liker, and only when at
                // least one avatar was bound, since layoutParams is set only then; if no liker had
                // a photo, no badge appears.
                if (nearContent.getLikes().size() < 11) {
                    if (layoutParams != null) {
                        View v = praiseLinearlayout.getChildAt(nearContent.getLikes().size());
                        v.setVisibility(View.VISIBLE);
                        ImageView imageView = (ImageView) v;
                        // drawTextAtBitmap renders the count in white on a transparent bitmap, and
                        // the like_num_bg background supplies the visible badge behind it.
                        Bitmap bitmap = drawTextAtBitmap(nearContent.getLikes().size() + "");
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setBackgroundResource(R.drawable.like_num_bg);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), LikesList.class);
                                    intent.putExtra("nearcontent", nearContent);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads one reply page and, if it held any replies, increments page and calls itself for the
     * next, so the pages are chained one request at a time. Only the first empty page ends the
     * chain and updates the list view. For two full pages followed by an empty one, three requests
     * run and the view is refreshed once, after the third.
     */
    private void getReply() {
        // replyList is created on first use, so the delete and post handlers have a list to clear
        // once any load has started.
        if (replyList == null) {
            replyList = new ArrayList<>();
        }
        String url = "https://app.service.example/v1/map/content/reply?user_token=" + user_token + "&contentid="
                + nearContent.getContentid() + "&page=" + page;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject likesjson = new JSONObject(result);
                    //注意下面捕获错误是解析meta需要
                    JSONObject meta = likesjson.getJSONObject("meta");
                    int code = meta.getInt("code");
                    if (code == 200) {
                        JSONObject jsonObject = likesjson.getJSONObject("data");
                        // Every field except replyuseridnickname is required: a missing one throws
                        // out of the loop into the outer catch, which drops the rest of that page,
                        // ends the chain and leaves the list view as it was, while replies added
                        // before the failure stay in replyList.
                        JSONArray jsonArray = jsonObject.getJSONArray("reply");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Reply reply = new Reply();
                            reply.setContentid(jsonObject2.getString("contentid"));
                            reply.setContent(jsonObject2.getString("content"));
                            reply.setReplyid(jsonObject2.getString("replyid"));
                            reply.setReplyuserid(jsonObject2.getString("replyuserid"));
                            reply.setUserid(jsonObject2.getString("userid"));
                            reply.setUseridnickname(jsonObject2.getString("useridnickname"));
                            reply.setUseridphoto(jsonObject2.getString("useridphoto"));
                            reply.setCreatetime(jsonObject2.getLong("createtime") + "");
                            // The reply-target nickname is optional; when it is absent the
                            // exception is logged and the reply is still added with that field
                            // unset.
                            try {
                                reply.setReplyuseridnickname(jsonObject2.getString("replyuseridnickname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            replyList.add(reply);
                        }
                        if (jsonArray.length() > 0) {
                            page++;
                            getReply();
                        } else {

                            // The list is hidden when there are no replies at all, so it takes no
                            // space on the page.
                            if (replyList.size() <= 0) {
                                listview.setVisibility(ListView.GONE);
                            } else {
                                listview.setVisibility(ListView.VISIBLE);
                            }
                            // The adapter wraps replyList itself, so after the first load only a
                            // change notification is needed.
                            if (albumReplyAdapter == null) {
                                albumReplyAdapter = new AlbumReplyAdapter(replyList, getActivity());
                                listview.setAdapter(albumReplyAdapter);
                            } else {
                                albumReplyAdapter.notifyDataSetChanged();
                            }
                            // The height is recomputed after every data change because the list is
                            // sized to fit all of its rows instead of scrolling within a fixed
                            // height.
                            setListViewHeightBasedOnChildren(listview);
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

    /**
     * 设置listview的长度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        AlbumReplyAdapter listAdapter = (AlbumReplyAdapter) listView.getAdapter();
        // Sizes the list to the summed height of all rows so every row is shown at once. Each row
        // is built through the adapter and measured with the list width as an upper bound and a
        // height spec of 0, which means unspecified. For 3 rows of 120 px and a 2 px divider the
        // height is 360 + 100 + 2 * 2 = 464; with no rows it is 100 minus one divider height.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int listWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(listWidth, 0);
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + 100 + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 设置发布时间
     */
    private void setTimetext() {
        // Formats the entry's creation time relative to now; a null result from timeToString is
        // shown as empty text.
        long createTime = nearContent.getCreatetime();
        long nowTime = System.currentTimeMillis();
        String time = timeToString(createTime, nowTime);
        if (time == null) {
            timetext.setText("");
        } else {
            timetext.setText(time);
        }
    }

    /**
     * 设置内容，视频，音频，图片
     */
    private void setInfo() {
        // Each media block is shown only when its field is present: text and voice also treat the
        // literal string "null" as absent, while video and photo only test for an empty value.
        if (TextUtils.isEmpty(nearContent.getWords()) || nearContent.getWords().equals("null")) {
            content.setVisibility(TextView.GONE);
        } else {
            content.setVisibility(TextView.VISIBLE);
            content.setText(nearContent.getWords());
        }
        if (TextUtils.isEmpty(nearContent.getVoice()) || nearContent.getVoice().equals("null")) {
            yuyinPlay.setVisibility(LinearLayout.GONE);
            yunyintimelength.setVisibility(LinearLayout.GONE);
        } else {
            yuyinPlay.setVisibility(LinearLayout.VISIBLE);
            // The voice length is followed by two single quotes as the seconds mark, so 12 is
            // shown as 12''.
            yunyintimelength.setText(nearContent.getMedialength() + "''");
            yuyinPlay.setVisibility(LinearLayout.VISIBLE);
        }
        if (TextUtils.isEmpty(nearContent.getVideo())) {
            video.setVisibility(StandardGSYVideoPlayer.GONE);
        } else {
            video.setVisibility(StandardGSYVideoPlayer.VISIBLE);
            // The thumbnail is loaded into a separate MyImageView linked to the player and handed
            // to it as the thumb image; setUp is given the resolved video URL.
            String videoUrl = OSShelp.getVideoUrl(nearContent.getVideo());

            LogUtil.e(videoUrl);
            //设置缩略图
            MyImageView imageView = new MyImageView(getActivity());
            String imagurl = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
            imageView.setView(video);
            x.image().bind(imageView, imagurl);
            video.setThumbImageView(imageView);
            video.setUp(videoUrl, true, "");
            // Touching the start button stops any playing voice clip and resets its animation so
            // that voice and video do not play together; returning false lets the player still
            // handle the touch. mPlayer stays non-null, so the next voice click takes the stop
            // path and releases it rather than starting a clip.
            video.getStartButton().setOnTouchListener(new View.OnTouchListener() {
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
        }
        if (TextUtils.isEmpty(nearContent.getPhoto())) {
            myimage.setVisibility(MyImageView.GONE);
        } else {
            myimage.setVisibility(MyImageView.VISIBLE);
            new OSShelp(getActivity());
            String imageurl = OSShelp.get600Image(nearContent.getPhoto());
            ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            x.image().bind(myimage, imageurl, options);
            /**
             * 图片的点击事件
             */
            final String photo = nearContent.getPhoto();
            myimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                    intent.putExtra("imagename", photo);
                    intent.putExtra("flage", true);
                    getActivity().startActivity(intent);
                }
            });
        }
        // Delete is hidden, and the like and reply containers are hidden here;
        // setReplyLinearlayout and setParse, which run after this in onCreateView, show them again
        // when there is data.
        delete.setVisibility(TextView.INVISIBLE);
        praiseLinearlayout.setVisibility(LinearLayout.GONE);
        replyLinearlayout.setVisibility(LinearLayout.GONE);
        // Like icon: liked == 1 shows the filled icon and 2 the empty one. Any other value is only
        // logged, so the icon stays empty if the entry has no likes at all, or keeps the layout
        // default otherwise.
        if (nearContent.getTotallike() == 0) {
            zanpic.setImageResource(R.mipmap.found_xihuan_0);
        }
        int mLike = nearContent.getLiked();
        if (mLike == 1) {
            zanpic.setImageResource(R.mipmap.found_xihuan);
        } else if (mLike == 2) {
            zanpic.setImageResource(R.mipmap.found_xihuan_0);
        } else {
            Log.e("mLike", "mLike异常，mLike=" + mLike);
        }
        // The share button is hidden only for a voice-only entry: photo, text and video all empty,
        // and a voice value that is neither empty nor "null". The !"null" tests on the empty
        // fields always pass once isEmpty is true, so an entry whose photo or text is the string
        // "null" keeps the button.
        if (TextUtils.isEmpty(nearContent.getPhoto()) && !"null".equals(nearContent.getPhoto()) &&
                TextUtils.isEmpty(nearContent.getWords()) && !"null".equals(nearContent.getWords()) &&
                TextUtils.isEmpty(nearContent.getVideo()) && !"null".equals(nearContent.getVideo()) &&
                !TextUtils.isEmpty(nearContent.getVoice()) && !"null".equals(nearContent.getVoice())) {
            share.setVisibility(ImageView.GONE);
        } else {
            share.setVisibility(ImageView.VISIBLE);
        }
    }

    /**
     * 设置评论列表
     */
    private void setReplyLinearlayout() {
        // Shows a preview of up to three replies from nearContent.getReplies() and the total from
        // getTotalreply, which can be larger than the preview. Children of the reply container are
        // cast to TextView, and there must be as many of them as the replies shown, up to three.
        if (nearContent.getReplies() == null || nearContent.getReplies().size() <= 0) {
            replyLinearlayout.setVisibility(LinearLayout.GONE);
        } else {
            replyLinearlayout.setVisibility(LinearLayout.VISIBLE);
            replyNumtext.setText("所有" + nearContent.getTotalreply() + "条评论");
        }
        if (nearContent.getReplies() != null) {
            for (int i = 0; i < replyLinearlayout.getChildCount(); i++) {
                TextView textView = (TextView) replyLinearlayout.getChildAt(i);
                textView.setVisibility(TextView.GONE);
            }
            for (int i = 0; i < nearContent.getReplies().size(); i++) {
                if (i < 3) {
                    TextView textView = (TextView) replyLinearlayout.getChildAt(i);
                    textView.setVisibility(TextView.VISIBLE);
                    // A reply without a target, meaning an empty or "null" replyuserid, is shown
                    // as nickname:content in plain text; a reply to someone is built as HTML with
                    // a fixed-color 回复 between the two nicknames. Every user value passes through
                    // htmlText, so tags in names or content are escaped instead of interpreted.
                    if (TextUtils.isEmpty(nearContent.getReplies().get(i).getReplyuserid()) || nearContent.getReplies().get(i).getReplyuserid().equals("null")) {
                        textView.setText(nearContent.getReplies().get(i).getNickname() + ":" + nearContent.getReplies().get(i).getContent());
                    } else {
                        textView.setText(Html.fromHtml(htmlText(nearContent.getReplies().get(i).getNickname()) + "<font color='#171717'>回复</font>" + htmlText(nearContent.getReplies().get(i).getReplyusernickname()) + ":" + htmlText(nearContent.getReplies().get(i).getContent())));
                    }
                }
            }
        }
    }

    /**
     * String.valueOf turns null into the text "null", so a missing nickname shows as that word;
     * htmlEncode then escapes characters such as <, >, & and quotes for Html.fromHtml.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Builds the same strip as setParse, with the same 11-avatar limit, the count TextView at
     * child 11 and the drawn badge after the last avatar; here the image options are built before
     * the null check.
     */
    private void setLikes() {
        ViewGroup.LayoutParams layoutParams = null;
        ImageOptions imageOptions = new ImageOptions.Builder().setSize(100, 100).setCircular(true).setCrop(true).build();
        if (nearContent.getLikes() != null) {
            if (nearContent.getLikes().size() <= 0) {
                praiseLinearlayout.setVisibility(LinearLayout.GONE);
            } else {
                praiseLinearlayout.setVisibility(LinearLayout.VISIBLE);
                for (int i = 0; i < praiseLinearlayout.getChildCount(); i++) {
                    praiseLinearlayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < nearContent.getLikes().size(); i++) {
                    if (i < 11) {
                        if (nearContent.getLikes().get(i).getPhoto() != null) {
                            View view = praiseLinearlayout.getChildAt(i);
                            view.setVisibility(View.VISIBLE);
                            ImageView imageView = (ImageView) view;
                            layoutParams = imageView.getLayoutParams();
                            String imageUrl = OSShelp.getHeadImage(nearContent.getLikes().get(i).getPhoto());
                            x.image().bind(imageView, imageUrl, imageOptions);
                            final int finalI = i;
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    friendFormap formap = new friendFormap();
                                    formap.setUseridphoto(nearContent.getLikes().get(finalI).getPhoto());
                                    formap.setUsetid(nearContent.getLikes().get(finalI).getUserid() + "");
                                    formap.setUseridnickname(nearContent.getLikes().get(finalI).getNickname());
                                    Intent intent = new Intent(getActivity(), OtherInfo.class);
                                    intent.putExtra("formap", formap);
                                    intent.putExtra("isuri", false);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                    } else if (i == 11) {
                        View view = praiseLinearlayout.getChildAt(i);
                        view.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) view;
                        textView.setText(nearContent.getLikes().size() + "");
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), LikesList.class);
                                intent.putExtra("nearcontent", nearContent);
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                }
                if (nearContent.getLikes().size() < 11) {
                    if (layoutParams != null) {
                        View v = praiseLinearlayout.getChildAt(nearContent.getLikes().size());
                        v.setVisibility(View.VISIBLE);
                        ImageView imageView = (ImageView) v;
                        Bitmap bitmap = drawTextAtBitmap(nearContent.getLikes().size() + "");
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setBackgroundResource(R.drawable.like_num_bg);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), LikesList.class);
                                    intent.putExtra("nearcontent", nearContent);
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示自己生成的图片
     */
    private Bitmap drawTextAtBitmap(String text) {
        // Draws the text in white at size 150 onto a 300 by 200 ARGB_8888 bitmap, with its
        // baseline at x 100, y 150, on a transparent background. The save and restore pair leaves
        // the canvas state unchanged, and the bitmap is then scaled by the ImageView with
        // FIT_CENTER.
        int x = 300,
                y = 200;
        Bitmap newbit = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888); //创建画板
        Canvas canvas = new Canvas(newbit);
        Paint paint = new Paint();
        // 文字颜色
        String textcolor = "#ffffff";
        paint.setColor(Color.parseColor(textcolor));
        paint.setTextSize(150);
        canvas.drawText(text, 100, 150, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return newbit;
    }

    /**
     * 根据毫秒值显示时间
     *
     * @param createTime 毫秒值
     * @return x 秒前、x 分钟前、x 小时前、昨天或 yyyy-MM-dd
     */
    public String timeToString(long createTime, long nowTime) {
        // Today's start is local midnight built from the year, month and day of now. Earlier times
        // become 昨天 when they fall within the previous 24 hours, otherwise a yyyy-MM-dd date;
        // times from today become seconds, minutes or hours before now. With now at 10:00,
        // 09:58:30 gives de = 90000 ms; 90 s is not under 60, and 90000 / 60000 is 1, so the
        // result is 1分钟前. 23:00 the day before gives 昨天.
        Log.e("timede", createTime + "::" + nowTime);
        Date createDate = new Date(createTime);
        Date nowDate = new Date(nowTime);
        Date todayStart = new Date(nowDate.getYear(), nowDate.getMonth(), nowDate.getDate(), 0, 0, 0);
        long todayStartMillis = todayStart.getTime();
        long yesterdayStartMillis = todayStartMillis - 24 * 3600 * 1000;
        Log.e("time", nowDate.getYear() + ":" + nowDate.getMonth() + ":" + nowDate.getDate() + "：：" + todayStart.getTime() + "::" + nowTime);
        String s = null;
        if (createDate.before(todayStart)) {
            if (createTime >= yesterdayStartMillis && createTime < todayStartMillis) {
                s = "昨天";
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(createTime);
                s = simpleDateFormat.format(date);
            }
        } else {
            long de = nowTime - createTime;
            Log.e("timede", "de" + de);
            if (de / 1000 < 60) {
                // de is a long, so de / 1000 is already truncated before Math.ceil and counts
                // round down: 59999 ms gives 59秒前. A creation time later than now gives a negative
                // difference, which lands in this seconds branch and is clamped to 0秒前.
                int time = (int) Math.ceil(de / 1000);
                if (time < 0) {
                    time = 0;
                }
                s = time + "秒前";
            } else if (de / 60 / 1000 < 60) {
                int time = (int) Math.ceil(de / 60 / 1000);
                if (time < 0) {
                    time = 0;
                }
                s = time + "分钟前";
            } else if (de / 60 / 60 / 1000 < 24) {
                int time = (int) Math.ceil(de / 60 / 60 / 1000);
                if (time < 0) {
                    time = 0;
                }
                s = time + "小时前";
            }

        }

        return s;
    }

    /**
     * Downloads the clip to a new file under keeboo_audio on the SD card, named by a random UUID
     * with an .amr suffix, then plays it. Each play makes a new download and a new file;
     * auto-rename is off so the chosen name is kept.
     */
    private void downLoadVoiceAndPlay(String url) {
        Log.e("downLoadVoiceAndPlay", "into");
        RequestParams params = new RequestParams(url);
        //设置文件保存位置
        params.setSaveFilePath(SDCardHelper.getSDCardBasePath() + File.separator + "keeboo_audio" + File.separator + UUID.randomUUID().toString() + ".amr");
        //是否自动识别文件名称
        params.setAutoRename(false);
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
                // Any earlier player is released before a new one is made, so only one MediaPlayer
                // holds resources at a time.
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // When the clip ends, routing returns to normal mode with the speaker on, the mode
                // resets to 0, and mPlayer is nulled so that the next voice click starts a new
                // play. The blink animation is not cancelled here; it stops on its own after its
                // repeat count.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setSpeakerphoneOn(true);
                        mPlaymode[0] = 0;
                        mp.release();
                        mPlayer = null;
                    }
                });
                // prepare runs synchronously, which suits a local file; an IOException from
                // setting the source or preparing releases the player and cancels the animation
                // through stopVoice.
                try {
                    // 设置要播放的文件
                    mPlayer.reset();
                    mPlayer.setDataSource(result.getPath());
                    mPlayer.prepare();
                    //开始播放
                    mPlayer.start();
                } catch (IOException e) {
                    Log.e("VOICE11:", "播放失败");
                    stopVoice();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download also goes through stopVoice, which clears the player and the
                // animation but leaves the audio routing as it was set when the clip started.
                stopVoice();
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
     * Releases the player and cancels the blink animation, nulling both so that later checks see
     * no active playback.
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
    }

    /**
     * If a clip is active it is released, and routing is put back to normal speaker mode, because
     * the mode set for playback applies to the whole device. The Volley queue is stopped before
     * the views are unbound.
     */
    @Override
    public void onDestroyView() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mPlaymode[0] = 0;
        }
        mQueue.stop();
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * Click dispatcher for the listed view ids; the switch acts on the like, voice, comment, share
     * and navigate views, and any other id passes through the switch without effect.
     */
    @OnClick({2131755893, 2131755894, 2131755895, 2131755896, 2131755897, 2131755898, 2131755899, 2131755900,
            2131755901, 2131755902, 2131755903, 2131755906})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.album_page_zanpic:
                // Liking needs the login marker cached at view creation to equal 已登录; otherwise a
                // dialog offers WeChat binding. Its 立即绑定 button sends a SendAuth request with the
                // userinfo scope, opens Theme with pager 5 and finishes the current activity.
                if (islogo == null || !islogo.equals("已登录")) {
                    //先判断登录状态
                    AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(getActivity());
                    /*
                     * 设置提示内容
                 */
                    builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
                    /*
                     * 设置取消按钮
                 */
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    /*
                     * 设置确定按钮
                 */
                    builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            Log.e("req", req.checkArgs() + "");
                            api.sendReq(req);
                            Intent intent = new Intent(getActivity(), Theme.class);
                            intent.putExtra("pager", 5);
                            getActivity().startActivity(intent);
                            if (getActivity()!=null){
                                getActivity().finish();
                            }

                        }
                    });

                    /*
                     * 创建并显示对话框
                 */
                    builder.create().show();
                } else {
                    // The current state picks the action: liked == 1 sends action 2 to remove the
                    // like, and liked == 2 sends action 1 to add it, both to the same endpoint
                    // with the owner id. The UI changes only after a 200 code; network errors and
                    // other codes show a toast and leave the state as it was.
                    int mLike = nearContent.getLiked();
                    if (mLike == 1) {
                        url = "https://app.service.example/v1/map/content/like";
                        Log.e("url", url);
                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject rs = new JSONObject(s);
                                    JSONObject meta = rs.getJSONObject("meta");
                                    int result = meta.getInt("code");
                                    if (result == 200) {
                                        MyApplication applicationContext = (MyApplication) getActivity().getApplicationContext();
                                        nearContent.setLiked(2);
                                        zanpic.setImageResource(R.mipmap.found_xihuan_0);
                                        // The current user's entries, matched by a userid equal to
                                        // user_token, are removed from the local like list and the
                                        // strip is redrawn, so no refetch is needed.
                                        for (int i = 0; i < nearContent.getLikes().size(); i++) {
                                            if (nearContent.getLikes().get(i).getUserid().equals(user_token)) {
                                                nearContent.getLikes().remove(i);
                                            }
                                        }
                                        setParse();
                                    } else {
                                        Toast.makeText(getActivity(), "取消点赞失败!", Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(getActivity(), "取消点赞失败!", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            protected Map getParams() throws AuthFailureError {
                                Map map = new HashMap();
                                map.put("user_token", user_token);
                                map.put("contentid", nearContent.getContentid());
                                map.put("ownerid", nearContent.getUserid() + "");
                                map.put("action", "2");
                                // The request body carries the token, but the logged copy drops
                                // user_token so the token is not written to the log.
                                Map logMap = new HashMap(map);
                                logMap.remove("user_token");
                                Log.e("map:", logMap.toString());
                                return map;
                            }
                        };
                        mQueue.add(request);
                    } else if (mLike == 2) {
                        url = "https://app.service.example/v1/map/content/like";
                        Log.e("url", url);
                        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject rs = new JSONObject(s);
                                    JSONObject meta = rs.getJSONObject("meta");
                                    int code = meta.getInt("code");
                                    if (code == 200) {
                                        MyApplication myApplication = (MyApplication) getActivity().getApplication();
                                        // A like entry is built locally from the app's stored
                                        // photo name and nickname, with the token as its user id,
                                        // so the strip and a later unlike can match it without a
                                        // refetch.
                                        NearContent.LikesBean likesBean = new NearContent.LikesBean();
                                        likesBean.setUserid(user_token);
                                        likesBean.setPhoto(myApplication.getImagename());
                                        likesBean.setNickname(myApplication.getNickname());
                                        nearContent.getLikes().add(likesBean);
                                        nearContent.setLiked(1);
                                        setParse();
                                        zanpic.setImageResource(R.mipmap.found_xihuan);
                                    } else {
                                        Toast.makeText(getActivity(), "点赞失败!", Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(getActivity(), "点赞失败!", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            @Override
                            protected Map getParams() throws AuthFailureError {
                                Map map = new HashMap();
                                map.put("user_token", user_token);
                                map.put("contentid", nearContent.getContentid());
                                map.put("ownerid", nearContent.getUserid() + "");
                                map.put("action", "1");
                                Map logMap = new HashMap(map);
                                logMap.remove("user_token");
                                Log.e("map:", logMap.toString());
                                return map;
                            }
                        };
                        mQueue.add(request);
                    } else {
                        Log.e("点赞状态不正常", "mLike=" + nearContent.getLiked());
                    }
                }
                break;
            case R.id.album_page_yuyin:
                // The voice button toggles: with a player present, it stops and releases it,
                // clears the blink, restores normal speaker routing and returns without starting a
                // new clip.
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                    if (mAnimation != null) {
                        yuyinPlay.clearAnimation();
                        mAnimation = null;
                    }
                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    mPlaymode[0] = 0;
                    return;
                }
                // Before a new clip, every GSY video is released so only one source plays. Routing
                // then follows mPlaymode, using MODE_IN_COMMUNICATION on Honeycomb and later and
                // MODE_IN_CALL before it for the earpiece case.
                GSYVideoPlayer.releaseAllVideos();
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                if (mPlaymode[0] == 0) {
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
                OSShelp oshelp = new OSShelp(getActivity());
                String voice = nearContent.getVoice();
                // getBitmap on an OSShelp instance turns the stored voice name into the download
                // URL.
                String url2 = oshelp.getBitmap(voice);
                // The blink fades from half to full opacity over 1000 ms and repeats medialength
                // times, so it runs medialength + 1 cycles: a 5 second clip blinks for about 6
                // seconds. It starts before the download, so it already runs while the file is
                // being fetched.
                mAnimation = new AlphaAnimation(0.5f, 1.0f);
                mAnimation.setDuration(1000);
                mAnimation.setRepeatCount(nearContent.getMedialength());
                yuyinPlay.startAnimation(mAnimation);
                downLoadVoiceAndPlay(url2);
                break;
            case R.id.album_page_pinglun:

                // Clearing replyuserid makes the next send a top-level comment instead of a reply.
                // The keyboard is toggled and then shown with SHOW_FORCED, and the edit text is
                // made focusable in touch mode before it takes focus.
                replyuserid = "";
                edittext.setText("");
                edittext.setHint("请输入评论内容");
                InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                editlinearlayout.setVisibility(LinearLayout.VISIBLE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                imm.showSoftInput(editlinearlayout, InputMethodManager.SHOW_FORCED);
                edittext.setFocusableInTouchMode(true);
                edittext.requestFocus();
                break;
            case R.id.album_page_share:
                // The share image falls back from the entry photo to the video thumbnail to the
                // poster's avatar, skipping values that are empty or the string "null"; each one
                // goes through getHeadImage.
                if (nearContent != null) {
                    String url = "";
                    if (!TextUtils.isEmpty(nearContent.getPhoto()) && !nearContent.getPhoto().equals("null")) {
                        url = OSShelp.getHeadImage(nearContent.getPhoto());
                    } else if (!TextUtils.isEmpty(nearContent.getThumbnail()) && !nearContent.getThumbnail().equals("null")) {
                        url = OSShelp.getHeadImage(nearContent.getThumbnail());
                    } else {
                        url = OSShelp.getHeadImage(nearContent.getUserphoto());
                    }
                    //标题有三种情况：1.内容不超过100字直接使用；2.超过100字截取前96字加省略号；
                    //3.没有内容，显示默认
                    String title = "";
                    if (!TextUtils.isEmpty(nearContent.getWords()) && !"null".equals(nearContent.getWords())) {
                        // Text over 100 characters is cut to its first 96 plus "...", so a
                        // 150-character post yields a 99-character title.
                        if (nearContent.getWords().length() > 100) {
                            String tem = nearContent.getWords().substring(0, 96);
                            tem = tem + "...";
                            title = tem;
                        } else {
                            title = nearContent.getWords();
                        }
                    } else {
                        //如果内容为空，只有图片和音频一种情况，那么内容为，每一次涂鸦，都是记录人生足迹！
                        title = "每一次涂鸦，都是记录人生足迹！";
                    }
                    // The shared link is a web page for this content id, and the description names
                    // the poster; the popup is anchored to the root view of the hierarchy that
                    // holds the video player.
                    String webpageUrl = "http://app.service.example/pagemodel/map/content/content.html?contentid=" + nearContent.getContentid();
                    String description = "" + nearContent.getNickname() + "在跬步江湖发布涂鸦，你发现了吗？";
                    new SharePopWindow(getActivity(), url, webpageUrl, title, description, video.getRootView());
                }
                break;
            case R.id.album_page_daohang:
                if (nearContent == null) {
                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The geo URI puts latitude before longitude, as in geo:30.5,114.3, and any
                    // installed app that handles it can open the point; with none installed,
                    // startActivity throws ActivityNotFoundException and a toast is shown.
                    Uri mUri = Uri.parse("geo:" + nearContent.getLatitude() + "," + nearContent.getLongitude());
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    getActivity().startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "未安装导航应用", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * WeChat application id used when creating and registering api in onCreateView.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Created in onCreateView; both binding dialogs send their authorization request through it.
     */
    private IWXAPI api;

    /**
     * Sends the comment or reply. Unlike the like handler, this reads the login marker from
     * storage again on each click, so a login finished after the view was created is seen here.
     */
    @OnClick(R.id.album_page_edit_sendbutton)
    public void onClick() {
        String islogo = SDCardHelper.loadFileFromSdCard("微信登录", getActivity());
        if (islogo != null && islogo.equals("已登录")) {
            //登录后才能评论
            //发送评论
            if (!TextUtils.isEmpty(edittext.getText().toString().trim())) {
                editlinearlayout.setVisibility(LinearLayout.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editlinearlayout.getWindowToken(), 0);
                String url = "https://app.service.example/v1/map/content/reply";
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        Log.e("评论结果", s);
                        try {
                            String rsstr = new String(s.getBytes("iso-8859-1"), "utf-8");
                            JSONObject rs = new JSONObject(rsstr);
                            //注意下面捕获错误是解析meta需要
                            JSONObject meta = rs.getJSONObject("meta");
                            int result = meta.getInt("code");
                            // On success the list is refetched from page 1, so the new reply
                            // appears in the order the server returns.
                            if (result == 200) {
                                //去拿回复列表，
                                if (replyList != null) {
                                    replyList.clear();
                                }
                                page = 1;
                                getReply();
                            } else {
                                Log.e("评论返回", "失败");
                                Toast.makeText(getActivity(), "评论失败!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("编码转换", "失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getActivity(), "评论失败!", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    // Parameters are built when Volley prepares the request body, so the content
                    // is read from the edit text at that moment; replyuserid is the author chosen
                    // by a row click, or the empty string set by the comment button.
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_token", user_token);
                        params.put("contentuserid", nearContent.getUserid() + "");
                        params.put("content", edittext.getText().toString().trim());
                        params.put("contentid", nearContent.getContentid());
                        params.put("replyuserid", replyuserid);
                        return params;
                    }
                };
                // The request gets a 5000 ms timeout and one retry; with a backoff multiplier of
                // 1.0, Volley adds the current timeout again, so the retry waits up to 10000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
                mQueue.add(request);
            } else {
                Toast.makeText(getActivity(), "内容不能为空！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without login, the same binding dialog is shown, but after sending the WeChat
            // request it opens MynfoMation with pager 5 instead of Theme and finishes the
            // activity.
            AuthorizeCustomDialog.Builder builder = new AuthorizeCustomDialog.Builder(getActivity());
            /*
             * 设置提示内容
         */
            builder.setMessage("请绑定微信，以便跬步为您提供更加便捷的服务。");
            /*
             * 设置取消按钮
         */
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            /*
             * 设置确定按钮
         */
            builder.setNegativeButton("立即绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    Log.e("req", req.checkArgs() + "");
                    api.sendReq(req);
                    Intent intent = new Intent(getActivity(), MynfoMation.class);
                    intent.putExtra("pager", 5);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });

            /*
             * 创建并显示对话框
         */
            builder.create().show();
        }
    }
}
