/*
 * Shows a user's albums in a two-column grid loaded from a web service, and reloads that grid on
 * pull-to-refresh and whenever a HasNewAlbum event is posted on the EventBus. onCreateView sets up
 * the views, then reads the arguments and builds the request URL, then attaches the refresh
 * listener. Every load goes through getAlbunData, which empties the shared albumList, cancels any
 * request still running and refills the list from the JSON response. The adapter is created on the
 * first successful load and holds this same list, so later loads only notify it.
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

import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MakeAlbum;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.adapter.AlbumRecycleAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.MyGraffRecycleViewHold;
import com.garrotec.admin.kuibu.qkbb.decoration.MyGraffDecoration;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AlbumPalceFragment extends Fragment {

    private View mView;
    private RecyclerView mGv_album;
    private Gson mGson;
    private MyApplication myApplication;
    private String user_token;
    private String userid;
    private int mIsfriend;
    /**
     * One list instance is shared with the adapter. It is cleared and refilled in place rather
     * than replaced, so the adapter always sees the current data.
     */
    private ArrayList<Album> albumList;
    private AlbumRecycleAdapter mAdapter;
    private String url;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Handle of the latest GET. It is kept so that a new load can cancel the previous one, which
     * stops two responses from appending to the same list.
     */
    private Callback.Cancelable mAlbumRequest;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_album_place,null);
        // The check avoids registering twice if onCreateView runs again on the same instance.
        // Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Order matters here. initView must run first because initData starts a load whose
        // callback uses refreshLayout and mGv_album.
        initView();
        initData();
        onEvent();
        return  mView;
    }

    private void onEvent() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAlbunData();
            }
        });
    }

    private void initData() {

        mGson = new Gson();
        // Needs arguments holding "userid" and "isfriend". getInt gives 0 when "isfriend" is
        // absent, and a missing Bundle makes getArguments() null so this line throws.
        userid = getArguments().getString("userid");
        mIsfriend = getArguments().getInt("isfriend");
        myApplication = (MyApplication) getActivity().getApplication();
        user_token = myApplication.getUser_token();
        albumList = new ArrayList<Album>();
        mAdapter = null;
        // The URL is built only once, so the token, user and friend flag stay fixed for this view.
        // albumtype is always 1.
        url = "https://app.service.example/v1/album?user_token="+user_token+"&userid="+userid+"&albumtype=1&isfriend="+mIsfriend;
        getAlbunData();
    }

    private  void getAlbunData(){
        // The list is cleared and the adapter notified before the request is sent. The grid
        // therefore stays empty until a response arrives, and stays empty after an error.
        albumList.clear();
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        RequestParams params = new RequestParams(url);
        if (mAlbumRequest != null) {
            mAlbumRequest.cancel();
        }
        mAlbumRequest = x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The refresh spinner is stopped on both success and error. onCancelled leaves it
                // as it is.
                refreshLayout.setRefreshing(false);
                LogUtil.e(result);
                try {
                    JSONObject jsonstr = new JSONObject(result);
                    JSONObject jsonObject1 = jsonstr.getJSONObject("meta");
                    int code = jsonObject1.getInt("code");
                    // Only meta.code 200 fills the list. Any other code leaves the list empty and
                    // shows nothing.
                    if (code == 200) {
                        JSONArray albums = jsonstr.getJSONObject("data").getJSONArray("albums");
                        for (int i = 0; i < albums.length(); i++) {
                            JSONObject albumobj = albums.getJSONObject(i);
                            // Each album object is turned back into a string and mapped onto Album
                            // by Gson, so the JSON field names have to match Album's fields.
                            Album album = mGson.fromJson(albumobj.toString(), Album.class);
                            albumList.add(album);
                        }

                        if (mAdapter==null){

                            mAdapter = new AlbumRecycleAdapter(albumList);
                            mAdapter.setmOnItemClickListener(new MyGraffRecycleViewHold.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // position indexes albumList directly. This works because the
                                    // adapter was built on this same list.
                                    Album album = albumList.get(position);
                                    if (album != null) {
                                        // The album with id 2222 opens MakeAlbum. Every other
                                        // album is passed whole as an extra to the details screen,
                                        // so Album must be Parcelable or Serializable.
                                        if (album.getAlbumid() == 2222) {
                                            Intent intent = new Intent(getActivity(), MakeAlbum.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getActivity(), AlbumInfomation.class);
                                            intent.putExtra("album", album);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });

                            mGv_album.setAdapter(mAdapter);
                        }else {
                            mAdapter.notifyDataSetChanged();
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                refreshLayout.setRefreshing(false);
                LogUtil.e(String.valueOf(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
}

    private void initView() {

        mGv_album = (RecyclerView) mView.findViewById(R.id.gv_album_place);

        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.album_place_swiprefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.blue_btn_bg_color);
        // Two columns, with white item spacing of 20 in MyGraffDecoration's units.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        mGv_album.setLayoutManager(layoutManager);
        MyGraffDecoration gd = new MyGraffDecoration(Color.WHITE,20);
        mGv_album.addItemDecoration(gd);

    }
    /**
     * Runs on the main thread because it changes the list and the adapter. Each posted HasNewAlbum
     * causes a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HasNewAlbum(HasNewAlbum hasNewAlbum){
        getAlbunData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
