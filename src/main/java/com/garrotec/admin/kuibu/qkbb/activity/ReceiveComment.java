/*
 * Shows the replies the current user has received, fetched page by page from the replylist
 * endpoint with Volley and listed in a pull-to-refresh list. On creation the activity binds its
 * views, reads the friend list from the intent and the token from storage, then requests page 1.
 * Pulling down reloads page 1, and pulling up advances mPage and requests the next page; failed
 * requests roll mPage back. Tapping a row either fetches the commented content by id and opens
 * GraffitiInfoList, or opens AlbumInfomation, depending on the reply type. Leaving through the
 * title bar or the back key posts a RefreshMessage and a broadcast so other screens can reload.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyReply;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RefreshMessage;
import com.garrotec.admin.kuibu.qkbb.adapter.MyCommentAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到评论
 */

public class ReceiveComment extends AppCompatActivity {
    private TitleBarView mTitleBarView;
    private PullToRefreshListView mLv_cotent;
    /**
     * Friend list received through the intent and handed to the adapter each time it is created or
     * refreshed.
     */
    private ArrayList<FriendData> mFriendList;
    /**
     * Token read from storage in initData and appended to every replylist URL, so it must be
     * loaded before the first getData call.
     */
    private String user_token;
    private RequestQueue mQueue;
    /**
     * Rows backing the adapter. Page 1 replaces this reference with the parsed list, and later
     * pages append to it.
     */
    private List<MyReply.DataBean> mReplyList;
    /**
     * Created lazily on the first non-empty response and reused after that.
     */
    private MyCommentAdapter mAdapter;
    /**
     * One-based number of the last page requested. Pull-up increments it before requesting, and
     * failure handlers decrement it again.
     */
    private int mPage = 1;
    /**
     * Empty-state view, shown only when page 1 comes back with no rows.
     */
    private LinearLayout mLl_none;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_comment);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.receivecomment_titlebar);
        mLv_cotent = (PullToRefreshListView) findViewById(R.id.receivecomment_lv);
        // BOTH enables the pull-down callback (reload page 1) and the pull-up callback (next page)
        // registered in initEvent.
        mLv_cotent.setMode(PullToRefreshBase.Mode.BOTH);
        mLl_none = (LinearLayout) findViewById(R.id.ll_none_graffiti);
    }

    /**
     * 加载数据
     */
    private void initData() {
        Intent intent = getIntent();
        mFriendList = new ArrayList<FriendData>();
        // Holds whatever the starting intent put under "friends", or null if it supplied none.
        mFriendList = (ArrayList<FriendData>) intent.getSerializableExtra("friends");
        mTitleBarView.setCenterTexiView("收到的评论");
        mTitleBarView.settextColor(Color.GRAY);
        mTitleBarView.setLeftButton(R.mipmap.fanhui_04);
        user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
        // The queue must exist before getData(1) below adds to it; onDestroy stops it.
        mQueue = Volley.newRequestQueue(this);
        mReplyList = new ArrayList<>();
        //获取在 page=1页的数据
        getData(1);

    }

    /**
     * 获取数据
     */
    public void getData(final int page) {
        // The page is one-based, so page=3 asks the server for the third page of replies.
        String url = "https://api.app.example/v1/users/replylist?user_token=" + user_token + "&page=" + page;
        Log.e("ReceiveComment", "replylist page=" + page);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Volley decodes the body as ISO-8859-1 when the response declares no charset.
                    // Taking those bytes back and decoding them as UTF-8 recovers the original
                    // UTF-8 text.
                    String str = new String(s.getBytes("iso-8859-1"), "utf-8");
                    Log.e("ReceiveComment", str);
                    Gson gson = new Gson();
                    final MyReply myReply = gson.fromJson(str, MyReply.class);
                    // Only meta code 200 counts as success. Any other code only logs the code,
                    // rolls the page back and stops the spinner.
                    if (myReply.getMeta().getCode() == 200) {
                        // An empty first page clears the rows and shows the empty view. An empty
                        // later page falls through to the else branch instead: it appends nothing
                        // and leaves mPage as incremented.
                        if (page == 1 && myReply.getData().size() <= 0) {
                            mPage = 1;
                            mReplyList.clear();
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mLl_none.setVisibility(View.VISIBLE);
                        } else {
                            mLv_cotent.setVisibility(View.VISIBLE);
                            mLl_none.setVisibility(View.GONE);
                            if (page == 1) {
                                mPage = 1;
                                mReplyList.clear();
                                // The adapter receives this new list reference through setData
                                // below, so later addAll calls change the list the adapter
                                // displays.
                                mReplyList = myReply.getData();
                            } else {
                                mReplyList.addAll(myReply.getData());
                            }
                            if (mAdapter == null) {
                                mAdapter = new MyCommentAdapter(ReceiveComment.this, mReplyList);
                                mAdapter.setFriendList(mFriendList);
                                mLv_cotent.setAdapter(mAdapter);
                            } else {
                                mAdapter.setData(mReplyList);
                                mAdapter.setFriendList(mFriendList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Called on every path through the response and error handlers, so the
                        // pull indicator always stops.
                        mLv_cotent.onRefreshComplete();
                    } else {
                        Log.e("ReceiveComment", "code error:" + myReply.getMeta().getCode());
                        // Rollback example: mPage is 3 and the request for page 3 fails, so mPage
                        // goes back to 2 and the next pull-up asks for page 3 again. The page ==
                        // mPage check keeps an older failed request from undoing a newer
                        // increment, and page 1 is never rolled back.
                        if (page > 1 && page == mPage) mPage--;
                        mLv_cotent.onRefreshComplete();
                    }
                } catch (Exception e) {
                    // Catches parse failures and null meta or data fields alike; each is handled
                    // the same way as a non-200 code.
                    e.printStackTrace();
                    Log.e("ReceiveComment", "catch error:" + e.getMessage());
                    if (page > 1 && page == mPage) mPage--;
                    mLv_cotent.onRefreshComplete();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("ReceiveComment", " error:" + volleyError.getMessage());
                if (page > 1 && page == mPage) mPage--;
                mLv_cotent.onRefreshComplete();
            }
        });
        mQueue.add(request);
    }

    /**
     * 有关按钮的点击事件和接口监听
     */
    private void initEvent() {
        // A click anywhere on the title bar behaves like the back key. It notifies listeners
        // through EventBus and the "com.kuibu.refreshData" broadcast, then closes the screen.
        mTitleBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发出广播通知页面更新
                EventBus.getDefault().post(new RefreshMessage());
                Intent i1 = new Intent();
                i1.setAction("com.kuibu.refreshData");
                sendBroadcast(i1);
                finish();
            }
        });
        //下拉刷新 / 上拉加载更多
        mLv_cotent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            //刷新
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels for the header (true, false) and the footer (false, true) are set again
                // on each pull-down.
                refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
                refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
                refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

                refreshView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
                refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
                refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
                // A pull-down always restarts from page 1, and a successful response resets mPage
                // to 1.
                getData(1);
            }

            @Override
            //加载 加载更多
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request, so after the first page is loaded the next
                // pull-up asks for page 2.
                mPage++;
                Log.e("onPullUpToRefresh", "onPullUpToRefresh: " + mPage);
                getData(mPage);
            }

        });

        /**
         * item 点击事件
         */
        mLv_cotent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Intent intent = new Intent(ReceiveComment.this, GraffitiInfoList.class);

                final NearContent nearContent = new NearContent();
                // List positions are offset by one because the refresh header occupies the first
                // position, so position - 1 indexes mReplyList. Reply type 1 opens content, type 2
                // opens an album, and any other type does nothing.
                if (mReplyList.get(position - 1).getReplytype() == 1) {
                    try {
                        nearContent.setUserid(mReplyList.get(position - 1).getUserid() + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.e("ReceiveComment", "error=" + e.getMessage());
                    }
                    nearContent.setContentid(mReplyList.get(position - 1).getContentobj().getContentid() + "");
                    nearContent.setNickname(mReplyList.get(position - 1).getContentobj().getNickname());
                    nearContent.setUserphoto(mReplyList.get(position - 1).getContentobj().getUserphoto());
                    nearContent.setLongitude(mReplyList.get(position - 1).getContentobj().getLongitude());
                    nearContent.setLatitude(mReplyList.get(position - 1).getContentobj().getLatitude());
                    nearContent.setPhoto(mReplyList.get(position - 1).getContentobj().getPhoto());
                    nearContent.setWords(mReplyList.get(position - 1).getContentobj().getWords() + "");
                    nearContent.setVoice(mReplyList.get(position - 1).getContentobj().getVoice() + "");
                    nearContent.setMedialength(mReplyList.get(position - 1).getContentobj().getMedialength());
                    nearContent.setCreatetime(mReplyList.get(position - 1).getContentobj().getCreatetime());
                    nearContent.setPlace(mReplyList.get(position - 1).getContentobj().getPlace());
                    nearContent.setVideo(mReplyList.get(position - 1).getContentobj().getVideo());
                    nearContent.setRealtime(mReplyList.get(position - 1).getContentobj().getRealtime());
                    nearContent.setPlace(mReplyList.get(position - 1).getContentobj().getPlace());
                    nearContent.setThumbnail(mReplyList.get(position - 1).getContentobj().getThumbnail());

                    // Public type 2 hides the author behind a fixed anonymous name and photo.
                    if (mReplyList.get(position - 1).getContentobj().getPublictype() == 2) {
                        nearContent.setNickname("匿名用户");
                        nearContent.setUserphoto("anonymous.jpg");
                    }

                    // Only the content id of nearContent reaches this lookup. The detail screen is
                    // started with the server's copy of the content parsed from the response.
                    StringRequest request = new StringRequest(Request.Method.GET, "https://api.app.example/v1/map/content?contentid=" + nearContent.getContentid(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                Log.e("ReceiveComment", s);
                                // Same ISO-8859-1 to UTF-8 re-decoding as in getData.
                                String str = new String(s.getBytes("iso-8859-1"), "utf-8");
                                JSONObject data = new JSONObject(str);
                                int code = data.getJSONObject("meta").getInt("code");
                                if (code == 200) {
                                    // Takes the first element of the data array. An empty array
                                    // throws a JSONException, which is caught below, so no screen
                                    // opens.
                                    JSONObject content = data.getJSONArray("data").getJSONObject(0);
                                    Gson gson = new Gson();
                                    NearContent nc = gson.fromJson(content.toString(), NearContent.class);
                                    Log.e("nearContent:", nc.toString());
                                    ArrayList<NearContent> nearContentList = new ArrayList<NearContent>();
                                    nearContentList.add(nc);
                                    // GraffitiInfoList receives a one-element list under
                                    // "nearContentList". Navigation happens only on code 200;
                                    // other codes and errors are only logged.
                                    intent.putExtra("nearContentList", nearContentList);
                                    startActivity(intent);
                                } else {
                                    Log.e("ReceiveComment", "code=" + code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("ReceiveComment", "error=" + e.getMessage());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                Log.e("ReceiveComment", "error=" + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("ReceiveComment", "error=" + volleyError.getMessage());
                        }
                    });

                    mQueue.add(request);
                } else if (mReplyList.get(position - 1).getReplytype() == 2) {
                    Album album = new Album();
                    // An exception here, for example from a missing album object, is only printed.
                    // The album screen still opens with whichever fields were set before it.
                    try {
                        album.setAlbumid(mReplyList.get(position - 1).getAlbumobj().getAlbumid());
                        album.setAlbumtype(mReplyList.get(position - 1).getAlbumobj().getAlbumtype());
                        album.setUserid(mReplyList.get(position - 1).getAlbumobj().getUserid());
                        album.setCover(mReplyList.get(position - 1).getAlbumobj().getCover());
                        album.setNickname(mReplyList.get(position - 1).getAlbumobj().getNickname());
                        if (mReplyList.get(position - 1).getAlbumobj().getAlbumname() != null) {
                            album.setAlbumname(mReplyList.get(position - 1).getAlbumobj().getAlbumname());
                        } else {
                            // A null album name is replaced by an empty string before the album is
                            // passed on.
                            album.setAlbumname("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent1 = new Intent(ReceiveComment.this, AlbumInfomation.class);
                    intent1.putExtra("album", album);
                    startActivity(intent1);
                }
            }
        });
    }

    /**
     * 按返回键 发出广播通知页面更新
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same notifications as the title-bar click, posted after the default back handling.
        EventBus.getDefault().post(new RefreshMessage());
        Intent i1 = new Intent();
        i1.setAction("com.kuibu.refreshData");
        sendBroadcast(i1);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            // Stops the dispatchers of the queue created in initData.
            mQueue.stop();
        }
    }
}
