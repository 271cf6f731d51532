/*
 * Shows another user's graffiti posts in a pull-to-refresh list that loads by page number.
 * onCreate binds the views, reads the friend record and friend flag from the launching Intent,
 * then loads page 1. Pulling down reloads page 1, and pulling up asks for the next page. Each
 * page's JSON is parsed with Gson into NearContent items, which are appended to nearContentList
 * and stamped with the friend's photo, id and nickname. A Volley like-status request is then sent
 * for every item in the list. When every request in that round has been counted, the handler binds
 * or refreshes the adapter. likeRound tags each round so that answers from an older round are
 * ignored.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.OtherGraffAdaPter;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 其他用户涂鸦
 */
public class OtherGraffit extends AppCompatActivity {


    /**
     * Set to Mode.BOTH in findView, so it has both a pull-down header and a pull-up footer.
     */
    private PullToRefreshListView listView;
    private TitleBarView titleBarView;//标题栏
    /**
     * Holds every page loaded so far and is cleared when page 1 is requested. The adapter is
     * handed this same list object.
     */
    private ArrayList<NearContent> nearContentList;
    private RequestQueue mQueue;
    private OtherGraffAdaPter mAdapter;
    private Calendar calendar = Calendar.getInstance();
    private MyApplication myApplication;
    private String userid;
    /**
     * Sent as the isfriend query value: 1 when the Intent's "isfriend" extra is true, otherwise 2.
     */
    private int isfriend;
    /**
     * Last page requested. It is incremented before a pull-up fetch and reset to 1 whenever page 1
     * is fetched.
     */
    private int mPage = 1;//当前页码数
    /**
     * Number of like requests in the current round that have been counted, either a code-200
     * answer or a Volley error. When it equals the list size, the handler is told to redraw.
     */
    int count = 0;
    /**
     * Generation counter, bumped on each page-1 load and again whenever a new batch of like
     * requests goes out. Each callback captures the value and returns early if it has since
     * changed.
     */
    private int likeRound;
    /**
     * Filled from the application the first time a page is parsed, then reused in every like URL.
     */
    private String user_token;
    /**
     * Friend record from the Intent's "formap" extra, supplying the id, nickname and photo. When
     * it is null, no title is set and nothing is fetched.
     */
    private friendFormap formap;
    //当为空页面的时候显示
    private LinearLayout mLl_none;


    /**
     * Message what == 1 is sent only after a like round completes. It is the single place where
     * rows reach the screen on a successful non-empty load.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.e("OtherGraffAdaPter", "case 1");
                    // The adapter is built on the first completed round. Later rounds reuse it,
                    // pass the list again and call notifyDataSetChanged.
                    if (mAdapter == null) {
                        mAdapter = new OtherGraffAdaPter(OtherGraffit.this);
                        mAdapter.setList(nearContentList);
                        listView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setList(nearContentList);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Stops the header or footer spinner that started the load.
                    listView.onRefreshComplete();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_graffit);
        // findView must run first because initData writes to titleBarView, and getNearContent
        // touches listView and mLl_none.
        findView();
        initData();
        initEvent();

    }

    /**
     * 点击事件
     */
    private void initEvent() {
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OtherGraffit.this, GraffitiInfoActivity.class);
                // Subtracts one from the clicked position to get the list index, so position 1
                // maps to nearContentList index 0.
                NearContent nearContent = nearContentList.get(position - 1);
                intent.putExtra("nearcontent", nearContent);
                startActivity(intent);

            }
        });
        // OnRefreshListener2 gets separate callbacks for pulling down and pulling up, matching
        // Mode.BOTH.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新头部设置文字
                refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
                // getLoadingLayoutProxy(true, false) changes only the header labels, and (false,
                // true) below changes only the footer labels.
                refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
                refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

                //刷新尾部设置文字
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
                refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
                refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
                try {
                    // Passing page 1 makes getNearContent clear the list and reset mPage, so this
                    // acts as a full reload.
                    getNearContent(1);
                } catch (IndexOutOfBoundsException e) {
                    Toast.makeText(myApplication, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            //上拉刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage++;
                Log.e("onPullUpToRefresh", "onPullUpToRefresh: " + mPage);
                try {
                    // For example, after the initial load mPage is 1, so the first pull-up
                    // requests page 2 and appends to the list.
                    getNearContent(mPage);
                } catch (IndexOutOfBoundsException e) {
                    Toast.makeText(myApplication, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 初始化数据
     */

    private void initData() {
        nearContentList = new ArrayList<>();
        Intent intent = getIntent();
        // May be null if the extra is absent, which skips both the title and the first fetch
        // below.
        formap= (friendFormap) intent.getSerializableExtra("formap");
        boolean friend = intent.getBooleanExtra("isfriend", false);
        if (friend) {
            isfriend = 1;
        } else {
            isfriend = 2;
        }
        // This queue carries only the per-item like requests; the page request itself goes through
        // xUtils.
        mQueue = Volley.newRequestQueue(this);
        userid = formap != null ? formap.getUsetid() : null;

        myApplication = ((MyApplication) getApplication());

        if (nearContentList == null) {
            Toast.makeText(this, "list is null", Toast.LENGTH_SHORT).show();
        }
        if(formap!=null){
            titleBarView.setCenterTexiView(formap.getUseridnickname()+"的涂鸦");
            titleBarView.setLeftButton(R.mipmap.fanhui_04);
            try {
                getNearContent(1);
            } catch (IndexOutOfBoundsException e) {
                Toast.makeText(myApplication, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }



    }

    /**
     * 绑定View
     */
    private void findView() {
        listView = (PullToRefreshListView) findViewById(R.id.activity_other_graffit_listview);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        mLl_none= (LinearLayout) findViewById(R.id.ll_none_graffiti);
        titleBarView= (TitleBarView) findViewById(R.id.activity_other_graffit_titlebar);
    }


    /**
     * Zero-pads month and day and joins them with dashes, so month 3 and day 7 become "03" and
     * "07", while month 12 stays "12".
     */
    private String setDate(int year, int month, int day) {
        String dateTime = year + "年" + month + "月" + day + "日";
        String smonth;
        String sdate;
        if (month < 10) {
            smonth = "0" + month;
        } else {
            smonth = "" + month;
        }
        if (day < 10) {
            sdate = "0" + day;
        } else {
            sdate = "" + day;
        }
        return year + "-" + smonth + "-" + sdate;
    }

    /**
     * 获取该用户的涂鸦
     */
    private void getNearContent(final int page) throws IndexOutOfBoundsException{


        // Looks the application up here so the token lookup below has an application object even
        // if the field is still unset.
        if (myApplication == null) {
            myApplication = (MyApplication) this.getApplication();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String localdate = setDate(year, month, day);

        // userid comes from formap and page from the caller; the query also carries the logged-in
        // user's token and the isfriend value.
        String url = "https://app.stepmap.example/v1/map/content/other?" + "user_token=" + myApplication.getUser_token() + "&otheruserid=" + userid + "&isfriend=" + isfriend + "&page=" + page;
        LogUtil.e("otheruserid=" + userid + "&isfriend=" + isfriend + "&page=" + page);

        // A page-1 load empties the list, bumps likeRound so in-flight like answers for the old
        // list are dropped, and resets mPage so the next pull-up asks for page 2.
        if (page == 1) {
            nearContentList.clear();
            likeRound++;
            mPage = 1;
        }


        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();

                try {
                    JSONObject NearJson = new JSONObject(result);
                    JSONObject meta = NearJson.getJSONObject("meta");
                    // Only meta.code 200 is treated as success. Any other code shows meta.message
                    // as a toast and ends the refresh.
                    if (meta.getInt("code") == 200) {
                        JSONArray jsonArray = NearJson.getJSONArray("data");
                        // Only an empty page 1 shows the empty view. For example, an empty page 3
                        // keeps the list visible, and no rows are appended.
                        if (jsonArray.length() > 0 || page != 1) {
                            mLl_none.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);





                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Each array element is turned back into JSON text and mapped by
                                // Gson onto NearContent.
                                NearContent nearContent = gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                                nearContentList.add(nearContent);
                            }
                            if(nearContentList.size()>0){
                                // Walks the whole list, not just the new page, setting photo, user
                                // id and nickname from formap. The nickname becomes "我" when
                                // formap has none.
                                for (int i=0;i<nearContentList.size();i++){
                                    nearContentList.get(i).setUserphoto(formap.getUseridphoto());
                                    String nickname = formap.getUseridnickname();
                                    if (user_token == null) {
                                        user_token = myApplication.getUser_token();
                                    }
                                    try {
                                        // A NumberFormatException here is only logged, and the
                                        // item is kept.
                                        nearContentList.get(i).setUserid(formap.getUsetid());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    if (nickname == null) {
                                        nearContentList.get(i).setNickname("我");
                                    } else {

                                        nearContentList.get(i).setNickname(nickname);
                                    }




                                }

                                //請求每條涂鸦點贊狀態
                                count=0;
                                // Starts a new like round: the counter resets, and the new tag is
                                // captured in round for the callbacks below.
                                likeRound++;
                                final int round = likeRound;
                                // Sends one request per item in the entire list. For example,
                                // after two pages of 10 items each, 20 requests go out, and the
                                // handler fires when count reaches 20.
                                for (int i=0;i<nearContentList.size();i++){
                                    String getLikesURL="https://app.stepmap.example/v1/map/content/like?user_token="+user_token+"&contentid="+nearContentList.get(i).getContentid();
                                    Log.e("getLikesURL","contentid="+nearContentList.get(i).getContentid());

                                    // Copies the index into a final local so the Volley callback
                                    // can write back to the matching item.
                                    final int finalI = i;
                                    StringRequest req=new StringRequest(Request.Method.GET, getLikesURL, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            Log.e("OtherGraffAdaPter",s);
                                            // A response from an older round returns here without
                                            // touching the list or the counter.
                                            if (round != likeRound) {
                                                return;
                                            }
                                            try {
                                                JSONObject likesjson=new JSONObject(s);
                                                int code=likesjson.getJSONObject("meta").getInt("code");
                                                if(code==200){
                                                    JSONObject data=likesjson.getJSONObject("data");

                                                    // The server sends total as a string, so it is
                                                    // parsed to an int; like is read directly as an int.
                                                    nearContentList.get(finalI).setTotallike(Integer.parseInt(data.getString("total")));

                                                    nearContentList.get(finalI).setLiked(data.getInt("like"));
                                                    count++;
                                                    Log.e("OtherGraffAdaPter","count:"+count+":"+nearContentList.size());

                                                    // The UI refreshes only after the last counted
                                                    // answer of this round, not after each one.
                                                    if(count==nearContentList.size()){
                                                        Message message=Message.obtain();
                                                        message.what=1;
                                                        handler.sendMessage(message);
                                                    }
                                                }else{
                                                    Log.e("OtherGraffAdaPter","返回code错误");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Log.e("OtherGraffAdaPter",e.getMessage());
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            if (round != likeRound) {
                                                return;
                                            }
                                            // Errors also count toward completion, so a failed
                                            // like request does not keep the list from being
                                            // shown.
                                            count++;
                                            if(count==nearContentList.size()){
                                                Message message=Message.obtain();
                                                message.what=1;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    });
                                    mQueue.add(req);
                                }



                            }






                        } else {
                            // An empty first page hides the list, shows mLl_none and stops the
                            // spinner.
                            mLl_none.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            listView.onRefreshComplete();
                        }
                    } else {
                        listView.onRefreshComplete();
                        Toast.makeText(OtherGraffit.this, meta.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON only ends the refresh; the list keeps whatever it held
                    // before.
                    listView.onRefreshComplete();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure on the page request stops the spinner and leaves the list
                // unchanged.
                listView.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

}
