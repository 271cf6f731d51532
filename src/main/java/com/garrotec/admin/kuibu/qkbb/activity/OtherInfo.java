/*
 * Shows another user's profile: a header with avatar, blurred backdrop, name, signature and tags,
 * a static map with one flag per coordinate of that user's content, five tab counts over a
 * fragment pager, up to four media previews, and a button that opens chat or a friend request. The
 * viewed user arrives as a friendFormap extra, and nearly every request and launched screen reads
 * its id. onCreate must keep its order: views are found first, then initData fills the header,
 * creates nearContentList and, through getFriendInfo, stores user_token synchronously before
 * getNearContent and the other requests build URLs from them. Whether the user is a friend comes
 * from the current user's friend list, fetched once from onCreate and again on every onResume. The
 * answer drives the button, the tag row, the more button and the isfriend value sent with content
 * queries.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AllGraff;
import com.garrotec.admin.kuibu.qkbb.JavaBean.DeleteFriendMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.OtherInfos;
import com.garrotec.admin.kuibu.qkbb.JavaBean.UserGameData;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.adapter.FriendJoinGameAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiGridViewAdapter;
import com.garrotec.admin.kuibu.qkbb.fragment.AlbumFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.AlbumPalceFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.AlreadyRelease;
import com.garrotec.admin.kuibu.qkbb.fragment.MyGraffitiGridViewFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.MyJoinedRoutes;
import com.garrotec.admin.kuibu.qkbb.funcation.FastBlurUtil;
import com.garrotec.admin.kuibu.qkbb.funcation.FirstPageFragmentManager;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

/**
 * Activity state lives in these fields and is shared between the many network callbacks; the
 * callbacks write the fields and the later UI steps read them.
 */
public class OtherInfo extends AppCompatActivity {
    /**
     * The only view bound by ButterKnife, so it is usable only after ButterKnife.bind in onCreate;
     * initData sets it to the viewed user's nickname plus a suffix.
     */
    @BindView(R.id.other_info_info)
    TextView otherInfoInfo;
    private RadioGroup radioGroup;
    private LinearLayout backButton;
    private ImageButton moreButton;
    private ImageView headImage;
    private TextView nameText;
    private TextView idText;
    private RelativeLayout groudRelative;
    /**
     * Holds the viewed user's tags as one comma-joined, URL-decoded string; the tag row's click
     * handler splits this text back into a list, so both sides must keep the comma format.
     */
    private TextView TagText;
    private MapView mMapView;
    private AMap aMap;
    private RelativeLayout taglRelative;
    private RelativeLayout routeRelative;
    private RelativeLayout tuyaRelative;
    private ImageView imageview1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageview1Start;
    private ImageView imageView2Start;
    private ImageView imageView3Start;
    private ImageView imageView4Start;
    /**
     * Viewed user from the "formap" intent extra; onCreate reads its id unconditionally when it
     * builds the fragment bundle, so the extra is expected to be present.
     */
    private friendFormap formap;
    private Button chatOrAdd;
    private ImageView bigImage;
    /**
     * Overwritten from MyApplication each time a friend list is requested; getNearContent and
     * initMap build their URLs from it.
     */
    private String user_token;
    private PullToRefreshGridView mGv_tuya;
    private ListView mLv_routes;

    /**
     * Filled by getGameList and handed to the route list's adapter, so a click position indexes
     * the same list the adapter shows.
     */
    private List<Game> gamelist;
    private String userid;
    /**
     * Result of the latest isFriend call, refreshed by initView and initViewNotName; forwarded to
     * OtherGraffit.
     */
    private boolean isfriend;
    private OtherInfos otherInfos;
    /**
     * Current user's friends; stays null until the first friend-list response, which
     * getNearContent uses as the sign that the list has not loaded yet. Each response clears and
     * refills it.
     */
    private List<OtherInfos> list;
    /**
     * Tags of the viewed user when found among friends; passed to AddTag by the more button.
     */
    private ArrayList<String> mTag;
    /**
     * Created lazily and never reset, so the points of every successful initMap response
     * accumulate into the bounds the camera fits.
     */
    private LatLngBounds.Builder builder;
    /**
     * From the "isuri" extra: when true the photo name is already a URL and is bound as is, and
     * PhotoActivity receives "flage" false.
     */
    private boolean isuri = false;
    /**
     * Friend entry's original nickname; onActivityResult falls back to it when the returned remark
     * is empty.
     */
    private String origin_nickname;
    private TextView mTv_tuya;
    private TextView mTv_route;
    private FrameLayout mFl_content;
    /**
     * Content items of every page fetched so far; page 1 clears it, later pages append.
     */
    private ArrayList<NearContent> nearContentList;
    /**
     * Last page requested: pull-up increments it before fetching, page 1 resets it to 1.
     */
    private int mPage = 1;
    private ImageButton backImage;
    /**
     * Created on the first successful detail response and bound to nearContentList itself, so
     * later appends show after notifyDataSetChanged.
     */
    private GraffitiGridViewAdapter mAdapter;
    private MyApplication myApplication;
    /**
     * Captured when the activity is constructed, so getNearContent always formats that moment's
     * date.
     */
    private Calendar calendar = Calendar.getInstance();
    private FragmentManager mManager;
    private FragmentTransaction mTransaction;
    private MyGraffitiGridViewFragment mMyGraffitiGridViewFragment;
    private MyJoinedRoutes mMyJoinedRoutes;
    private AlbumFragment mAlbumFragment;
    private AlbumPalceFragment mAlbumPalceFragment;
    /**
     * 1 for a friend, 2 otherwise, as sent in the isfriend query parameter and the fragment
     * bundle; initData sets 1 when the app's cached friend list contains the user.
     */
    private int mIsfriends = 2;
    private String mUrl;
    /**
     * Parsed coordinate response from initMap; until that request succeeds the map click passes a
     * null extra.
     */
    private AllGraff allGraff;
    /**
     * Created by getRequestQueue on first use and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);
        // ButterKnife needs the content view inflated first, which the line above does.
        ButterKnife.bind(this);
        // Registration is undone in onDestroy; it lets onDeleteFriend close this screen.
        EventBus.getDefault().register(this);
        // Must run before initData, OnEvent and the map setup, which all use the views found here.
        findView();
        // MapView needs its lifecycle forwarded; onResume, onPause and onDestroy forward the rest.
        mMapView.onCreate(savedInstanceState);
        // Creates nearContentList and sets user_token through getFriendInfo before returning, both
        // of which getNearContent needs on the next line.
        initData();
        getNearContent(mPage);
        getTotalData();
        mMyGraffitiGridViewFragment = new MyGraffitiGridViewFragment();
        // One Bundle object is handed to all five fragments; userid and mIsfriends are copied in
        // now, so friend-list results arriving later do not change what the fragments receive.
        Bundle bundle = new Bundle();
        bundle.putString("userid",formap.getUsetid());
        bundle.putInt("isfriend",mIsfriends);
        mMyGraffitiGridViewFragment.setMe(false);
        mMyGraffitiGridViewFragment.setUserid(userid);
        mMyGraffitiGridViewFragment.setArguments(bundle);

        mMyJoinedRoutes = new MyJoinedRoutes();
        mMyJoinedRoutes.setArguments(bundle);

        mAlbumFragment = new AlbumFragment();
        mAlbumFragment.setArguments(bundle);

        mAlbumPalceFragment = new AlbumPalceFragment();
        mAlbumPalceFragment.setArguments(bundle);

        mManager = getSupportFragmentManager();

        AlreadyRelease alreadyRelease = new AlreadyRelease();
        alreadyRelease.setArguments(bundle);

        // Fragment order must follow the radio buttons' order, which getTotalData also relies on
        // when it labels children 0 to 4.
        List<Fragment> list = new ArrayList<>();
        list.add(mMyGraffitiGridViewFragment);
        list.add(mAlbumPalceFragment);
        list.add(mAlbumFragment);
        list.add(mMyJoinedRoutes);
        list.add(alreadyRelease);
        FirstPageFragmentManager firstPageFragmentManager = new FirstPageFragmentManager(list, radioGroup, mManager, R
                .id.fl_graffiti_content, this, 1,null);
        firstPageFragmentManager.ManagerTab();


        // Wires listeners on views found in findView; initData has already set the grid's mode to
        // BOTH, so both pull handlers can fire.
        OnEvent();
        //设置AMap
        aMap = mMapView.getMap();
        // Markers are requested only after the map has loaded; all gestures are then switched off
        // so the map stays a fixed preview.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                initMap();
                aMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.getUiSettings().setZoomGesturesEnabled(false);
                aMap.getUiSettings().setTiltGesturesEnabled(false);
                aMap.getUiSettings().setAllGesturesEnabled(false);
            }
        });

        // A tap on the map opens ShowAllGraff with the parsed coordinates and a FriendInfo built
        // from the viewed user's id, photo and nickname.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(OtherInfo.this, ShowAllGraff.class);
                intent.putExtra("allGraff", allGraff);
                FriendInfo friendInfo = new FriendInfo();
                friendInfo.setUserid(formap.getUsetid());
                friendInfo.setImagename(formap.getUseridphoto());
                friendInfo.setNickname(formap.getUseridnickname());
                intent.putExtra("friendinfo", friendInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * Lazily creates the single Volley queue that getTotalData and the nested content-detail
     * request share.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    /**
     * Fetches the viewed user's content coordinates, adds a flag marker per point and fits the
     * camera to all of them.
     */
    private void initMap() {

        // Fallbacks cover a call that arrives before initData or getFriendInfo have set these
        // fields.
        if (myApplication == null) {
            myApplication = (MyApplication) getApplication();
        }
        if (user_token == null) {
            user_token = myApplication.getUser_token();
        }

        // Re-reads the map so markers go on the instance the loaded view holds.
        aMap = mMapView.getMap();

        String url = "https://api.service.example/v1/map/content/coord?user_token=" + user_token + "&userid=" + formap
                .getUsetid();
        LogUtil.e(url);
        System.out.print(url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e(result);
                Gson gson = new Gson();
                allGraff = gson.fromJson(result, AllGraff.class);
                // Reused builder: if this runs again, older points stay in the bounds.
                if (builder == null) {
                    builder = new LatLngBounds.Builder();
                }
                // The API wraps every reply in a meta object whose code 200 means success; this
                // file checks it the same way for each endpoint.
                if (allGraff.getMeta().getCode() == 200) {
                    for (int i = 0; i < allGraff.getData().size(); i++) {
                        LatLng latLng = new LatLng(allGraff.getData().get(i).getLatitude(), allGraff.getData().get(i)
                                .getLongitude());
                        builder.include(latLng);
                        MarkerOptions markerOptions = new MarkerOptions();
                        // Anchor fractions are measured from the icon's top-left, so the point 10%
                        // across and 90% down the flag image sits on the coordinate.
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.footmark_flag)).anchor(0.1f,
                                0.9f).position(latLng);
                        aMap.addMarker(markerOptions);
                    }
                    // Fits every included point with 100 pixels of padding on each side.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                    aMap.animateCamera(cameraUpdate);

                } else {
                    Toast.makeText(myApplication, allGraff.getMeta().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // Failures, cancels and completion are not handled, so a failed request leaves the map
            // without markers and allGraff null.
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
     * Requests per-category totals for the viewed user and writes each as a count over a label on
     * the five tab buttons; for example content 12 shows "12" on the first line of button 0.
     */
    private void getTotalData() {
        MyApplication myApp = (MyApplication) getApplication();
        mUrl = "https://api.service.example/v1/users/total?user_token=" +myApp.getUser_token() + "&userid=" + formap.getUsetid();
        LogUtil.e(mUrl);
        StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    LogUtil.e(s);
                    JSONObject object = new JSONObject(s);
                    JSONObject meta = object.getJSONObject("meta");
                    int code = meta.getInt("code");
                    if (code == 200) {
                        JSONObject data = object.getJSONObject("data");
                        int content = data.getInt("content");
                        int placealbum = data.getInt("placealbum");
                        int customalbum = data.getInt("customalbum");
                        int participate = data.getInt("participate");
                        int road = data.getInt("road");
                        // Children are taken by index and cast, so the radio group must keep
                        // exactly these five RadioButtons first and in this order.
                        RadioButton rb_tuya = (RadioButton) radioGroup.getChildAt(0);
                        RadioButton rb_area = (RadioButton) radioGroup.getChildAt(1);
                        RadioButton rb_album = (RadioButton) radioGroup.getChildAt(2);
                        RadioButton rb_join = (RadioButton) radioGroup.getChildAt(3);
                        RadioButton rb_route = (RadioButton) radioGroup.getChildAt(4);
                        rb_tuya.setText(content + "\n涂鸦");
                        rb_area.setText(placealbum + "\n地点");
                        rb_album.setText(customalbum + "\n专辑");
                        rb_join.setText(participate + "\n参与");
                        rb_route.setText(road + "\n线路");
                    } else {
                        // A non-200 code is only logged, and the buttons keep their layout text.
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
        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    /**
     * Loads one page of the viewed user's content, appends it, then starts a second request for
     * the first item's details and copies profile fields onto every item; media items then feed
     * the four preview slots.
     */
    private void getNearContent(int page) {
        // Page 1 empties the list and resets mPage so a pull-down replaces the content instead of
        // appending a duplicate first page.
        if (page == 1) {
            nearContentList.clear();
            mPage=1;
        }
        setDate(calendar.get(Calendar.YEAR),(calendar.get(Calendar.MONTH)+1),calendar.get(Calendar.DAY_OF_MONTH));
        // until this screen's own friend list has come in, the flag set from the app's list in initData stands
        if (list != null) {
            mIsfriends = isFriend() ? 1 : 2;
        }
        // userid was set from the viewed user's id in initData; mIsfriends is 1 or 2 as decided
        // just above.
        String url = "https://api.service.example/v1/map/content/other" +
                "?user_token=" + user_token +
                "&otheruserid=" + userid +
                "&isfriend=" + mIsfriends +
                "&page=" + page;
        LogUtil.e(url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                //解析JSON
                Gson gson = new Gson();
                try {
                    JSONObject NearJson = new JSONObject(result);
                    JSONObject meta = NearJson.getJSONObject("meta");
                    if (meta.getInt("code") != 200) {
                        Toast.makeText(OtherInfo.this, meta.getString("message"), Toast.LENGTH_SHORT).show();
                        // Every exit of this callback ends the grid's refresh so the pull
                        // indicator does not keep spinning.
                        mGv_tuya.onRefreshComplete();
                    } else {

                        // Items are appended, so after pages 1 and 2 the list holds both pages in
                        // order.
                        JSONArray jsonArray = NearJson.getJSONArray("data");
                        int i;
                        for (i = 0; i < jsonArray.length(); i++) {
                            NearContent nearContent = gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                            nearContentList.add(nearContent);
                        }
                        if (nearContentList.size() > 0) {
                            // The detail lookup always uses index 0, the first item of all pages
                            // loaded so far.
                            String contentid = nearContentList.get(0).getContentid();

                            StringRequest request = new StringRequest(Request.Method.GET, "https://api.service.example/v1/map/content?contentid=" + contentid, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    try {
                                        Log.e("OtherInfo", s);
                                        // Volley decodes bodies as ISO-8859-1 when no charset
                                        // header is given; turning the text back into those bytes
                                        // and reading them as UTF-8 recovers the server's text.
                                        String str = new String(s.getBytes("iso-8859-1"), "utf-8");
                                        JSONObject data = new JSONObject(str);
                                        int code = data.getJSONObject("meta").getInt("code");
                                        if (code == 200) {
                                            // Only the first record of the detail reply is read.
                                            JSONObject content = data.getJSONArray("data").getJSONObject(0);
                                            Gson gson = new Gson();
                                            NearContent nearContent = gson.fromJson(content.toString(), NearContent.class);
                                            Log.e("OtherInfo:", nearContent.toString());
                                            // Runs after the synchronous loop below has already
                                            // stamped the viewed user's values, so these server
                                            // values replace that loop's nickname, photo and user
                                            // id on every item.
                                            for (int i = 0; i < nearContentList.size(); i++) {
                                                nearContentList.get(i).setNickname(nearContent.getNickname());
                                                nearContentList.get(i).setUserphoto(nearContent.getUserphoto());
                                                nearContentList.get(i).setUsersignature(nearContent.getUsersignature());
                                                nearContentList.get(i).setUserid(nearContent.getUserid());
                                            }
                                            // The first success creates the adapter over the live
                                            // list; later ones only notify it, and both paths end
                                            // the refresh.
                                            if (mAdapter == null) {
                                                mAdapter = new GraffitiGridViewAdapter(nearContentList, OtherInfo.this);
                                                mGv_tuya.setAdapter(mAdapter);
                                                mGv_tuya.onRefreshComplete();
                                            } else {
                                                mAdapter.notifyDataSetChanged();
                                                mGv_tuya.onRefreshComplete();
                                            }

                                            // The grid is hidden after each successful load; the
                                            // preview slots filled by setNearContent are what
                                            // shows the content here.
                                            mGv_tuya.setVisibility(View.GONE);
                                            // An empty signature falls back to the same
                                            // placeholder initData shows.
                                            if (TextUtils.isEmpty(nearContent.getUsersignature())) {
                                                idText.setText("世界那么大 带你去看看");
                                            } else {
                                                idText.setText("" + nearContent.getUsersignature());
                                            }
                                        } else {
                                            Log.e("返回码异常", "code=" + code);
                                            mGv_tuya.onRefreshComplete();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("OtherInfo", "error=" + e.getMessage());
                                        mGv_tuya.onRefreshComplete();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        Log.e("OtherInfo", "error=" + e.getMessage());
                                        mGv_tuya.onRefreshComplete();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Log.e("OtherInfo", "error=" + volleyError.getMessage());
                                    mGv_tuya.onRefreshComplete();
                                }
                            });
                            RequestQueue queue = getRequestQueue();
                            queue.add(request);
                        }else{
                            mGv_tuya.onRefreshComplete();
                        }

                        // Runs right after the detail request is queued and before its reply,
                        // stamping every item with the viewed user's photo, id and nickname.
                        for (i = 0; i < nearContentList.size(); i++) {
                            nearContentList.get(i).setUserphoto(formap.getUseridphoto());
                            String nickname = formap.getUseridnickname();
                            // Fills the token only if still null, so the loop leaves an existing
                            // value untouched.
                            if (user_token == null) {
                                user_token = myApplication.getUser_token();
                            }
                            // A NumberFormatException thrown from setUserid is printed and the
                            // loop goes on to the next item.
                            try {
                                nearContentList.get(i).setUserid(formap.getUsetid());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Without a nickname on formap, a fixed self label is used instead.
                            if (nickname == null) {
                                nearContentList.get(i).setNickname("我");
                            } else {
                                nearContentList.get(i).setNickname(nickname);
                            }
                        }
                        // Keeps only items with a photo or a video, so text-only items never take
                        // a preview slot.
                        List<NearContent> imgNearContents = new ArrayList<NearContent>();
                        for (i = 0; i < nearContentList.size(); i++) {
                            if (nearContentList.get(i).getPhoto() != null || nearContentList.get(i).getVideo() != null) {
                                imgNearContents.add(nearContentList.get(i));
                            }
                        }

                        // Built from the whole accumulated list, so after pull-ups the previews
                        // still show the first four media items overall.
                        setNearContent(imgNearContents);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mGv_tuya.onRefreshComplete();
                }
            }

            // A network failure ends the refresh; a cancel does nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mGv_tuya.onRefreshComplete();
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
     * Shows up to four preview images, slot n for item n: a photo loads its own image with the
     * play overlay hidden, and a video loads its thumbnail with the overlay shown. When both are
     * set, the video step runs second and wins. Slots past the list size are hidden and items past
     * the fourth are ignored; for example size 2 fills slots 1 and 2 and hides 3 and 4.
     */
    private void setNearContent(List<NearContent> list) {

        if (list == null) {
            imageview1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            imageView3.setVisibility(View.GONE);
            imageView4.setVisibility(View.GONE);
        } else {
            int size = list.size();
            // Both photos and thumbnails are decoded at 100 by 100.
            ImageOptions options = new ImageOptions.Builder().setSize(100, 100).build();
            // An empty list is treated like null: every slot is hidden.
            if (size <= 0) {
                imageview1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);
            } else {
                // One item: only slot 1 is filled.
                if (size == 1) {
                    if (list.get(0).getPhoto() != null) {
                        imageview1Start.setVisibility(View.GONE);
                        imageview1.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getPhoto());

                        x.image().bind(imageview1, imageUrl, options);
                    }
                    if (list.get(0).getVideo() != null) {
                        imageview1.setVisibility(View.VISIBLE);
                        imageview1Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getThumbnail());
                        x.image().bind(imageview1, imageUrl, options);
                    }
                    imageView2.setVisibility(View.GONE);
                    imageView3.setVisibility(View.GONE);
                    imageView4.setVisibility(View.GONE);
                }
                // Two items: slots 1 and 2 are filled, 3 and 4 hidden.
                if (size == 2) {
                    if (list.get(0).getPhoto() != null) {

                        imageview1Start.setVisibility(View.GONE);
                        imageview1.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getPhoto());
                        x.image().bind(imageview1, imageUrl, options);
                    }
                    if (list.get(0).getVideo() != null) {
                        imageview1.setVisibility(View.VISIBLE);
                        imageview1Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getThumbnail());
                        x.image().bind(imageview1, imageUrl, options);
                    }
                    if (list.get(1).getPhoto() != null) {
                        imageView2Start.setVisibility(View.GONE);
                        imageView2.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getPhoto());
                        x.image().bind(imageView2, imageUrl, options);
                    }
                    if (list.get(1).getVideo() != null) {
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getThumbnail());
                        x.image().bind(imageView2, imageUrl, options);
                    }
                    imageView3.setVisibility(View.GONE);
                    imageView4.setVisibility(View.GONE);

                }
                // Three items: slot 4 is hidden.
                if (size == 3) {
                    if (list.get(0).getPhoto() != null) {
                        imageview1Start.setVisibility(View.GONE);
                        imageview1.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getPhoto());
                        x.image().bind(imageview1, imageUrl, options);
                    }
                    if (list.get(0).getVideo() != null) {
                        imageview1.setVisibility(View.VISIBLE);
                        imageview1Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getThumbnail());
                        x.image().bind(imageview1, imageUrl, options);
                    }
                    if (list.get(1).getPhoto() != null) {
                        imageView2Start.setVisibility(View.GONE);
                        imageView2.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getPhoto());
                        x.image().bind(imageView2, imageUrl, options);
                    }
                    if (list.get(1).getVideo() != null) {
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getThumbnail());
                        x.image().bind(imageView2, imageUrl, options);
                    }
                    if (list.get(2).getPhoto() != null) {
                        imageView3Start.setVisibility(View.GONE);
                        imageView3.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(2).getPhoto());
                        x.image().bind(imageView3, imageUrl, options);
                    }
                    if (list.get(2).getVideo() != null) {
                        imageView3.setVisibility(View.VISIBLE);
                        imageView3Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(2).getThumbnail());
                        x.image().bind(imageView3, imageUrl, options);
                    }
                    imageView4.setVisibility(View.GONE);
                }
                // Four or more: all four slots are filled from the first four items.
                if (size >= 4) {
                    if (list.get(0).getPhoto() != null) {
                        imageview1Start.setVisibility(View.GONE);
                        imageview1.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getPhoto());

                        x.image().bind(imageview1, imageUrl, options);
                    }
                    if (list.get(0).getVideo() != null) {
                        imageview1.setVisibility(View.VISIBLE);
                        imageview1Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(0).getThumbnail());
                        x.image().bind(imageview1, imageUrl, options);
                    }
                    if (list.get(1).getPhoto() != null) {
                        imageView2Start.setVisibility(View.GONE);
                        imageView2.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getPhoto());
                        x.image().bind(imageView2, imageUrl, options);
                    }
                    if (list.get(1).getVideo() != null) {
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(1).getThumbnail());
                        x.image().bind(imageView2, imageUrl, options);
                    }
                    if (list.get(2).getPhoto() != null) {
                        imageView3Start.setVisibility(View.GONE);
                        imageView3.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(2).getPhoto());
                        x.image().bind(imageView3, imageUrl, options);
                    }
                    if (list.get(2).getVideo() != null) {
                        imageView3.setVisibility(View.VISIBLE);
                        imageView3Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(2).getThumbnail());
                        x.image().bind(imageView3, imageUrl, options);
                    }
                    if (list.get(3).getPhoto() != null) {
                        imageView4Start.setVisibility(View.GONE);
                        imageView4.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(3).getPhoto());
                        x.image().bind(imageView4, imageUrl, options);
                    }
                    if (list.get(3).getVideo() != null) {
                        imageView4.setVisibility(View.VISIBLE);
                        imageView4Start.setVisibility(View.VISIBLE);
                        String imageUrl = OSShelp.getImageUrlByImageName(list.get(3).getThumbnail());
                        x.image().bind(imageView4, imageUrl, options);
                    }
                }
            }
        }
    }

    /**
     * Formats a date as year-month-day with month and day padded to two digits; the month is
     * expected 1-based, which is why the caller adds 1 to Calendar.MONTH. For example month 3 and
     * day 7 become "03" and "07", while 11 stays "11".
     */
    private String setDate(int year, int month, int day) {
        String year_s;
        String month_s;
        String day_s;
        year_s = (year + "");
        int m = month;
        if (m < 10) {
            month_s = "0" + m;
        } else {
            month_s = "" + m;
        }
        if (day < 10) {
            day_s = "0" + day;
        } else {
            day_s = "" + day;
        }
        String dataTime = "" + year + "年" + m + "月" + day + "日";
        return year_s + "-" + month_s + "-" + day_s;
    }

    /**
     * Attaches every click and pull handler; it needs the views from findView and is called once
     * from onCreate.
     */
    private void OnEvent() {
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks, which the BOTH mode
        // set in initData enables.
        mGv_tuya.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Proxy (true, false) addresses the header shown on pull-down and (false, true)
                // the footer shown on pull-up; both label sets are reapplied on every pull-down.
                refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
                refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel("刷新中");
                refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

                refreshView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
                refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
                refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开已加载");
                // Page 1 clears the list inside getNearContent, so this reloads from scratch.
                getNearContent(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page number rises before the request is sent, so the next pull-up asks for
                // the page after this one.
                mPage++;
                getNearContent(mPage);
            }
        });
        // For the tapped route, looks for saved group and instance ids in a local file named by
        // the road id. With none it opens the details screen; with them it opens playback.
        mLv_routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Game game = gamelist.get(position);
                UserGameData userGameData = null;
                String jsoninstidandgroupid = SDCardHelper.loadFileFromSdCard(game.getRoadid(), getApplication());
                if (jsoninstidandgroupid == null) {
                    Intent intent = new Intent(getApplication(), GameInfomation.class);
                    String roadid = game.getRoadid();
                    int roadsteplength = game.getRoadsteplength();
                    String roadname = game.getRoadname();
                    String detailurl = game.getDetailurl();
                    intent.putExtra("roadname", game.getRoadname());
                    intent.putExtra("roadid", roadid);
                    // Extra keys, including the "roadsteplenth" spelling, must match what the
                    // receiving screens read.
                    intent.putExtra("roadsteplenth", roadsteplength);
                    intent.putExtra("starttime", game.getStarttime());
                    intent.putExtra("detailurl", game.getDetailurl());
                    intent.putExtra("imagename", game.getPictureurl());
                    intent.putExtra("description", game.getDescription());
                    startActivity(intent);
                } else {

                    try {
                        // The saved text must be a JSON object with long "groupid" and "instid"
                        // values.
                        JSONObject jsonObject4 = new JSONObject(jsoninstidandgroupid);
                        userGameData = new UserGameData();
                        userGameData.setGroupid(jsonObject4.getLong("groupid"));
                        userGameData.setInstid(jsonObject4.getLong("instid"));
                        userGameData.setRoadid(game.getRoadid());
                        userGameData.setRoadsteplength(game.getRoadsteplength());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unreadable saved data opens neither screen.
                        return;
                    }
                    Intent intent = new Intent(getApplication(), PlayBack.class);
                    intent.putExtra("roadid", userGameData.getRoadid());
                    // Both ids travel as strings, converted by string concatenation.
                    intent.putExtra("groupid", userGameData.getGroupid() + "");
                    intent.putExtra("instid", userGameData.getInstid() + "");
                    intent.putExtra("roadname", game.getRoadname());
                    intent.putExtra("roadsteplenth", userGameData.getRoadsteplength());
                    intent.putExtra("imagename", game.getPictureurl());
                    intent.putExtra("description", game.getDescription());
                    startActivity(intent);
                }

            }
        });
        // Opens the full photo only when the viewed user has a photo name; "flage" is the inverse
        // of isuri.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formap != null) {
                    if (formap.getUseridphoto() != null) {
                        Intent intent = new Intent(OtherInfo.this, PhotoActivity.class);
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
        // Chooses by the button's text: initView and initViewNotName set the chat label only for
        // friends, and any other text sends the user to the friend request screen with id,
        // nickname and photo.
        chatOrAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatOrAdd.getText().toString().equals("聊天")) {
                    // The chat SDK instance is checked before use, so a null instance makes the
                    // tap do nothing.
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(OtherInfo.this, formap.getUsetid(), formap.getUseridnickname());
                    }
                } else {
                    Intent intent = new Intent(OtherInfo.this, FriendAdd.class);
                    intent.putExtra("userid", formap.getUsetid());
                    intent.putExtra("nickname", formap.getUseridnickname());
                    intent.putExtra("photo", formap.getUseridphoto());
                    startActivity(intent);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherInfo.this.finish();
            }
        });
        // Sends the whole accumulated list plus the tapped position; an ArrayList goes through the
        // Serializable overload, so its elements must be serializable.
        mGv_tuya.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OtherInfo.this, GraffitiInfoList.class);
                intent.putExtra("nearContentList", nearContentList);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        // Opens the full content screen with the loaded list, the viewed user and the friend flag.
        tuyaRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(formap!=null){
                    Intent intent = new Intent(OtherInfo.this, OtherGraffit.class);
                    intent.putExtra("list", nearContentList);
                    intent.putExtra("formap",formap);
                    intent.putExtra("isfriend",isfriend);
                    startActivity(intent);
                }

            }
        });
        routeRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherInfo.this, OtherJoinGroup.class);
                intent.putExtra("formap", formap);
                startActivity(intent);
            }
        });
        // Rebuilds the tag list by splitting the displayed text on commas; String.split drops
        // trailing empty strings, so "a,b," becomes [a, b]. When the first piece is the
        // placeholder label, null is sent so AddTag receives no tags. Request code 0.
        taglRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OtherInfo.this, AddTag.class);
                intent.putExtra("userid", formap.getUsetid());
                intent.putExtra("nickname", nameText.getText().toString().trim());
                String tag = TagText.getText().toString().trim();
                String[] t = tag.split(",");
                ArrayList<String> tlist = new ArrayList<>();
                for (int i = 0; i < t.length; i++) {
                    tlist.add(t[i]);
                }
                if (tlist.get(0).equals("设置备注和标签")) {
                    intent.putStringArrayListExtra("tag", null);
                } else {
                    intent.putStringArrayListExtra("tag", tlist);
                }
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Handles AddTag results from both the tag row (code 0) and the more button (code 1) alike,
     * and only when RESULT_OK is returned with a non-null "remarks".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String remarks = data.getStringExtra("remarks");
            if (remarks != null) {

                ArrayList<String> tagslist = data.getStringArrayListExtra("tagslist");
                // Name choice: the remark unless it is empty or the literal "null"; otherwise the
                // original nickname if present; otherwise the remark itself.
                if (!"".equals(remarks) && !"null".equals(remarks)) {
                    nameText.setText(remarks);
                } else if(!TextUtils.isEmpty(origin_nickname)){
                    nameText.setText(origin_nickname);
                }else {
                    nameText.setText(remarks);
                }
                if (tagslist != null) {
                    // An empty tag list restores the placeholder text.
                    if (tagslist.size() <= 0) {
                        TagText.setText("设置备注和标签");
                    } else {
                        try {
                            String tagstr = "";
                            for (String tag : tagslist) {
                                // Each tag is URL-decoded and followed by a comma; the substring
                                // then removes the final comma, so ["a%20b", "c"] shows "a b,c".
                                tagstr += URLDecoder.decode(tag, "utf-8") + ",";
                            }
                            tagstr = tagstr.substring(0, tagstr.length() - 1);
                            TagText.setText(tagstr);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * Requests the viewed user's route records, builds one Game per element of "UserGameData" and
     * shows them in the route list.
     */
    private void getGameList() {
        if (formap == null) {
            Toast.makeText(this, "formap is null", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://api.service.example/v1/users/road?user_token=" + formap.getUsetid();
            LogUtil.e(url);
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.e(result);
                    // The field is replaced before parsing, so click positions refer to this new
                    // list.
                    gamelist = new ArrayList<Game>();
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        JSONObject data = jsonObject1.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("UserGameData");
                        JSONArray instid = new JSONArray();
                        JSONArray groupid = new JSONArray();
                        // getInt and getString throw when a key is missing, which ends the loop
                        // and skips setting the adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Game game = new Game();
                            game.setUserid(jsonObject2.getInt("userid"));
                            game.setStarttime(jsonObject2.getString("starttime"));
                            game.setRoadid(jsonObject2.getString("roadid"));
                            game.setRoadname(jsonObject2.getString("roadname"));
                            game.setDescription(jsonObject2.getString("description"));
                            game.setPictureurl(jsonObject2.getString("pictureurl"));
                            game.setInstid(jsonObject2.getString("instid"));
                            game.setPreviousidxno(jsonObject2.getInt("previousidxno"));
                            game.setNextidxno(jsonObject2.getInt("nextidxno"));
                            game.setGroupid(jsonObject2.getString("groupid"));
                            game.setNickname(jsonObject2.getString("nickname"));
                            game.setSteps(jsonObject2.getInt("steps"));
                            game.setActivestatus(jsonObject2.getInt("activestatus"));
                            game.setRoadsteplength(jsonObject2.getInt("roadsteplength"));
                            game.setDetailurl(jsonObject2.getString("detailurl"));
                            groupid.put(game.getGroupid());
                            instid.put(game.getInstid());
                            gamelist.add(game);
                        }
                        FriendJoinGameAdapter adapter = new FriendJoinGameAdapter(gamelist, getApplication());
                        mLv_routes.setAdapter(adapter);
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
    }

    /**
     * Reads the intent, fills the header from the viewed user, marks a friend from the app's
     * cached friend list, sets the title, and finishes by requesting the current friend list.
     */
    private void initData() {
        myApplication = (MyApplication) getApplication();
        Intent intent = getIntent();
        nearContentList = new ArrayList<>();
        formap = (friendFormap) intent.getSerializableExtra("formap");
        LogUtil.e(formap.toString());
        isuri = intent.getBooleanExtra("isuri", false);
        if (formap != null) {
            // Name and avatar are set here only when both nickname and photo exist; initView sets
            // them again once the friend list arrives.
            if (formap.getUseridnickname() != null && formap.getUseridphoto() != null) {
                nameText.setText(formap.getUseridnickname());
                ImageOptions options = new ImageOptions.Builder().setSize(100, 100).setRadius(90).setCircular(true).setCrop(true).build();
                x.image().bind(headImage, OSShelp.getHeadImage(formap.getUseridphoto()), options);
            }
            // Placeholder signature until getNearContent's detail reply supplies the real one.
            idText.setText("世界那么大 带你去看看");

            userid = formap.getUsetid();
            // BOTH turns on both pull-down and pull-up refresh for the content grid.
            mGv_tuya.setMode(PullToRefreshBase.Mode.BOTH);
            List<FriendInfo> friendInfoList = myApplication.getFriendInfoList();
            if (friendInfoList != null) {
                for (int i = 0; i < friendInfoList.size(); i++) {
                    // Ids are compared as strings; the loop does not stop, so a later match
                    // overrides an earlier one, and the nickname it writes is what the title below
                    // uses.
                    if (friendInfoList.get(i).getUserid().equals(formap.getUsetid())) {
                        formap.setUseridnickname(friendInfoList.get(i).getNickname());
                        mIsfriends = 1;
                    }
                }
            }
            otherInfoInfo.setText(formap.getUseridnickname()+"的个人主页");
            // Stores user_token synchronously before queuing its request, which onCreate relies
            // on.
            getFriendInfo();
        }
    }

    /**
     * Deletes the viewed user from the friend list, sending the stored token in the query and the
     * app's current token in the body; a 200 reply shows a toast and closes the screen.
     */
    private void DeleteFriend() {
        RequestParams params = new RequestParams("https://api.service.example/v1/users/friend?user_token=" + user_token);
        params.addBodyParameter("user_token", myApplication.getUser_token());
        params.addBodyParameter("friendid", formap.getUsetid());
        x.http().request(HttpMethod.DELETE, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("success：" + result);
                try {
                    JSONObject jsonObject1 = new JSONObject(result);
                    JSONObject jsonObject = jsonObject1.getJSONObject("meta");
                    // A non-200 code shows the server's message and leaves the screen open;
                    // network errors are only logged.
                    if (jsonObject.getInt("code") != 200) {
                        Toast.makeText(getApplication(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e("error catch：" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("error：" + ex.getMessage());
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
     * Stores the current token, fetches the friend list into list, then runs initView to update
     * the screen.
     */
    private void getFriendInfo() {
        user_token = myApplication.getUser_token();
        if (user_token == null) {
            Toast.makeText(myApplication, "usertoken is null", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://api.service.example/v1/users/friendlist?user_token=" + user_token;
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        LogUtil.e(result);
                        try {
                            JSONObject jsonobject = new JSONObject(result);
                            JSONObject meta = jsonobject.getJSONObject("meta");
                            if (meta.getInt("code") != 200) {
                                Toast.makeText(myApplication, meta.getString("message"), Toast.LENGTH_SHORT).show();
                                // A non-200 code returns before initView, so the friend-dependent
                                // controls keep their current state.
                                return;
                            } else {
                                JSONObject data = jsonobject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("FriendData");
                                Gson gson = new Gson();
                                // Created on the first response; getNearContent treats null as not
                                // yet loaded.
                                if (list == null) {
                                    list = new ArrayList<OtherInfos>();
                                }
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    OtherInfos otherInfos = gson.fromJson(object.toString(), OtherInfos.class);
                                    // Entries Gson turns into null are skipped.
                                    if (otherInfos != null) {
                                        list.add(otherInfos);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Also reached after a parse error, then with whatever the list holds,
                        // possibly empty after the clear.
                        initView();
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

    }

    /**
     * Updates the screen from the friend list: friend or stranger controls, hides them on the
     * user's own profile, shows tags, loads the avatar with a blurred backdrop and picks the
     * displayed name.
     */
    private void initView() {
        LogUtil.e("initView");
        // isFriend also sets otherInfos, mTag and origin_nickname as side effects, which the tag
        // step below reads.
        isfriend = isFriend();
        // For non-friends only the background changes; the text stays as is, so chatOrAdd's click
        // takes the friend request path.
        if (!isfriend) {
            taglRelative.setVisibility(View.GONE);
            chatOrAdd.setBackgroundResource(R.mipmap.icon_jiahaoyou);
        } else {
            taglRelative.setVisibility(View.VISIBLE);
            chatOrAdd.setText("聊天");
            chatOrAdd.setBackgroundResource(R.mipmap.icon_liaotian);
        }
        if (isfriend) {
            moreButton.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on every call.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OtherInfo.this, AddTag.class);
                    intent.putExtra("userid", formap.getUsetid());
                    intent.putExtra("nickname", nameText.getText().toString().trim());
                    intent.putExtra("tag", mTag);
                    LogUtil.e("userid:" + formap.getUsetid() + "name:" + formap.getUseridnickname());
                    startActivityForResult(intent, 1);
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
        }

        // When the viewed id equals the stored token string, chat, more and the tag row are all
        // hidden.
        if (formap.getUsetid().equals(myApplication.getUser_token())) {
            chatOrAdd.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            taglRelative.setVisibility(View.GONE);
        }

        if (formap != null) {
            String imagename = formap.getUseridphoto();
            if (imagename != null) {
                if (otherInfos != null && otherInfos.getTag() != null) {
                    // The tag list's toString form is parsed back as a JSON array, each value
                    // URL-decoded and joined with a trailing comma, so two tags "a" and "b" show
                    // as "a,b,".
                    String tagStr = otherInfos.getTag().toString();
                    if (tagStr == null || tagStr.equals("")) {
                        // Returning here also skips the avatar, backdrop and name steps below.
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(tagStr);
                        String string = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            string += URLDecoder.decode(jsonArray.getString(i), "UTF-8") + ",";
                        }
                        if (!string.equals("")) {
                            TagText.setText(string);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                String imagUrl;
                ImageOptions options = new ImageOptions.Builder().setSize(100, 100).setRadius(90).setCircular(true).setCrop(true).build();
                if (isuri) {
                    imagUrl = imagename;
                } else {
                    imagUrl = OSShelp.getImageUrlByImageName(imagename);
                }
                // The same loaded drawable is cast to BitmapDrawable and blurred with radius 3
                // into the backdrop.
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

                // Name precedence: the name MyApplication finds for this id, else the viewed
                // user's nickname; this replaces whatever initData showed.
                String name = formap.getUseridnickname();
                if (formap.getUsetid() != null) {
                    MyApplication myApplication = (MyApplication) getApplication();
                    UserInfo userInfo = myApplication.findUserById(formap.getUsetid());
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
                        nameText.setText(userInfo.getName() + "");
                    } else {
                        if (name != null) {
                            nameText.setText(name);
                        }
                    }
                } else {
                    if (name != null) {
                        nameText.setText(name);
                    }
                }
                // Fills userid if the intent path left it unset.
                if (userid == null) {
                    userid = formap.getUsetid();
                }
            }
        }
    }

    /**
     * Scans the friend list for an entry whose id equals userid and, on a match, stores that
     * entry, its tags and its original nickname. Returns false when the list, formap or userid is
     * null or nothing matches; the loop does not stop, so the last match wins, and with no match
     * the stored fields keep their previous values.
     */
    private boolean isFriend() {
        boolean isfriend = false;
        if (list != null) {
            if (formap == null) {
                Toast.makeText(myApplication, "formap is null", Toast.LENGTH_SHORT).show();
            } else {
                if (userid != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getUserid().equals(userid)) {
                            otherInfos = list.get(i);
                            mTag = list.get(i).getTag();
                            origin_nickname = list.get(i).getOrigin_nickname();
                            isfriend = true;
                        }
                    }
                }
            }
        }
        return isfriend;
    }

    /**
     * Any DeleteFriendMessage posted while this screen is registered closes it, delivered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFriend(DeleteFriendMessage deleteFriendMessage) {
        finish();
    }

    /**
     * Looks up every view by id; the casts must match the view types in the layout.
     */
    private void findView() {
        radioGroup = (RadioGroup) findViewById(R.id.other_info_radiobutton);
        backButton = (LinearLayout) findViewById(R.id.other_info_fanhui);
        moreButton = (ImageButton) findViewById(R.id.other_info_more);
        headImage = (ImageView) findViewById(R.id.other_info_headimage);
        nameText = (TextView) findViewById(R.id.other_info_nickname);
        mTv_tuya = (TextView) findViewById(R.id.tv_tuya);
        mTv_route = (TextView) findViewById(R.id.tv_route);
        idText = (TextView) findViewById(R.id.other_info_id);
        groudRelative = (RelativeLayout) findViewById(R.id.other_info_relativelayout);
        TagText = (TextView) findViewById(R.id.other_info_tagtext);
        taglRelative = (RelativeLayout) findViewById(R.id.other_info_namerelativelayout);
        routeRelative = (RelativeLayout) findViewById(R.id.other_route_relativelayout);
        tuyaRelative = (RelativeLayout) findViewById(R.id.other_tuya_relayout);
        imageview1 = (ImageView) findViewById(R.id.other_info_imageview_1);
        imageView2 = (ImageView) findViewById(R.id.other_info_imageview_2);
        imageView3 = (ImageView) findViewById(R.id.other_info_imageview_3);
        imageView4 = (ImageView) findViewById(R.id.other_info_imageview_4);
        imageview1Start = (ImageView) findViewById(R.id.other_info_imageview_1_start);
        imageView2Start = (ImageView) findViewById(R.id.other_info_imageview_2_start);
        imageView3Start = (ImageView) findViewById(R.id.other_info_imageview_3_start);
        imageView4Start = (ImageView) findViewById(R.id.other_info_imageview_4_start);
        chatOrAdd = (Button) findViewById(R.id.other_info_chatoradd);
        bigImage = (ImageView) findViewById(R.id.other_info_bigimage);
        mGv_tuya = (PullToRefreshGridView) findViewById(R.id.gv_tuya);
        mLv_routes = (ListView) findViewById(R.id.lv_route);
        // Zero divider height removes the lines between route rows.
        mLv_routes.setDividerHeight(0);
        mMapView = (MapView) findViewById(R.id.other_info_mapview);
        mFl_content = (FrameLayout) findViewById(R.id.fl_graffiti_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Re-checks friendship on each return, for example after a friend request. On first show
        // this adds a second friend-list request next to the one started in onCreate.
        getFriendInfoNot();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        if (mRequestQueue != null) {
            // Stops the shared Volley queue's dispatchers once the screen is gone.
            mRequestQueue.stop();
        }
    }

    /**
     * Same request and parsing as getFriendInfo, but ends in initViewNotName so the name is not
     * recomputed; onActivityResult runs before onResume, so a remark it just set survives.
     */
    private void getFriendInfoNot() {
        user_token = myApplication.getUser_token();
        if (user_token == null) {
            Toast.makeText(myApplication, "usertoken is null", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://api.service.example/v1/users/friendlist?user_token=" + user_token;
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        LogUtil.e(result);
                        try {
                            JSONObject jsonobject = new JSONObject(result);
                            JSONObject meta = jsonobject.getJSONObject("meta");
                            if (meta.getInt("code") != 200) {
                                Toast.makeText(myApplication, meta.getString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                JSONObject data = jsonobject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("FriendData");
                                Gson gson = new Gson();
                                if (list == null) {
                                    list = new ArrayList<OtherInfos>();
                                }
                                list.clear();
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
                        // Also reached after a parse error, with the list as far as it was filled.
                        initViewNotName();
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

    }

    /**
     * Same steps as initView without the name choice, so a name set from AddTag's result is kept;
     * the early return on an empty tag string likewise skips the avatar and backdrop.
     */
    private void initViewNotName() {
        isfriend = isFriend();
        if (!isfriend) {
            taglRelative.setVisibility(View.GONE);
            chatOrAdd.setBackgroundResource(R.mipmap.icon_jiahaoyou);
        } else {
            taglRelative.setVisibility(View.VISIBLE);
            chatOrAdd.setText("聊天");
            chatOrAdd.setBackgroundResource(R.mipmap.icon_liaotian);
        }
        if (isfriend) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OtherInfo.this, AddTag.class);
                    intent.putExtra("userid", formap.getUsetid());
                    intent.putExtra("nickname", nameText.getText().toString().trim());
                    intent.putExtra("tag", mTag);
                    LogUtil.e("userid:" + formap.getUsetid() + "name:" + formap.getUseridnickname());

                    startActivityForResult(intent, 1);
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // Own profile: the same hiding rule as in initView.
        if (formap.getUsetid().equals(myApplication.getUser_token())) {
            chatOrAdd.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            taglRelative.setVisibility(View.GONE);
        }

        if (formap != null) {
            String imagename = formap.getUseridphoto();
            if (imagename != null) {
                if (otherInfos != null && otherInfos.getTag() != null) {
                    String tagStr = otherInfos.getTag().toString();
                    if (tagStr == null || tagStr.equals("")) {
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(tagStr);
                        String string = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            string += URLDecoder.decode(jsonArray.getString(i), "UTF-8") + ",";
                        }
                        if (!string.equals("")) {
                            TagText.setText(string);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                String imagUrl;
                ImageOptions options = new ImageOptions.Builder().setSize(100, 100).setRadius(90).setCircular(true).setCrop(true).build();
                if (isuri) {
                    imagUrl = imagename;
                } else {
                    imagUrl = OSShelp.getImageUrlByImageName(imagename);
                }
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

                // Same userid fallback as initView.
                if (userid == null) {
                    userid = formap.getUsetid();
                }
            }
        }

    }
}
