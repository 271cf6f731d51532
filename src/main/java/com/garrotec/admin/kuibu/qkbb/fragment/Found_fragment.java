/*
 * Shows a map centred on the device's position, fetches nearby content items from a server and
 * places one marker per item, and records a route while recording is switched on. The map SDK's
 * location client calls onLocationChanged every 5 s. That callback moves the user's markers and,
 * while isLocation is true, feeds each accepted fix to addLine and calculateLength, which draw
 * route polylines and add up distance. A route left in the "locationdata" file is redrawn by
 * initLine and continues recording. onCreateView must run findView, mapView.onCreate and initData
 * before setOnEvent, initLine and firstLocation, because those use aMap.
 */
package com.garrotec.admin.kuibu.qkbb.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.AsyncEvent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.DeleteGraffitiMessage;
import com.garrotec.admin.kuibu.qkbb.JavaBean.GraffitiMessageEvent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.NearGraff;
import com.garrotec.admin.kuibu.qkbb.activity.PerfectRoutInfo;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.adapter.ReplyListAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.LastRefresh;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SensorEventHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.garrotec.admin.kuibu.qkbb.view.FoundFragmentPopWindow;
import com.garrotec.admin.kuibu.qkbb.view.GpsDialog;
import com.garrotec.admin.kuibu.qkbb.view.RoundImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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

/**
 * Implements AMapLocationListener so the client started in firstLocation delivers its fixes
 * straight to onLocationChanged. EventBus events from other screens add, remove or open content
 * markers on the same map.
 */
public class Found_fragment extends Fragment implements AMapLocationListener{
    /**
     * Public, and every lifecycle callback below forwards to it, because the map view needs its
     * host's lifecycle calls to create, pause, resume and free its map.
     */
    public MapView mapView;
    private AMap aMap;
    private CheckBox stoButton;
    private Observable<Long> observable;
    private AMapLocation location;
    private double latitude;
    private double longitude;
    /**
     * Elapsed recording time in seconds. initLine seeds it from the restored point count, the loop
     * in setTimeText adds one per second, and each reset path sets it back to 0.
     */
    private long timelength;
    private String jsonString;
    private JSONArray jsonArray;
    private ImageButton locationPointButton;
    /**
     * Mode of the location button: 0 is plain locate, 1 follows the user, 2 rotates the map with
     * the sensor. setLocationPoint applies the mode and a map drag forces 0.
     */
    private int clickId;
    /**
     * Every route point in recording order. initLine restores it from file, addLine appends to it,
     * and the save, delete, finish and end-recording paths clear it.
     */
    private List<LatLng> list;
    private PolylineOptions opstion;
    /**
     * Newest route segment drawn by addLine. It is null right after a dotted jump, and the reset
     * paths remove it.
     */
    private Polyline polyline;
    /**
     * Holds the route polylines so that every reset path can remove them from the map in one loop.
     */
    private List<Polyline> polylineList;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean isCheck;
    private TextView routeLenthText, timeText;
    private ImageView redPointImg;
    private RequestQueue mQueue;
    private float zoom;
    /**
     * marker is the most recent content marker made by addMarker. myMarker shows the user's head
     * image and, unlike content markers, carries no NearContent object.
     */
    private Marker marker, myMarker;
    /**
     * Marker at the user's position that setMyAnimation and the repeating loop in setLongAnimation
     * animate.
     */
    private Marker animationMarker;
    /**
     * Marker at the user's position that is handed to the sensor helper in modes 0 and 1.
     */
    private Marker turnMarker;
    private LatLng myLatLng;
    private LocationSource locationSource;
    private Marker mMarker;
    /**
     * Route length in metres built up by calculateLength. The checkbox listener compares it with
     * 1000 to choose which stop dialog appears.
     */
    private float length;
    /**
     * True while a route is being recorded. The checkbox listener mirrors its state here,
     * onLocationChanged only draws route points when it is true, and the timer loop stops once it
     * turns false.
     */
    private boolean isLocation;
    /**
     * Latest nearby list from getNearContent, which OverNearContentList searches when a content
     * marker is tapped.
     */
    private List<NearContent> mNearContentList;
    /**
     * Content markers currently on the map. setNearContent destroys and clears them before drawing
     * a new batch.
     */
    private List<Marker> markerList;
    private TextView foundText;
    /**
     * Previous point used by calculateLength. It is null until the first point and after each
     * reset.
     */
    private LatLng lastLatLng;
    private LatLng thisLatLng;
    private View mView;
    private String user_token;
    private Marker startMarker;
    private String imageName;
    private int markerWitdth;
    private int markerHeight;
    private ReplyListAdapter adapter;
    private ListView lv_pinglun;
    private TextView pingluntxt;
    private TextView xihuantxt;
    private ArrayList replyList;
    private List<Circle> circleList;
    /**
     * Fragment arguments. They may carry a serialized "nearContent" plus "pushtype" and "replyid",
     * which getNearContent and addMarker read.
     */
    private Bundle mBundle;
    private int mLike;
    private int mTotal;
    /**
     * Content item received through AsyncEvent. Each later nearby fetch adds it to the list again
     * until deleteMessageEvent sets it to null.
     */
    private NearContent myNearContent;
    private RoundImageView imageView;
    private LatLng second;
    /**
     * Start point of the next segment in addLine. It is null before the first point and after a
     * reset, and that makes addLine start a new line.
     */
    private LatLng first;
    private AMapLocationListener mLocationListener;
    private AMapLocationClient mLocationClient;
    /**
     * Points recorded since the last dotted jump; addLine clears it on each jump.
     */
    private ArrayList<LatLng> latLngList;
    private SensorEventHelper mSensorHelper;
    private ImageView myHeadImg;
    /**
     * Handle on the pulse loop so it can be replaced in setLongAnimation and stopped in onDestroy.
     */
    private Subscription longAnimationSubscription;
    /**
     * Kept so that onDestroy can unregister the receiver that initData registers.
     */
    private BroadcastReceiver locationTemReceiver;
    /**
     * Last GPS prompt shown. onLocationChanged checks it so that only one prompt is shown at a
     * time.
     */
    private GpsDialog gpsDialog;

    public LatLng getMyLatLng() {
        return myLatLng;
    }

    public void setMyLatLng(LatLng myLatLng) {
        this.myLatLng = myLatLng;
    }

    public boolean isLocation() {
        return isLocation;
    }

    public void setLocation(boolean location) {
        isLocation = location;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each of these releases must pair with a registration made in onCreateView, initData or
        // onLocationChanged.
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        mLocationClient.onDestroy();
        if (longAnimationSubscription != null) {
            longAnimationSubscription.unsubscribe();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationTemReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view must see onResume, onPause, onLowMemory and onSaveInstanceState from its
        // host, so each override passes the call on after calling super.
        mapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_found_fragment, container, false);
        // Registered before any event can arrive. onDestroyView unregisters it, checking first
        // that it is still registered.
        EventBus.getDefault().register(this);
        // Binds the views, mapView included, so nothing below may run before this call.
        findView(mView);
        // Must run before initData, whose getMap call needs a created map view.
        mapView.onCreate(savedInstanceState);
        // Sets aMap, preferences and the user token. setOnEvent, initLine and firstLocation all
        // use them.
        initData();
        setOnEvent();
        // Runs after setOnEvent so that its setChecked(true) fires the checkbox listener, which
        // starts the timer.
        initLine();
        // Starts the repeating location fixes last, once the map and markers are ready to receive
        // them.
        firstLocation();
        return mView;
    }

    private void playLine() {
        // Replays a fixed list of points through addLine, one point per second, to show how the
        // route drawing behaves. The last point is roughly 14 km from the one before it, so
        // addLine draws that step as a dotted segment.
        final List<LatLng> testList = new ArrayList<LatLng>();
        testList.add(new LatLng(39.8749864309,116.413199229));
        testList.add(new LatLng(39.8750004309,116.413576229));
        testList.add(new LatLng(39.8749934309,116.413918229));
        testList.add(new LatLng(39.8750004309,116.414448229));
        testList.add(new LatLng(39.8750144309,116.414897229));
        testList.add(new LatLng(39.8750214309,116.415490229));
        testList.add(new LatLng(39.8750344309,116.416253229));
        testList.add(new LatLng(39.8753114309,116.416155229));
        testList.add(new LatLng(39.8754154309,116.415669229));
        testList.add(new LatLng(39.8759134309,116.415660229));
        testList.add(new LatLng(39.8761214309,116.415544229));
        testList.add(new LatLng(39.8761284309,116.414861229));
        testList.add(new LatLng(39.8761354309,116.413199229));
        testList.add(new LatLng(39.8761284309,116.412148229));
        testList.add(new LatLng(39.8776444309,116.412058229));
        testList.add(new LatLng(39.8805449769,116.4054757289));
        testList.add(new LatLng(39.8808769769,116.4037867289));
        testList.add(new LatLng(39.8813059769,116.4027627289));
        testList.add(new LatLng(39.8816239769,116.4023497289));
        testList.add(new LatLng(40.0051893926,116.3392214221));
        // Sleeps on a plain thread so the UI thread never blocks. Each point is posted back with
        // runOnUiThread because addLine changes the map.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<testList.size();i++){
                    final int finalI = i;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addLine(testList.get(finalI));
                        }
                    });
                }
            }
        }).start();

    }

    //---------------------event bus----------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(AsyncEvent asyncEvent) {
        // Adds one marker for the item carried by AsyncEvent without a new fetch, and pans the
        // camera to it. The first branch that matches picks the icon, checked in the order photo,
        // video, voice, words.
        myNearContent = asyncEvent.nearContent;
        // The push flag is cleared because getNearContent adds this same item again on each fetch,
        // and addMarker would otherwise open a pop window for it.
        myNearContent.setPush(false);
        if (markerList == null) {
            markerList = new ArrayList<>();
        }
        // Only this photo test rejects an empty string. The video, voice and words tests reject
        // the literal text "null".
        if (myNearContent.getPhoto() != null && !myNearContent.getPhoto().equals("")) {
            ImageOptions orderSet = null;
            orderSet = new ImageOptions.Builder().setSize(DensityUtil.dip2px(20),
                    DensityUtil.dip2px(20)).build();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.near_head, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.near_head_img);
            OSShelp osShelp = new OSShelp(getActivity());
            String headImgUrl = osShelp.getBitmap(myNearContent.getPhoto());
            // The image loads asynchronously and the marker is made only in onSuccess. A failed or
            // cancelled load leaves no marker, because the other callbacks are empty.
            x.image().loadDrawable(headImgUrl, orderSet, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    LatLng latLng = new LatLng(myNearContent.getLatitude(), myNearContent.getLongitude());
                    MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.8f).position(latLng);
                    imageView.setImageDrawable(result);
                    // fromView draws the inflated head view, which now holds the loaded image,
                    // into the marker icon at this moment.
                    markerOption.icon(BitmapDescriptorFactory.fromView(view));
                    if (aMap != null) {
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                        Marker marker = aMap.addMarker(markerOption);
                        marker.setObject(myNearContent);
                        markerList.add(marker);
                        // Raises the new marker above the others so it is visible where markers
                        // overlap.
                        marker.setToTop();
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
        } else if (myNearContent.getVideo() != null && !myNearContent.getVideo().equals("null")) {
            ImageOptions orderSet = null;
            orderSet = new ImageOptions.Builder().setSize(DensityUtil.dip2px(20),
                    DensityUtil.dip2px(20)).build();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.near_head, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.near_head_img);
            ImageView startImage = (ImageView) view.findViewById(R.id.near_head_start);
            startImage.setVisibility(View.VISIBLE);
            // Video items show their thumbnail image with the start icon made visible over it.
            String headImgUrl = OSShelp.getImageUrlByImageName(myNearContent.getThumbnail());
            x.image().loadDrawable(headImgUrl, orderSet, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable result) {
                    LatLng latLng = new LatLng(myNearContent.getLatitude(), myNearContent.getLongitude());
                    MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.8f).position(latLng);
                    imageView.setImageDrawable(result);
                    markerOption.icon(BitmapDescriptorFactory.fromView(view));
                    if (aMap != null) {
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                        Marker marker = aMap.addMarker(markerOption);
                        marker.setObject(myNearContent);
                        markerList.add(marker);
                        marker.setToTop();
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

        } else if (myNearContent.getVoice() != null && !myNearContent.getVoice().equals("null")) {
            // Voice and word items use a fixed icon from resources, so their marker is added at
            // once, with no image load.
            LatLng latLng = new LatLng(myNearContent.getLatitude(), myNearContent.getLongitude());
            MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.8f).position(latLng);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.phone));
            if (aMap != null) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                Marker marker = aMap.addMarker(markerOption);
                marker.setObject(myNearContent);
                markerList.add(marker);
                marker.setToTop();
            }
        } else if (myNearContent.getWords() != null && !myNearContent.getWords().equals("null")) {
            LatLng latLng = new LatLng(myNearContent.getLatitude(), myNearContent.getLongitude());
            MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.8f).position(latLng);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.word));
            if (aMap != null) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                Marker marker = aMap.addMarker(markerOption);
                marker.setObject(myNearContent);
                markerList.add(marker);
                marker.setToTop();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMessageEvent(GraffitiMessageEvent message) {
        // Switches the host to tab 0 and opens the content pop window for the item in the event.
        // Message 2 then calls setPinglun, 3 calls setShare and 4 calls setDaohang; any other
        // value only shows the window.
        int meassage = message.getMessage();
        int pos = message.getPosition();
        Theme activity = (Theme) getActivity();
        // The cast needs the host activity to be Theme, and a different host would throw
        // ClassCastException here.
        activity.fragmentTabManager.changeFragment(0);
        FoundFragmentPopWindow popWindow = new FoundFragmentPopWindow(getActivity(),
                mView, message.getNearContent(), getActivity(), null, pos);
        popWindow.setFlag(1);
        popWindow.showPopupWindow();
        switch (meassage) {
            case 2:
                popWindow.setPinglun();
                break;
            case 3:
                popWindow.setShare();
                break;
            case 4:
                popWindow.setDaohang();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteMessageEvent(DeleteGraffitiMessage message) {
        String contentid = message.getContentid();
        // Cleared so the next nearby fetch does not add the deleted item back.
        myNearContent = null;
        if (markerList != null) {
            // Destroys each marker whose item has the event's content id. The destroyed markers
            // stay in markerList until setNearContent clears it.
            for (int i = 0; i < markerList.size(); i++) {
                NearContent nearContent = (NearContent) markerList.get(i).getObject();
                // contentid is dereferenced, so the event must carry a non-null id.
                if (contentid .equals (nearContent.getContentid())){
                    Marker marker = markerList.get(i);
                    marker.destroy();
                }
            }
        }
    }

    //-------------- get json -----------------------------------------------------
    private void getNearContent(float longitude, float latitude) {
        // With no token the user only sees a toast and the existing markers stay as they are.
        if (user_token == null) {
            Toast.makeText(getActivity(), "user_token is null", Toast.LENGTH_SHORT).show();
        } else {
            // The list is replaced when the request is sent, not when the reply arrives, so a
            // marker tap in between sees an empty list.
            mNearContentList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("longitude", longitude);
                jsonObject.put("latitude", latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends the token and both coordinates as query parameters of a GET request. The
            // coordinates arrive here as floats, already narrowed from the doubles held in the
            // fields.
            String urlString = "https://app.mapnotes.example/v1/map/content/near?user_token=" + user_token + "&" + "longitude=" + longitude + "&" + "latitude=" + latitude;
            // The token is masked before the URL is logged.
            LogUtil.e(urlString.replace(user_token, "***"));
            RequestParams requestParams = new RequestParams(urlString);
            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    try {
                        JSONObject NearJson = new JSONObject(result);
                        JSONObject meta = NearJson.getJSONObject("meta");
                        // Any meta code other than 200 shows the server's message and leaves the
                        // current markers in place.
                        if (meta.getInt("code") != 200) {
                            Toast.makeText(getActivity(), meta.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = NearJson.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into text and parsed on its own into
                                // a NearContent.
                                NearContent nearContent = gson.fromJson(jsonArray.get(i).toString(), NearContent.class);
                                mNearContentList.add(nearContent);
                            }
                            LogUtil.e("" + mNearContentList.size());
                            // The item from AsyncEvent and the pushed item from the fragment
                            // arguments are added after the server items. The pushed item is added
                            // again on every fetch.
                            if (myNearContent != null) {
                                mNearContentList.add(myNearContent);
                            }
                            if (mBundle != null) {
                                NearContent nearContent = (NearContent) mBundle.getSerializable("nearContent");
                                if (nearContent != null) {
                                    Log.e("addMarker", "添加推送nearContent" + nearContent.toString());
                                    mNearContentList.add(nearContent);
                                }
                            }
                            // Each successful fetch ends here, which replaces all content markers
                            // on the map.
                            setNearContent(mNearContentList);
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
    }

    private void setNearContent(List<NearContent> list) {
        // Destroys the old content markers before drawing so that two fetches never leave two
        // markers for the same item.
        if (markerList == null) {
            markerList = new ArrayList<>();
        } else {
            for (int i = 0; i < markerList.size(); i++) {
                markerList.get(i).destroy();
            }
            markerList.clear();
        }
        LogUtil.e("" + mNearContentList.size());
        // Reads the field mNearContentList. The only caller shown passes that same list.
        int size = mNearContentList.size();
        for (int i = 0; i < size; i++) {
            final NearContent nearContent = mNearContentList.get(i);
            LogUtil.e("111");
            LogUtil.e("" + nearContent.isPush());
            // isPush only gets extra logging here; addMarker is where a pushed item is handled.
            if (nearContent.isPush()) {
                LogUtil.e(nearContent.toString());
            }
            final LatLng latLng = new LatLng(nearContent.getLatitude(), nearContent.getLongitude());
            final MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.8f).position(latLng);
            // Photo, video, voice and words are tested in that order, so an item with both a photo
            // and a voice clip gets the photo icon.
            if (nearContent.getPhoto() != null && !nearContent.getPhoto().equals("null")) {
                ImageOptions orderSet = null;
                // Content markers use 50 dp icons, larger than the 20 dp ones in onUserEvent.
                orderSet = new ImageOptions.Builder().setSize(DensityUtil.dip2px(50),
                        DensityUtil.dip2px(50)).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.near_head, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.near_head_img);
                String headImgUrl = OSShelp.getHeadImage(nearContent.getPhoto());
                // Each image load finishes on its own, so image markers reach the map in the order
                // the loads complete, not in list order. Voice and word markers appear at once.
                x.image().bind(imageView, headImgUrl, orderSet, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                        // The head view's size is recorded each time an image marker is built.
                        markerWitdth = view.getWidth();
                        markerHeight = view.getHeight();
                        addMarker(markerOptions, nearContent);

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
            } else if (!TextUtils.isEmpty(nearContent.getVideo()) && !nearContent.getVideo().equals("null")) {
                ImageOptions orderSet = null;
                orderSet = new ImageOptions.Builder().setSize(DensityUtil.dip2px(50),
                        DensityUtil.dip2px(50)).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.near_head, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.near_head_img);
                ImageView startImage = (ImageView) view.findViewById(R.id.near_head_start);
                startImage.setVisibility(View.VISIBLE);
                String headImgUrl = OSShelp.getImageUrlByImageName(nearContent.getThumbnail());
                x.image().bind(imageView, headImgUrl, orderSet, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                        markerWitdth = view.getWidth();
                        markerHeight = view.getHeight();
                        addMarker(markerOptions, nearContent);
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
                addMarker(markerOptions, nearContent);
            } else if (nearContent.getWords() != null && !nearContent.getWords().equals("null")) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.word));
                addMarker(markerOptions, nearContent);
            } else {
                // An item that matches none of the four kinds is only logged and gets no marker.
                LogUtil.e(nearContent.toString());
            }

        }
    }

    private void addMarker(MarkerOptions markerOptions, final NearContent nearContent) {
        // Stores the new marker in the field marker. The pop windows below receive it so they can
        // refer to the marker that was tapped.
        marker = aMap.addMarker(markerOptions);
        if (nearContent.isPush()) {
            if (mBundle != null) {
                LogUtil.e("mBundle!=null");
                // Only pushtype 9 and 10 open a window. Type 9 also needs a non-null "replyid" in
                // the arguments and passes it to the window.
                int pushtype = mBundle.getInt("pushtype");
                LogUtil.e("" + pushtype);
                if (pushtype == 9) {
                    String replyid = mBundle.getString("replyid");
                    LogUtil.e((marker == null) + "");
                    LogUtil.e(replyid);
                    if (marker != null&&replyid!=null) {
                        FoundFragmentPopWindow popWindow = new FoundFragmentPopWindow(getActivity(), mView, nearContent, getActivity(), marker, replyid);
                        popWindow.showPopupWindow();
                    }
                } else if (pushtype == 10) {
                    if (marker != null) {
                        FoundFragmentPopWindow popWindow = new FoundFragmentPopWindow(getActivity(), mView, nearContent, getActivity(), marker);
                        popWindow.showPopupWindow();
                    }
                }
            }else{
                Log.e("mBundle:", "is  null");
            }
            // Clears the flag on this item so that a later pass over the same object opens no
            // second window.
            nearContent.setPush(false);
        }
        // The NearContent attached here is what the marker click listener and deleteMessageEvent
        // read back.
        marker.setObject(nearContent);
        if (nearContent != null) {
            markerList.add(marker);
            setAnimation(marker);
            // Raises the turn, pulse and head markers in that order after every content marker, so
            // the user's own markers stay on top and myMarker ends highest.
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

    private void firstLocation(){
        // Uses high-accuracy mode with a fix every 5000 ms and keeps running until
        // mLocationClient.onDestroy in onDestroy.
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setInterval(5000);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }
    private void setAnimation(Marker myMarker) {
        // A 100 ms scale from 0 to 1.1, which makes each new content marker pop in.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.1f, 0.0f, 1.1f);
        animation.setDuration(100);// 设置动画时间
        myMarker.setAnimation(animation);
        myMarker.startAnimation();
    }

    /**
     * Pulses `animationMarker` every 3 s. The emitter loops on an io thread until unsubscribed,
     * and the animation runs on the main thread.
     */
    private void setLongAnimation() {
        // Stops the previous loop first, so only one loop drives the pulse at any time.
        if (longAnimationSubscription != null) {
            longAnimationSubscription.unsubscribe();
        }
        longAnimationSubscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Leaves the loop only once it is unsubscribed. An interrupted sleep is only
                // printed and the loop goes on.
                while (!subscriber.isUnsubscribed()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    subscriber.onNext(2);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Each tick grows the marker from 1 to 1.5 and fades it from 0.3 to 0 over 1500
                // ms. With ticks 3000 ms apart, the marker stays still for about half of each
                // period.
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f);
                scaleAnimation1.setDuration(1500);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.0f);
                alphaAnimation.setDuration(1500);
                animationSet.addAnimation(scaleAnimation1);
                animationSet.addAnimation(alphaAnimation);
                animationMarker.setAnimation(animationSet);
                animationMarker.startAnimation();
            }
        });
    }

    private void setMyAnimation() {
        // A one-shot 1000 ms burst: scale 1 to 15 while alpha rises from 0 to 0.4, with only the
        // alpha step accelerating. animationMarker must already exist, including when this is
        // called from the marker click listener.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 15f, 1.0f, 15f);
        scaleAnimation1.setDuration(1000);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.4f);
        alphaAnimation.setDuration(1000);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        alphaAnimation.setInterpolator(accelerateInterpolator);
        animationSet.addAnimation(scaleAnimation1);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1000);
        animationMarker.setAnimation(animationSet);
        animationMarker.startAnimation();
    }

    private void initLine() {
        // Restores a route from the "locationdata" file, given as a JSON array of objects that
        // each hold longitude and latitude. Without the file nothing is drawn and recording stays
        // off.
        String jsStr = SDCardHelper.loadFileFromSdCard("locationdata", getActivity());
        list = new ArrayList<>();
        if (polylineList == null) {
            polylineList = new ArrayList<>();
        }
        try {
            if (jsStr != null) {
                JSONArray jsonarray = new JSONArray(jsStr);
                if (jsonarray.length() > 0) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObject = jsonarray.getJSONObject(i);
                        double longitude = jsonObject.getDouble("longitude");
                        double latitude = jsonObject.getDouble("latitude");
                        // Points with a zero or negative coordinate are skipped, so only points
                        // with positive latitude and longitude are kept.
                        if (longitude > 0 && latitude > 0) {
                            LatLng latLng = new LatLng(latitude, longitude);
                            // Counts the restored distance into length, so a continued recording
                            // keeps its earlier metres.
                            calculateLength(latLng);
                            list.add(latLng);
                        }
                    }
                    if (list.size() > 0) {
                        // Counts 5 s per stored entry, skipped entries included, to match the 5000
                        // ms fix interval. For example, 120 entries give 600 s, which shows as
                        // 00:10:00.
                        timelength = jsonarray.length()*5;
                        startMarker = aMap.addMarker(new MarkerOptions().position(list.get(0)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start)).anchor(0.5f, 0.5f));
                        PolylineOptions polylineOptions = null;
                        // Splits the points into solid runs and dotted jumps, where a jump is any
                        // step longer than 500 m. For points A, B, C with A to B 100 m and B to C
                        // 800 m: step 0 starts a run with A, step 1 closes A-B as a solid line,
                        // draws B-C dotted, and then no run is left open.
                        for (int i = 0; i < list.size(); i++) {
                            if (i != list.size() - 1) {
                                LatLng firstLatLng = list.get(i);
                                LatLng secondLatLng = list.get(i + 1);
                                int len = (int) AMapUtils.calculateLineDistance(firstLatLng, secondLatLng);
                                if (len > 500) {
                                    if (polylineOptions != null) {
                                        polylineOptions.add(firstLatLng);
                                        Polyline polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                                        polylineList.add(polyline);
                                    }
                                    polylineOptions = new PolylineOptions().add(firstLatLng).add(secondLatLng).setDottedLine(true);
                                    Polyline polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                                    polylineList.add(polyline);
                                    polylineOptions = null;
                                } else {
                                    if (polylineOptions == null) {
                                        polylineOptions = new PolylineOptions();
                                        polylineOptions.add(firstLatLng);
                                    } else {
                                        polylineOptions.add(firstLatLng);
                                    }
                                }
                            }
                        }
                        // Closes the last open run by adding the final point. For A, B, C all
                        // close together this draws a single solid line A-B-C.
                        if (polylineOptions!=null&&!polylineOptions.isDottedLine()){
                            polylineOptions.add(list.get(list.size() - 1));
                            Polyline polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                            polylineList.add(polyline);
                        }
                        // The listener is already attached by now, so this sets isLocation, sends
                        // the start broadcast and starts the timer. The explicit broadcast below
                        // sends the same start request a second time.
                        stoButton.setChecked(true);
                        Intent intent = new Intent();
                        intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
                        intent.putExtra("isstart", true);
                        getActivity().sendBroadcast(intent);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void setTimeText() {
        observable = null;
        if (observable == null) {
            // Emits timelength once per second on an io thread while isLocation is true, and
            // leaves the loop the first time it finds isLocation false. Each time the checkbox is
            // checked, a new loop starts.
            observable = Observable.create(new Observable.OnSubscribe<Long>() {
                @Override
                public void call(Subscriber<? super Long> subscriber) {
                    boolean isstop = true;
                    while (isstop) {
                        if (isLocation) {
                            // Increments before each emit, so a restored timelength of 600 first
                            // shows as 00:10:01.
                            timelength++;
                            subscriber.onNext(timelength);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            isstop = false;
                            subscriber.unsubscribe();
                        }
                    }
                }
            });
            // The loop runs on an io thread and the text update runs on the main thread.
            observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    String strTime = LongToStingForTime(aLong);
                    // Leaves timeText alone while it shows the placeholder text that
                    // onLocationChanged writes for rejected fixes.
                    if (!timeText.getText().toString().equals("定位中...")) {
                        timeText.setText(strTime);
                    }
                }
            });
        } else {
            observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    String strTime = LongToStingForTime(aLong);
                    if (!timeText.getText().toString().equals("定位中...")) {
                        timeText.setText(strTime);
                    }
                }
            });
        }

    }

    private String LongToStingForTime(long time) {
        // Splits seconds into h:mm:ss. For 3725: minute becomes 62 and second 5, then hours
        // becomes 1 and minute 2, giving "01:02:05". Hours never wrap, so 100 hours shows as
        // "100:00:00".
        int hours = 0;
        int minute = 0;
        int second = (int) time;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hours = minute / 60;
            minute = minute % 60;
        }
        return getTwoLength(hours) + ":" + getTwoLength(minute) + ":" + getTwoLength(second);
    }

    private String getTwoLength(final int data) {
        // Pads values below 10 with one leading zero, so 7 becomes "07" and 12 stays "12".
        if (data < 10) {
            return "0" + data;
        } else {
            return "" + data;
        }
    }
    private void registerBroadCast(){
        // Listens on the local broadcast manager for a position with a bearing. Each broadcast
        // moves or creates myMarker, appends the point to list, resets polyline's points to the
        // whole list and animates the camera to zoom 18, tilt 50 and that bearing. It needs
        // polyline to be non-null.
        LocalBroadcastManager localBroadcastManager  = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter("com.garrotec.sendlocation");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                double longitude = intent.getDoubleExtra("longitude",0);
                double latitude = intent.getDoubleExtra("latitude",0);
                float bearing=intent.getFloatExtra("bearing",0);
                myLatLng = new LatLng(latitude, longitude);
                if (myMarker == null) {
                    MarkerOptions options = new MarkerOptions().position(myLatLng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.locate));
                    myMarker = aMap.addMarker(options);
                } else {
                    myMarker.setPosition(myLatLng);
                }
                list.add(myLatLng);
                CameraPosition postion = new CameraPosition(myLatLng, 18, 50, bearing);
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(postion);
                polyline.setPoints(list);
                aMap.animateCamera(update);
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver,intentFilter);

    }
    private boolean isGPS() {
        // Only the GPS provider is checked; network location does not count as enabled.
        LocationManager locationManager
                = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

    }


    private void initData() {
        // The "location" preferences file holds the saved routes that the save button writes.
        preferences = getActivity().getSharedPreferences("location", getActivity().getApplication().MODE_MULTI_PROCESS);
        editor = preferences.edit();
        // The red dot stays hidden until the checkbox listener starts a recording.
        redPointImg.setVisibility(View.GONE);
        isCheck = false;
        // Needs mapView.onCreate to have run first, as onCreateView ensures.
        aMap = mapView.getMap();
        mSensorHelper = new SensorEventHelper(getActivity());
        if (mSensorHelper!=null){
            // Starts the sensor updates that rotate turnMarker or the map. onDestroyView stops
            // them.
            mSensorHelper.registerSensorListener();
        }
        user_token = ((MyApplication) getActivity().getApplication()).getUser_token();
        imageName = ((MyApplication) getActivity().getApplication()).getImagename();
        aMap.getUiSettings().setCompassEnabled(true);
        // The built-in location button is turned off; locationPointButton and setLocationPoint
        // take its place.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        mBundle = getArguments();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrotec.ServersAndBroadcast.LocationTemCast");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                double latitude = intent.getDoubleExtra("latitude",0);
                double longitude = intent.getDoubleExtra("longitude",0);
            }
        };
        broadcastManager.registerReceiver(broadcastReceiver,intentFilter);
        // Kept in a field because onDestroy needs the same instance to unregister it.
        locationTemReceiver = broadcastReceiver;
    }

    private void etupLocationStyle() {
        // Builds a location style with a custom icon from R.layout.nu. Color.alpha(0) evaluates to
        // 0, a fully transparent colour, so the accuracy circle's stroke and fill are invisible.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.nu, null);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(view));
        myLocationStyle.strokeColor(Color.alpha(0));
        myLocationStyle.strokeWidth(1);
        myLocationStyle.radiusFillColor(Color.alpha(0));
        aMap.setMyLocationStyle(myLocationStyle);
    }


    private void findView(View view) {
        stoButton = (CheckBox) view.findViewById(R.id.found_stop);
        mapView = (MapView) view.findViewById(R.id.found_mapview);
        locationPointButton = (ImageButton) view.findViewById(R.id.found_location_point);
        // routeLenthText receives the metre count from calculateLength while bound to
        // found_consume_time. timeText receives the h:mm:ss text while bound to
        // found_route_length.
        routeLenthText = (TextView) view.findViewById(R.id.found_consume_time);
        timeText = (TextView) view.findViewById(R.id.found_route_length);
        redPointImg = (ImageView) view.findViewById(R.id.found_red_point);
        foundText = (TextView) view.findViewById(R.id.found_route_found);
        // The recording checkbox starts hidden, and initLine can still check it from code.
        stoButton.setVisibility(View.GONE);
    }

    protected void dialog() {
        // Offers save, delete, finish and cancel after a stop with a length of 1000 m or more. The
        // dialog cannot be cancelled, so one of the four buttons has to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.found_fragment_dialog_layout, null, false);
        builder.setView(view);
        final TextView delete = (TextView) view.findViewById(R.id.tv_delete);
        final TextView finsih = (TextView) view.findViewById(R.id.tv_finish);
        final TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView save = (TextView) view.findViewById(R.id.tv_save);
        final Dialog dialog = builder.create();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving reads the route file again from disk, not from list. A missing file shows
                // a toast and leaves the dialog open.
                String jsStr = SDCardHelper.loadFileFromSdCard("locationdata", getActivity());
                if (jsStr == null) {
                    Toast.makeText(getActivity(), "线路太短再跑跑吧", Toast.LENGTH_SHORT).show();
                } else {
                    long time = System.currentTimeMillis();
                    // The route JSON is stored under the current time in milliseconds, written as
                    // text. That key is then added to the "roadlist" array, which is how saved
                    // routes are found later.
                    editor.putString(time + "", jsStr);
                    editor.commit();
                    JSONArray jsonArray = null;
                    String roadListStr = preferences.getString("roadlist", "");
                    // An empty or missing "roadlist" starts a new array.
                    if (roadListStr.equals("")) {
                        jsonArray = new JSONArray();
                    } else {
                        try {
                            jsonArray = new JSONArray(roadListStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    jsonArray.put(time + "");
                    editor.putString("roadlist", jsonArray.toString());
                    editor.commit();
                    // The save, delete, finish and end-recording paths run this same reset: lines,
                    // start marker, length, timer, point lists and the route file.
                    if (polyline != null) {
                        polyline.remove();
                    }
                    if (polylineList != null) {
                        for (int i = 0; i < polylineList.size(); i++) {
                            polylineList.get(i).remove();
                        }
                        polylineList.clear();
                    }
                    foundText.setVisibility(View.VISIBLE);
                    redPointImg.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                    length = 0;
                    routeLenthText.setVisibility(View.GONE);
                    if (startMarker != null) {
                        startMarker.destroy();
                        startMarker = null;
                    }
                    lastLatLng = null;
                    first = null;
                    list.clear();
                    // Deleting the file stops initLine from restoring this route the next time the
                    // view is created.
                    SDCardHelper.deleteFileFromSdCard("locationdata");
                    timelength = 0;
                    length = 0;
                    dialog.dismiss();
                    // Sends isstop so that whatever listens on this action stops, matching the
                    // isstart sent when recording began.
                    Intent intent= new Intent();
                    intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
                    intent.putExtra("isstop",true);
                    getActivity().sendBroadcast(intent);

                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete runs the same reset without storing the route anywhere.
                if (polyline != null) {
                    polyline.remove();
                }
                if (polylineList != null) {
                    for (int i = 0; i < polylineList.size(); i++) {
                        polylineList.get(i).remove();
                    }
                    polylineList.clear();
                }
                foundText.setVisibility(View.VISIBLE);
                redPointImg.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                length = 0;
                routeLenthText.setVisibility(View.GONE);
                if (startMarker != null) {
                    startMarker.destroy();
                    startMarker = null;
                }
                lastLatLng = null;
                first = null;
                list.clear();
                SDCardHelper.deleteFileFromSdCard("locationdata");
                dialog.dismiss();
                timelength =0;
                Intent intent= new Intent();
                intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
                intent.putExtra("isstop",true);
                getActivity().sendBroadcast(intent);
            }
        });
        finsih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PerfectRoutInfo.class);
                String jsonStr = SDCardHelper.loadFileFromSdCard("locationdata", getActivity());
                // TextUtils.isEmpty also rejects an empty file, which the save button's null check
                // lets through.
                if (TextUtils.isEmpty(jsonStr)) {
                    Toast.makeText(getActivity(), "线路太短，再跑跑吧！", Toast.LENGTH_SHORT).show();
                } else {
                    if (polyline != null) {
                        polyline.remove();
                    }
                    if (polylineList != null) {
                        for (int i = 0; i < polylineList.size(); i++) {
                            polylineList.get(i).remove();
                        }
                        polylineList.clear();
                    }
                    foundText.setVisibility(View.VISIBLE);
                    redPointImg.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                    length = 0;
                    routeLenthText.setVisibility(View.GONE);
                    if (startMarker != null) {
                        startMarker.destroy();
                        startMarker = null;
                    }
                    lastLatLng = null;
                    first = null;
                    list.clear();
                    SDCardHelper.deleteFileFromSdCard("locationdata");
                    // The route JSON is read before the file is deleted and passed to
                    // PerfectRoutInfo as "roadjson".
                    intent.putExtra("roadjson", jsonStr);
                    startActivity(intent);
                    timelength =0;
                    Intent intent1= new Intent();
                    intent1.setAction("qkbb.ServersAndBroadcast.RequestStep");
                    intent1.putExtra("isstop",true);
                    getActivity().sendBroadcast(intent1);
                    dialog.dismiss();

                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checking fires the checkbox listener again, which sends isstart and starts a
                // new timer loop, so recording resumes with length and timelength unchanged.
                stoButton.setChecked(true);
                isLocation = true;
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sets the width to 300 dp after show() so that the window already exists.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = Utils.dip2px(getActivity(), 300f);
        dialog.getWindow().setAttributes(lp);
    }

    private void setLocationPoint(int id) {
        switch (id) {
            // Mode 0 turns on the SDK location layer and the sensor turns turnMarker. Mode 1
            // follows the user and re-centres the camera once a fix exists. Mode 2 rotates the map
            // itself, resets the tilt to 0 and lets the sensor drive aMap in place of the marker.
            case 0:
                aMap.setMyLocationEnabled(true);
                locationPointButton.setImageResource(R.mipmap.position_back);
                mSensorHelper.removeCurrentAmap();
                mSensorHelper.setCurrentMarker(turnMarker);
                break;
            case 1:
                locationPointButton.setImageResource(R.mipmap.position_origin);
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
                mSensorHelper.removeCurrentAmap();
                mSensorHelper.setCurrentMarker(turnMarker);
                if (myLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
                }
                break;
            case 2:
                locationPointButton.setImageResource(R.mipmap.position_follow);
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
                CameraUpdate update = CameraUpdateFactory.changeTilt(0);
                aMap.animateCamera(update);
                mSensorHelper.removeCurrentMarker();
                mSensorHelper.setCurrentAmap(aMap);
                break;
            default:
                break;
        }
    }

    private void setOnEvent() {
        stoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checkbox into isLocation before anything else, because the timer
                // loop and onLocationChanged both read it.
                isLocation = isChecked;
                if (isChecked) {
                    Intent intent = new Intent();
                    intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
                    intent.putExtra("isstart", true);
                    getActivity().sendBroadcast(intent);
                    // Shows the length carried over, for example "0米" for a new recording or the
                    // restored total for a continued one.
                    routeLenthText.setText((int) length + "米");
                    setTimeText();
                    redPointImg.setVisibility(View.VISIBLE);
                    routeLenthText.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    foundText.setVisibility(View.GONE);
                } else {
                    // Below 1000 m no route can be saved, so a shorter dialog only offers to
                    // continue or to end and discard. At 850 m the short dialog appears; at 1200 m
                    // the full dialog() appears.
                    if (length < 1000) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle("无法生成线路");
                        builder.setMessage("原因：线路太短");
                        builder.setNegativeButton("继续录制", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stoButton.setChecked(true);
                                isLocation = true;
                                dialog.dismiss();
                            }

                        });
                        builder.setPositiveButton("结束录制", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (polyline != null) {
                                    polyline.remove();
                                }
                                if (polylineList != null) {
                                    for (int i = 0; i < polylineList.size(); i++) {
                                        polylineList.get(i).remove();
                                    }
                                    polylineList.clear();
                                }
                                foundText.setVisibility(View.VISIBLE);
                                redPointImg.setVisibility(View.GONE);
                                timeText.setVisibility(View.GONE);
                                length = 0;
                                routeLenthText.setVisibility(View.GONE);
                                if (startMarker != null) {
                                    startMarker.destroy();
                                    startMarker = null;
                                }
                                lastLatLng = null;
                                first = null;
                                list.clear();
                                SDCardHelper.deleteFileFromSdCard("locationdata");
                                dialog.dismiss();
                                timelength =0;
                                Intent intent= new Intent();
                                intent.setAction("qkbb.ServersAndBroadcast.RequestStep");
                                intent.putExtra("isstop",true);
                                getActivity().sendBroadcast(intent);
                            }
                        });
                        builder.show();

                    } else {
                        dialog();
                    }
                }
            }
        });
        locationPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps cycle 0 to 1, 1 to 2, and 2 back to 1. Mode 0 comes back only through a map
                // drag. The compass is off in mode 1 and on in mode 2.
                if (clickId==0){
                    clickId = 1;
                    setLocationPoint(clickId);
                    aMap.getUiSettings().setCompassEnabled(false);
                }else if (clickId == 1) {
                    clickId = 2;
                    setLocationPoint(clickId);
                    aMap.getUiSettings().setCompassEnabled(true);
                } else if (clickId == 2) {
                    clickId = 1;
                    setLocationPoint(1);
                    aMap.getUiSettings().setCompassEnabled(false);
                }
            }
        });
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Any drag leaves follow or rotate mode so the camera stops jumping back to the
                // user while the map is being moved.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (clickId != 0) {
                        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
                        clickId = 0;
                        setLocationPoint(clickId);
                    }
                }
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Both callbacks keep zoom equal to the latest camera zoom.
                zoom = cameraPosition.zoom;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                zoom = cameraPosition.zoom;
            }
        });
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Content markers carry a NearContent and open NearGraff with the nearby list
                // sorted by distance. A marker without an object, such as the user's head marker,
                // refreshes the nearby content and plays the burst animation instead.
                NearContent nearContent = (NearContent) marker.getObject();
                if (nearContent != null) {
                    List<NearContent> overs = OverNearContentList(nearContent);
                    if (overs != null) {
                        Intent intent = new Intent(getActivity(), NearGraff.class);
                        intent.putExtra("nearContentList", (Serializable) overs);
                        intent.putExtra("contentid", nearContent.getContentid());
                        startActivity(intent);
                    }
                } else {
                    // Both fields stay 0 until the first successful fix, so tapping before then
                    // does nothing.
                    if (latitude != 0 && longitude != 0) {
                        getNearContent((float) longitude, (float) latitude);
                        setMyAnimation();
                    }
                }
                // Returning false keeps the SDK's default marker click behaviour as well.
                return false;
            }
        });

    }

    private List<NearContent> OverNearContentList(NearContent nearContent) {
        // Returns the tapped item first, then every other item in mNearContentList ordered by
        // straight-line distance from it. If mNearContentList is null the result is an empty list.
        List<NearContent> contentList = new ArrayList<>();
        if (mNearContentList != null && nearContent != null) {
            LatLng latLng = new LatLng(nearContent.getLatitude(), nearContent.getLongitude());
            for (int i = 0; i < mNearContentList.size(); i++) {

                // Compares content ids, so each item needs a non-null id. Other entries with the
                // tapped item's id, such as a second copy of the same item, are left out.
                if (!mNearContentList.get(i).getContentid().equals(nearContent.getContentid())) {
                    NearContent temNear = mNearContentList.get(i);
                    LatLng latLng1 = new LatLng(temNear.getLatitude(), temNear.getLongitude());
                    float len = AMapUtils.calculateLineDistance(latLng, latLng1);
                    // The distance is written into the shared NearContent object, so it changes
                    // the item in mNearContentList too.
                    temNear.setLenght(len);
                    contentList.add(temNear);
                }
            }
            // Bubble sort by distance using remove-and-insert swaps. For distances 300, 50 and 120
            // the order becomes 50, 120, 300; the first swap of [X(300), Y(50)] goes from [X] to
            // [X, X] to [X] to [Y, X].
            for (int i = 0; i < contentList.size(); i++) {
                for (int j = 0; j < contentList.size() - 1 - i; j++) {
                    if (contentList.get(j).getLenght() > contentList.get(j + 1).getLenght()) {
                        NearContent temContent = contentList.get(j + 1);
                        contentList.remove(j + 1);
                        contentList.add(j + 1, contentList.get(j));
                        contentList.remove(j);
                        contentList.add(j, temContent);

                    }
                }
            }
            // The tapped item is inserted at index 0, ahead of the sorted neighbours.
            contentList.add(0, nearContent);
        }
        return contentList;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checked first because onDestroy unregisters again later.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mSensorHelper.unregisterSensorListener();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Shows one prompt at a time while GPS is off. The test repeats on every fix, so the
            // prompt returns after it is closed.
            if (!isGPS() && (gpsDialog == null || !gpsDialog.isShowing())){
                final GpsDialog dialog = new GpsDialog(getActivity(), R.style.MyGpsDialog);
                gpsDialog = dialog;
                dialog.setSettingClickListener(new GpsDialog.onSettingClickListener() {
                    @Override
                    public void onSettingClick() {
                        try {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the system location settings. If the activity cannot be
                            // started, the catch below shows a toast instead.
                            startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                            dialog.dismiss();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),
                                    "跳转GPS设置页面失败！请您自行进入设置页面打开GPS。",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
            MyApplication myaalication=(MyApplication)getActivity().getApplication();
            // Error code 0 means a valid fix; any other fix is skipped after the GPS check above.
            if (aMapLocation.getErrorCode() == 0) {
                // Sets the application's China flag by comparing the country name with a fixed
                // string.
                if(aMapLocation.getCountry().equals("中国")){
                    myaalication.setChina(true);
                }else{
                    myaalication.setChina(false);
                }
                this.location = aMapLocation;
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                myLatLng = new LatLng(latitude, longitude);
                // In modes 1 and 2 each fix also re-centres the camera.
                if (clickId!=0){
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
                }
                // Until a head image load succeeds, myMarker stays null, so every fix takes this
                // branch and starts another load.
                if (myMarker == null) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_head_for_map, null);
                    imageView = (RoundImageView) view.findViewById(R.id.my_roundimageview);
                    String imgUrl = OSShelp.getImageUrlByImageName(imageName);
                    ImageOptions imgoptions = new ImageOptions.Builder().setSize(100, 100).build();
                    x.image().bind(imageView, imgUrl, imgoptions, new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable result) {

                            // Moves the camera to zoom 18 with no tilt or rotation, and the first
                            // nearby fetch is made from here.
                            CameraPosition postion = new CameraPosition(myLatLng, 18, 0, 0);
                            CameraUpdate update = CameraUpdateFactory.newCameraPosition(postion);
                            aMap.animateCamera(update);
                            getNearContent((float) longitude, (float) latitude);
                            View anView = LayoutInflater.from(getActivity()).inflate(R.layout.roud, null);
                            View turnView = LayoutInflater.from(getActivity()).inflate(R.layout.turn_marker,null);
                            myHeadImg = (ImageView) turnView.findViewById(R.id.my_anmin_image);
                            MarkerOptions animationOption = new MarkerOptions().position(myLatLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(anView));
                            // Old pulse, turn and head markers are destroyed before the new ones
                            // are added, so a repeated success never stacks duplicates.
                            if (animationMarker != null) {
                                animationMarker.destroy();
                            }
                            animationMarker = aMap.addMarker(animationOption);
                            MarkerOptions options = new MarkerOptions().position(myLatLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(view));
                            MarkerOptions turnOption  = new MarkerOptions().position(myLatLng).anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromView(turnView));
                            if (turnMarker!=null){
                                turnMarker.destroy();
                            }
                            turnMarker = aMap.addMarker(turnOption);
                            // The pulse and turn markers ignore clicks, so a tap reaches the head
                            // marker and refreshes the nearby content.
                            turnMarker.setClickable(false);
                            animationMarker.setClickable(false);
                            mSensorHelper.setCurrentMarker(turnMarker);
                            if (myMarker!=null){
                                myMarker.destroy();
                            }
                            myMarker = aMap.addMarker(options);
                            myMarker.setAnchor(0.5f, 0.5f);
                            myMarker.setToTop();
                            // Plays the one-shot burst, then leaves the 3 s pulse running.
                            setMyAnimation();
                            // Starts the repeating pulse on `animationMarker`. Each call replaces
                            // the previous emitter.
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
                } else {
                    // While recording, a fix with accuracy worse than 100 m or speed of 0 or less
                    // shows the placeholder text and leaves the markers where they are. A fix with
                    // 150 m accuracy, for example, returns here.
                    if (isLocation) {
                        if (aMapLocation.getAccuracy() > 100) {
                            timeText.setText("定位中...");
                            return;
                        }
                        if (aMapLocation.getSpeed()<=0){
                            timeText.setText("定位中...");
                            return;
                        }
                    }
                    // The head, turn and pulse markers move together so they stay stacked on one
                    // point.
                    myMarker.setPosition(myLatLng);
                    myMarker.setAnchor(0.5f,0.5f);
                    turnMarker.setPosition(myLatLng);
                    turnMarker.setAnchor(0.5f,0.5f);
                    animationMarker.setPosition(myLatLng);
                    animationMarker.setAnchor(0.5f,0.5f);
                }
                // Also runs for the fix that started the head image load. Only fixes with accuracy
                // within 100 m and speed above 0 are added to the route and its length.
                if (isLocation) {
                    if (aMapLocation.getAccuracy() > 100) {
                        return;
                    }
                    if (aMapLocation.getSpeed()<=0){
                        timeText.setText("定位中...");
                    }else {
                        addLine(myLatLng);
                        calculateLength(myLatLng);
                    }
                }
            }
        }
    }


    private void calculateLength(LatLng latLng) {
        // The first point only sets the base; each later point adds its straight-line distance.
        // For steps of 12.6 m and 8.7 m, length becomes 21.3 and the text shows 21 with the unit
        // suffix.
        if (lastLatLng == null) {
            lastLatLng = latLng;
        } else {
            length += AMapUtils.calculateLineDistance(latLng, lastLatLng);
            int l = (int) length;
            routeLenthText.setText(l + "米");
            lastLatLng = latLng;
        }
    }
    /**
     * Draws the live route one segment at a time, from the previous point `first` to the new
     * point. On the first call after a restored route, `first` is seeded from the last point in
     * `list` and a one-point polyline is started there. A jump of more than 1000 m is drawn as a
     * dotted two-point segment, and `polyline` is then set to null. Every point is appended to
     * `list`, and the start marker is placed at the first point added when none exists.
     */
    private void addLine(LatLng latLng) {
        if (polylineList == null) {
            polylineList = new ArrayList<>();
        }
        if (latLngList == null){
            latLngList = new ArrayList<>();
        }
        if (list == null) {
            list = new ArrayList<>();
        }else {
            // On the first call after initLine, first is still null while list has points, so the
            // new line starts from the last restored point.
            if (first==null&&list.size()>0){
                first = list.get(list.size() - 1);
                latLngList.add(first);
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.add(first);
                polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
            }
        }
        latLngList.add(latLng);
        if (first == null) {
            first = latLng;
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.add(first);
            polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
        } else {
            second = latLng;
            // Truncates to whole metres, so 1000.9 m counts as 1000 and is drawn solid.
            int l = (int) AMapUtils.calculateLineDistance(first,second);
            if (l>1000){
                // On a jump the current line is kept in polylineList, so a reset removes it along
                // with the rest.
                if (polyline != null){
                    polylineList.add(polyline);
                }
                PolylineOptions polylineOptions = new PolylineOptions().add(first).add(second).setDottedLine(true);
                polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                polylineList.add(polyline);
                polyline = null;
                latLngList.clear();
            }else {
                // A normal step adds its own two-point polyline, so polylineList grows by one
                // entry per accepted fix.
                PolylineOptions polylineOptions = new PolylineOptions().add(first).add(second);
                polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                polylineList.add(polyline);
            }
        }
        // first moves on to the new point after every call, so the next segment starts here.
        first = latLng;
        list.add(latLng);
        // The start flag is only placed when none exists. After a reset clears it, the next point
        // gets a new one.
        if (startMarker == null) {
            startMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start)).anchor(0.5f, 0.5f));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(LastRefresh lastRefresh) {
        // Acts only for page 0 after a login. It updates imageName and loads the new head image
        // into a freshly inflated view; the head marker already on the map keeps its icon.
        if (lastRefresh.getPage() == 0 && lastRefresh.isLogin()) {
            MyApplication myApplication = (MyApplication) getActivity().getApplication();
            if (myApplication != null) {
                String ImageNmae = myApplication.getImagename();
                imageName = ImageNmae;
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_head_for_map, null);
                imageView = (RoundImageView) view.findViewById(R.id.my_roundimageview);
                String imgUrl = OSShelp.getImageUrlByImageName(ImageNmae);
                ImageOptions imgoptions = new ImageOptions.Builder().setSize(100, 100).build();
                x.image().bind(imageView, imgUrl, imgoptions);
            }
        }
    }
    /**
     * Receives every String event on the main thread and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshActivity(String refresh){
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hides the map view while the fragment is hidden and shows it again when the fragment is
        // shown.
        super.onHiddenChanged(hidden);
        LogUtil.e(hidden+"");
        if (mapView!=null){
            if (hidden){
                mapView.setVisibility(View.GONE);
            }else {
                mapView.setVisibility(View.VISIBLE);
            }
        }
    }
}
