/*
 * Lists the likes the current user has received, loaded page by page from the likelist endpoint
 * with Volley and shown through MyLikesAdapter in a pull-to-refresh list. onCreate finds the
 * views, then initData reads the stored user token and requests page 1, then initEvent hooks up
 * the pull gestures and item taps. Pulling down reloads page 1, and pulling up asks for the page
 * after mPage. Each response either replaces or extends myLikeList, which both the adapter and the
 * item click handler read. Tapping a like opens the liked content, after fetching it again by id,
 * or the liked album.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyLikes;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RefreshMessage;
import com.garrotec.admin.kuibu.qkbb.adapter.MyLikesAdapter;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我收到的赞
 */
public class ReceiveLike extends Activity {
    private TitleBarView mTitleBarView;
    private PullToRefreshListView mLv_cotent;
    private LinearLayout mLl_none;
    /**
     * Taken from the launching intent's "friends" extra and handed to the adapter on every data
     * update; it stays null if the extra is absent.
     */
    private ArrayList<FriendData> mFriendList;       //好友列表
    /**
     * Highest page merged into myLikeList so far, starting at 1; a pull-up requests mPage + 1, and
     * a page-1 load resets it to 1.
     */
    private int mPage = 1;
    private String user_token;              //用户令牌
    private RequestQueue mQueue;            //Volley请求队列
    private MyLikesAdapter mAdapter;        //Listview Adapter
    /**
     * Items currently shown; the adapter is given this list and the click handler indexes into it,
     * so both must see the same data after each load.
     */
    private List<MyLikes.DataBean> myLikeList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_zan);
        // initView must run first because initData configures mTitleBarView, and the request it
        // starts has callbacks that touch mLv_cotent and mLl_none.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends the same notifications as the title bar's back button, so listeners on EventBus or
        // on the "com.kuibu.refreshData" action are told whether the user leaves by key or by
        // button.
        EventBus.getDefault().post(new RefreshMessage());
        Intent i1 = new Intent();
        i1.setAction("com.kuibu.refreshData");
        sendBroadcast(i1);
        finish();
    }
    /**
     * 事件
     */
    private void initEvent() {
        /*返回*/
        mTitleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知刷新数据（EventBus），同时发送刷新广播
                EventBus.getDefault().post(new RefreshMessage());
                Intent i1 = new Intent();
                i1.setAction("com.kuibu.refreshData");
                sendBroadcast(i1);
                finish();             //退出当前Activity
            }
        });
        // The inner ListView wrapped by the pull-to-refresh view.
        listView =mLv_cotent.getRefreshableView();
        /*刷新*/
        mLv_cotent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            /*下拉刷新*/
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels are set on each pull-down; the (true, false) proxy is the top loading
                // layout and the (false, true) proxy is the bottom one used for loading more.
                refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
                refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
                refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

                refreshView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
                refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
                refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
                // A pull-down always restarts from page 1, which replaces the list instead of
                // appending to it.
                getData(1);
            }
            /*上拉加载*/
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("onPullUpToRefresh", "onPullUpToRefresh: "+(mPage + 1));
                // Example: with pages 1 and 2 loaded, mPage is 2, so this requests page 3; mPage
                // only moves once that response is handled.
                getData(mPage + 1);
            }
        });

        mLv_cotent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one higher than the myLikeList index because the
                // pull-to-refresh list carries a header row; the first like arrives as position 1
                // and maps to index 0.
                MyLikes.DataBean dataBean=myLikeList.get(position-1);
                // Type 1 is liked content, which is fetched again by id before GraffitiInfoList
                // opens; type 2 is a liked album built locally; any other type ignores the tap.
                if(dataBean.getLiketype()==1){
                    final Intent intent =new Intent(ReceiveLike.this,GraffitiInfoList.class);
                    final NearContent nearContent=new NearContent();
                    MyLikes.DataBean.ContentBean contentBean=dataBean.getContent();
                    String url="https://app.service.example/v1/map/content?contentid="+contentBean.getContentid();
                    final RequestParams params=new RequestParams(url);
                    // The intent is final so this asynchronous callback can fill it and start the
                    // activity only after the content has arrived.
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject data=new JSONObject(result);
                                int code=data.getJSONObject("meta").getInt("code");
                                // Only a meta code of 200 opens the screen; other codes are just
                                // logged, and errors, cancellation or parse failures leave the tap
                                // without effect.
                                if(code==200){
                                    // Only the first element of the data array is used, passed on
                                    // as a one-item list under the "nearContentList" extra.
                                    JSONObject content=data.getJSONArray("data").getJSONObject(0);;
                                    Gson gson=new Gson();
                                    NearContent nc=gson.fromJson(content.toString(),NearContent.class);
                                    Log.e("nearContent:",nc.toString());
                                    ArrayList<NearContent> nearContentList=new ArrayList<NearContent>();
                                    nearContentList.add(nc);
                                    intent.putExtra("nearContentList",nearContentList);
                                    startActivity(intent);
                                }else {
                                    Log.e("ReceiveLike","code="+code);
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
                }else if (dataBean.getLiketype()==2){
                    Intent intent=new Intent(ReceiveLike.this,AlbumInfomation.class);
                    MyLikes.DataBean.AlbumBean albumBean=dataBean.getAlbum();
                    Album album= new Album();

                    // Field-by-field copy from the response bean into the Album that
                    // AlbumInfomation receives as the "album" extra; fields not copied here keep
                    // Album's defaults.
                    album.setAlbumid(albumBean.getAlbumid());
                    album.setPublictype(albumBean.getPublictype());
                    album.setAlbumname(albumBean.getAlbumname());
                    album.setAlbumtype(albumBean.getAlbumtype());
                    album.setBegintime(albumBean.getBegintime());
                    album.setCover(albumBean.getCover());
                    album.setCreatetime(albumBean.getCreatetime());
                    album.setEndtime(albumBean.getEndtime());
                    album.setLatitude(albumBean.getLatitude());
                    album.setLongitude(albumBean.getLongitude());
                    album.setNickname(albumBean.getNickname());
                    album.setProvicecode(albumBean.getProvicecode());
                    album.setSignature(albumBean.getSignature());

                    intent.putExtra("album",album);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * 数据
     */
    private void initData() {
        // The extra must be an ArrayList of FriendData or absent, since it is cast without a
        // check.
        mFriendList = (ArrayList<FriendData>) getIntent().getSerializableExtra("friends");

        mTitleBarView.setCenterTexiView("收到的赞");
        mTitleBarView.settextColor(Color.GRAY);
        mTitleBarView.setLeftButton(R.mipmap.fanhui_04);

        // The token saved on the SD card is read once here and reused by every getData call.
        user_token = SDCardHelper.loadFileFromSdCard("user_token", ReceiveLike.this);
        mQueue = Volley.newRequestQueue(this);
        // The list must exist before the first response, since every success path clears it or
        // appends to it.
        myLikeList=new ArrayList<MyLikes.DataBean>();
        // The first load decides whether the empty layout or the list is shown.
        getData(1);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads when the activity is destroyed.
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * 视图
     */
    private void initView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.receivezan_titlebar);
        mLv_cotent = (PullToRefreshListView) findViewById(R.id.receivezan_lv);
        // BOTH enables pull-down refresh and pull-up loading, which drive the two callbacks set in
        // initEvent.
        mLv_cotent.setMode(PullToRefreshBase.Mode.BOTH);
        mLl_none = (LinearLayout) findViewById(R.id.ll_none_graffiti);
    }

    /**
     * 请求收到的赞列表
     * @param page 页码
     */
    public void getData(final int page){
        // Token and page go as query parameters; Volley runs the callbacks below on the main
        // thread, which lets them change views directly.
        String url = "https://app.service.example/v1/users/likelist?user_token="+user_token+"&page="+page;
        Log.e("ReceiveLike","likelist page="+page);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Volley's StringRequest decodes bodies as ISO-8859-1 when the response names
                    // no charset; turning the text back into those bytes and decoding them as
                    // UTF-8 recovers the server's UTF-8 text.
                    String str = new String(s.getBytes("iso-8859-1"),"utf-8");
                    Log.e("ReceiveLike",str);
                    Gson gson = new Gson();
                    MyLikes myLikes = gson.fromJson(str,MyLikes.class);

                    if (myLikes.getMeta().getCode() == 200) {

                        // An empty first page clears the list and shows the none layout. An empty
                        // later page falls to the else branch instead, appends nothing and still
                        // sets mPage to that page.
                        if (myLikes.getData().size() <= 0 && page == 1) {
                            mPage = 1;
                            myLikeList.clear();
                            if (mAdapter != null) {
                                mAdapter.setData(myLikeList);
                                mAdapter.notifyDataSetChanged();
                            }
                            mLl_none.setVisibility(View.VISIBLE);
                            mLv_cotent.setVisibility(View.VISIBLE);
                        } else {
                            mLl_none.setVisibility(View.GONE);
                            mLv_cotent.setVisibility(View.VISIBLE);
                            if (page == 1) {
                                mPage = 1;
                                myLikeList.clear();
                                // Page 1 replaces the list object with the server's own list
                                // rather than copying into it, so the adapter is handed the new
                                // reference below.
                                myLikeList = myLikes.getData();
                            } else {
                                // Later pages append in order; for example, 10 items from page 1
                                // plus 10 from page 2 give 20 items, with mPage set to 2.
                                myLikeList.addAll(myLikes.getData());
                                mPage = page;
                            }

                            // The adapter is created on the first non-empty response and reused
                            // afterwards; the friend list is attached again each time.
                            if (mAdapter == null) {
                                mAdapter = new MyLikesAdapter(ReceiveLike.this, myLikeList);
                                mAdapter.setFriendList(mFriendList);
                                mLv_cotent.setAdapter(mAdapter);
                            } else {
                                mAdapter.setData(myLikeList);
                                mAdapter.setFriendList(mFriendList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        // Every branch, including code errors, exceptions and network errors, ends
                        // with onRefreshComplete so the pull indicator stops.
                        mLv_cotent.onRefreshComplete();
                    }else {
                        Log.e("ReceiveComment","code error:"+myLikes.getMeta().getCode());
                        mLv_cotent.onRefreshComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ReceiveComment","catch error:"+e.getMessage());
                    mLv_cotent.onRefreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures leave myLikeList and mPage unchanged.
                Log.e("ReceiveComment"," error:"+volleyError.getMessage());
                mLv_cotent.onRefreshComplete();
            }
        });
        mQueue.add(request);
    }
}
