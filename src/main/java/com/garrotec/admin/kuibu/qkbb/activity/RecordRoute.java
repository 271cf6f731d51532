/*
 * Records a route on an AMap map. Location fixes arrive as LocationInfo events on the EventBus.
 * Each accepted fix moves the user's markers, and a fix with err 0 also extends the drawn route
 * through addLine and the distance through calculateLength. onCreate finds the views, installs the
 * listeners, redraws any route already stored in the "locationdata" file through initLine, and
 * only then posts a GetLocationInfo request. The stop checkbox controls recording, and the dialogs
 * it opens decide whether the stored points are saved, handed on or discarded.
 */
package com.garrotec.admin.kuibu.qkbb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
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
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.MyLocationService;
import com.garrotec.admin.kuibu.qkbb.eventbus.GetLocationInfo;
import com.garrotec.admin.kuibu.qkbb.eventbus.LocationInfo;
import com.garrotec.admin.kuibu.qkbb.eventbus.LocationPause;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SensorEventHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.Utils;
import com.garrotec.admin.kuibu.qkbb.view.RoundImageView;
import com.garrotec.admin.kuibu.qkbb.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import rx.Observable;

//活动 ：记录线路
public class RecordRoute extends Activity {

    //地图view
    private MapView mapView;
    private TitleBarView titleBarView;
    private AMap aMap;
    private TextView timeText;
    private TextView routeLenthText;
    private AMapLocationClient mLocationClient;
    private AMapLocation location;
    private double latitude;
    private double longitude;
    /**
     * Every accepted point of the current route, restored ones first and then live ones appended
     * by addLine; addLine resumes drawing from its last element.
     */
    private List<LatLng> list;
    /**
     * Map lines that the dialog exits remove; initLine and addLine both append to it.
     */
    private ArrayList<Polyline> polylineList;
    /**
     * Live points since the last dotted jump; addLine clears it whenever a gap over 1000 m is
     * bridged.
     */
    private ArrayList<LatLng> latLngList;
    /**
     * Shared preferences "location", where the save action stores each route's JSON under a
     * millisecond-timestamp key and keeps those keys in the "roadlist" JSON array.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ImageView redPointImg;
    /**
     * Set by initLine to five per stored entry and reset to 0 on exit; the shown time text comes
     * from LocationInfo.getTime() instead.
     */
    private long timelength;
    /**
     * Route length in meters, summed by calculateLength; unchecking the stop box compares it with
     * 500 to choose between the too-short dialog and dialog().
     */
    private float length;
    /**
     * 地图缩放等级
     */
    private float zoom;

    //记录停止按钮
    private CheckBox stoButton;
    /**
     * Mirrors the stop checkbox state.
     */
    private boolean isLocation;

    /**
     * Camera mode: 0 after the user drags the map, 1 follow, 2 rotate with compass;
     * getLocationInfo recenters the camera only while it is non-zero.
     */
    private int clickId;
    //定位点图标
    private ImageButton locationPointButton;

    //线路选点的点
    private LatLng first;
    private LatLng second;
    /**
     * Previous point for calculateLength, shared by restored and live points, so the first live
     * fix adds its distance from the last restored point.
     */
    private LatLng lastLatLng;
    /**
     * The latest line addLine drew, or null right after a dotted jump.
     */
    private Polyline polyline;
    /**
     * Start-of-route marker, created once from the first restored or first live point.
     */
    private Marker startMarker;
    /**
     * Read from the launching intent's "isFrist" extra.
     */
    private boolean isFrist;
    private boolean isCheck;
    private Observable<Long> observable;

    /**
     * Latest fix with positive latitude and longitude; used to recenter in camera mode 1.
     */
    private LatLng myLatLng;
    private RoundImageView imageView;
    private String imageName;
    private String user_token;
    private ImageView myHeadImg;
    /**
     * Head-image marker; it stays null until the image download succeeds, so every fix until then
     * starts another download.
     */
    private Marker myMarker;
    /**
     * Marker rotated by SensorEventHelper in camera modes 0 and 1.
     */
    private Marker turnMarker;
    private Marker animationMarker;
    private SensorEventHelper mSensorHelper;
    private BroadcastReceiver broadcastReceiver;

    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    /**
     * Releases in reverse of setup: EventBus, the local broadcast receiver and the sensor listener
     * registered in onCreate/initData, then the map view.
     */
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        mSensorHelper.unregisterSensorListener();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Order matters: findView must run before anything touches the widgets, setOnEvent must run
     * before initLine so that initLine's setChecked reaches the checkbox listener, and the
     * location request is posted last, after the restored route has been drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_route);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isFrist = getIntent().getBooleanExtra("isFrist", false);
        findView();
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initData();
        setOnEvent();
        initLine();
        GetLocationInfo getLocationInfo = new GetLocationInfo();
        getLocationInfo.setGetLocaton("get");
        EventBus.getDefault().post(getLocationInfo);
    }

    /**
     * 初始化一些数据
     */
    private void initData() {
        // Opened in multi-process mode; the save action in dialog() writes here.
        preferences = getSharedPreferences("location", Context.MODE_MULTI_PROCESS);
        editor = preferences.edit();
        redPointImg.setVisibility(View.GONE);
        isCheck = false;
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        user_token = ((MyApplication) getApplication()).getUser_token();
        imageName = ((MyApplication) getApplication()).getImagename();

        // Listens for local broadcasts carrying latitude and longitude extras; onDestroy
        // unregisters this receiver.
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garrotec.ServersAndBroadcast.LocationTemCast");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                double latitude = intent.getDoubleExtra("latitude", 0);
                double longitude = intent.getDoubleExtra("longitude", 0);
            }
        };
        lm.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 结束对话框
     */
    protected void dialog() {
        // Builds a non-cancelable dialog with four actions: save, delete, finish and cancel. Each
        // action except cancel removes the drawn lines, hides the indicators, destroys the start
        // marker, deletes "locationdata" and stops MyLocationService before posting a
        // LocationPause with stop true and closing the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        final View view = LayoutInflater.from(this).inflate(R.layout.found_fragment_dialog_layout, null);
        builder.setView(view);
        TextView deleteText = ((TextView) view.findViewById(R.id.tv_delete));
        TextView finishText = ((TextView) view.findViewById(R.id.tv_finish));
        TextView cancelText = ((TextView) view.findViewById(R.id.tv_cancel));
        TextView saveText = ((TextView) view.findViewById(R.id.tv_save));
        final Dialog dialog = builder.create();
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save keeps the stored point JSON in preferences; a null file only shows the
                // too-short toast and leaves the dialog open.
                String allLocation = SDCardHelper.loadFileFromSdCard("locationdata", RecordRoute.this);
                if (allLocation == null) {
                    Toast.makeText(RecordRoute.this, "线路太短再跑跑吧", Toast.LENGTH_SHORT).show();
                } else {
                    // The current time in milliseconds becomes the route key, for example
                    // "1700000000000", and is then appended to "roadlist" so every saved route can
                    // be listed.
                    long id = System.currentTimeMillis();
                    editor.putString(id + "", allLocation);
                    editor.commit();
                    JSONArray array = null;
                    // An absent "roadlist" reads as "", which starts a new array.
                    String jsonString = preferences.getString("roadlist", "");
                    if (jsonString.equals("")) {
                        array = new JSONArray();
                    } else {
                        try {
                            array = new JSONArray(jsonString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    array.put(id + "");
                    editor.putString("roadlist", array.toString());
                    editor.commit();
                    if (polyline != null) {
                        polyline.remove();
                    }
                    if (polylineList != null) {
                        for (int i = 0; i < polylineList.size(); i++) {
                            polylineList.get(i).remove();
                        }
                        polylineList.clear();
                    }
                    redPointImg.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                    length = 0;
                    routeLenthText.setVisibility(View.GONE);
                    if (startMarker != null) {
                        startMarker.destroy();
                    }
                    // The file is deleted only after its contents were copied into preferences.
                    SDCardHelper.deleteFileFromSdCard("locationdata");
                    timelength = 0;
                    length = 0;
                    Intent intent = new Intent(RecordRoute.this, MyLocationService.class);
                    stopService(intent);
                    LocationPause locationPause = new LocationPause();
                    locationPause.setStop(true);
                    EventBus.getDefault().post(locationPause);
                    dialog.dismiss();
                    finish();
                }
            }
        });
        // Delete discards the route: nothing is written to preferences and nothing is passed on.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (polyline != null) {
                    polyline.remove();
                }
                if (polylineList != null) {
                    for (int i = 0; i < polylineList.size(); i++) {
                        polylineList.get(i).remove();
                    }
                    polylineList.clear();
                }
                redPointImg.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                length = 0;
                routeLenthText.setVisibility(View.GONE);
                if (startMarker != null) {
                    startMarker.destroy();
                }
                SDCardHelper.deleteFileFromSdCard("locationdata");
                timelength = 0;
                Intent intent = new Intent(RecordRoute.this, MyLocationService.class);
                stopService(intent);
                LocationPause locationPause = new LocationPause();
                locationPause.setStop(true);
                EventBus.getDefault().post(locationPause);
                dialog.dismiss();
                finish();
            }
        });
        // Finish hands the stored JSON to PerfectRoutInfo as the "roadjson" extra; a null or empty
        // file only shows a toast.
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordRoute.this, PerfectRoutInfo.class);
                String json = SDCardHelper.loadFileFromSdCard("locationdata", RecordRoute.this);
                if (json == null || json.equals("")) {
                    Toast.makeText(RecordRoute.this, "线路太短，再跑跑吧！", Toast.LENGTH_SHORT).show();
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
                    redPointImg.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                    length = 0;
                    routeLenthText.setVisibility(View.GONE);
                    if (startMarker != null) {
                        startMarker.destroy();
                    }
                    SDCardHelper.deleteFileFromSdCard("locationdata");
                    // json was read before the file was deleted, so the extra still carries the
                    // whole route.
                    intent.putExtra("roadjson", json);
                    startActivity(intent);
                    timelength = 0;
                    Intent service = new Intent(RecordRoute.this, MyLocationService.class);
                    stopService(service);
                    LocationPause locationPause = new LocationPause();
                    locationPause.setStop(true);
                    EventBus.getDefault().post(locationPause);
                    dialog.dismiss();
                    finish();
                }
            }
        });
        // Cancel leaves the stored file and the service running. Rechecking the box runs the
        // checkbox listener, which posts a LocationPause with stop false; then a stop true event
        // is posted and the activity closes.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stoButton.setChecked(true);
                isLocation = true;
                dialog.dismiss();
                LocationPause locationPause = new LocationPause();
                locationPause.setStop(true);
                EventBus.getDefault().post(locationPause);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
        // The window width is fixed at 300 dp, converted to pixels by Utils.dip2px, once the
        // dialog is shown.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = Utils.dip2px(this, 300);
        dialog.getWindow().setAttributes(attributes);
    }


    /**
     * 设置按钮及地图事件
     */
    private void setOnEvent() {
        //记录停止按钮事件
        stoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box resumes recording: the indicators appear and a LocationPause
                // with stop false is posted.
                isLocation = isChecked;
                if (isChecked) {

                    redPointImg.setVisibility(View.VISIBLE);
                    routeLenthText.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    LocationPause locationPause = new LocationPause();
                    locationPause.setStop(false);
                    EventBus.getDefault().post(locationPause);
                } else {
                    // Unchecking with under 500 m recorded, for example 320 m, offers only
                    // continue or discard; 750 m leads to the full dialog().
                    if (length < 500) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(RecordRoute.this);
                        builder.setCancelable(false);
                        builder.setTitle("无法生成线路");
                        builder.setMessage("原因：线路太短");
                        // Continue rechecks the box, which through this same listener posts stop
                        // false again.
                        builder.setNegativeButton("继续录制", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stoButton.setChecked(true);
                                isLocation = true;
                                dialog.dismiss();
                            }
                        });
                        // End discards the short route exactly as the delete action does, without
                        // saving anything.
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
                                redPointImg.setVisibility(View.GONE);
                                timeText.setVisibility(View.GONE);
                                length = 0;
                                routeLenthText.setVisibility(View.GONE);
                                if (startMarker != null) {
                                    startMarker.destroy();
                                }
                                SDCardHelper.deleteFileFromSdCard("locationdata");
                                dialog.dismiss();
                                Intent intent = new Intent(RecordRoute.this, MyLocationService.class);
                                stopService(intent);
                                LocationPause locationPause = new LocationPause();
                                locationPause.setStop(true);
                                EventBus.getDefault().post(locationPause);
                                finish();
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
                // Taps cycle 0→1, 1→2 and 2→1; mode 0 is entered only by dragging the map, never
                // by a tap.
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
                    setLocationPoint(1);
                    aMap.getUiSettings().setCompassEnabled(false);
                }
            }
        });
        //地图手拖甩
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // A drag in mode 1 or 2 drops to plain locate mode so the camera stops chasing the
                // fixes.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && clickId != 0) {
                    aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
                    clickId = 0;
                    setLocationPoint(clickId);
                }
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The current zoom is kept during and after every camera move.
                zoom = cameraPosition.zoom;
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                zoom = cameraPosition.zoom;
            }
        });
    }

    /**
     * 定位点切换
     */
    private void setLocationPoint(int id) {
        // Routes the sensor's heading either to turnMarker (modes 0 and 1) or to the map itself
        // (mode 2); any other id does nothing.
        switch (id) {
            case 0:
                aMap.setMyLocationEnabled(true);
                locationPointButton.setImageResource(R.mipmap.position_back);
                mSensorHelper.removeCurrentAmap();
                mSensorHelper.setCurrentMarker(turnMarker);
                break;
            // Mode 1 recenters at once only if a fix has already arrived.
            case 1:
                locationPointButton.setImageResource(R.mipmap.position_origin);
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
                mSensorHelper.removeCurrentAmap();
                mSensorHelper.setCurrentMarker(turnMarker);
                if (myLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
                }
                break;
            // Tilt is reset to 0 and the map, not the marker, turns with the heading.
            case 2:
                locationPointButton.setImageResource(R.mipmap.position_follow);
                aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
                CameraUpdate update = CameraUpdateFactory.changeTilt(0);
                aMap.animateCamera(update);
                mSensorHelper.removeCurrentMarker();
                mSensorHelper.setCurrentAmap(aMap);
                break;
        }
    }


    /**
     * 初始化布局控件
     */
    private void findView() {
        timeText = ((TextView) findViewById(R.id.activity_record_route_consume_time));
        routeLenthText = ((TextView) findViewById(R.id.activity_record_route_route_length));
        redPointImg = ((ImageView) findViewById(R.id.activity_record_route_red_point));
        titleBarView = ((TitleBarView) findViewById(R.id.activity_record_route_titlebar));
        mapView = ((MapView) findViewById(R.id.activity_record_route_mapview));
        locationPointButton = ((ImageButton) findViewById(R.id.record_location_point));
        stoButton = ((CheckBox) findViewById(R.id.record_stop));
        titleBarView.setLeftButton(R.mipmap.fanhui_04);
        titleBarView.setCenterTexiView("录制线路");
        // The back button only closes the activity; recording state and the service are left as
        // they are.
        titleBarView.setLeftButtonOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 从本地文件恢复已记录的线路并绘制，相距超过500米的点用虚线连接
     */
    private void initLine() {
        // A null file means no route is in progress and the box is unchecked; otherwise the box is
        // checked first, which through the listener posts LocationPause with stop false.
        String allLocation = SDCardHelper.loadFileFromSdCard("locationdata", this);
        list = new ArrayList<>();
        if (polylineList == null) {
            polylineList = new ArrayList<>();
        }
        if (allLocation != null) {
            stoButton.setChecked(true);
            try {
                JSONArray jsonarray = new JSONArray(allLocation);
                if (jsonarray.length() > 0) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonObject = jsonarray.getJSONObject(i);
                        double longitude = jsonObject.getDouble("longitude");
                        double latitude = jsonObject.getDouble("latitude");
                        // Points with non-positive coordinates are skipped for both length and
                        // drawing.
                        if (longitude > 0 && latitude > 0) {
                            LatLng latLng = new LatLng(latitude, longitude);
                            calculateLength(latLng);
                            list.add(latLng);
                        }
                    }
                    if (list.size() > 0) {
                        // Counts every JSON entry, skipped ones included: 12 entries give 60.
                        timelength = jsonarray.length() * 5;
                        startMarker = aMap.addMarker(new MarkerOptions()
                                .position(list.get(0))
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start))
                                .anchor(0.5f, 0.5f));
                        PolylineOptions polylineOptions = null;
                        // Consecutive points form solid runs, and a gap over 500 m becomes a
                        // separate dotted line. Trace A,B,C,D with gaps of 100, 800 and 50 m: [A]
                        // is started, then B closes the solid line A-B, a dotted B-C is drawn, [C]
                        // starts, and after the loop D is appended, giving the solid line C-D.
                        for (int i = 0; i < list.size(); i++) {
                            if (i != list.size() - 1) {
                                LatLng center = list.get(i);
                                LatLng end = list.get(i + 1);
                                int distance = (int) AMapUtils.calculateLineDistance(center, end);
                                if (distance > 500) {
                                    // Before a gap, the pending run is closed with the gap's start
                                    // point; with no pending run, only the dotted line is drawn.
                                    if (polylineOptions != null) {
                                        polylineOptions.add(center);
                                        Polyline polyline = aMap.addPolyline(polylineOptions
                                                .color(Color.argb(255, 18, 92, 157))
                                                .width(18));
                                        polylineList.add(polyline);
                                    }
                                    polylineOptions = new PolylineOptions().add(center).add(end).setDottedLine(true);
                                    Polyline polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                                    polylineList.add(polyline);
                                    polylineOptions = null;
                                } else if (polylineOptions == null) {
                                    polylineOptions = new PolylineOptions();
                                    polylineOptions.add(center);
                                } else {
                                    polylineOptions.add(center);
                                }
                            }
                        }
                        // A single stored point leaves this null, so only the start marker
                        // appears.
                        if (polylineOptions != null) {
                            if (!polylineOptions.isDottedLine()) {
                                polylineOptions.add(list.get(list.size() - 1));
                                Polyline polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                                polylineList.add(polyline);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            stoButton.setChecked(false);
        }
    }

    /**
     * 计算长度
     *
     * @param latLng
     */
    private void calculateLength(LatLng latLng) {
        // The first point only seeds lastLatLng; each later point adds its straight-line distance
        // in meters, for example 120.6 + 80.7 shows "201米".
        if (lastLatLng == null) {
            lastLatLng = latLng;
        } else {
            float distance = AMapUtils.calculateLineDistance(latLng, lastLatLng);
            length = length + distance;
            int len = (int) length;
            routeLenthText.setText(len + "米");
            lastLatLng = latLng;
        }
    }


    /**
     * 换算时间
     *
     * @param time
     * @return
     */
    private String LongToStingForTime(long time) {
        int minute = 0;
        int hours = 0;
        // Treats time as seconds: 3725 gives 01:02:05; hours are not wrapped, so 100 hours print
        // as "100".
        int second = (int) time;
        if (second >= 60) {
            minute = second / 60; // 取整
            second = second % 60; // 取余
        }
        if (minute >= 60) {
            hours = minute / 60;
            minute = minute % 60;
        }
        return getTwoLength(hours) + ":" + getTwoLength(minute) + ":" + getTwoLength(second);
    }

    /**
     * 追加定位点并绘制线路，与上一点相距超过1000米时用虚线连接
     */
    private void addLine(LatLng latLng) {
        // Lists are created on demand, though initLine normally creates list before any fix
        // arrives.
        if (polylineList == null) {
            polylineList = new ArrayList<>();
        }
        if (latLngList == null) {
            latLngList = new ArrayList<>();
        }
        // When first is null and restored points exist, drawing restarts from the last restored
        // point so the live path joins the old one.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            // When a route was restored and nothing has been added yet, drawing resumes from
            // the last restored point.
            if (first == null) {
                if (list.size() > 0) {
                    first = list.get(list.size() - 1);
                    latLngList.add(first);
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.add(first);
                    polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                }
            }
        }
        latLngList.add(latLng);
        // On a fresh route the first fix only starts a one-point line and has no segment to draw.
        if (first == null) {
            first = latLng;
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.add(first);
            polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
        } else {
            second = latLng;
            int distance = (int) AMapUtils.calculateLineDistance(first, second);
            // Jumps over 1000 m, for example between 1200 m-apart fixes, are drawn dotted, and
            // polyline is cleared so no solid run continues across the gap.
            if (distance > 1000) {
                PolylineOptions polylineOptions;
                if (polyline != null) {
                    polylineList.add(polyline);
                }
                polylineOptions = new PolylineOptions().add(first).add(second).setDottedLine(true);
                polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                polylineList.add(polyline);
                polyline = null;
                latLngList.clear();
            } else {
                // Otherwise each fix adds its own two-point solid segment from the previous fix.
                PolylineOptions polylineOptions = new PolylineOptions().add(first).add(second);
                polyline = aMap.addPolyline(polylineOptions.color(Color.argb(255, 18, 92, 157)).width(18));
                polylineList.add(polyline);
            }
        }
        // The new point becomes the start of the next segment in every branch.
        first = latLng;
        list.add(latLng);
        if (startMarker == null) {
            startMarker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start))
                    .anchor(0.5f, 0.5f));
        }

    }

    /**
     * Zero-pads to two digits: 7 becomes "07" and 12 stays "12".
     */
    private String getTwoLength(final int data) {
        return data < 10 ? "0" + data : "" + data;
    }

    /**
     * 接收定位信息，更新位置标记、线路、距离和用时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLocationInfo(final LocationInfo locationInfo) {
        LogUtil.e(locationInfo.toString());
        // Only err 0 and 2 move the markers; any other err skips straight to the text update at
        // the end.
        if (locationInfo.getErr() == 0 || locationInfo.getErr() == 2) {
            myLatLng = locationInfo.getLatLng();
            // A non-positive coordinate returns early, so the distance and time texts are not
            // refreshed either.
            if (myLatLng.latitude <= 0 || myLatLng.longitude <= 0) {
                return;
            }
            if (clickId != 0) {
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(locationInfo.getLatLng()));
            }
            if (myMarker == null) {
                final View view = LayoutInflater.from(this).inflate(R.layout.my_head_for_map, null);
                imageView = ((RoundImageView) view.findViewById(R.id.my_roundimageview));
                String url = OSShelp.getHeadImage(imageName);
                ImageOptions options = new ImageOptions.Builder().setSize(100, 100).build();
                // The three markers are created only after the head image loads at 100×100; if the
                // download fails, myMarker stays null and the next fix retries.
                x.image().bind(imageView, url, options, new Callback.CommonCallback<Drawable>() {
                    @Override
                    public void onSuccess(Drawable result) {
                        // The first successful load also zooms the camera to level 18 on the fix.
                        CameraPosition postion = new CameraPosition(myLatLng, 18, 0, 0);
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(postion);
                        aMap.animateCamera(update);
                        View anView = LayoutInflater.from(RecordRoute.this).inflate(R.layout.roud, null);
                        View turnView = LayoutInflater.from(RecordRoute.this).inflate(R.layout.turn_marker, null);


                        myHeadImg = ((ImageView) turnView.findViewById(R.id.my_anmin_image));
                        MarkerOptions animationOption = new MarkerOptions()
                                .position(myLatLng)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromView(anView));
                        // Older markers are destroyed first, so overlapping downloads still leave
                        // one of each marker.
                        if (animationMarker != null) {
                            animationMarker.destroy();
                        }
                        animationMarker = aMap.addMarker(animationOption);
                        MarkerOptions options = new MarkerOptions()
                                .position(myLatLng)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromView(view));
                        MarkerOptions turnOption = new MarkerOptions()
                                .position(myLatLng)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromView(turnView));
                        if (turnMarker != null) {
                            turnMarker.destroy();
                        }
                        turnMarker = aMap.addMarker(turnOption);
                        turnMarker.setClickable(false);
                        animationMarker.setClickable(false);
                        // The sensor keeps turning turnMarker after this point.
                        mSensorHelper.setCurrentMarker(turnMarker);
                        if (myMarker != null) {
                            myMarker.destroy();
                        }
                        myMarker = aMap.addMarker(options);
                        myMarker.setAnchor(0.5f, 0.5f);
                        myMarker.setToTop();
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
            } else {
                if (myLatLng.longitude <= 0 || myLatLng.latitude <= 0) {
                    return;
                }

                // turnMarker and animationMarker are always set when myMarker is, because the
                // success callback creates them before myMarker.
                myMarker.setPosition(myLatLng);
                myMarker.setAnchor(0.5f, 0.5f);
                turnMarker.setPosition(myLatLng);
                turnMarker.setAnchor(0.5f, 0.5f);
                animationMarker.setPosition(myLatLng);
                animationMarker.setAnchor(0.5f, 0.5f);
            }

            if (myLatLng.latitude <= 0 || myLatLng.longitude <= 0) {
                return;
            }
            // Fixes with err 2 move the markers but never add to the drawn route or to length.
            if (locationInfo.getErr() == 0) {
                addLine(myLatLng);
                calculateLength(myLatLng);
            }
        }
        // The displayed length and time come from the event, replacing the text calculateLength
        // wrote.
        routeLenthText.setText((int) locationInfo.getLenth() + "米");
        timeText.setText("" + LongToStingForTime(locationInfo.getTime()));
    }
}
