/*
 * Shows one user's albums in a two-column grid, loaded from a server with Volley. onCreateView
 * binds the views, registers with EventBus, and calls initData, which builds the request URL from
 * the fragment arguments, the app's token and its friend list, then starts the first fetch.
 * Pull-to-refresh and HasNewAlbum events run the same fetch again. An empty result shows a
 * placeholder, with a create button only on the user's own page; otherwise the list is refilled
 * and shown through a single adapter. onDestroyView stops the queue and unbinds the views, and
 * onDestroy unregisters from EventBus.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MakeAlbum;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.adapter.AlbumAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.AlbumRecycleAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.MyGraffRecycleViewHold;
import com.garrotec.admin.kuibu.qkbb.decoration.MyGraffDecoration;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class AlbumFragment extends Fragment {
    @BindView(R.id.gv_recyclerview)
    RecyclerView recyclerview;
    private View mView;
    private String userid;
    private String user_token;
    private String url;
    /**
     * Created per view in initData. Each request is tagged with this fragment, so a new fetch can
     * cancel the one still pending.
     */
    private RequestQueue mQueue;
    /**
     * Null until the first non-empty response. After that the same adapter is kept, and later
     * fetches only refill albumList and call notifyDataSetChanged.
     */
    private AlbumRecycleAdapter mAdapter;

    /**
     * Cleared at the start of every fetch and refilled from the response, so it stays empty after
     * an error or a non-200 code.
     */
    private ArrayList<Album> albumList;
        @BindView(R.id.gv_swiperefreshlayout)
    SwipeRefreshLayout swiperefreshlayout;
    private MyApplication myApplication;
    private Gson mGson;
    @BindView(R.id.album_noalbum_linearlayout)
    LinearLayout linearlayout;
    @BindView(R.id.album_noalbum_button)
    Button button;
    Unbinder unbinder;
    private int mIsfriend;
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_album, null);
        unbinder = ButterKnife.bind(this, mView);
        // The guard is needed because onCreateView can run again for the same fragment while it is
        // still registered, since unregistering happens only in onDestroy. EventBus throws when
        // the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initData();
        // Runs after initData, which has already started the first fetch. The refresh listener
        // repeats the fetch with the same URL.
        onEvent();
        return mView;
    }

    private void onEvent() {
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAlbunData();
            }
        });
    }

    private void initData() {
        swiperefreshlayout.setColorSchemeResources(R.color.blue_btn_bg_color);

        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(),2);
        recyclerview.setLayoutManager(layoutManager);
        MyGraffDecoration decoration=new MyGraffDecoration(Color.WHITE,20);
        recyclerview.addItemDecoration(decoration);
        mGson=new Gson();
        // Precondition: the arguments must exist and contain "userid". A null userid fails at the
        // equals calls below.
        userid = getArguments().getString("userid");
        mIsfriend =getArguments().getInt("isfriend");
        myApplication = (MyApplication) getActivity().getApplication();
        user_token = myApplication.getUser_token();
        mQueue = Volley.newRequestQueue(getActivity());
        albumList=new ArrayList<Album>();
        mAdapter=null;
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        List<FriendInfo> friendInfoList = myApplication.getFriendInfoList();
        String userid1 = userid;
        // 2 is the default. It becomes 1 when userid matches a friend's id or equals user_token.
        // For example, opening your own page gives isfriend=1.
        int isfriend = 2;
        for (int i = 0; i < friendInfoList.size(); i++) {
            if (userid1.equals(friendInfoList.get(i).getUserid())) {
                isfriend = 1;

            }
        }
        // A userid equal to user_token is treated as the current user's own page. The same
        // comparison decides later whether the create button is shown.
        if (userid1.equals(user_token)){
            isfriend=1;
        }
        // Built once per view. Text values go through encodeParam, and isfriend is appended as an
        // int, so every refresh reuses this string.
        url="https://app.albumhost.example/v1/album?"+"user_token="+encodeParam(user_token)+"&userid="+encodeParam(userid)+"&albumtype"+
                "=2"+"&isfriend="+isfriend;
        getAlbunData();
    }

    /**
     * URL-encodes one query value as UTF-8. For example, "a b&c" becomes "a+b%26c", and null
     * becomes "", which leaves the parameter empty. Every JVM supports UTF-8, so the catch only
     * wraps the checked exception.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 到网络获取专辑数据
     */
    private void getAlbunData() {
        LogUtil.e(url);
        // Empties the grid before the request, so stale albums are not shown while loading or
        // after a failed load.
        albumList.clear();
        if(mAdapter!=null)
                mAdapter.notifyDataSetChanged();
        StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override//专辑请求数据接口
            public void onResponse(String s) {
                LogUtil.e(s);
                // ButterKnife's unbind nulls the view fields, so a response that arrives after
                // onDestroyView stops here instead of touching missing views.
                if (swiperefreshlayout == null) {
                    return;
                }
                swiperefreshlayout.setRefreshing(false);
                JSONObject jsonstr;
                try {

                    // Turns the string back into bytes as ISO-8859-1 and decodes them as UTF-8.
                    // This recovers UTF-8 text that had been read byte-for-byte as ISO-8859-1.
                    String string= new String(s.getBytes("iso-8859-1"),"utf-8");
                    jsonstr = new JSONObject(string);
                    JSONObject code = jsonstr.getJSONObject("meta");
                    int code1=code.getInt("code");
                    // Only meta.code 200 updates the screen. Any other code leaves the list empty
                    // and the visibility unchanged.
                    if(code1==200) {
                        JSONObject dataobj = jsonstr.getJSONObject("data");

                            JSONArray albums= dataobj.getJSONArray("albums");
                            // An empty array hides the grid and shows the placeholder layout. Its
                            // button is shown only on the user's own page.
                            if(albums.length()<=0){//没专辑，同时判定专辑界面是不是显示用户自己的，只有
                                //自己的才显示，添加专辑按钮，同时隐藏recyclerview，显示这个布局
                                recyclerview.setVisibility(View.GONE);
                                linearlayout.setVisibility(View.VISIBLE);
                            if(userid.equals(user_token)){
                                button.setVisibility(View.VISIBLE);
                            }else {
                                button.setVisibility(View.GONE);
                            }
                            }else{
                                    recyclerview.setVisibility(View.VISIBLE);
                                    linearlayout.setVisibility(View.GONE);
                                //停止刷新动画
                                swiperefreshlayout.setRefreshing(false);
                                // Each album object is turned back into a string and mapped by
                                // Gson onto Album.
                                for (int i = 0; i < albums.length(); i++) {//解析JSON数据，添加为Album
                                    JSONObject album = albums.getJSONObject(i);
                                    Album album1=mGson.fromJson(album.toString(),Album.class);

                                    albumList.add(album1);
                                }

                                // An extra blank Album is appended only when the host activity is
                                // Theme. Its id is set after adding, which still works because the
                                // list holds the same object. For example, 3 albums in Theme give
                                // 4 tiles, and the last one opens MakeAlbum.
                                Album album1=new Album();
                                //添加最后一个专辑，这个的图标是添加专辑
                                if(getActivity() instanceof Theme){
                                    albumList.add(album1);
                                }
                                album1.setAlbumid(2222L);

                            // The listener reads albumList when clicked, so positions always refer
                            // to the current contents, including the extra tile with id 2222L.
                            if(mAdapter ==null){
                                mAdapter=new AlbumRecycleAdapter
                                        (albumList);
                                mAdapter.setmOnItemClickListener(new MyGraffRecycleViewHold.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        Album albums = albumList.get(position);
                                        if (albums!=null ) {
                                            if(albums.getAlbumid() == 2222L){
                                                Intent intent = new Intent(getActivity(), MakeAlbum.class);
                                                startActivity(intent);
                                            }else {
                                                Intent intent = new Intent(getActivity(), AlbumInfomation.class);
                                                // putExtra has no plain Object overload, so Album
                                                // must be Serializable or Parcelable for this call
                                                // to compile.
                                                intent.putExtra("album",albums);
                                                startActivity(intent);
                                            }
                                        }

                                    }
                                });
                                recyclerview.setAdapter(mAdapter);
                            }else {
                                mAdapter.notifyDataSetChanged();
                                }
                        }
                    }
                    } catch(JSONException e){
                        e.printStackTrace();
                    } catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                }
        }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // On error the refresh spinner stops, and the list stays empty from the clear at the
            // start of the fetch.
            LogUtil.e(String.valueOf(volleyError));
            if (swiperefreshlayout != null) {
                swiperefreshlayout.setRefreshing(false);
            }
        }
    });
        // Cancelling every request tagged with this fragment before adding the new one means a
        // quick second refresh delivers only the latest response, because Volley does not deliver
        // cancelled requests.
        mQueue.cancelAll(this);
        request.setTag(this);
        mQueue.add(request);
}
    /**
     * Sets a GridView's height to the sum of the measured heights of items 0, 2, 4 and so on, one
     * item per row of two columns. For example, 5 items measure items 0, 2 and 4, which gives
     * three rows. The adapter must be an AlbumAdapter or the cast throws.
     */
    public void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取ListView对应的Adapter
        AlbumAdapter listAdapter  = (AlbumAdapter ) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int widthMeasureSpec=View.MeasureSpec.makeMeasureSpec(listView.getWidth(),View.MeasureSpec.AT_MOST);

        for (int i = 0, len = listAdapter.getCount(); i < len; i+=2) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(widthMeasureSpec, 0);
            // 计算所有子项的高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =  totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * Refetches on the main thread when a HasNewAlbum event arrives, so a newly made album shows
     * up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HasNewAlbum(HasNewAlbum hasNewAlbum){
        getAlbunData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue before unbinding. initData creates a new queue if the view is
        // created again.
        mQueue.stop();
        unbinder.unbind();
    }

    /**
     * The placeholder's button opens MakeAlbum. It is only visible on the user's own empty page.
     */
    @OnClick(R.id.album_noalbum_button)
    public void onClick() {
        //到创建专辑界面
        Intent intent = new Intent(getActivity(), MakeAlbum.class);
        startActivity(intent);
    }
}
