/*
 * Foreground service that records a track. It first restores saved points from SharedPreferences
 * and recomputes the distance and elapsed time. It then takes a high-accuracy AMap fix every 5
 * seconds, appends each fix to the saved JSON array, broadcasts it locally as
 * com.garrotec.sendlocation and refreshes a RemoteViews notification with the totals. onCreate
 * fixes the order (data restore, notification view, location client, then receivers) because each
 * step uses fields set by the one before. A local kuibu.start.location broadcast whose isChecked
 * is not true stops fixes and removes the notification.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 定位服务
 */
public class LocationService extends Service {
    /**
     * Location client built in initLocation; the stop receiver and onDestroy both rely on it being
     * set, so it must not be used before onCreate runs.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    public AMapLocationClientOption mLocationOption = null;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Every recorded point as a {latitude, longitude, time} object; the whole array is rewritten
     * to the locationdata preference after each fix, so it grows for as long as recording lasts.
     */
    private JSONArray jsonArray;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private JSONObject jsonObject;
    /**
     * Previous and current fix of this service instance. lastLatlng starts null even when points
     * were restored, so the first fix after a start adds no distance.
     */
    private LatLng thisLatlng;
    private LatLng lastLatlng;
    private Notification.Builder builder;
    private Notification notification;
    private PendingIntent pendingIntent;
    private RemoteViews remoteViews;
    private long lastTime;//上次位置的时间
    /**
     * Total distance in metres from restored points plus live fixes; the notification shows it
     * divided by 1000.
     */
    private float length;
    /**
     * Total recorded time in milliseconds, turned into text by formatDuring.
     */
    private long subTime;
    /**
     * Last strings put in the notification, reused when the first fix brings no new totals.
     */
    private String allTime,allLength;
    private BroadcastReceiver broadcastReceiver, broadcastReceiver2;

    public LocationService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; onCreate then
        // rebuilds the totals from the saved points again.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: initData sets length and subTime, which initLocation formats;
        // getRemoteView creates the view that updateNotification fills; and the receivers use
        // mLocationClient, built in initLocation.
        initData();
        getRemoteView();
        initLocation();
        registerBroadCast();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate: both receivers are removed, then the client is stopped and released.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        localBroadcastManager.unregisterReceiver(broadcastReceiver2);
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    /**
     * 初始化通知栏视图
     */
    private void getRemoteView() {
        remoteViews = new RemoteViews(getPackageName(), R.layout.remoteview);
        remoteViews.setTextViewText(R.id.reomteview_text, "录制中");
    }

    /**
     * 注册广播
     */
    private void registerBroadCast() {
        // LocalBroadcastManager.getInstance returns one shared manager per process, so this local
        // and the field used in onDestroy refer to the same manager.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplication());
        IntentFilter intentFilter = new IntentFilter("kuibu.start.location");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to false, so it stops recording just like an explicit
                // false: fixes stop and stopForeground(true) removes the notification. Nothing in
                // this receiver restarts the client.
                boolean isChecked = intent.getBooleanExtra("isChecked", false);
                if (!isChecked) {
                    mLocationClient.stopLocation();
                    stopForeground(true);
                    Toast.makeText(LocationService.this, "停止录制", Toast.LENGTH_SHORT).show();
                }

            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("kuibu.stop.location");
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver2, intentFilter2);
    }

    /**
     * 更新通知栏数据
     *
     * @param route 路程
     * @param time  时间
     */
    private void updateNotification(String route, String time) {
        // From API 16, Notification.Builder shows the custom view. The builder and its
        // PendingIntent to Theme are made on the first call and reused, and each later call only
        // refills the two texts and rebuilds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (builder == null && pendingIntent == null) {
                Intent intent = new Intent(this, Theme.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                builder = new Notification.Builder(this);
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(R.drawable.kuibulogo);
                builder.setOngoing(true);
            }


            remoteViews.setTextViewText(R.id.remoteview_play, "距离：" + route + "KM");
            remoteViews.setTextViewText(R.id.remoteview_stop, "用时：" + time);
            builder.setContent(remoteViews);

            notification = builder.build();


        } else {
            // Older platforms get a plain ongoing notification with ticker text; remoteViews is
            // not attached on this path.
            if (notification == null && pendingIntent == null) {
                notification = new Notification();
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Theme.class), 0);
            }
            notification.contentIntent = pendingIntent;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.tickerText = "录制中";
        }
        // Posting again under the same id replaces the shown notification, so every call both
        // keeps the service in the foreground and updates the totals.
        startForeground(421, notification);
    }

    private void initData() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplication());
        getApplication();
        sharedPreferences = getSharedPreferences("location", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // An empty string means nothing was saved yet, so a new array is started; otherwise the
        // totals are rebuilt from the saved points.
        String Location = sharedPreferences.getString("locationdata", "");
        if (Location.equals("")) {//第一次
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(Location);
                LatLng lastLatlng = null;
                LatLng thisLatlng;
                long lastTime = 0;
                long thisTime;
                // Walks the points in order. Gaps of at most 30000 ms add to subTime and longer
                // ones are skipped, so times 0, 10000 and 50000 add only 10000. Distance sums
                // straight-line metres between consecutive points with non-zero coordinates. An
                // entry that fails to parse is skipped by the inner catch. The locals here shadow
                // the fields, which stay unset.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (i == 0) {
                            if ((jsonObject.getDouble("latitude") != 0) && (jsonObject.getDouble("longitude") != 0)) {
                                lastLatlng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
                            }
                            lastTime = jsonObject.getLong("time");
                        } else {
                            thisTime = jsonObject.getLong("time");
                            if (thisTime - lastTime <= 30000) {
                                subTime = subTime + (thisTime - lastTime);
                            }
                            // If the first point had a zero coordinate, the next point becomes the
                            // start without a zero check.
                            if (lastLatlng == null) {
                                lastLatlng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
                            } else {
                                if ((jsonObject.getDouble("latitude") != 0) && (jsonObject.getDouble("longitude") != 0)) {
                                    thisLatlng = new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
                                    length = length + AMapUtils.calculateLineDistance(lastLatlng, thisLatlng);
                                    lastLatlng = thisLatlng;
                                }
                            }
                            lastTime = thisTime;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 定位
     *
     */
    private void initLocation() {
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 means a usable fix; any other code shows AMap's error text as a
                // toast and records nothing.
                int erryCode = aMapLocation.getErrorCode();
                if (erryCode == 0) {
                    double latitude = aMapLocation.getLatitude();//获取纬度
                    double longitude = aMapLocation.getLongitude();//获取经度
                    float bearing = aMapLocation.getBearing();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        thisLatlng = new LatLng(latitude, longitude);
                        // First fix of this instance: it is saved and broadcast but adds no
                        // distance or time, and the notification keeps the totals set in
                        // initLocation.
                        if (lastLatlng == null) {//第一个点
                            lastLatlng = thisLatlng;
                            jsonObject.put("latitude", latitude);
                            jsonObject.put("longitude", longitude);
                            lastTime = System.currentTimeMillis();
                            jsonObject.put("time", lastTime);
                            jsonArray.put(jsonObject);
                            editor.putString("locationdata", jsonArray.toString());
                            // commit writes the preference synchronously, so the point is stored
                            // before the broadcast goes out.
                            editor.commit();
                            Intent intent = new Intent("com.garrotec.sendlocation");
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("bearing", bearing);
                            localBroadcastManager.sendBroadcast(intent);
                            lastLatlng = thisLatlng;
                            updateNotification(allLength, allTime);
                        } else {  //非第一个点
                            // Later fixes add the metres from the previous fix and the wall-clock
                            // gap since lastTime, here with no 30-second cap unlike in initData.
                            // Example: length 1500 and subTime 65000 show "1.50" KM and
                            // "00:01:05".
                            float l = AMapUtils.calculateLineDistance(lastLatlng, thisLatlng);
                            jsonObject.put("latitude", latitude);
                            jsonObject.put("longitude", longitude);
                            if (lastTime != 0) {
                                LogUtil.e(System.currentTimeMillis() + "");
                                LogUtil.e(lastTime + "");
                                subTime = subTime + (System.currentTimeMillis() - lastTime);
                            }
                            LogUtil.e(System.currentTimeMillis() + "");
                            lastTime = System.currentTimeMillis();
                            jsonObject.put("time", lastTime);
                            jsonArray.put(jsonObject);
                            editor.putString("locationdata", jsonArray.toString());
                            editor.commit();
                            Intent intent = new Intent("com.garrotec.sendlocation");
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("bearing", bearing);
                            localBroadcastManager.sendBroadcast(intent);
                            lastLatlng = thisLatlng;
                            length = length + l;
                            float showLength = length / 1000;
                            DecimalFormat fnum = new DecimalFormat("##0.00");
                            LogUtil.e(subTime + "");
                            String time = formatDuring(subTime);
                            allTime = time;
                            allLength = fnum.format(showLength);
                            updateNotification(fnum.format(showLength), time);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(LocationService.this, aMapLocation.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        mLocationClient = new AMapLocationClient(getApplication());
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // High-accuracy mode with active Wi-Fi scans and 5000 ms between fixes.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setInterval(5000);
        mLocationClient.setLocationOption(mLocationOption);
        Toast.makeText(this, "开始录制", Toast.LENGTH_SHORT).show();
        remoteViews.setTextViewText(R.id.reomteview_text, "录制中");
        // The notification is posted with the restored totals before the first fix, so the service
        // is in the foreground from the start.
        allLength = new DecimalFormat("##0.00").format(length / 1000);
        allTime = formatDuring(subTime);
        updateNotification(allLength, allTime);
        mLocationClient.startLocation();

    }

    /**
     * Splits milliseconds into hours, minutes and seconds and zero-pads each to two digits; hours
     * are not capped, so 100 hours or more gives three digits. Example: 3725000 ms gives 1 h,
     * 125000 / 60000 = 2 min, 5000 / 1000 = 5 s, so "01:02:05".
     */
    public static String formatDuring(long mss) {
        long hours = mss / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        String h = null, m = null, s = null;
        if (hours < 10) {
            h = "0" + hours;
        } else {
            h = hours + "";
        }
        if (minutes < 10) {
            m = "0" + minutes;
        } else {
            m = minutes + "";
        }
        if (seconds < 10) {
            s = "0" + seconds;
        } else {
            s = seconds + "";
        }
        return h + ":" + m + ":" + s;
    }
}
