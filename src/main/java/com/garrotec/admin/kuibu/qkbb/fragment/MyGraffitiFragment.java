/*
 * Builds the logged-in user's profile page. It has a header (round avatar, blurred backdrop,
 * nickname, signature and tags), a static map of the user's content coordinates, and three tabs
 * whose labels show counts. onCreateView finds the views and calls initData; when a friendFormap
 * was given through setFormap, getFriendInfo loads the friend list and then initView fills the
 * header. getTotalData fetches the tab counts through a Volley queue, and initMap runs once the
 * map has loaded to place markers and fit the camera. The MapView needs every lifecycle callback
 * forwarded to it. EventBus subscriptions, registered in onCreateView and released in onDestroy,
 * reload the avatar, rebind click handlers or refresh the counts.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AllGraff;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.OtherInfos;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.FriendAdd;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MynfoMation;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.ShowAllGraff;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiGridViewAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.funcation.FastBlurUtil;
import com.garrotec.admin.kuibu.qkbb.funcation.FirstPageFragmentManager;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import io.rong.imkit.RongIM;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyGraffitiFragment extends Fragment {
    private TextView mTv_route;
    private TextView mTv_tuya;
    private MapView mMapView;
    private AMap aMap;
    /**
     * Captured once when the fragment is constructed, so getNearContent builds its end date from
     * that moment, not from the time of the request.
     */
    private Calendar calendar = Calendar.getInstance();
    private ImageView headImage;
    private TextView titletext;
    private TextView nameText;
    private TextView TagText;
    private TextView idText;
    private RelativeLayout groudRelative;
    private Button chatOrAdd;
    /**
     * Friend list filled by getFriendInfo. It is created lazily and each successful response
     * appends to it; isFriend searches it.
     */
    private List<OtherInfos> list;
    private ImageButton backImage;
    private ImageButton moreButton;
    private ImageView bigImage;
    private ImageView imageview1, imageView2, imageView3, imageView4;
    private ImageView imageview1Start, imageView2Start, imageView3Start, imageView4Start;

    /**
     * Never assigned in this class, so it stays false. It picks between using the photo name as a
     * full URL or resolving it through OSShelp, and sets the flag passed to PhotoActivity.
     */
    private boolean isuri = false;
    /**
     * Profile target supplied by setFormap. Its getUsetid value is the user id that the header,
     * chat and delete actions act on.
     */
    private friendFormap formap;
    private String userid;
    private boolean isfriend;
    /**
     * Created only in initData when formap is set; getNearContent clears and appends to it and
     * assumes it already exists.
     */
    private ArrayList<NearContent> nearContentList;
    private String user_token;
    private OtherInfos otherInfos;
    private MyApplication myApplication;
    private RadioGroup radiogroup;
    private FragmentManager mManager;
    private FragmentTransaction mTransaction;
    private MyGraffitiGridViewFragment mMyGraffitiGridViewFragment;
    private AlbumFragment mAlbumFragment;
    private GraffitiGridViewAdapter mAdapter;
    private PullToRefreshScrollView scrollView;
    /**
     * Current page for getNearContent, reset to 1 whenever page 1 is requested.
     */
    private int mPage = 1;
    private List<Game> gamelist;
    private String mUrl;
    /**
     * Last coordinate response from initMap. The map click handler passes it to ShowAllGraff, and
     * it is null until that request succeeds.
     */
    private AllGraff allGraff;
    private String TAG = "MyGraffitiFragment";
    private AlbumPalceFragment mAlbumPalceFragment;
    /**
     * Bounds accumulator created once and reused, so every coordinate included by any initMap
     * response widens the same bounds.
     */
    private LatLngBounds.Builder builder;
    /**
     * Volley queue created lazily by getTotalData. onDestroy stops it and nulls it, so a later
     * getTotalData call builds a new one.
     */
    private RequestQueue mQueue;

    /**
     * Must be called before onCreateView, because initData reads formap there and does nothing for
     * the header when it is null.
     */
    public void setFormap(friendFormap formap) {
        this.formap = formap;
    }

    /**
     * Unregisters the EventBus subscriber registered in onCreateView and stops the count queue, so
     * queued requests stop being processed after destruction.
     */
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
    }

    /**
     * The AMap MapView keeps its own lifecycle, so onPause, onResume, onSaveInstanceState and
     * onLowMemory each forward the matching call to it.
     */
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * When the fragment is hidden or shown through a transaction, the MapView is set to GONE or
     * VISIBLE to match. The null check covers a call made before onCreateView has found the view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.e(hidden + "");
        if (mMapView != null) {
            if (hidden) {
                mMapView.setVisibility(View.GONE);
            } else {
                mMapView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_mygrafftiti, null);
        // The guard avoids registering twice when the view is recreated. Unregistering happens
        // only in onDestroy, and EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        radiogroup = (RadioGroup) view.findViewById(R.id.fragment_mygrafftiti_radiogroup);
        moreButton = (ImageButton) view.findViewById(R.id.other_info_more);
        headImage = (ImageView) view.findViewById(R.id.other_info_headimage);
        titletext = (TextView) view.findViewById(R.id.other_info_info);
        titletext.setVisibility(View.GONE);
        nameText = (TextView) view.findViewById(R.id.other_info_nickname);
        mTv_tuya = (TextView) view.findViewById(R.id.tv_tuya);
        mTv_route = (TextView) view.findViewById(R.id.tv_route);
        idText = (TextView) view.findViewById(R.id.other_info_id);
        groudRelative = (RelativeLayout) view.findViewById(R.id.other_info_relativelayout);
        TagText = (TextView) view.findViewById(R.id.other_info_tagtext);
        imageview1 = (ImageView) view.findViewById(R.id.other_info_imageview_1);
        imageView2 = (ImageView) view.findViewById(R.id.other_info_imageview_2);
        imageView3 = (ImageView) view.findViewById(R.id.other_info_imageview_3);
        imageView4 = (ImageView) view.findViewById(R.id.other_info_imageview_4);
        imageview1Start = (ImageView) view.findViewById(R.id.other_info_imageview_1_start);
        imageView2Start = (ImageView) view.findViewById(R.id.other_info_imageview_2_start);
        imageView3Start = (ImageView) view.findViewById(R.id.other_info_imageview_3_start);
        imageView4Start = (ImageView) view.findViewById(R.id.other_info_imageview_4_start);
        chatOrAdd = (Button) view.findViewById(R.id.other_info_chatoradd);
        bigImage = (ImageView) view.findViewById(R.id.other_info_bigimage);
        mTv_tuya = (TextView) view.findViewById(R.id.tv_tuya);
        mMapView = (MapView) view.findViewById(R.id.other_info_mapview);
        // The saved state passes to the MapView before getMap is called, so the map can restore
        // itself.
        mMapView.onCreate(savedInstanceState);
        // initData runs before aMap is assigned. It only sets text and starts the friend-list
        // request, so nothing in it needs the map.
        initData();
        getTotalData();
        aMap = mMapView.getMap();
        // Map setup waits for the load callback. Disabling zoom, tilt and all gestures turns the
        // map into a static preview; taps are still handled by the click listener that initMap
        // installs.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                aMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.getUiSettings().setZoomGesturesEnabled(false);
                aMap.getUiSettings().setTiltGesturesEnabled(false);
                aMap.getUiSettings().setAllGesturesEnabled(false);
                initMap();
            }
        });

        mMyGraffitiGridViewFragment = new MyGraffitiGridViewFragment();
        // One Bundle is shared by all three tab fragments: "userid" carries the logged-in token
        // and "isfriend" is fixed at 2.
        Bundle bundle = new Bundle();
        bundle.putString("userid", myApplication.getUser_token());
        bundle.putInt("isfriend", 2);
        // user_token here is whatever getFriendInfo assigned synchronously during initData.
        mMyGraffitiGridViewFragment.setUserid(user_token);
        mMyGraffitiGridViewFragment.setMe(true);
        mMyGraffitiGridViewFragment.setArguments(bundle);
        mAlbumFragment = new AlbumFragment();
        mAlbumFragment.setArguments(bundle);
        mAlbumPalceFragment = new AlbumPalceFragment();
        mAlbumPalceFragment.setArguments(bundle);
        // List order must match the radio buttons: index 0 is the graffiti grid, 1 the places and
        // 2 the albums. getTotalData labels radiogroup children 0 to 2 in the same order.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mMyGraffitiGridViewFragment);
        fragmentList.add(mAlbumPalceFragment);
        fragmentList.add(mAlbumFragment);
        mManager = getFragmentManager();
        // Passes the three tab fragments, the radio group, the fragment manager and the container
        // id to FirstPageFragmentManager; ManagerTab then applies that setup.
        FirstPageFragmentManager firstPageFragmentManager = new FirstPageFragmentManager(fragmentList, radiogroup, mManager, R.id.fl_graffiti_content, getContext(), 1, null);
        firstPageFragmentManager.setScrollView(scrollView);
        firstPageFragmentManager.ManagerTab();
        // Click handlers are bound only after every view has been found. refreshActivity calls
        // this again to rebind them.
        OnEvent();
        return view;
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // This runs from the map-loaded callback, so it falls back to fetching the application and
        // token when initData or getFriendInfo did not set them.
        if (myApplication == null) {
            myApplication = (MyApplication) getActivity().getApplication();
        }
        if (user_token == null) {
            user_token = myApplication.getUser_token();
        }
        // A tap anywhere opens ShowAllGraff with the coordinate response and the user's own id,
        // photo and nickname.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                FriendInfo friendInfo = new FriendInfo();
                friendInfo.setUserid(myApplication.getUser_token());
                friendInfo.setImagename(myApplication.getImagename());
                friendInfo.setNickname(myApplication.getNickname());
                Intent intent = new Intent(getActivity(), ShowAllGraff.class);
                intent.putExtra("allGraff", allGraff);
                intent.putExtra("friendinfo", friendInfo);
                startActivity(intent);
            }
        });
        // Both user_token and userid carry the logged-in token, so the response lists the user's
        // own content coordinates.
        String url = "https://app.graffiti.example/v1/map/content/coord?" +
                "user_token=" + user_token +
                "&userid=" + user_token;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                if (builder == null) {
                    builder = new LatLngBounds.Builder();
                }
                allGraff = gson.fromJson(result, AllGraff.class);
                // A meta code of 200 means success; any other code shows the server's message.
                if (allGraff.getMeta().getCode() == 200) {
                    // Each data entry becomes a flag marker and widens the bounds. An anchor of
                    // (0.1, 0.9) puts the coordinate 10% from the icon's left edge and 90% down
                    // it, near the lower-left corner.
                    for (int i = 0; i < allGraff.getData().size(); i++) {
                        LatLng latLng = new LatLng(allGraff.getData().get(i).getLatitude(), allGraff.getData().get(i).getLongitude());
                        builder.include(latLng);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.footmark_flag)).
                                anchor(0.1f, 0.9f).
                                position(latLng);
                        aMap.addMarker(markerOptions);
                    }
                    // The camera animates to fit every included coordinate with 50 pixels of
                    // padding.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                    aMap.animateCamera(cameraUpdate);
                }else {
                    Toast.makeText(myApplication,allGraff.getMeta().getMessage(),Toast.LENGTH_SHORT).show();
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
     * 初始化数据
     */
    private void initData() {
        // getActivity can be null if the fragment is detached; myApplication then keeps any
        // earlier value.
        if (getActivity() != null) {
            myApplication = (MyApplication) getActivity().getApplication();
        }
        // The header, friend lookup and near-content list are set up only when a profile target
        // was supplied.
        if (formap != null) {
            userid = formap.getUsetid();
            nearContentList = new ArrayList<>();
            // An empty signature, or the literal text "null", shows the default slogan instead.
            if (!TextUtils.isEmpty(myApplication.getSignature()) && !"null".equals(myApplication.getSignature())) {
                idText.setText(myApplication.getSignature());
            } else {
                idText.setText("世界那么大 带你去看看");
            }
            getFriendInfo();
        }
    }

    /**
     * 设置点击事件
     */
    private void OnEvent() {
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (formap != null) {
                    if (formap.getUseridphoto() != null) {
                        Intent intent = new Intent(getActivity(), PhotoActivity.class);
                        if (isuri) {
                            intent.putExtra("flage", false);
                        } else {
                            intent.putExtra("flage", true);
                        }
                        intent.putExtra("imagename", formap.getUseridphoto());
                        startActivity(intent);
                    }
                }
            }
        });
        chatOrAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (chatOrAdd.getText().toString().equals("聊天")) {
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(getActivity(), formap.getUsetid(), formap.getUseridnickname());
                    }
                } else {
                    Intent subintent = new Intent(getActivity(), FriendAdd.class);
                    subintent.putExtra("userid", formap.getUsetid());
                    subintent.putExtra("nickname", formap.getUseridnickname());
                    subintent.putExtra("photo", formap.getUseridphoto());
                    startActivity(subintent);
                }
            }
        });
    }

    /**
     * Builds a yyyy-MM-dd string with zero-padded month and day; month must already be 1-based.
     * For example, (2016, 3, 7) gives "2016-03-07".
     */
    private String setDate(int year, int month, int day) {
        String str1 = year + "年" + month + "月" + day + "日";
        String sm = "";
        String sd = "";
        if (month < 10) {
            sm = "0" + month;
        } else {
            sm = "" + month;
        }
        if (day < 10) {
            sd = "0" + day;
        } else {
            sd = "" + day;
        }
        return year + "-" + sm + "-" + sd;
    }

    /**
     * Loads one page of the target's own content between a fixed start date and the end of the day
     * the fragment was created. Page 1 first clears the list so results do not pile up.
     */
    private void getNearContent(int page) {
        if (page == 1) {
            nearContentList.clear();
            mPage = 1;
        }
        String totime = setDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (isFriend()) {
        }
        // URLEncoder turns " 00:00:00" into "+00%3A00%3A00", so each boundary reaches the server
        // as a date plus time.
        String url = "https://app.graffiti.example/v1/map/content/me?" +
                "user_token=" + formap.getUsetid() +
                "&fromtime=" + "2016-01-01" + URLEncoder.encode(" 00:00:00") +
                "&totime=" + totime + URLEncoder.encode(" 23:59:59") +
                "&page=" + page;
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                try {
                    JSONObject NearJson = new JSONObject(result);
                    JSONObject meta = NearJson.getJSONObject("meta");
                    if (meta.getInt("code") != 200) {
                        Toast.makeText(getActivity(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = NearJson.getJSONArray("data");
                        // Each element of the data array is parsed into a NearContent and
                        // appended, which adds this page's records after the earlier pages.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NearContent nearContent = gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                            nearContentList.add(nearContent);
                        }
                        // Every record in the whole list, including earlier pages, is stamped with
                        // the logged-in user's nickname, photo, signature and token, because these
                        // entries are the user's own.
                        for (int i = 0; i < nearContentList.size(); i++) {
                            nearContentList.get(i).setNickname(myApplication.getNickname());
                            nearContentList.get(i).setUserphoto(myApplication.getImagename());
                            nearContentList.get(i).setUsersignature(myApplication.getSignature());
                            nearContentList.get(i).setUserid(myApplication.getUser_token());
                        }
                        // The adapter wraps this same list on first load; later pages only notify
                        // it, because it already holds the reference.
                        if (mAdapter == null) {
                            mAdapter = new GraffitiGridViewAdapter(nearContentList, getActivity());
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable Throwable, boolean b) {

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
     * 获取好友列表，成功后初始化界面
     */
    private void getFriendInfo() {
        // The token is refreshed from the application on every call. A null token stops here with
        // a toast and no request, so initView never runs.
        user_token = myApplication.getUser_token();
        if (user_token == null) {
            Toast.makeText(myApplication, "usertoken is null", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://app.graffiti.example/v1/users/friendlist?user_token=" + user_token;
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        LogUtil.e(result);
                        try {
                            JSONObject jsonobject = new JSONObject(result);
                            JSONObject meta = jsonobject.getJSONObject("meta");
                            // A non-200 meta code returns before initView, so the header stays
                            // unfilled in that case.
                            if (meta.getInt("code") != 200) {
                                Toast.makeText(myApplication, meta.getString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // Friends are read from data.FriendData. Each element is converted
                                // to OtherInfos, and null results are skipped.
                                JSONArray jsonArray = jsonobject.getJSONObject("data").getJSONArray("FriendData");
                                Gson gson = new Gson();
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    OtherInfos otherInfos = gson.fromJson(object.toString(), OtherInfos.class);
                                    if (otherInfos != null) {
                                        list.add(otherInfos);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // initView runs after any non-null response that reached this point, even
                        // if JSON parsing failed partway, so the header is filled from whatever
                        // friends were parsed.
                        initView();
                    }
                }

                @Override
                public void onError(Throwable Throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 判断是不是朋友
     */
    private boolean isFriend() {
        // Scans the friend list for an entry whose user id equals userid. The last match is stored
        // in otherInfos for initView's tags. It returns false when the list is null, when formap
        // is null (with a toast) or when userid is null.
        boolean isfriend = false;
        if (list != null) {
            if (formap == null) {
                Toast.makeText(myApplication, "formap is null", Toast.LENGTH_SHORT).show();
            } else if (userid != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getUserid().equals(userid)) {
                        otherInfos = list.get(i);
                        isfriend = true;
                    }
                }
            }
        }
        return isfriend;
    }

    /**
     * Sends an HTTP DELETE with the token in both the query and the body and formap's user id as
     * friendid, then toasts either the server's message or the success text.
     */
    private void DeleteFriend() {
        RequestParams params = new RequestParams("https://app.graffiti.example/v1/users/friend?user_token=" + user_token);
        params.addBodyParameter("user_token", myApplication.getUser_token());
        params.addBodyParameter("friendid", formap.getUsetid());
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("meta");
                    if (jsonObject1.getInt("code") != 200) {
                        Toast.makeText(getActivity(), jsonObject1.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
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
     * Binds the "more" button, works out friendship and fills the header from formap: tags,
     * avatar, blurred backdrop, nickname and a fallback userid.
     */
    private void initView() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This local shadows the field; the button records the current activity on the
                // application before opening MynfoMation.
                MyApplication myApplication = (MyApplication) getActivity().getApplication();
                myApplication.setActivity(getActivity());
                Intent intents = new Intent(getActivity(), MynfoMation.class);
                startActivity(intents);
            }
        });
        isfriend = isFriend();
        // Viewing one's own profile hides the chat/add button, since the target id equals the
        // logged-in token.
        if (formap.getUsetid().equals(myApplication.getUser_token())) {
            chatOrAdd.setVisibility(View.GONE);
        }
        if (formap != null) {
            String imagename = formap.getUseridphoto();
            if (imagename != null) {
                // Tags come from otherInfos.getTag as a JSON array of URL-encoded strings. Each is
                // decoded and joined with a trailing comma, so ["a%20b","c"] becomes "a b,c,". An
                // empty tag string returns early and skips the avatar, name and userid steps
                // below.
                if (otherInfos != null && otherInfos.getTag() != null) {
                    String tagStr = otherInfos.getTag().toString();
                    if (tagStr == null || tagStr.equals("")) {
                        return;
                    }
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(tagStr);
                        String string = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            string = string + URLDecoder.decode(jsonArray.getString(i), "UTF-8") + ",";
                        }
                        if(!string.equals("")){
                        TagText.setText(string);}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The avatar is loaded as a 100x100 circular crop.
                ImageOptions options = new ImageOptions.Builder().setSize(100, 100).setRadius(90).setCircular(true).setCrop(true).build();
                String imagUrl;
                if (isuri) {
                    imagUrl = imagename;
                } else {
                    imagUrl = OSShelp.getImageUrlByImageName(imagename);
                }
                // Once the avatar loads, its bitmap is blurred with radius 3 and set,
                // center-cropped, as the backdrop. The cast expects the loader to return a
                // BitmapDrawable.
                x.image().bind(headImage, imagUrl, options, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        if (result != null) {
                            BitmapDrawable bitmap = (BitmapDrawable) result;
                            Bitmap blurBitmap = FastBlurUtil.toBlur(bitmap.getBitmap(), 3);
                            if (blurBitmap != null) {
                                bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                bigImage.setImageBitmap(blurBitmap);
                            }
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
                String name = formap.getUseridnickname();
                if (name != null) {
                    nameText.setText(name);
                }
                // userid falls back to the profile target's id when it was not set earlier.
                if (userid == null) {
                    userid = formap.getUsetid();
                }
            }
        }
    }

    /**
     * Reacts only to events with page 0 and the login flag set. It reloads the token and photo
     * name from files saved on the SD card and rebinds the avatar as a circle, resolving the URL
     * with OSShelp.getHeadImage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(LastRefresh refresh) {
        if (refresh.getPage() == 0) {
            if (refresh.isLogin()) {
                user_token = SDCardHelper.loadFileFromSdCard("user_token", getActivity());
                String imageName = SDCardHelper.loadFileFromSdCard("imagename", getActivity());
                String url = OSShelp.getHeadImage(imageName);
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setCircular(true)
                        .build();
                x.image().bind(headImage, url, imageOptions);
            }
        }
    }

    /**
     * Fetches the counts of content, place albums and custom albums for the logged-in user and
     * writes each into its tab as "count", a newline, then the label. A non-200 code or a parse
     * error is only logged.
     */
    private void getTotalData() {
        final MyApplication myApp = (MyApplication) getActivity().getApplication();
        mUrl = "https://app.graffiti.example/v1/users/total?user_token=" + myApp.getUser_token() + "&userid=" + myApp.getUser_token();
        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    LogUtil.e(s);
                    JSONObject object = new JSONObject(s);
                    int code = object.getJSONObject("meta").getInt("code");
                    if (code == 200) {
                        JSONObject data = object.getJSONObject("data");
                        int content = data.getInt("content");
                        int placealbum = data.getInt("placealbum");
                        int customalbum = data.getInt("customalbum");
                        // Assumes the radio group's first three children are RadioButtons, in the
                        // same order as the fragment list.
                        RadioButton contentButton = (RadioButton) radiogroup.getChildAt(0);
                        RadioButton placeAlbumButton = (RadioButton) radiogroup.getChildAt(1);
                        RadioButton customAlbumButton = (RadioButton) radiogroup.getChildAt(2);
                        contentButton.setText(content + "\n涂鸦");
                        placeAlbumButton.setText(placealbum + "\n地点");
                        customAlbumButton.setText(customalbum + "\n专辑");
                    } else {
                        LogUtil.e("code error：" + code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("error:" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.e("volleyError:" + volleyError.getMessage());
            }
        });
        if (mQueue == null) {
            // The queue is built on the application context, so it does not hold a reference to
            // the activity.
            mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        mQueue.add(request);
    }

    /**
     * Receives every String posted on the default EventBus. Only "refresh" rebinds the avatar and
     * chat/add click handlers through OnEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshActivity(String refresh) {
        if (refresh.equals("refresh")) {
            OnEvent();
        }
    }

    /**
     * A new album changes the counts, so the tab labels are fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hasNewAlbum(HasNewAlbum hasNewAlbum) {
        getTotalData();
    }
}
