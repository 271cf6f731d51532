/*
 * Shows friends' graffiti posts in a pull-to-refresh list and keeps it updated from network
 * responses and EventBus events. onCreateView starts the chain: getFriendDatas requests the friend
 * list, processData parses it into friendDatas and then calls getData(1,-1) for the first page of
 * posts. getData and getCycleData append parsed posts to mNearContentList, and one
 * GraffitiCircleAdapter shares that list and redraws it. Posts are only requested once friendDatas
 * is non-null, because the adapter needs it. Pulling down reloads page 1 and pulling up requests
 * mPage+1. The events trigger reloads, jumps to a position and the share popup.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.GraffitiMessageEvent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.LittleAlbum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContentAndRoad;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiCircleAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.eventbus.ShareEvent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.SharePopWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GraffitiCircleFragment extends Fragment {
    private PullToRefreshListView mPtr_lv;
    private ListView mLv_graffiti;
    private LinearLayout mLl_none;
    private RequestQueue mQueue;
    private Context mContext;
    private GraffitiCircleAdapter mAdapter;
    /**
     * Posts from every loaded page in display order, passed to the adapter by reference; a request
     * for page 1 empties it.
     */
    private ArrayList<NearContentAndRoad> mNearContentList;
    /**
     * Last page requested: pull-up increments it, page 1 resets it to 1, a failed latest page
     * rolls it back, and showMessageEvent sets it to the last page loaded.
     */
    private int mPage = 1;
    /**
     * Stays -1 in this class, which getData treats as no row to scroll to.
     */
    private int mPosition=-1;
    /**
     * Null until the first friend-list response is parsed; getData reads null as a cue to fetch
     * friends before any posts.
     */
    private List<FriendData>friendDatas;
    private ImageButton imageButton;
    /**
     * Saved state from onCreateView, passed on unchanged to the adapter.
     */
    private Bundle saved;
    // number of circle pages to load in sequence; 0 when idle
    private int cyclePage=0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the adapter and showing Toasts from network callbacks.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.graffiti_fragment_layout, null);
        // onCreateView can run again on a fragment that is still registered, and EventBus throws
        // if the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // The queue outlives view recreation and is stopped only in onDestroy.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        mNearContentList = new ArrayList<>();
        mPtr_lv = (PullToRefreshListView) view.findViewById(R.id.lv_graffitlist);
        mLl_none = (LinearLayout) view.findViewById(R.id.ll_none_graffiti);
        // BOTH enables pull-down (reload page 1) and pull-up (next page), which initEvent wires to
        // getData.
        mPtr_lv.setMode(PullToRefreshBase.Mode.BOTH);
        mLv_graffiti = mPtr_lv.getRefreshableView();
        imageButton = (ImageButton) view.findViewById(R.id.graffiti_fragment_imagebutton);
        saved = savedInstanceState;
        // Posts come later, from processData, once the friend list has arrived.
        getFriendDatas();
        initEvent();
        return view;
    }

    /**
     * Expects {"data":{"FriendData":[...]}} with userid, nickname and origin_nickname on every
     * entry; a missing one throws JSONException, which drops the rest and skips the post reload.
     */
    private void processData(String data) {
        if(friendDatas==null){
            friendDatas = new ArrayList<>();
        }
        JSONArray friendDataArray;
        try {
            JSONObject friendDatas_json = new JSONObject(data);
            friendDataArray = friendDatas_json.getJSONObject("data").getJSONArray("FriendData");
            // Refilled rather than appended, so repeated refreshes don't duplicate friends.
            friendDatas.clear();
            for(int i=0;i<friendDataArray.length();i++){
                JSONObject friend = friendDataArray.getJSONObject(i);
                FriendData fd = new FriendData();
                fd.setUserid(friend.getString("userid"));
                fd.setNickname(friend.getString("nickname"));
                fd.setOrigin_nickname(friend.getString("origin_nickname"));
                ArrayList<String>tags  =new  ArrayList<>();
                JSONArray tagArray=null;
                try{
                    // A missing or non-array "tag" throws here, is swallowed, and leaves that
                    // friend with an empty tag list.
                    tagArray = friend.getJSONArray("tag");
                }catch (Exception e){

                }

                if(tagArray!=null){
                    for(int j=0;j<tagArray.length();j++){
                        tags.add(tagArray.getString(j));
                    }
                }
                fd.setTags(tags);
                friendDatas.add(fd);
            }
            // Reached only when every entry parsed, so posts load against a complete friend list.
            getData(1,-1);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException:",e.getMessage());
        }
    }

    /**
     * Reads the token from the application object, unlike getData, which reads it from a file;
     * errors are ignored, so friendDatas keeps its previous value.
     */
    private void getFriendDatas(){
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        String user_token = myApplication.getUser_token();
        final String url = "https://app.graffiti.example/v1/users/friendlist?user_token="+user_token;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(result!=null){
                    processData(result);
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
     * Only message -1 is handled: a position reloads every page up to and including the one
     * holding it, and -1 reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMessageEvent(GraffitiMessageEvent messageEvent) {
        final int message = messageEvent.getMessage();
        if (message == -1) {
           if (messageEvent.getPosition()!=-1){
                int page;
                // Pages hold 20 rows: position 40 gives page 2, position 41 gives 41/20+1 = 3, and
                // position 0 gives page 0, which getCycleData treats as idle.
                if(messageEvent.getPosition()%20==0){
                    page = messageEvent.getPosition()/20;
                }else{
                    page = messageEvent.getPosition() / 20+1;
                }
                Log.e("GraffitiCircleFragment","page:"+page);
                // Must be set before getCycleData, which returns at once while cyclePage is 0 or
                // less.
                cyclePage = page;
                getCycleData(1,messageEvent.getPosition());
                Log.e("GraffitiCircleFragment","pos:"+messageEvent.getPosition());
                // Lets the next pull-up continue after the pages just loaded.
                mPage = page;
            }else{
               getData(1, mPosition);
           }
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    private void initEvent() {
        mPtr_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows only when the first visible row index is above 5.
                if(firstVisibleItem>5){
                    imageButton.setVisibility(View.VISIBLE);
                }else{
                    imageButton.setVisibility(View.GONE);
                }
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtr_lv.getRefreshableView().setSelection(0);
            }
        });
        mPtr_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mPtr_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Header labels (pull-down) and footer labels (pull-up) are set here, on each
                // pull-down.
                refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
                refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
                refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
                refreshView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
                refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
                refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
                // Page 1 empties the list and resets mPage inside getData.
                getData(1, -1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; onErrorResponse rolls it back if this page
                // fails, so the next pull-up asks for the same page again.
                mPage ++;
                Log.e("onPullUpToRefresh", "onPullUpToRefresh: "+mPage);
                getData(mPage, -1);
            }
        });
    }
    /**
     * Loads one page of friends' posts and merges it into the list; when position is not -1 it
     * scrolls afterwards. With no friend list yet, it ends the spinner and fetches friends
     * instead, and processData then loads page 1 rather than the requested page.
     */
    private void getData(final int page, final int position) {
        Log.e("GraffitiCircleFragment","page:"+page);
        if(friendDatas==null){
                mPtr_lv.onRefreshComplete();
                getFriendDatas();
                return;
        }
        String user_token = SDCardHelper.loadFileFromSdCard("user_token",getActivity());
        String url = "https://app.graffiti.example/v1/map/content/friend?user_token=" +user_token+ "&page=" + page;
        Log.e("GraffitiCircleFragment：","https://app.graffiti.example/v1/map/content/friend?page=" + page);
        // The list is emptied when the request is sent, not when it answers, so page 1 always
        // starts from an empty list.
        if (page == 1) {
            mNearContentList.clear();
            mPage = 1;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Gson gson = new Gson();
                    // Volley decodes the body with the charset from the response header,
                    // ISO-8859-1 when none is given; turning it back into bytes and decoding as
                    // UTF-8 recovers UTF-8 text.
                    String graffitiDataStr = new String(s.getBytes("iso-8859-1"), "utf-8");
                    JSONObject graffitiObj = new JSONObject(graffitiDataStr);
                    // Any other meta.code shows a Toast with the code and leaves the list
                    // unchanged.
                    if (graffitiObj.getJSONObject("meta").getInt("code") == 200) {
                        JSONArray content = graffitiObj.getJSONObject("data").getJSONArray("content");
                        // An empty first page shows the placeholder; an empty later page leaves
                        // the list as it is.
                        if(content.length()<=0&&page==1 ){
                            mLl_none.setVisibility(View.VISIBLE);
                            mPtr_lv.setVisibility(View.GONE);
                        }else{
                            mLl_none.setVisibility(View.GONE);
                            mPtr_lv.setVisibility(View.VISIBLE);
                            for (int i = 0; i < content.length(); i++) {
                                JSONObject obj = content.getJSONObject(i);
                                // contenttype 1 becomes NearContent and 3 becomes LittleAlbum; any
                                // other type stays null and is skipped.
                                int type = obj.getInt("contenttype");
                                NearContentAndRoad nearContentAndRoad = null;
                                if (type == 1) {
                                    nearContentAndRoad = gson.fromJson(obj.toString(), NearContent.class);
                                    nearContentAndRoad.setContenttype(1);
                                } else if (type == 3) {
                                    nearContentAndRoad = gson.fromJson(obj.toString(), LittleAlbum.class);
                                    nearContentAndRoad.setContenttype(3);
                                }
                                if (nearContentAndRoad != null) {
                                    // Albums with a null or empty contentlist are dropped.
                                    if (type == 3) {
                                        try{
                                            LittleAlbum littleAlbum = (LittleAlbum) nearContentAndRoad;
                                            if(littleAlbum.getContentlist()!=null&&littleAlbum.getContentlist().size()>0){
                                                mNearContentList.add(nearContentAndRoad);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    } else {
                                        mNearContentList.add(nearContentAndRoad);
                                    }

                                }
                            }
                            // Created once around mNearContentList; later pages only hand the list
                            // back and notify.
                            if(mAdapter==null){
                                mAdapter = new GraffitiCircleAdapter(mNearContentList, mContext,friendDatas,saved,0,getActivity());
                                mPtr_lv.setAdapter(mAdapter);
                            }else{
                                mAdapter.setData(mNearContentList);
                                mAdapter.notifyDataSetChanged();
                                // Reattaches the adapter if the inner ListView has none.
                                if (mLv_graffiti.getAdapter() == null) {
                                    mPtr_lv.setAdapter(mAdapter);
                                }
                            }
                            mPtr_lv.onRefreshComplete();
                            if (position != -1) {
                                mLv_graffiti.setSelection(mPosition);
                                mPtr_lv.getRefreshableView().setSelection(mPosition);
                            }
                        }
                    } else {
                        Log.e("请求返回码：",""+graffitiObj.getJSONObject("meta").getInt("code"));
                        Toast.makeText(mContext,"code错误：" + graffitiObj.getJSONObject("meta").getInt("code"), Toast.LENGTH_SHORT).show();
                        mPtr_lv.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error：","error"+e.getMessage());
                    mPtr_lv.onRefreshComplete();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Rolls back only the newest page above 1: if page 3 fails while mPage is 3, mPage
                // becomes 2, but a late failure of an older page leaves mPage alone.
                if (page > 1 && page == mPage) {
                    mPage = page - 1;
                }
                Toast.makeText(mContext, "加载失败！", Toast.LENGTH_SHORT).show();
                mPtr_lv.onRefreshComplete();
            }
        });
        mQueue.add(request);
    }

    /**
     * Rebuilds the list from the circle endpoint one page at a time, from page up to cyclePage,
     * each response sending the next request, and redraws only after the last page. For example,
     * with cyclePage 3, pages 1 and 2 only append and page 3 redraws, scrolls and sets cyclePage
     * back to 0.
     */
    private void getCycleData(final int page,final int position) {
        if(cyclePage<=0){
            Log.e("GraitiCircleFragment","Cyclepage:"+page);
            return;
        }else{
            Log.e("GraffitiCircleFragment ","page" + page);
            // Without friends it stops quietly; unlike getData it doesn't fetch them.
            if(friendDatas==null){
                return;
            }
            String user_token = SDCardHelper.loadFileFromSdCard("user_token",getActivity());
            String url = "https://app.graffiti.example/v1/map/content/circle?user_token=" +user_token+ "&page=" + page;
            Log.e("GraffitiCircleFragment","url :"+"https://app.graffiti.example/v1/map/content/circle?page=" + page);
            // The chain starts at page 1, so the list is emptied before the first request.
            if (page == 1) {
                mNearContentList.clear();
                mPage = 1;
            }
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        Gson gson = new Gson();
                        String graffitiDataStr = new String(s.getBytes("iso-8859-1"), "utf-8");
                        JSONObject graffitiObj = new JSONObject(graffitiDataStr);
                        if (graffitiObj.getJSONObject("meta").getInt("code") == 200) {
                            JSONArray content = graffitiObj.getJSONObject("data").getJSONArray("content");
                            if(content.length()<=0&&page==1 ){
                                mLl_none.setVisibility(View.VISIBLE);
                                mPtr_lv.setVisibility(View.GONE);
                            }else{
                                mLl_none.setVisibility(View.GONE);
                                mPtr_lv.setVisibility(View.VISIBLE);
                                for (int i = 0; i < content.length(); i++) {
                                    // Every row from this endpoint is taken as a single post (type
                                    // 1); getData also accepts albums.
                                    NearContent nearContent = new NearContent();
                                    JSONObject obj = content.getJSONObject(i);
                                    nearContent = gson.fromJson(obj.toString(), NearContent.class);
                                    nearContent.setContenttype(1);
                                    mNearContentList.add(nearContent);
                                }
                                // Requests go strictly in order, because each next page is sent
                                // from the previous response.
                                if(page<cyclePage){
                                    Log.e("GraitiCircleFragment","1:cyclePage:page/"+cyclePage+":"+page);
                                    if(page==cyclePage){
                                        getCycleData(page+1,position);
                                    }else{
                                        getCycleData(page+1,position);
                                    }
                                }else{
                                    Log.e("GraitiCircleFragment","2:cyclePage:page/"+cyclePage+":"+page);
                                    if(mAdapter==null){
                                        mAdapter = new GraffitiCircleAdapter(mNearContentList, mContext,friendDatas,saved,0,getActivity());
                                        mPtr_lv.setAdapter(mAdapter);
                                    }else{
                                        mAdapter.setData(mNearContentList);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Scrolls only when the final page lands, to the row position
                                    // passed into the chain.
                                    if (position != -1) {
                                        if(page==cyclePage){
                                            mLv_graffiti.setSelection(position);
                                            mPtr_lv.getRefreshableView().setSelection(position);
                                        }
                                    }
                                    // Marks the chain idle, so a later call returns at once.
                                    cyclePage = 0;
                                }

                                // Runs for every page of the chain, not only the last.
                                mPtr_lv.onRefreshComplete();
                            }
                        } else {
                            Log.e("请求返回码：",""+graffitiObj.getJSONObject("meta").getInt("code"));
                            Toast.makeText(mContext,"code错误：" + graffitiObj.getJSONObject("meta").getInt("code"), Toast.LENGTH_SHORT).show();
                            mPtr_lv.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("GraitiCircleFragment","error"+e.getMessage());
                        mPtr_lv.onRefreshComplete();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed page ends the chain; pages already appended stay in the list.
                    Toast.makeText(mContext, "加载失败！", Toast.LENGTH_SHORT).show();
                    mPtr_lv.onRefreshComplete();
                }
            });
            mQueue.add(request);
        }
    }

    /**
     * Handles only place 0 with a post attached and builds the share content from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shareToWX(ShareEvent shareEvent) {
        final NearContent nearContent = shareEvent.getNearContent();
        if (shareEvent.getPlace() == 0) {
            if (nearContent != null) {
                String url="";
                // Image choice goes photo, then thumbnail, then the user's photo; the literal text
                // "null" counts as absent.
                if(!TextUtils.isEmpty(nearContent.getPhoto())&&!nearContent.getPhoto().equals("null")){
                    url = OSShelp.getImageUrlByImageName(nearContent.getPhoto());
                }else if(!TextUtils.isEmpty(nearContent.getThumbnail())&&!nearContent.getThumbnail().equals("null")){
                    url = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
                }else{
                    url = OSShelp.getImageUrlByImageName(nearContent.getUserphoto());
                }
                String title;
                if(!TextUtils.isEmpty(nearContent.getWords())&&!"null".equals(nearContent.getWords())){
                    // Titles over 100 characters are cut to 96 plus "...": a 150-character text
                    // gives 99 characters, and exactly 100 stays whole.
                    if(nearContent.getWords().length()>100){
                        String tem = nearContent.getWords().substring(0,96);
                        tem +="...";
                        title = tem;
                    }else{
                        title = nearContent.getWords();
                    }
                }else{
                    title="每一次涂鸦，都是记录人生足迹！";
                }
                // The shared page is addressed by the post's contentid.
                String webpageUrl = "http://app.graffiti.example/pagemodel/map/content/content.html?contentid="+nearContent.getContentid();
                String description = nearContent.getNickname()+"在跬步江湖发布涂鸦，你发现了吗？";
                // The list's root view is passed to the popup, and no reference to the popup is
                // kept here.
                new SharePopWindow(getActivity(), url, webpageUrl, title, description, mPtr_lv.getRootView());
            }
        }
    }
    /**
     * Acts only on page 0: after login it refetches friends, which reloads page 1; otherwise it
     * sets the list to its refreshing state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(LastRefresh refresh) {
        //刷新
        if (refresh.getPage() == 0) {
            if(refresh.isLogin()){
                getFriendDatas();
            }else{
                mPtr_lv.setRefreshing();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshActivity(String refresh) {
        if (refresh.equals("refresh")) {
            getFriendDatas();
        }
    }
    @Override
    public void onDestroy(){
        // Registration starts in onCreateView but ends only here, so events still arrive while the
        // fragment has no view.
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (mQueue != null) {
            // Stops the queue's dispatchers, so pending requests are not processed after the
            // fragment is destroyed.
            mQueue.stop();
        }
    }
}
