/*
 * Shows one graffiti item, passed in the launching Intent, as a marker on an AMap map beside the
 * user's own position. onCreate binds the views, hands the saved state to the MapView, reads the
 * Intent and moves the camera, starts one location fix, and then installs the listeners. The item
 * marker is added only after the map reports it has loaded. The user's own markers appear only
 * after a successful fix and a loaded avatar image. One button cycles the location display mode,
 * tapping the item marker opens a photo or video screen, and leaving through back or the title bar
 * posts a GraffitiMessageEvent to EventBus.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.GraffitiMessageEvent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SensorEventHelper;
import com.garrotec.admin.kuibu.qkbb.view.RoundImageView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 查看地图中的涂鸦
 */


public class LookGraff extends Activity implements AMapLocationListener {

    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient mLocationClient;
    /**
     * Latest user position from a successful fix; it stays null until then, so mode 1 skips
     * re-centring the camera.
     */
    private LatLng latLng;
    /**
     * Location button mode: 0 shows the location dot, 1 makes the map follow the user, and 2
     * rotates the map with the heading. See setLocationPoint.
     */
    private int clickId;
    private ImageButton imageButton;
    /**
     * Item position, set only when the Intent's item has a positive latitude and longitude;
     * setMyInfo places the marker here.
     */
    private LatLng contentLatLng;
    private NearContent nearContent;
    private int type;
    private TitleBarView titleBarView;
    private SensorEventHelper mSensorHelper;
    /**
     * Heading marker that SensorEventHelper turns in modes 0 and 1.
     */
    private Marker turnMarker;
    private ImageView myHeadImg;
    /**
     * Ring marker under the avatar, pulsed by setLongAnimation.
     */
    private Marker animationMarker;
    /**
     * Avatar marker; while it is null, each successful fix starts building the user's markers.
     */
    private Marker myMarker;
    /**
     * List position from the Intent, -1 when absent, sent back in GraffitiMessageEvent.
     */
    private int mPosition = -1;
    private int mPage = -1;
    /**
     * Running pulse timer, kept so it can be cancelled in onDestroy or before it is restarted.
     */
    private Subscription mAnimSubscription;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pulse timer before the map is destroyed, so its main-thread callback no longer
        // reaches the ring marker.
        if (mAnimSubscription != null) {
            mAnimSubscription.unsubscribe();
        }
        // Releases the sensor listener, location client and map view, all created during onCreate,
        // so these calls need onCreate to have completed.
        mSensorHelper.unregisterSensorListener();
        mLocationClient.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView must be sent the activity's pause and resume explicitly.
        mapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();


        // Posts the same event as the title bar back button: -1, the list position and the item.
        // Subscribers receive the same data from either exit path.
        GraffitiMessageEvent messageEvent = new GraffitiMessageEvent(-1);
        messageEvent.setPosition(mPosition);
        messageEvent.setNearContent(nearContent);
        EventBus.getDefault().post(messageEvent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_graff);
        findView();
        // Must come after findView, which fetches aMap, and before initData, which already
        // animates aMap's camera.
        mapView.onCreate(savedInstanceState);
        initData();
        firstLocation();
        onEvent();
    }

    private void onEvent() {
        // The item marker waits until the map has loaded; setMyInfo returns at once when there is
        // no item.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                setMyInfo();
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps cycle 0 to 1 to 2 to 1 and so on. Mode 0 is reached only by dragging the
                // map, after which a tap returns to follow mode 1. The compass shows only in
                // rotate mode 2.
                if (clickId == 0) {
                    clickId = 1;
                    setLocationPoint(clickId);
                    aMap.getUiSettings().setCompassEnabled(false);
                } else if (clickId == 1) {
                    clickId = 2;
                    setLocationPoint(clickId);
                    aMap.getUiSettings().setCompassEnabled(true);
                } else if (clickId == 2) {
                    clickId = 1;
                    setLocationPoint(clickId);
                    aMap.getUiSettings().setCompassEnabled(false);
                }

            }
        });

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the item marker carries a NearContent object; the user's own markers have
                // none, so taps on them give null and do nothing here.
                NearContent nearContent = (NearContent) marker.getObject();

                if (nearContent != null) {
                    // A photo opens PhotoActivity, and text or voice without a photo closes this
                    // screen. A video opens PlayActivity, so an item with both a photo and a video
                    // starts both screens.
                    if (!TextUtils.isEmpty(nearContent.getPhoto())) {
                        Intent intent = new Intent(LookGraff.this, PhotoActivity.class);
                        intent.putExtra("imagename", nearContent.getPhoto());
                        intent.putExtra("flage",true);
                        startActivity(intent);
                    }
                    if (!TextUtils.isEmpty(nearContent.getWords()) || !TextUtils.isEmpty(nearContent.getVoice()) ) {
                        if (TextUtils.isEmpty(nearContent.getPhoto())) {
                            finish();
                        }
                    }
                    if (!TextUtils.isEmpty(nearContent.getVideo())) {
                        Intent intent = new Intent(LookGraff.this, PlayActivity.class);
                        intent.putExtra("video", nearContent.getVideo());
                        intent.putExtra("image", nearContent.getThumbnail());
                        startActivity(intent);

                    }
                }

                // Returning false lets the map also run its default marker click handling.
                return false;
            }
        });

    }

    private void setLocationPoint(int id) {

        // Re-installs the touch listener on every call. Any drag in mode 1 or 2 drops back to mode
        // 0 with the plain locate type, which calls this method once more with 0.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (clickId != 0) {
                        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
                        clickId = 0;
                        setLocationPoint(clickId);

                    }
                }
            }
        });
        // In modes 0 and 1 SensorEventHelper turns turnMarker; mode 2 gives it the map instead, so
        // the camera rotates with the heading.
        switch (id) {
            case 0:
                aMap.setMyLocationEnabled(true);
                imageButton.setImageResource(R.mipmap.position_back);
                mSensorHelper.removeCurrentAmap();
                mSensorHelper.setCurrentMarker(turnMarker);

                break;
            case 1:
                imageButton.setImageResource(R.mipmap.position_origin);
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
                mSensorHelper.removeCurrentAmap();
                mSensorHelper.setCurrentMarker(turnMarker);

                // Re-centres only once a fix has arrived.
                if (latLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                }
                break;
            case 2:
                imageButton.setImageResource(R.mipmap.position_follow);
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
                // Tilt 0 flattens the camera before rotate mode takes over.
                CameraUpdate up = CameraUpdateFactory.changeTilt(0);
                aMap.animateCamera(up);
                mSensorHelper.removeCurrentMarker();
                mSensorHelper.setCurrentAmap(aMap);
                break;
        }
    }

    //首次定位
    private void firstLocation() {
        // One-shot, high-accuracy fix. The client stops after a single result, and
        // onLocationChanged restarts it when that result carries an error code.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setInterval(5000);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    //初始化数据
    private void initData() {
        titleBarView.setCenterTexiView("涂鸦");
        titleBarView.settextColor(Color.GRAY);
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        // Same exit event as onBackPressed: -1, the list position and the item.
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GraffitiMessageEvent messageEvent = new GraffitiMessageEvent(-1);
                messageEvent.setPosition(mPosition);
                messageEvent.setNearContent(nearContent);
                EventBus.getDefault().post(messageEvent);
                finish();
            }
        });
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        Intent intent = getIntent();
        // The item arrives as the Serializable extra "nearcontent" and the list index as
        // "position".
        nearContent = (NearContent) intent.getSerializableExtra("nearcontent");
        Log.e("LookGraff", String.valueOf(nearContent));
        mPosition = intent.getIntExtra("position", -1);
        Log.e("mPosition", "" + mPosition);

        // With no item, only a toast is shown. With a non-positive latitude or longitude nothing
        // happens, so contentLatLng stays null and the camera does not move. Example: latitude
        // 31.2 and longitude 121.5 zoom the camera to level 15 on that point.
        if (nearContent == null) {
            Toast.makeText(this, "nearContent is null", Toast.LENGTH_SHORT).show();
        } else if (nearContent.getLatitude() <= 0 || nearContent.getLongitude() <= 0) {

        } else {

            type = intent.getIntExtra("type", 0);
            contentLatLng = new LatLng(nearContent.getLatitude(), nearContent.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(contentLatLng, 15);
            aMap.animateCamera(cameraUpdate);
        }
    }


    //设置覆盖物的信息
    private void setMyInfo() {
        if (nearContent == null) {
            return;
        }

        // Anchor (0.5, 0.8) pins the point at 80% of the icon's height, near its bottom centre.
        final MarkerOptions markerOptions = new MarkerOptions().anchor(.5f, .8f).position(contentLatLng);
        // Icon choice by priority: photo, then video thumbnail with a play overlay, then a voice
        // icon, then a text icon. Voice and words are skipped when null or the literal text
        // "null".
        if (nearContent.getPhoto() != null && !nearContent.getPhoto().equals("")) {
            ImageOptions options = new ImageOptions.Builder().setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50)).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            final View view = LayoutInflater.from(LookGraff.this).inflate(R.layout.near_head, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.near_head_img);
            final String imageUrl = OSShelp.getImageUrlByImageName(nearContent.getPhoto());
            // The marker is added only in onSuccess, after the image is bound into the inflated
            // view, because fromView takes the icon from that view. A failed load leaves the item
            // without a marker.
            x.image().bind(imageView, imageUrl, options, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                    Marker addMarker = aMap.addMarker(markerOptions);
                    // Attaching the item is what lets the marker click listener open it.
                    addMarker.setObject(nearContent);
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


        } else if (nearContent.getVideo() != null) {
            ImageOptions options = new ImageOptions.Builder().setSize(DensityUtil.dip2px(50), DensityUtil.dip2px(50)).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            final View view = LayoutInflater.from(LookGraff.this).inflate(R.layout.near_head, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.near_head_img);
            ImageView  videoStart = (ImageView) view.findViewById(R.id.near_head_start);
            // Shows the play overlay on the thumbnail for video items.
            videoStart.setVisibility(View.VISIBLE);
            final String imageUrl = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
            x.image().bind(imageView, imageUrl, options, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                    Marker addMarker = aMap.addMarker(markerOptions);
                    addMarker.setObject(nearContent);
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


        } else if (nearContent.getVoice() != null && !nearContent.getVoice().equals("null")) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.phone));
            Marker addMarker = aMap.addMarker(markerOptions);
            addMarker.setObject(nearContent);

        } else if(nearContent.getWords() != null && !nearContent.getWords().equals("null")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.word));
            Marker addMarker = aMap.addMarker(markerOptions);
            addMarker.setObject(nearContent);
        }

    }


    //初始化控件
    private void findView() {
        mapView =  this.findViewById(R.id.activity_look_graff_mapview);
        titleBarView =  this.findViewById(R.id.activity_look_graff_titlebar);
        aMap = mapView.getMap();
        imageButton =  this.findViewById(R.id.look_graff_location_point);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Any non-zero error code restarts the one-shot client, so retries go on until a fix
        // succeeds.
        if (aMapLocation.getErrorCode()!=0){
            mLocationClient.startLocation();
        }else{
            latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // User markers are built only while myMarker is null; later fixes only update latLng.
            if (myMarker == null) {
                final View view = LayoutInflater.from(this).inflate(R.layout.my_head_for_map, null);
                RoundImageView imageView = (RoundImageView) view.findViewById(R.id.my_roundimageview);
                MyApplication application = (MyApplication) getApplication();
                String imageName = application.getImagename();
                String imgUrl = OSShelp.getImageUrlByImageName(imageName);
                ImageOptions imgoptions = new ImageOptions.Builder().setSize(100, 100).build();
                x.image().bind(imageView, imgUrl, imgoptions, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        // Builds three markers at the user's position: a pulsing ring, a heading
                        // marker for SensorEventHelper, and the avatar. Earlier ones are destroyed
                        // first, so a repeated callback leaves no duplicates.
                        View anView = LayoutInflater.from(LookGraff.this).inflate(R.layout.roud, null);
                        View turnView = LayoutInflater.from(LookGraff.this).inflate(R.layout.turn_marker, null);
                        myHeadImg = (ImageView) turnView.findViewById(R.id.my_anmin_image);
                        MarkerOptions animationOption = new MarkerOptions().position(latLng).anchor(.5f, .5f).icon(BitmapDescriptorFactory.fromView(anView));
                        if (animationMarker != null) {
                            animationMarker.destroy();
                        }
                        animationMarker = aMap.addMarker(animationOption);
                        MarkerOptions options = new MarkerOptions().position(latLng).anchor(.5f, .5f).icon(BitmapDescriptorFactory.fromView(view));
                        MarkerOptions turnOption = new MarkerOptions().position(latLng).anchor(.5f, .5f).icon(BitmapDescriptorFactory.fromView(turnView));
                        if (turnMarker != null) {
                            turnMarker.destroy();
                        }
                        turnMarker = aMap.addMarker(turnOption);
                        // The ring and heading markers ignore taps.
                        turnMarker.setClickable(false);
                        animationMarker.setClickable(false);
                        mSensorHelper.setCurrentMarker(turnMarker);
                        if (myMarker != null) {
                            myMarker.destroy();
                        }
                        myMarker = aMap.addMarker(options);
                        myMarker.setAnchor(.5f, .5f);
                        // Keeps the avatar drawn above the ring and heading markers.
                        myMarker.setToTop();
                        // Starts the pulse only after animationMarker exists, because each tick
                        // uses it.
                        setLongAnimation();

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
    }

    //设置玩自己位置的背景动画
    private void setLongAnimation() {
        // Emits every 3000 ms on an io thread until unsubscribed (by a repeat call or onDestroy).
        // The animation itself runs on the main thread. Each pulse scales 1 to 1.5 and fades alpha
        // 0.3 to 0 over 1500 ms, so the ring is hidden for half of each 3 s cycle.
        if (mAnimSubscription != null) {
            mAnimSubscription.unsubscribe();
        }
        mAnimSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Sleeps and then emits; an interrupt only prints the stack trace, so the next
                // emission comes early.
                while (!subscriber.isUnsubscribed()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    subscriber.onNext(2);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f);
                scaleAnimation.setDuration(1500);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0);
                alphaAnimation.setDuration(1500);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);
                // Each tick gives the marker a fresh animation set and restarts it.
                animationMarker.setAnimation(animationSet);
                animationMarker.startAnimation();
            }
        });
    }


}
