/*
 * Shows one album of graffiti posts: a map with one marker per post, a ViewPager with one page per
 * post, and a horizontal RecyclerView strip under it. onCreate binds the views, registers with
 * EventBus and reads the album from the intent in initData. It then waits for the map to load
 * before getContent fetches the album's posts over HTTP, so nearContentList, markerList, both
 * adapters and the polyline all exist only after that fetch succeeds. Selecting a page, or tapping
 * a strip item (which switches the page), redraws the route up to that post and swaps that post's
 * footprint marker for its photo, thumbnail, voice or text icon. The overflow button opens a popup
 * for sharing, liking, starting a route and editing, and a DeleteGraffForAlbum event on the bus
 * refetches everything.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AlbumContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AllGraff;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContentAndRoad;
import com.garrotec.admin.kuibu.qkbb.adapter.AlbumPageAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.AlbumRecyclerViewAdapter;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiCircleAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.DeleteGraffForAlbum;
import com.garrotec.admin.kuibu.qkbb.fragment.AlbumPage;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.garrotec.admin.kuibu.qkbb.view.AlbumMapImageView;
import com.garrotec.admin.kuibu.qkbb.view.SharePopWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Index i of nearContentList, page i of the ViewPager, strip item i and markerList entry i all
 * refer to the same post, because getContent builds all four from the same sorted list.
 */
public class AlbumInfomation extends FragmentActivity {
    @BindView(R.id.album_infomation_viewpager)
    ViewPager viewPager;
    @BindView(R.id.album_infomation_backimage)
    ImageButton albumInfomationBackimage;
    @BindView(R.id.album_info_text)
    TextView cencleText;
    @BindView(R.id.album_infomation_oreimage)
    ImageButton albumInfomationOreimage;
    @BindView(R.id.album_infomation_mapview)
    MapView mapview;
    private AlbumRecyclerViewAdapter albumRecyclerViewAdapter;
    /**
     * Read from the "album" intent extra in initData. It supplies the ids for every request and
     * the owner shown on other screens, and its liked value is flipped locally after a successful
     * like request.
     */
    private Album album;
    private MyApplication myApplication;
    /**
     * Assigned only in getContent, so if the popup is opened before the first fetch starts, the
     * owner check and the like request both see null.
     */
    private String user_token;
    /**
     * The album's posts sorted by realtime ascending. It is null until a fetch succeeds, and it is
     * also null when the response carries no data.
     */
    private ArrayList<NearContent> nearContentList;
    @BindView(R.id.album_infomation_recyclerview)
    RecyclerView recyclerview;
    private int states;
    private int lastItem;
    private AMap aMap;
    @BindView(R.id.album_infomation_coordinatorlayout)
    CoordinatorLayout coordinatorlayout;
    /**
     * Holds one marker per post in the same order as nearContentList. It is created once, and on
     * every later fetch the old markers are removed from the map and the list is cleared before it
     * is refilled.
     */
    private List<Marker> markerList;
    /**
     * Collects every post position so that the camera can be fitted around all of them after a
     * fetch.
     */
    private LatLngBounds.Builder builder;
    private LatLngBounds latLngBounds;
    @BindView(R.id.album_infomation_noalbum)
    LinearLayout noalbum;
    /**
     * The route line. It is created by whichever of initFirstPage or onPageSelected runs first,
     * then reused, and its points always come from latLngList.
     */
    private Polyline polyline;
    /**
     * Used here only as the lookup for onPageSelected's getItem(position).
     */
    private GraffitiCircleAdapter adapter;

    /**
     * Backing point list for polyline. initFirstPage appends to it, while onPageSelected rebuilds
     * it from index 0 through the selected index.
     */
    private List<LatLng> latLngList;
    private List<NearContentAndRoad> contentAndRoadList;


    @Override
    protected void onDestroy() {
        // The map view needs every lifecycle call forwarded to it, and unregistering keeps the bus
        // from holding or calling into the destroyed activity.
        super.onDestroy();
        mapview.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so that the map resumes rendering along with the activity.
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_infomation);
        // Binding must happen before anything below touches the annotated view fields.
        ButterKnife.bind(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The map view must receive onCreate before getMap is called, or the map it returns is not
        // ready for use.
        mapview.onCreate(savedInstanceState);
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.addActivity(this);
        aMap = mapview.getMap();
        initRecyclerView();
        // initData has to run before the map finishes loading, because getContent reads album's
        // id.
        initData();
        onEvent();
        // Content is fetched only once the map has loaded, so markers and the bounds camera move
        // are applied to a laid-out map. All gestures are turned off, which makes the map a fixed
        // overview whose taps go to the click listener below.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                getContent();
                aMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.getUiSettings().setZoomGesturesEnabled(false);
                aMap.getUiSettings().setTiltGesturesEnabled(false);
                aMap.getUiSettings().setAllGesturesEnabled(false);

            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps before the first successful fetch, or after a fetch with no data, are
                // ignored.
                if (nearContentList == null) {
                    return;
                }
                // Copies the position, id and media fields of every post into AllGraff beans and
                // opens ShowAllGraff. The album owner is passed as friendinfo so that screen can
                // show whose posts they are.
                AllGraff allGraff = new AllGraff();
                List<AllGraff.DataBean> dataBeanList = new ArrayList<>();
                for (int i = 0; i < nearContentList.size(); i++) {
                    NearContent nearContent = nearContentList.get(i);
                    AllGraff.DataBean dataBean = new AllGraff.DataBean();
                    dataBean.setLatitude(nearContent.getLatitude());
                    dataBean.setContentid(nearContent.getContentid());
                    dataBean.setLongitude(nearContent.getLongitude());
                    dataBean.setPhoto(nearContent.getPhoto());
                    dataBean.setThumbnail(nearContent.getThumbnail());
                    dataBean.setVoice(nearContent.getVoice());
                    dataBeanList.add(dataBean);
                }
                allGraff.setData(dataBeanList);
                Intent intent = new Intent(AlbumInfomation.this, ShowAllGraff.class);
                intent.putExtra("allGraff", allGraff);
                FriendInfo friendInfo = new FriendInfo();
                friendInfo.setNickname(album.getNickname());
                // The numeric user id is turned into a string by concatenating it with "".
                friendInfo.setUserid(album.getUserid() + "");
                intent.putExtra("friendinfo", friendInfo);
                startActivity(intent);
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal, so the strip scrolls sideways under the pager.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview.setLayoutManager(linearLayoutManager);
    }

    private void initMap() {
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                aMap.getUiSettings().setZoomControlsEnabled(false);
                aMap.getUiSettings().setZoomGesturesEnabled(false);
                aMap.getUiSettings().setTiltGesturesEnabled(false);
                aMap.getUiSettings().setAllGesturesEnabled(false);
            }
        });
    }

    /**
     * Highlights the post at postion without a page change. getContent calls it with 0 after
     * setting the pager adapter, because showing the first page does not run onPageSelected. It
     * makes every visible strip label visible, scrolls the strip, hides the selected label, adds
     * the point to the route, resets every marker, and then gives the selected marker its post's
     * icon.
     */
    private void initFirstPage(int postion) {
        // An empty list does nothing. The list is never null here, because the only caller runs
        // after a non-empty list was checked.
        if (nearContentList.size() > 0) {
            NearContent nearContent = nearContentList.get(postion);
            if (nearContent != null) {
                LatLng latLng = new LatLng(nearContent.getLatitude(), nearContent.getLongitude());
                // Only the children currently attached to the RecyclerView are reset, so holders
                // that are scrolled off screen keep whatever visibility they last had.
                for (int i = 0; i < recyclerview.getChildCount(); i++) {
                    View childView = recyclerview.getChildAt(i);
                    AlbumRecyclerViewAdapter.RecyclerHold recyclerHold = (AlbumRecyclerViewAdapter.RecyclerHold) recyclerview.getChildViewHolder(childView);
                    recyclerHold.textView.setVisibility(View.VISIBLE);
                }
                recyclerview.scrollToPosition(postion);
                //获得第几个item
                AlbumRecyclerViewAdapter.RecyclerHold holder = (AlbumRecyclerViewAdapter.RecyclerHold) recyclerview.findViewHolderForAdapterPosition(postion);
                if (holder != null) {
                    holder.textView.setVisibility(View.GONE);
                }
                // The first call creates the line with a single point. If getContent runs again
                // later, this branch appends the first post's point to the existing list instead.
                if (polyline == null) {
                    latLngList = new ArrayList<>();
                    latLngList.add(latLng);
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.setPoints(latLngList);
                    polylineOptions.color(Color.argb(255, 106, 175, 229));
                    polyline = aMap.addPolyline(polylineOptions);
                } else {
                    latLngList.add(latLng);
                    polyline.setPoints(latLngList);
                }


                // Every marker goes back to the footprint icon first, so that only the selected
                // one stands out.
                for (int i = 0; i < markerList.size(); i++) {
                    markerList.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.footprints));
                }

                // 把viewpager对应的位置的marker背景置顶
                Marker marker = null;
                // If markerList is shorter than postion, get throws, marker stays null and the
                // whole icon step is skipped.
                try {
                    marker = markerList.get(postion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (marker != null) {
                    LogUtil.e("" + nearContent.getPhoto());
                    // A field counts as present only when it is non-empty and not the literal text
                    // "null". The first present one of photo, thumbnail, voice and words picks the
                    // icon; for example, a post with no photo but a thumbnail goes to
                    // showThumbnail, and a post with none of them keeps the footprint.
                    if (!TextUtils.isEmpty(nearContent.getPhoto()) && !nearContent.getPhoto().equals("null")) {
                        LogUtil.e(nearContent.getPhoto());
                        final AlbumMapImageView imageView = new AlbumMapImageView(this);
                        // The image is cropped to a 100dp square with rounded corners of radius 90
                        // before it is drawn into the marker view.
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setCrop(true)//裁剪
                                .setRadius(90)
                                .setSize(Utils.dip2px(this, 100), Utils.dip2px(this, 100))//设置大小
                                .build();
                        String url = OSShelp.getHeadImage(nearContent.getPhoto());
                        final Marker finalMarker = marker;
                        // The photo loads asynchronously. On success its bitmap is put into the
                        // off-screen AlbumMapImageView, which fromView renders as the marker icon
                        // before the marker is raised above the others. On error or cancel the
                        // marker keeps its footprint.
                        x.image().loadDrawable(url, imageOptions, new Callback.CommonCallback<Drawable>() {
                            @Override
                            public void onSuccess(Drawable result) {
                                // The cast relies on the image loader returning a BitmapDrawable.
                                BitmapDrawable drawable = (BitmapDrawable) result;
                                imageView.setImageBitmap(drawable.getBitmap());
                                finalMarker.setIcon(BitmapDescriptorFactory.fromView(imageView));

                                finalMarker.setToTop();
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else if (!TextUtils.isEmpty(nearContent.getThumbnail()) && !nearContent.getThumbnail().equals("null")) {
                        showThumbnail(marker, nearContent.getThumbnail(), true);
                    } else if (!TextUtils.isEmpty(nearContent.getVoice()) && !nearContent.getVoice().equals("null")) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.thumbnail_voice));
                        marker.setToTop();
                    } else if (!TextUtils.isEmpty(nearContent.getWords()) && !nearContent.getWords().equals("null")) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.thumbnail_text));
                        marker.setToTop();
                    }
                }
            }
        }
    }

    private void onEvent() {
        //滑动监听事件
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Page selection drives every highlight, both for swipes and for strip taps that call
        // setCurrentItem.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.e("positionOffset" + positionOffset);
                LogUtil.e("positionOffsetPixels" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                NearContent nearContent = (NearContent) adapter.getItem(position);
                if (nearContent != null) {
                    LatLng latLng = new LatLng(nearContent.getLatitude(), nearContent.getLongitude());
                    for (int i = 0; i < recyclerview.getChildCount(); i++) {
                        View childView = recyclerview.getChildAt(i);
                        AlbumRecyclerViewAdapter.RecyclerHold recyclerHold = (AlbumRecyclerViewAdapter.RecyclerHold) recyclerview.getChildViewHolder(childView);
                        recyclerHold.textView.setVisibility(View.VISIBLE);
                    }
                    recyclerview.scrollToPosition(position);
                    //标记选中的位置
                    if (nearContentList != null) {
                        for (int i = 0; i < nearContentList.size(); i++) {
                            nearContentList.get(i).setPostion(-1);
                        }
                        nearContentList.get(position).setPostion(position);
                    }
                    albumRecyclerViewAdapter.setNearContentList(nearContentList);
                    // 画点
                    if (polyline == null) {
                        latLngList = new ArrayList<>();
                        latLngList.add(latLng);
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.setPoints(latLngList);
                        polylineOptions.color(Color.argb(255, 106, 175, 229));
                        polyline = aMap.addPolyline(polylineOptions);
                    } else {

                        latLngList.clear();
                        for (int i = 0; i <= position; i++) {
                            NearContent nearContent1 = nearContentList.get(i);
                            LatLng latLng1 = new LatLng(nearContent1.getLatitude(), nearContent1.getLongitude());
                            latLngList.add(latLng1);
                        }
                        polyline.setPoints(latLngList);
                    }


                    for (int i = 0; i < markerList.size(); i++) {
                        markerList.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.footprints));
                    }

                    // 把viewpager对应的位置的marker背景置顶
                    Marker marker = null;
                    // The marker is raised at once, before its image arrives, so the success
                    // callback below does not raise it again. If the index is out of range, marker
                    // stays null and the icon step is skipped.
                    try {
                        marker = markerList.get(position);
                        marker.setToTop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (marker != null) {
                        LogUtil.e("" + nearContent.getPhoto());
                        if (!TextUtils.isEmpty(nearContent.getPhoto()) && !nearContent.getPhoto().equals("null")) {
                            LogUtil.e(nearContent.getPhoto());
                            final AlbumMapImageView imageView = new AlbumMapImageView(AlbumInfomation.this);
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setCrop(true)//裁剪
                                    .setRadius(90)
                                    .setSize(Utils.dip2px(AlbumInfomation.this, 100), Utils.dip2px(AlbumInfomation.this, 100))//设置大小
                                    .build();
                            String url = OSShelp.getHeadImage(nearContent.getPhoto());
                            final Marker finalMarker = marker;
                            // On success the photo replaces the footprint icon. On error the
                            // footprint remains.
                            x.image().loadDrawable(url, imageOptions, new Callback.CommonCallback<Drawable>() {
                                @Override
                                public void onSuccess(Drawable result) {
                                    BitmapDrawable drawable = (BitmapDrawable) result;
                                    imageView.setImageBitmap(drawable.getBitmap());
                                    finalMarker.setIcon(BitmapDescriptorFactory.fromView(imageView));
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                        } else if (!TextUtils.isEmpty(nearContent.getThumbnail())
                                && !nearContent.getThumbnail().equals("null")) {
                            // toTop is false here because the marker was already raised above.
                            showThumbnail(marker, nearContent.getThumbnail(), false);
                        } else if (!TextUtils.isEmpty(nearContent.getVoice())
                                && !nearContent.getVoice().equals("null")) {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.thumbnail_voice));


                        } else if (!TextUtils.isEmpty(nearContent.getWords())
                                && !nearContent.getWords().equals("null")) {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.thumbnail_text));
                        }
                        // Resets the coordinator layout's horizontal scroll to 0 after the
                        // selected marker has been updated.
                        coordinatorlayout.setScrollX(0);

                        coordinatorlayout.setScrollX(0);

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stores the ViewPager's current scroll state.
                states = state;
            }
        });
    }


    // 获得专辑的内容
    private void getContent() {
        // The token comes from the application object and is sent together with the album id as
        // query parameters of a GET request. The JSON response is mapped by Gson onto
        // AlbumContent.
        myApplication = (MyApplication) getApplication();
        user_token = myApplication.getUser_token();
        String url = "https://app.albumservice.example/v1/album/content?user_token=" + user_token + "&albumid=" + album.getAlbumid();
        LogUtil.e("album content albumid=" + album.getAlbumid());
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                AlbumContent albumContent = gson.fromJson(result, AlbumContent.class);
                // The cast relies on getData returning an ArrayList.
                nearContentList = (ArrayList<NearContent>) albumContent.getData();
                // Missing data only shows a toast. The views, markers and pages from any earlier
                // fetch are left as they were.
                if (nearContentList == null) {
                    Toast.makeText(myApplication, "数据错误", Toast.LENGTH_SHORT).show();
                } else if (nearContentList.size() <= 0) {
                    Toast.makeText(myApplication, "该专辑没有涂鸦", Toast.LENGTH_SHORT).show();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(3f);
                    aMap.animateCamera(cameraUpdate);
                    viewPager.setVisibility(View.GONE);
                    noalbum.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setVisibility(View.VISIBLE);
                    noalbum.setVisibility(View.GONE);
                    for (int i = 0; i < nearContentList.size(); i++) {
                        NearContent nearContent = nearContentList.get(i);
                        nearContent.toString();
                        if (nearContent.getRealtime() == 0) {
                            nearContentList.get(i).setCreatetime(nearContent.getCreatetime());
                        }
                        // Every post is tagged with content type 1 before it is handed to the
                        // pages and adapters.
                        nearContentList.get(i).setContenttype(1);
                    }

                    // Sorts the posts by realtime ascending, so list order is time order and the
                    // route is drawn in that order. For example, realtimes 30, 10 and 20 become
                    // 10, 20 and 30. Long.compare cannot overflow the way subtracting two longs
                    // can, and the sort is stable, so posts with equal times keep the server's
                    // order.
                    Collections.sort(nearContentList, new Comparator<NearContent>() {
                        @Override
                        public int compare(NearContent lhs, NearContent rhs) {
                            return Long.compare(lhs.getRealtime(), rhs.getRealtime());
                        }
                    });
                    // 填充viewpager
                    List<Fragment> fragmentList = new ArrayList<>();
                    // One AlbumPage fragment per post, in the sorted order.
                    for (int i = 0; i < nearContentList.size(); i++) {
                        AlbumPage albumPage = new AlbumPage();
                        albumPage.setNearContent(nearContentList.get(i));
                        fragmentList.add(albumPage);
                    }
                    //recyclerview
                    albumRecyclerViewAdapter = new AlbumRecyclerViewAdapter(nearContentList);
                    recyclerview.setAdapter(albumRecyclerViewAdapter);
                    // 点击条目时切换到对应的页面
                    albumRecyclerViewAdapter.setOnItemClickListener(new AlbumRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, NearContent nearContent) {
                            if (nearContentList != null) {
                                int postion = 0;
                                for (int i = 0; i < nearContentList.size(); i++) {
                                    if (nearContentList.get(i).getContentid().equals(nearContent.getContentid())) {
                                        postion = i;
                                    }
                                }

                                viewPager.setCurrentItem(postion);
                            }

                        }
                    });
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    AlbumPageAdapter albumPageAdapter = new AlbumPageAdapter(fragmentManager, fragmentList);
                    viewPager.setAdapter(albumPageAdapter);
                    // Made from the same sorted list, so getItem(position) returns the post shown
                    // on that page.
                    adapter = new GraffitiCircleAdapter(nearContentList, AlbumInfomation.this, null, null, 4, AlbumInfomation.this);
                    // A fresh builder is made for each fetch, and markers from an earlier fetch
                    // are removed from the map before markerList is refilled.
                    builder = new LatLngBounds.Builder();
                    if (markerList == null) {
                        markerList = new ArrayList<Marker>();
                    }
                    for (Marker oldMarker : markerList) {
                        oldMarker.remove();
                    }
                    markerList.clear();
                    for (int i = 0; i < nearContentList.size(); i++) {
                        LatLng latLng = new LatLng(nearContentList.get(i).getLatitude(), nearContentList.get(i).getLongitude());
                        MarkerOptions markerOptions = new MarkerOptions();
                        // The anchor at 0.5, 0.5 centres each footprint icon on its point.
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.footprints))
                                .anchor(0.5f, 0.5f)
                                .position(latLng);
                        Marker marker = aMap.addMarker(markerOptions);
                        markerList.add(marker);
                        builder.include(latLng);
                    }
                    // Highlights the first post, which is the page the pager shows first.
                    initFirstPage(0);
                    // Fits the camera around every post with 100 px padding. With a single post,
                    // the bounds are just that one point.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                    aMap.animateCamera(cameraUpdate);

                }


            }

            // Request failures are ignored here: no toast is shown and the map stays as it was
            // loaded.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Puts the thumbnail on the marker once it has loaded, raised to the top when toTop is set.
     * Until then, or when it fails, the marker keeps its footprint icon.
     */
    private void showThumbnail(final Marker marker, String thumbnail, final boolean toTop) {
        // x.image().bind draws the loaded image straight into this off-screen view, so onSuccess
        // only has to render the view with fromView.
        final AlbumMapImageView imageView = new AlbumMapImageView(this);
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCrop(true)//裁剪
                .setRadius(90)
                .setSize(Utils.dip2px(this, 100), Utils.dip2px(this, 100))//设置大小
                .build();
        String url = OSShelp.getHeadImage(thumbnail);
        x.image().bind(imageView, url, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                marker.setIcon(BitmapDescriptorFactory.fromView(imageView));
                if (toTop) {
                    marker.setToTop();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 取得数据，添加数据
    private void initData() {
        // Without an album there are no ids to request, so the activity shows a toast and
        // finishes.
        album = (Album) getIntent().getSerializableExtra("album");
        if (album == null) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // An empty album name leaves the title blank.
        if (TextUtils.isEmpty(album.getAlbumname())) {
            cencleText.setText("");
        } else {
            cencleText.setText("" + album.getAlbumname());
        }
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.getUser_token();
    }

    @OnClick({R.id.album_infomation_backimage, R.id.album_infomation_oreimage})
    public void onClick(View view) {
        // The back button finishes the activity, and the overflow button opens the popup anchored
        // below itself.
        switch (view.getId()) {
            case R.id.album_infomation_backimage:
                finish();
                break;
            case R.id.album_infomation_oreimage:
                // 弹出分享等
                showPopwindow(view);
                break;
        }
    }

    // 弹出分享的页面
    private void showPopwindow(View anchorView) {

        final PopupWindow popupWindow = new PopupWindow(this);

        View popupView = LayoutInflater.from(this).inflate(R.layout.album_info_pop, null);
        TextView addOrDeleteGraff = (TextView) popupView.findViewById(R.id.album_info_pop_addordeletegraff);
        TextView xiugaiGraff = (TextView) popupView.findViewById(R.id.album_info_pop_text);
        TextView sendRoute = (TextView) popupView.findViewById(R.id.album_info_pop_sendroute);
        TextView parseText = (TextView) popupView.findViewById(R.id.album_info_pop_dianzan);
        TextView shareText = (TextView) popupView.findViewById(R.id.album_info_pop_share);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Giving the popup a background drawable is what lets a touch outside dismiss it, together
        // with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The popup is one third of the screen width.
        popupWindow.setWidth(width / 3);
        // Add/delete, edit and send-route stay visible only when the album's userid, as a string,
        // equals user_token.
        if (!(album.getUserid() + "").equals(user_token)) {
            addOrDeleteGraff.setVisibility(View.GONE);
            xiugaiGraff.setVisibility(View.GONE);
            sendRoute.setVisibility(View.GONE);
        }
        // An albumtype of 1 also hides add/delete and edit, which leaves send-route for the owner.
        if (album.getAlbumtype() == 1) {
            addOrDeleteGraff.setVisibility(View.GONE);
            xiugaiGraff.setVisibility(View.GONE);
        }
        // liked 1 means the album is already liked, so the item switches to the cancel-like label
        // and the pressed icon, set with explicit bounds because setCompoundDrawables does not
        // measure the drawable.
        if (album.getLiked() == 1) {
            parseText.setText("取消点赞");
            Drawable drawable = getResources().getDrawable(R.mipmap.like_album_pre);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            parseText.setCompoundDrawables(drawable, null, null, null);
        }

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                String url = null;

                // The cover is preferred over the photo, and url stays null when both are empty.
                // The web page link is built from the album id.
                if (!TextUtils.isEmpty(album.getCover())) {
                    url = OSShelp.getHeadImage(album.getCover());
                } else if (!TextUtils.isEmpty(album.getPhoto())) {
                    url = OSShelp.getHeadImage(album.getPhoto());
                }
                String title = album.getNickname();
                String description = "分享自" + album.getNickname() + "的跬步专辑";
                String webpageUrl = "http://app.albumservice.example/pagemodel/album/content/content.html?albumid=" + album.getAlbumid();
                SharePopWindow sharePopWindow = new SharePopWindow(AlbumInfomation.this, url, webpageUrl, title, description,viewPager.getRootView());
            }
        });

        parseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a JSON body with albumid, ownerid and an action: 2 to unlike when liked
                // is 1, and 1 to like when liked is 2. Any other liked value shows a toast, and
                // the PUT is still sent without an action.
                popupWindow.dismiss();
                String url = "https://app.albumservice.example/v1/album/like?user_token=" + user_token;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("albumid", album.getAlbumid());
                    jsonObject.put("ownerid", album.getUserid());
                    if (album.getLiked() == 1) {
                        jsonObject.put("action", 2);
                    } else if (album.getLiked() == 2) {
                        jsonObject.put("action", 1);
                    } else {
                        Toast.makeText(AlbumInfomation.this, "点赞异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestParams requestParams = new RequestParams(url);
                requestParams.setAsJsonContent(true);
                requestParams.setBodyContent(jsonObject.toString());
                x.http().request(HttpMethod.PUT, requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(result);
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("meta");
                            int code = jsonObject2.getInt("code");
                            String message = jsonObject2.getString("message");
                            // Only meta.code 200 flips liked between 1 and 2, so the next popup
                            // shows the right label. Any other code shows the server's message,
                            // and a parse failure only prints the stack trace.
                            if (code == 200) {
                                if (album.getLiked() == 1) {
                                    album.setLiked(2);
                                    Toast.makeText(AlbumInfomation.this, "取消点赞", Toast.LENGTH_SHORT).show();
                                } else if (album.getLiked() == 2) {
                                    album.setLiked(1);
                                    Toast.makeText(AlbumInfomation.this, "点赞成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(AlbumInfomation.this, "点赞异常", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AlbumInfomation.this, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        });
        sendRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发起路线
                if (nearContentList != null) {
                    if (nearContentList.size() < 2) {
                        Toast.makeText(myApplication, "涂鸦太少，至少俩个", Toast.LENGTH_SHORT).show();
                    } else {
                        ArrayList<MyContent> myContents = new ArrayList<MyContent>();
                        for (int i = 0; i < nearContentList.size(); i++) {
                            NearContent nearContent = nearContentList.get(i);
                            MyContent myContent = new MyContent();
                            myContent.setCreatetime(nearContent.getCreatetime());
                            myContent.setContentid(nearContent.getContentid());
                            myContent.setLatitude(nearContent.getLatitude());
                            myContent.setLongitude(nearContent.getLongitude());
                            myContent.setRealtime(nearContent.getRealtime());
                            myContent.setMedialength(nearContent.getMedialength());
                            myContent.setPhoto(nearContent.getPhoto());
                            myContent.setVideo(nearContent.getVideo());
                            myContent.setThumbnail(nearContent.getThumbnail());
                            myContent.setVoice(nearContent.getVoice());
                            myContents.add(myContent);
                        }
                        Intent intent = new Intent(AlbumInfomation.this, PerfectRoutInfo.class);
                        intent.putExtra("choselist", myContents);
                        startActivity(intent);
                    }
                }
            }
        });
        addOrDeleteGraff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddOrDeleteGraff with the album and leaves the popup open.
                Intent intent = new Intent(AlbumInfomation.this, AddOrDeleteGraff.class);
                intent.putExtra("album", album);
                startActivity(intent);
            }
        });
        xiugaiGraff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MakeAlbum with the album, then dismisses the popup.
                Intent intent = new Intent(AlbumInfomation.this, MakeAlbum.class);
                intent.putExtra("album", album);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // Shown below the overflow button that opened it.
        popupWindow.showAsDropDown(anchorView);

    }


    /**
     * EventBus 若改变数据
     * 那么此页面进行改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GraffNumChange(DeleteGraffForAlbum deleteGraffForAlbum) {
        getContent();
    }
}
