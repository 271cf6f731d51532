/*
 * Shows content fetched for the current user token as markers on an AMap map that follows the
 * device's live location. onCreateView sets up the map, the location button and the map listeners
 * in a fixed order, then starts location updates every five seconds and requests page 1 of
 * content. Each successful fix recenters the camera. After the avatar image first loads, three
 * centered markers are stacked at the user's position: a pulsing one, a sensor-rotated one and the
 * avatar. Content is fetched page by page until an empty page arrives, then drawn. Tapping a
 * content marker opens a viewer with the tapped item first and the rest ordered by distance from
 * it.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiTransparentActivity;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SensorEventHelper;
import com.garrotec.admin.kuibu.qkbb.view.RoundImageView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyGraffForMap extends Fragment implements AMapLocationListener {
    private MapView mapView;//定义一个地图View
    private ImageButton imageButton;//定义一个位置的点按钮

    private double latitude;//纬度
    private double longitude;//经度
    private LatLng myLatLng;//经纬度
    private AMap aMap;
    private AMapLocationClient mLocationClient;
    /**
     * Location button mode: 0 shows the location only, 1 follows it, 2 follows it and lets the
     * sensor rotate the map. Clicks step 0, 1, 2, 1, 2 and so on, and dragging the map sets it
     * back to 0.
     */
    private int clickId = 0;//点击的ID
    /**
     * Avatar marker; stays null until the avatar image has loaded, and onLocationChanged uses that
     * null to decide whether to build the markers.
     */
    private Marker myMarker;//定义一个标记
    /**
     * Rotated by the sensor in modes 0 and 1; in mode 2 the sensor turns the map instead.
     */
    private Marker turnMarker; //定义一个翻转的标记
    /**
     * Holds only the content marker added most recently by addMarker.
     */
    private Marker marker;
    /**
     * Collects items from every page of one load; it is cleared when page 1 is requested again,
     * and OverNearContentList writes distances into these same objects.
     */
    private ArrayList<NearContent> nearContentList;//请求返回数据
    private SensorEventHelper mSensorHelper;
    private Marker animationMarker;//定义动态图标类
    private String user_token;//使用用户TOKEN
    private String imageName;
    /**
     * Next page to request; setting it to 1 restarts a full load.
     */
    private int page;
    /**
     * Content markers now on the map, kept so setNearContent can destroy them before it redraws.
     */
    private ArrayList<Marker> markerList;
    /**
     * Non-null while the avatar marker is being built, so fixes that arrive during the image load
     * do not start a second load; it is reset to null on failure so a later fix retries.
     */
    private RoundImageView imageView;
    private ImageView myHeadImg;
    private Calendar calendar = Calendar.getInstance();
    private MyApplication myApplication;
    /**
     * True while a content request is in flight; each callback clears it, including between pages
     * of one chain.
     */
    private boolean loadingContent;
    private Subscription animSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_my_graff_for_map, container, false);
        findView(view);
        // The MapView needs onCreate before initData calls getMap. initData must come before
        // onEvent and firstLocation, because both use aMap and mSensorHelper.
        mapView.onCreate(savedInstanceState);
        initData();
        onEvent();
        firstLocation();
        page=1;
        getNearContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Null if the avatar never loaded. After unsubscribing, the background loop exits at its
        // next check, at most one 3-second sleep later.
        if (animSubscription!=null){
            animSubscription.unsubscribe();
        }
        // Updates are stopped before the client is destroyed, and the map is destroyed last
        // because the sensor helper may still hold aMap or a marker until it is unregistered.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        mSensorHelper.unregisterSensorListener();
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Applies one button mode: it sets the icon and location type and chooses whether sensor
     * heading rotates turnMarker or the whole map. Mode 0 sets no location type itself, so the
     * touch listener sets LOCATE before calling it.
     */
    private void setLocationPoint(int id){
        switch (id){
            case 0:
                //显示当前定位
                aMap.setMyLocationEnabled(true);
                imageButton.setImageResource(R.mipmap.position_back);
                //传感器不再旋转地图
                mSensorHelper.removeCurrentAmap();
                //传感器方向作用于旋转标记
                mSensorHelper.setCurrentMarker(turnMarker);
                break;
            case 1:
                imageButton.setImageResource(R.mipmap.position_origin);
                // Mode 1 follows the location and recenters the camera at once on the last fix.
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
                //将传感器小图标地图父层设置为空
                mSensorHelper.removeCurrentAmap();
                //传感器方向作用于旋转标记
                mSensorHelper.setCurrentMarker(turnMarker);
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
                break;
            case 2:
                imageButton.setImageResource(R.mipmap.position_follow);
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
                //设置无倾斜
                CameraUpdate update=CameraUpdateFactory.changeTilt(0);
                aMap.animateCamera(update);
                //传感器方向改为作用于地图
                mSensorHelper.removeCurrentMarker();
                mSensorHelper.setCurrentAmap(aMap);
                break;
        }
    }

    private void onEvent(){
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clickId，用于判断位置图标在此页面的变化。
                if (clickId==0){
                    clickId=1;
                    setLocationPoint(clickId);
                } else if (clickId==1){
                    clickId=2;
                    setLocationPoint(clickId);
                }else if (clickId==2){
                    clickId=1;
                    setLocationPoint(clickId);
                }
            }
        });

        //设置marker点单击事件。
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only content markers carry a NearContent object. The avatar markers have none,
                // and the turn and pulse markers are not clickable, so a tap on the own avatar
                // reaches the else branch and reloads content from page 1 unless a load is still
                // running. Returning false does not consume the tap.
                NearContent nearContent= (NearContent) marker.getObject();
                if (nearContent!=null){
                    // The tapped item comes first, then the other loaded items nearest first; the
                    // ArrayList is passed as Serializable so it can travel in the intent.
                    List<NearContent> contentList=OverNearContentList(nearContent);
                    if (contentList!=null){
                        Intent intent=new Intent(getActivity(), GraffitiTransparentActivity.class);
                        intent.putExtra("nearContentList", (Serializable) contentList);
                        intent.putExtra("contentid",nearContent.getContentid());
                        startActivity(intent);
                    }
                }else {
                    if (!loadingContent){
                        page=1;
                        getNearContent();
                    }
                    // Keeps the avatar above content markers, which may be redrawn by the reload.
                    myMarker.setToTop();
                }
                return false;
            }
        });


        //添加地图事件
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                LogUtil.e(motionEvent.getAction()+"");
                // Only a drag leaves the follow modes; other touch actions leave the mode as it
                // is.
                if (motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                    if (clickId!=0){
                        //地图显示的方式
                        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
                        clickId=0;
                        setLocationPoint(clickId);
                    }
                }
            }
        });
    }

    /**
     * Builds the list for the viewer: every loaded item except those sharing the tapped item's
     * contentid, each with its straight-line distance to the tapped item, sorted in ascending
     * order, with the tapped item inserted at index 0. Example: tapped A, B at 300 m and C at 50 m
     * gives A, C, B. With no loaded list it returns an empty list.
     */
    private List<NearContent> OverNearContentList(NearContent nearContent){

        List<NearContent> contentList=new ArrayList<>();
        if (nearContentList!=null&&nearContent!=null){
            //获取一个标记点的经纬度
            LatLng latLng=new LatLng(nearContent.getLatitude(),nearContent.getLongitude());
            for (int i =0;i<nearContentList.size();i++){
               // Matching is by contentid, so any duplicate of the tapped item is also left out.
               if (!nearContentList.get(i).getContentid().equals(nearContent.getContentid())){
                   NearContent temNear=nearContentList.get(i);
                   LatLng latLng1=new LatLng(temNear.getLatitude(),temNear.getLongitude());
                   //计算地图上2个经纬度地图点的距离。
                   float len= AMapUtils.calculateLineDistance(latLng,latLng1);
                   // The distance is stored on the shared item, so each tap overwrites the values
                   // from the last one.
                   temNear.setLenght(len);
                  contentList.add(temNear);
               }
            }
            // Bubble sort by distance: each outer pass moves the largest remaining distance to the
            // end of the unsorted part.
            for (int i=0;i < contentList.size();i++){
                for ( int j=0; j< contentList.size()-1-i;j++){
                    if (contentList.get(j).getLenght()>contentList.get(j+1).getLenght()){
                        // Swaps positions j and j+1 by pairs of remove and add, so the size never
                        // changes. Example: at j=0 with 300 and 50, the 50 moves to index 0 and
                        // the 300 to index 1.
                        NearContent temContent=contentList.get(j+1);
                        contentList.remove(j + 1);
                        contentList.add(j+1,contentList.get(j));
                        contentList.remove(j);
                        contentList.add(j,temContent);
                    }
                }
            }

            // Added after sorting so its own distance never takes part in the order.
            contentList.add(0, nearContent);
        }
        return contentList;
    }

    private void findView(View view){
        mapView=(MapView) view.findViewById(R.id.activity_my_graffiti_mapview);
        imageButton=(ImageButton)view.findViewById(R.id.activity_my_graffiti_locationpoint);
    }


    private void initData(){
        // The helper is created and registered here, before any mode is set, so setLocationPoint
        // and the avatar code can use it.
        myApplication= (MyApplication) getActivity().getApplication();
        mSensorHelper=new SensorEventHelper(getActivity());
        if (mSensorHelper!=null){
            mSensorHelper.registerSensorListener();
        }
        // Token and image name are read once here; onSuccess may still refill the token from the
        // application later.
        user_token = ((MyApplication) getActivity().getApplication()).getUser_token();//返回user的值
        imageName = ((MyApplication) getActivity().getApplication()).getImagename();//photo的值
        //初始化地图
        aMap=mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);//设置缩放按钮是否显示
    }

    private void firstLocation(){
        //初始化定位
        mLocationClient=new AMapLocationClient(getActivity());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);

        AMapLocationClientOption mLocationOption=new AMapLocationClientOption();
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置不只定位一次
        mLocationOption.setOnceLocation(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        //判断是否获取到定位数据
        if (aMapLocation.getErrorCode()==0){
            latitude=aMapLocation.getLatitude();
            longitude=aMapLocation.getLongitude();
            aMapLocation.getBearing();
            myLatLng=new LatLng(latitude,longitude);//获取经度纬度
            // The camera follows every good fix, whatever the button mode.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));//来完成地图上的动画效果

            //首次定位时创建头像标记
            if (myMarker==null){
                // The avatar image is still loading from an earlier fix, so this fix only
                // recenters.
                if (imageView!=null){
                    return;
                }
                final View view= LayoutInflater.from(getActivity()).inflate(R.layout.my_head_for_map,null);
                //获取自定义控件的ID
                imageView=(RoundImageView) view.findViewById(R.id.my_roundimageview);
                final OSShelp shelp=new OSShelp(getActivity());
                // Builds the avatar URL from the image name that initData read from the
                // application.
                String imgUrl=shelp.getImageUrlByImageName(imageName);
                //设置图片的大小。
                ImageOptions imgoptions=new ImageOptions.Builder().setSize(100,100).build();
                x.image().bind(imageView,imgUrl,imgoptions,new Callback.CommonCallback<Drawable>() {
                                    @Override
                                    public void onSuccess(Drawable result) {
                                        //获取经纬度，地图缩放级别,地图方位角度,地图倾斜角度。
                                        CameraPosition postion=new CameraPosition(myLatLng,18,0,0);
                                        CameraUpdate update= CameraUpdateFactory.newCameraPosition(postion);
                                        aMap.animateCamera(update);

                                        //创建一个自定义标记
                                        View anView=LayoutInflater.from(getActivity()).inflate(R.layout.roud,null);
                                        View turnView=LayoutInflater.from(getActivity()).inflate(R.layout.turn_marker,null);
                                        myHeadImg=(ImageView) turnView.findViewById(R.id.my_anmin_image);

                                        //设置头像的markers
                                        MarkerOptions animationOption=new MarkerOptions().position(myLatLng).anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromView(anView));
                                        animationMarker=aMap.addMarker(animationOption);
                                        MarkerOptions options=new MarkerOptions().position(myLatLng).anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromView(view));
                                        MarkerOptions turnOption=new MarkerOptions().position(myLatLng).anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromView(turnView));
                                        turnMarker=aMap.addMarker(turnOption);
                                        // Decorative markers take no taps, so taps near the user
                                        // reach the avatar.
                                        animationMarker.setClickable(false);
                                        turnMarker.setClickable(false);
                                        mSensorHelper.setCurrentMarker(turnMarker);
                                        myMarker=aMap.addMarker(options);
                                        myMarker.setAnchor(0.5f,0.5f);
                                        myMarker.setToTop();

                                        // Runs only once, because this branch is reached only
                                        // while myMarker is null.
                                        setLongAnimation();
                                    }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Clearing the guard lets the next fix try the avatar load again.
                            imageView=null;
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            imageView=null;
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
            }else {
                //当myMarker不为空的时候
                myMarker.setPosition(myLatLng);
                myMarker.setAnchor(0.5f,0.5f);
                turnMarker.setPosition(myLatLng);
                turnMarker.setAnchor(0.5f,0.5f);
                animationMarker.setPosition(myLatLng);
                animationMarker.setAnchor(0.5f,0.5f);
            }

        }
    }
    //添加setLongAnimation()动画，每3秒触发一次扩散效果
    private void setLongAnimation(){

        // Emits on an io thread every 3 seconds until unsubscribed; the value 2 is never read, and
        // each emission only triggers one pulse on the main thread.
        animSubscription=Observable.create(new Observable.OnSubscribe<Integer>(){
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                while (!subscriber.isUnsubscribed()){
                try {
                    // An interrupt only cuts one wait short; the loop keeps running.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(2);
            }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>(){
                    @Override
                    public void call(Integer integer) {
                        //动画集合
                        AnimationSet animationSet=new AnimationSet(true);
                        //缩放动画
                        ScaleAnimation scaleAnimation=new ScaleAnimation(1.0f,1.5f,1.0f,1.5f);
                        scaleAnimation.setDuration(1500);//动画执行的时间
                        //透明动画
                        AlphaAnimation alphaAnimation=new AlphaAnimation(0.3f,0.0f);
                        alphaAnimation.setDuration(1500);
                        animationSet.addAnimation(scaleAnimation);
                        animationSet.addAnimation(alphaAnimation);
                        //设置动画
                        animationMarker.setAnimation(animationSet);
                        //开始动画
                        animationMarker.startAnimation();
                    }
                });
    }


    /**
     * Returns the date as year, month and day joined by hyphens, with month and day padded to two
     * digits: month 3 and day 5 give "03" and "05", while month 11 stays "11".
     */
    private String setDate(int year,int monthOfYear,int dayOfMonth){
        String date=year+"年"+monthOfYear+"月"+dayOfMonth+"日";
        //判断时间小于10执行加0
        String tmon;
        if (monthOfYear<10){
            tmon="0"+monthOfYear;
        }else {
            tmon=""+monthOfYear;
        }
        String tday;
        if (dayOfMonth<10){
            tday="0"+dayOfMonth;
        }else {
            tday=""+dayOfMonth;
        }
        return year+"-"+tmon+"-"+tday;
    }

    private void getNearContent(){
        // Calendar.MONTH is zero-based, hence +1. The calendar is refreshed at each request.
        calendar=Calendar.getInstance();
        String totime=setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        // Without a token no request is sent, and loadingContent stays false.
        if (user_token==null){
            Toast.makeText(getActivity(), "user_token is null", Toast.LENGTH_SHORT).show();
            LogUtil.e("user_token==null");
        }else {
            // Page 1 starts over with an empty list; later pages append to it.
            if (nearContentList==null){
                nearContentList=new ArrayList<>();
            }else if (page==1){
                //重新加载时清空旧数据
                nearContentList.clear();
            }
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("longitude",longitude);
                jsonObject.put("latitude",latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The range runs from a fixed start date at midnight to the end of today; the time
            // parts are URL-encoded so their space and colons are legal in the query.
            String url="https://api.example/v1/map/content/me?user_token="
                    +user_token
                    +"&fromtime=2016-01-01"
                    + URLEncoder.encode(" 00:00:00")
                    +"&totime="
                    +totime
                    + URLEncoder.encode(" 23:59:59")
                    +"&page="+page;


            // The token is masked before the URL is logged.
            LogUtil.e(url.replace(user_token, "***"));

            RequestParams params=new RequestParams(url);
            loadingContent=true;
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Cleared on every page; the recursive call sets it again right away for the
                    // next one.
                    loadingContent=false;
                    // Once the fragment is detached the chain stops here, with nothing drawn.
                    if (getActivity()==null){
                        return;
                    }
                    Gson gson=new Gson();
                    try {
                        JSONObject NearJson=new JSONObject(result);
                        JSONObject meta=NearJson.getJSONObject("meta");
                        // A non-200 meta code shows the server message and ends the chain without
                        // drawing, and page keeps its value.
                        if (meta.getInt("code")!=200){
                            Toast.makeText(getActivity(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                        }else {
                            JSONArray jsonArray=NearJson.getJSONArray("data");
                            for (int i=0;i<jsonArray.length();i++){
                                NearContent nearContent=gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                                nearContentList.add(nearContent);
                            }
                            // Every item in the list, earlier pages included, is stamped with the
                            // user's photo, id and nickname, and "我" is used when no nickname is
                            // set.
                            for (int i=0;i<nearContentList.size();i++){
                                nearContentList.get(i).setUserphoto(myApplication.getImagename());
                                String nickname=myApplication.getNickname();
                                if (user_token==null){
                                    user_token=myApplication.getUser_token();
                                }
                                try {
                                    // If setting the id throws NumberFormatException, the item
                                    // keeps its earlier id and the loop continues.
                                    nearContentList.get(i).setUserid(user_token);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (nickname==null){
                                    nearContentList.get(i).setNickname("我");
                                }else {
                                    nearContentList.get(i).setNickname(nickname);
                                }
                            }
                            // A non-empty page makes this method call itself for the next page.
                            // An empty page ends the chain, draws every collected item at
                            // once and sets page back to 1, so markers appear only after the last
                            // page arrives.
                            if (jsonArray.length()>0){
                                page++;
                                getNearContent();
                            }else {
                                setNearContent(nearContentList);
                                page=1;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request resets paging and still draws whatever pages arrived before
                    // the failure.
                    loadingContent=false;
                    page=1;
                    if (getActivity()!=null){
                        Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        setNearContent(nearContentList);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    // On cancel only the flag is cleared; nothing is drawn and page keeps its
                    // value.
                    loadingContent=false;
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }



    /**
     * Replaces all content markers with one per item. Each item's icon is chosen by the first
     * field present, in this order: photo, video, voice, words. A field holding the text "null"
     * counts as absent, and an item with none of the four gets no marker.
     */
    private void setNearContent(List<NearContent> list){
        if (markerList==null){
            markerList=new ArrayList<>();
        }else {
            //销毁已添加的标记
            for (int i=0;i<markerList.size();i++){
                markerList.get(i).destroy();
            }
            markerList.clear();
        }
        // Every old marker is already destroyed, so the list will hold only markers added in this
        // pass.
        for (int i=0;i<list.size();i++){
            final NearContent nearContent=list.get(i);
            //内容所在的经纬度
            final LatLng latLng=new LatLng(nearContent.getLatitude(),nearContent.getLongitude());
            //标记的锚点设在图标偏下的位置
            final MarkerOptions markerOptions=new MarkerOptions().anchor(0.5f,0.8f).position(latLng);
            if (nearContent.getPhoto()!=null&&!nearContent.getPhoto().equals("null")){
                //设置加载图片的大小
                final ImageOptions imageOptions=new ImageOptions.Builder().setSize(DensityUtil.dip2px(50),DensityUtil.dip2px(50)).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                final View view= LayoutInflater.from(getActivity()).inflate(R.layout.near_head,null);
                ImageView imageView=(ImageView) view.findViewById(R.id.near_head_img);
                String imageUrl=OSShelp.getImageUrlByImageName(nearContent.getPhoto());
                LogUtil.e(imageUrl);

                // A photo marker is added only after its image loads, so photo markers appear
                // later and in any order, and a failed load adds no marker.
                x.image().bind(imageView,imageUrl,imageOptions,new Callback.CommonCallback<Drawable>() {
                                    @Override
                                    public void onSuccess(Drawable result) {
                                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                                        addMarker(markerOptions,nearContent);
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

            }else if (nearContent.getVideo()!=null&&!nearContent.getVideo().equals("null")){
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.video));
                addMarker(markerOptions,nearContent);
            }else if (nearContent.getVoice()!=null&&!nearContent.getVoice().equals("null")){
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.phone));
                addMarker(markerOptions,nearContent);
            }else if (nearContent.getWords()!=null&&!nearContent.getWords().equals("null")){
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.word));
                addMarker(markerOptions,nearContent);
            }
            if (nearContent.getVideo()==null){
                LogUtil.e("nearContent.getVideo()==null");
            }else {
                LogUtil.e(nearContent.getVideo());
            }
            // Keeps the avatar on top while the icon markers are added.
            if (myMarker!=null){
                myMarker.setToTop();
            }
        }
    }



    /**
     * Adds one content marker, attaches its item so the click listener can tell it from the
     * avatar, records it for later removal and plays the pop-in. It then lifts the turn, pulse and
     * avatar markers, in that order, so the avatar ends up above everything.
     */
    private void addMarker(MarkerOptions markerOptions,NearContent nearContent){
        marker=aMap.addMarker(markerOptions);
        marker.setObject(nearContent);
        if (nearContent!=null){
            markerList.add(marker);
            setAnimation(marker);
            if (turnMarker!=null){
                turnMarker.setToTop();
            }
            if (animationMarker!=null){
                animationMarker.setToTop();
            }
            if (myMarker!=null){
                myMarker.setToTop();
            }
        }
    }

    /**
     * Pop-in for a new content marker: it scales from 0 to 1.1 over one second. The parameter
     * shadows the avatar field, so only the marker passed in is animated.
     */
    private void setAnimation(Marker myMarker){
        ScaleAnimation animation=new ScaleAnimation(0,1.1f,0,1.1f);
        animation.setDuration(1000);
        myMarker.setAnimation(animation);
        myMarker.startAnimation();
    }

}
