/*
 * Shows one graffiti spot on a map and lets the user drag its marker to pick a nearby position,
 * which is handed back to the caller. onCreate reads the spot, an optional earlier choice and an
 * image source from the launching intent. It builds the marker icon from a full image, a thumbnail
 * or a drawable resource, in that order of preference, and draws a 500 m circle around the spot.
 * addMarker makes the marker draggable and keeps temLatLng, the chosen position, inside that
 * circle. The back key and the title-bar button both return temLatLng under "latlng" with result
 * code 119, and fall back to the original spot when nothing was chosen.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 展示涂鸦位置和内容的地图
 */
public class GraffMap extends AppCompatActivity {

    /**
     * The graffiti spot itself; it stays fixed as the camera target, the circle centre and the
     * anchor for the drag limit.
     */
    private LatLng latLng;
    private MapView mapView;
    private TitleBarView titleBarView;
    private Marker marker;
    /**
     * Position picked by the user; it is null until the intent supplies "choseLatLng" or a drag
     * ends within range.
     */
    private LatLng temLatLng;
    private String imagePath;//图片地址
    private String thumbnail;//缩略图

    /**设置点击返回键时，将选择位置回传**/
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // When no choice was made, the original spot is returned, so the caller always receives a
        // position.
        if(temLatLng == null){
            temLatLng=latLng;
        }
        if(temLatLng!=null){
            //返回intent的传递之代码
            intent.putExtra("latlng",temLatLng);
            setResult(119,intent);
            LogUtil.e("返回键");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graff_map);

        findView();
        // The MapView must receive onCreate after the layout is inflated and before getMap is
        // used; onDestroy is forwarded the same way.
        mapView.onCreate(savedInstanceState);

        final AMap aMap = mapView.getMap();

        //获取传入的位置和图片数据
        Intent intent = getIntent();
        // Missing extras read as 0, which the drawable-resource branch below treats as absent
        // data.
        float latitude = intent.getFloatExtra("latitude", 0);
        float longtitude = intent.getFloatExtra("longitude", 0);
        final int imageRouce = intent.getIntExtra("imageRouce", 0);
        imagePath = intent.getStringExtra("imagePath");
        thumbnail= intent.getStringExtra("thumbnail");
        // A position chosen earlier, passed in by the caller; the marker is placed there so a
        // previous choice is shown again.
        temLatLng=intent.getParcelableExtra("choseLatLng");
        LogUtil.e(latitude+"");
        LogUtil.e(longtitude+"");
        LogUtil.e(imageRouce+"");
        latLng = new LatLng(latitude,longtitude);

        // Images are cropped to a 20 dp square before they are placed in the icon view.
        ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)
                .setSize(DensityUtil.dip2px(20), DensityUtil.dip2px(20)).build();

        //自定义图标 近在身边用
        final View view = LayoutInflater.from(GraffMap.this).inflate(R.layout.near_head, null);

        final ImageView imageView = (ImageView) view.findViewById(R.id.near_head_img);
        final ImageView startImage = (ImageView) view.findViewById(R.id.near_head_start);

        if (!TextUtils.isEmpty(imagePath)) {
            // The start badge is hidden for a full image and shown for a thumbnail, as in the next
            // branch.
            startImage.setVisibility(View.GONE);
            // The marker is built only after the image has loaded, so fromView captures the view
            // with the picture in it; if loading fails or is cancelled, no marker is added and the
            // camera does not move.
            x.image().bind(imageView, imagePath, imageOptions, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    // Anchor (0.5, 0.8) puts the map point under the horizontal centre of the
                    // icon, 80% of the way down.
                    MarkerOptions markerOptions = new MarkerOptions().anchor((float) (0.5), (float) (0.8));
                    if (temLatLng!=null) {
                        markerOptions.position(temLatLng);
                    } else {
                        markerOptions.position(latLng);
                    }
                    markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                    //设置地图中心位置
                    if (aMap != null) {
                        // The camera always centres on the original spot at zoom 15, even when the
                        // marker sits at an earlier choice.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                        aMap.animateCamera(cameraUpdate);
                        addMarker(aMap,latLng,markerOptions);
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

        } else if (!TextUtils.isEmpty(thumbnail)) {
            startImage.setVisibility(View.VISIBLE);
            x.image().bind(imageView, thumbnail, imageOptions, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    MarkerOptions markerOptions = new MarkerOptions().anchor((float) (0.5), (float) (0.8));
                    if (temLatLng!=null){
                        markerOptions.position(temLatLng);
                    }else {
                        markerOptions.position(latLng);
                    }
                    markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                    //设置地图中心位置
                    if (aMap != null) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                        aMap.animateCamera(cameraUpdate);
                        addMarker(aMap,latLng,markerOptions);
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
        }else if (latitude!=0&&longtitude!=0&&imageRouce!=0) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);    //第二个参数是缩放到15
            aMap.animateCamera(cameraUpdate);

            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(imageRouce))
                    .anchor((float) (0.5), (float) (0.8))
                    .position(temLatLng != null ? temLatLng : latLng);
            addMarker(aMap,latLng,markerOptions);
        }else {
            Toast.makeText(this,"数据异常",Toast.LENGTH_SHORT).show();
        }

        //以某一位置为中心画固定半径的圆
        CircleOptions circleOptions = new CircleOptions()
                .center(latLng)
                .radius(500)
                .fillColor(Color.argb(50, 104, 200, 248))
                .strokeColor(Color.argb(50, 104, 200, 248))
                .strokeWidth(1);

        aMap.addCircle(circleOptions);
        //end

        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("详情");
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Gives the same result as onBackPressed, but ends with finish() instead of the
                // default back handling.
                if (temLatLng==null){
                    temLatLng=latLng;
                }
                if (temLatLng!=null){
                    intent.putExtra("latlng",temLatLng);
                    setResult(119,intent);
                    finish();
                }
            }
        });
    }

    /*往地图上添加marker*/
    private void addMarker(final AMap aMap, final LatLng latLng, MarkerOptions markerOptions) {
        // The marker is kept in the field; each call adds another marker and replaces the single
        // drag listener for the whole map.
        marker = aMap.addMarker(markerOptions);
        marker.setDraggable(true);

        aMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                LatLng toLatlng = marker.getPosition();
                // Straight-line distance in metres. For example, a drop 620 m away is over 500, so
                // the marker snaps back to the spot and temLatLng keeps its previous value; a drop
                // 300 m away becomes the new choice.
                float distance = AMapUtils.calculateLineDistance(toLatlng, latLng);
                if (distance > 500) {
                    marker.setPosition(latLng);
                } else {
                    temLatLng=marker.getPosition();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void findView() {
        titleBarView = (TitleBarView) findViewById(R.id.graffiti_map_titlebar);
        mapView = (MapView) findViewById(R.id.graffiti_map_mapview);
    }
}
