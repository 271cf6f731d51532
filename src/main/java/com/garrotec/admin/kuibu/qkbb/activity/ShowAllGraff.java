/*
 * Shows one user's graffiti as clustered markers on an AMap map. Tapping a cluster either zooms
 * into it or opens its items as a list. onCreate binds the views, passes the saved state to the
 * MapView and reads the intent extras. The marker data is built only after the map reports that it
 * has loaded. Each lifecycle callback passes through to the MapView's method of the same name.
 * Each marker is a RegionItem wrapping a NearContent copied from the AllGraff data, and that same
 * RegionItem is read back when a cluster is tapped.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AllGraff;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.cluster.ClusterClickListener;
import com.garrotec.admin.kuibu.qkbb.cluster.ClusterItem;
import com.garrotec.admin.kuibu.qkbb.cluster.ClusterOverlay;
import com.garrotec.admin.kuibu.qkbb.cluster.ClusterRender;
import com.garrotec.admin.kuibu.qkbb.cluster.RegionItem;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class ShowAllGraff extends AppCompatActivity implements ClusterRender, ClusterClickListener {


    /**
     * Arrives as the "allGraff" extra; its data list is the only source of map points.
     */
    private AllGraff allGraff;
    private FriendInfo friendInfo;
    private String url;
    private List<NearContent> nearContentList;
    private ClusterOverlay mClusterOverlay;
    private AMap aMap;
    /**
     * Grows a bounding box around every point so the camera can frame them all. It is created
     * lazily and reused if setNearContent runs again, so earlier points stay inside the box.
     */
    private LatLngBounds.Builder builder;
    @BindView(R.id.activity_show_all_graff_titlebar)
    TitleBarView titlebar;
    @BindView(R.id.activity_show_all_graff_mapview)
    MapView mapview;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapview.onLowMemory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_graff);
        ButterKnife.bind(this);
        // Called before getMap on the next line, so the map view is created with any saved state.
        mapview.onCreate(savedInstanceState);
        aMap = mapview.getMap();
        initData();
        onEvent();
    }

    /**
     * Copies each AllGraff entry's photo, thumbnail, content id and coordinates into a
     * NearContent. Each one is wrapped with its LatLng in a RegionItem. The camera then moves to
     * fit all the points with 100 px of padding. Last, the items go to a ClusterOverlay, along
     * with 25 dp converted to pixels, and this activity is set as its renderer and tap listener.
     */
    private void setNearContent() {
        // 要在地图中绘制的聚合点数据
        nearContentList = new ArrayList<>();
        for (int i = 0; i < allGraff.getData().size(); i++) {
            AllGraff.DataBean dataBean = allGraff.getData().get(i);
            NearContent nearContent = new NearContent();
            nearContent.setPhoto(dataBean.getPhoto());
            nearContent.setThumbnail(dataBean.getThumbnail());
            nearContent.setContentid(dataBean.getContentid());
            nearContent.setLongitude(dataBean.getLongitude());
            nearContent.setLatitude(dataBean.getLatitude());
            nearContentList.add(nearContent);
        }
        List<ClusterItem> items = new ArrayList<>();
        if (builder == null) {
            builder = new LatLngBounds.Builder();
        }
        for (int i = 0; i < nearContentList.size(); i++) {
            NearContent nearContent = nearContentList.get(i);
            // LatLng takes latitude first and longitude second, while NearContent stores them the
            // other way round.
            LatLng latLng = new LatLng(nearContent.getLatitude(), nearContent.getLongitude());
            builder.include(latLng);
            RegionItem regionItem = new RegionItem(latLng, nearContent);
            items.add(regionItem);
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.
                newLatLngBounds(builder.build(), 100);
        aMap.animateCamera(cameraUpdate);
        mClusterOverlay = new ClusterOverlay(aMap, items,
                dp2px(getApplicationContext(), 25),
                getApplicationContext());
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        allGraff = (AllGraff) intent.getSerializableExtra("allGraff");
        friendInfo = (FriendInfo) intent.getSerializableExtra("friendinfo");
        MyApplication myApplication = (MyApplication) getApplication();
        // The title names the graffiti as the viewer's own when the logged-in token equals the
        // friend's user id; otherwise it puts the friend's nickname first.
        if (myApplication.getUser_token().equals(friendInfo.getUserid())) {
            titlebar.setCenterTexiView("我的涂鸦");
        } else {
            titlebar.setCenterTexiView(friendInfo.getNickname() + "的涂鸦");
        }
        titlebar.setLeftButton(R.mipmap.fanhui_04);
        // finish does not return from onCreate, so the code after this call, including onEvent,
        // still runs.
        if (allGraff == null) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void onEvent() {

        // The clusters are built inside this callback, so the camera move and the overlay happen
        // only once the map has finished loading.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                setNearContent();
            }
        });
        titlebar.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAllGraff.this.finish();
            }
        });
    }

    @Override
    public Drawable getDrawAble(int clusterNum) {
        return null;
    }

    /**
     * dp转px
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 3.0, 25 dp gives
        // 75.5, which becomes 75; at density 1.5 it gives 37.5 + 0.5 = 38.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems, float zoom) {


        if (zoom >= aMap.getMaxZoomLevel() || clusterItems.size() == 1) {
            Intent intent = new Intent(this, ShowAllGraffByList.class);
            List<NearContent> nearContents
                    = new ArrayList<>();
            for (int i = 0; i < clusterItems.size(); i++) {
                // Every item was created as a RegionItem in setNearContent, so this cast gets back
                // the NearContent stored there.
                RegionItem regionItem = (RegionItem) clusterItems.get(i);
                nearContents.add(regionItem.getNearContent());
            }
            // Sent as a serialized list under "clusteritems", the key ShowAllGraffByList reads.
            intent.putExtra("clusteritems", (Serializable) nearContents);
            startActivity(intent);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (ClusterItem clusterItem : clusterItems) {
                builder.include(clusterItem.getPosition());
            }
            LatLngBounds latLngBounds = builder.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 25));
            LogUtil.e(aMap.getMaxZoomLevel() + "");
            LogUtil.e(aMap.getMinZoomLevel() + "");
            LogUtil.e(zoom + "");
        }

    }
}
