/*
 * Shows a user's graffiti posts in a three-column RecyclerView grid, with pull-to-refresh and
 * loading of further pages on scroll. onCreateView finds the views, then initData sets up the
 * grid, the Volley queue and the arguments and requests page 1, and initEvent attaches the refresh
 * and scroll listeners that call getNearContent again. getNearContent fetches one page of posts
 * with xUtils, then a Volley request fetches the details of the first post, and the author fields
 * of every post are overwritten before the list is shown. The list, the page counter and the
 * isLoad flag are fragment fields shared by both listeners and both callbacks.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.OtherInfos;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoList;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiGridViewAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.MyGraffRecycleViewHold;
import com.garrotec.admin.kuibu.qkbb.decoration.MyGraffDecoration;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * isMe must be set through setMe before the view is created, because initData requests page 1 at
 * once and getNearContent reads isMe to choose the URL.
 */
public class MyGraffitiGridViewFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * Created once and afterwards only cleared or appended to, so the same object is handed to the
     * adapter and to the detail screen.
     */
    private ArrayList<NearContent> nearContentList;
    private List<OtherInfos> list;
    private String userid;
    private boolean isMe;
    private String user_token;
    private MyApplication myApplication;
    /**
     * Volley queue for the detail request; initData creates it only if it is absent, and onDestroy
     * stops it.
     */
    private RequestQueue mQueue;

    /**
     * Read from the arguments in initData and sent as the isfriend query value when viewing
     * another user's posts.
     */
    private int isfriend;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mygraffiti_gridview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_mygraff_recyclerview);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_mygraff_swiperefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.blue_btn_bg_color, R.color.gray_btn_bg_color);

        // refreshLayout is assigned before initData starts the first request, because that
        // request's callbacks call setRefreshing on it.
        initData();
        initEvent();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops Volley's dispatcher threads, so no detail request still queued is processed after
        // the fragment is destroyed.
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    private SwipeRefreshLayout refreshLayout;
    private void initEvent() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, and getNearContent empties the list for page
                // 1 before sending the request; HasNewAlbum is posted on the default EventBus for
                // any subscriber.
                mPage=1;
                getNearContent(mPage);
                EventBus.getDefault().post(new HasNewAlbum());
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                state = newState;

                GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();

                int lastPostion = layoutManager.findLastVisibleItemPosition();

                // With 12 items and last visible position 11, the test 11 >= 11 holds; mDy > 0
                // means the last onScrolled moved down, and isLoad blocks a second page request
                // until a callback sets it back to true.
                int totalItemCount = layoutManager.getItemCount();
                LogUtil.e("lastPostion"+lastPostion);
                LogUtil.e("totalItemCount"+totalItemCount);
                LogUtil.e("mDy"+mDy);
                // Load the next page once scrolled to the end while moving down
                if (lastPostion >= totalItemCount - 1&&mDy > 0 && state == RecyclerView.SCROLL_STATE_IDLE&&isLoad){
                    LogUtil.e("加载");
                    refreshLayout.setRefreshing(true);
                    mPage++;
                    // Stays false until a successful detail response, a non-200 meta code, or an
                    // error callback resets it.
                    isLoad = false;
                    getNearContent(mPage);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest dy is kept, so the end-of-list test sees the direction of the
                // last scroll step before the grid went idle.
                mDy = dy;
            }
        });
    }

    /**
     * Page counter shared by the refresh and scroll listeners; pages start at 1.
     */
    private int mPage = 1;
    private int mDy;
    private int state;
    private void initData() {

        // The scroll listener casts the layout manager back to GridLayoutManager, so it must stay
        // one.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new MyGraffDecoration(Color.WHITE,5));

        myApplication = (MyApplication) getActivity().getApplication();
        user_token = myApplication.getUser_token();
        //创建队列
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        // getArguments must be non-null here; when the isfriend key is missing, getInt yields 0.
        Bundle bundle = getArguments();
        userid = bundle.getString("userid");
        isfriend = bundle.getInt("isfriend");
       getNearContent(mPage);
    }

    /**
     * Zero-pads month and day to two digits, so month 3 and day 7 become 03 and 07 in the
     * year-MM-DD result. The month must already be 1-based, which is why the caller adds 1 to
     * Calendar.MONTH.
     */
    private String setDate(int year, int mMonth, int date) {
        String a = year+"年"+mMonth+"月"+date+"日";
        String sm,sd;
        if (mMonth<10){
           sm = "0"+mMonth;
        }else {
            sm = mMonth+"";
        }

        if (date<10){
            sd = "0"+date;
        }else {
            sd = date+"";
        }

        return year+"-"+sm+"-"+sd;
    }
/**
 * True while no page load is in flight; the scroll listener only starts a load when it is true.
 */
private boolean isLoad =true;
    /**
     * The parameter shadows the mPage field; both callers pass the field's current value.
     */
    private void getNearContent(int mPage) {
        // For page 1 on an existing list, the list is emptied and the adapter notified before the
        // request, so the grid is blank until data arrives. Later pages append to the list.
        if (nearContentList == null) {
            nearContentList = new ArrayList<>();
        }else if (mPage == 1){
            nearContentList.clear();
            if (mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }


        String url = "";

        Calendar calendar = Calendar.getInstance();
        // totime is today's date; the end-of-day time is URL-encoded and appended to it.
        String totime = setDate(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)+1), calendar.get(Calendar.DATE));

        // isMe selects the own-content endpoint with a date range; otherwise the other-user
        // endpoint is used with otheruserid and isfriend. Both carry the page number.
        if (isMe) {
            url ="https://app.walkmap.example/v1/map/content/me?user_token="+user_token+"&fromtime=2016-01-01"+
                    URLEncoder.encode(" 00:00:00")+"&totime="+totime+
                    URLEncoder.encode(" 23:59:59")+"&page="+mPage;
        }else {
            url ="https://app.walkmap.example/v1/map/content/other?user_token="+myApplication.getUser_token()
                    +"&otheruserid="+userid+"&isfriend="+isfriend+"&page="+mPage;
        }
        RequestParams params = new RequestParams(url);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject meta = jsonObject.getJSONObject("meta");
                    int status = meta.getInt("code");
                    // A non-200 meta code ends the load, re-enables paging and shows the server's
                    // message.
                    if (status != 200) {
                        refreshLayout.setRefreshing(false);
                        isLoad = true;
                        Toast.makeText(getActivity(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each array element is turned back into a string and deserialized by Gson
                        // into a NearContent appended to the shared list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NearContent nearContent = gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                            nearContentList.add(nearContent);
                        }
                        // Only the first post's id is used for the detail lookup. Because the list
                        // holds every page loaded so far, on page 2 this is still the first post
                        // of page 1.
                        if (nearContentList.size() > 0 ) {
                            String nearId=nearContentList.get(0).getContentid();
                            StringRequest request = new StringRequest(Request.Method.GET, "https://app.walkmap.example/v1/map/content?contentid="+nearId,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            try {
                                                Log.e("OtherInfo", s);
                                                // StringRequest decodes the body as ISO-8859-1 when
                                                // the response names no charset, so the string is
                                                // turned back into its raw bytes and decoded as
                                                // UTF-8 to restore non-Latin text.
                                                String strUtf8=new String(s.getBytes("iso-8859-1"),"utf-8");
                                                JSONObject jsonObject = new JSONObject(strUtf8);
                                                int	code = jsonObject.getJSONObject("meta").getInt("code");
                                                if (code==200) {

                                                    // The first element of data is taken as the detail
                                                    // post whose author fields serve as the source for
                                                    // another user's posts.
                                                    JSONObject ja = jsonObject.getJSONArray("data").getJSONObject(0);
                                                    Gson gson = new Gson();
                                                    NearContent nearContent = gson.fromJson(ja.toString(), NearContent.class);

                                                    MyApplication myApplication=null;
                                                    try {
                                                        // getActivity returns null once the fragment is
                                                        // detached; the catch then leaves myApplication
                                                        // null, which skips the list update below.
                                                        myApplication=(MyApplication)getActivity().getApplication();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    Log.e("OtherInfo:",nearContent.toString());
                                                    if (myApplication!=null ){
                                                        // Every post first gets the logged-in user's
                                                        // nickname, photo, signature and token as userid.
                                                        // The helper below then keeps these when isMe, or
                                                        // replaces them with the detail post's author
                                                        // fields.
                                                        for (int i=0;i<nearContentList.size();i++){
                                                            nearContentList.get(i).setNickname(myApplication.getNickname());
                                                            nearContentList.get(i).setUserphoto(myApplication.getImagename());
                                                            nearContentList.get(i).setUsersignature(myApplication.getSignature());
                                                            nearContentList.get(i).setUserid(myApplication.getUser_token());
                                                        }
                                                        // The helper changes the list in place and returns
                                                        // it, so the field still points at the list the
                                                        // adapter was built with.
                                                        nearContentList = (ArrayList<NearContent>) hotFix.fix(isMe,nearContentList,nearContent,myApplication);
                                                        // The adapter is created on the first successful
                                                        // load only; later loads just notify it, which works
                                                        // because the list object never changes.
                                                        if (mAdapter == null) {
                                                            mAdapter = new MyGraffRecycleViewHold(nearContentList);
                                                            mAdapter.setOnItemClickListener(new MyGraffRecycleViewHold.OnItemClickListener() {
                                                                @Override
                                                                public void onItemClick(View view, int position) {
                                                                    Intent intent= new Intent(getActivity(), GraffitiInfoList.class);
                                                                    // The list is passed as a Serializable extra, so its
                                                                    // NearContent elements must be serializable when the
                                                                    // intent is delivered; position is the tapped grid
                                                                    // index into that same list.
                                                                    intent.putExtra("nearContentList", nearContentList);
                                                                    intent.putExtra("position",position);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                            isLoad =true;
                                                            refreshLayout.setRefreshing(false);
                                                            recyclerView.setAdapter(mAdapter);
                                                        } else {
                                                            mAdapter.notifyDataSetChanged();
                                                            refreshLayout.setRefreshing(false);
                                                            isLoad =true;
                                                        }
                                                    }

                                                }else{
                                                        Log.e("返回码异常","code="+code);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Log.e("OtherInfo", "error="+e.getMessage());
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                                Log.e("OtherInfo", "error="+e.getMessage());
                                            }
                                        }
                                    }, new Response.ErrorListener() {//错误监听
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Log.e("OtherInfo", "error="+volleyError.getMessage());
                                    // A failed detail request stops the spinner and re-enables
                                    // paging; the posts already appended stay in the list.
                                    refreshLayout.setRefreshing(false);
                                    isLoad = true;
                                }
                            });
                            //添加request
                            mQueue.add(request);
                        } else {
                            // With no posts at all there is no author to look up, so only the
                            // spinner is stopped.
                            refreshLayout.setRefreshing(false);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed page request stops the spinner and re-enables paging; mPage keeps its
                // incremented value.
                refreshLayout.setRefreshing(false);
                isLoad = true;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private MyGraffRecycleViewHold mAdapter;

    static class hotFix{
        /**
         * Overwrites the author fields of every post: with the app's stored profile when isMe,
         * otherwise with the fields of the detail post nearContent.
         */
        static List<NearContent> fix(boolean isMe, List<NearContent> nearContentList, NearContent nearContent, MyApplication myApplication){
            for (int i=0;i<nearContentList.size();i++){
                if (isMe) {
                    nearContentList.get(i).setNickname(myApplication.getNickname());
                    nearContentList.get(i).setUserid(myApplication.getUser_token());
                    nearContentList.get(i).setUserphoto(myApplication.getImagename());
                    nearContentList.get(i).setUsersignature(myApplication.getSignature());
                }else {
                    nearContentList.get(i).setNickname(nearContent.getNickname());
                    nearContentList.get(i).setUserid(nearContent.getUserid());
                    nearContentList.get(i).setUserphoto(nearContent.getUserphoto());
                    nearContentList.get(i).setUsersignature(nearContent.getUsersignature());
                }
            }
            return nearContentList;
        }
    }


    /**
     * Sets a GridView's height to the sum of one item height per row, assuming three columns: for
     * 7 items, i takes 0, 3 and 6, so three rows are measured. The adapter must be a
     * GraffitiGridViewAdapter or the cast throws; with no adapter, nothing changes.
     */
    public void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取ListView对应的Adapter
        GraffitiGridViewAdapter adapter = (GraffitiGridViewAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // The width is capped at the grid's current width. The height spec 0 is
        // MeasureSpec.UNSPECIFIED with size 0, which lets each item take its natural height.
        int measureMode = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i = i + 3) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = adapter.getView(i, null, listView);

            // 计算子项View 的宽高
            listItem.measure(measureMode, 0);

            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
}
