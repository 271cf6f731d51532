/*
 * Runs a sticky foreground service that counts today's steps, keeps them in the "step"
 * SharedPreferences under a date key, and reports new steps to a server for each active route
 * entry in a locally stored "roadjson" document. At creation it uses the hardware step-counter
 * sensor when one is present and falls back to an accelerometer-based detector otherwise. Either
 * path updates the static SDsteps, the ongoing notification and a
 * "com.qkwb.kuibu.process_broadcast" broadcast. Two background threads loop until onDestroy sets
 * the volatile destroyed flag: one checks device time against server time, and the other saves
 * step deltas to the local database and posts them to the server. A day rollover, detected from
 * the stored "olddate" value or from a local "clarm" broadcast, resets the counters through
 * DateChange, while location fixes from the AMap client are appended to the "locationdata" file.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.Step.StepDcretor;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.fragment.FootFragment;
import com.garrotec.admin.kuibu.qkbb.funcation.ConcreteWatched;
import android.os.CountDownTimer;
import com.garrotec.admin.kuibu.qkbb.funcation.MySQLiteDatabaseHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SavaStepsToDatabase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Service that owns all step, upload and location state; it is never bound, and its static step
 * fields can be read by other classes while it runs.
 */
public class StepServers extends Service implements AMapLocationListener {
    /**
     * Mirrors the accelerometer detector's own count; addAndReturnStep adds it to BaseSteps to get
     * today's total.
     */
    public static int CURRENT_SETP =0 ;
    /**
     * SDsteps is today's total, also stored under the date key; BaseSteps is the total loaded at
     * creation, so accelerometer steps add onto what was already saved today.
     */
    public static int SDsteps=0,BaseSteps =0;//今日步数与基础步数
    public static float SENSITIVITY = 0;//灵敏度
    private SensorManager mSensorManager;//传感器管理器（硬件步数传感器）
    private Sensor mSensor;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferencesuser;
    /**
     * Value of SDsteps at the last successful report, kept in preferences as "oldsteps"; the next
     * report sends SDsteps minus this.
     */
    public int oldsteps;//上次上报时的步数
    private String user_token;
    /**
     * Steps to send in the current upload round; it is also persisted as "upsteps".
     */
    public int Upsteps;
    private float mLastValues[] = new float[3*2];
    /**
     * The first five are rebuilt on every HaveUpStep call as parallel arrays, so index i in each
     * refers to the same route entry; locationjsonArray holds the saved location points.
     */
    private JSONArray stepArr, instid, groupid, starttime, intinstid, locationjsonArray = new JSONArray();
    private List<Long> finishInstd;
    private  JSONObject jsonObject, jsonObject1;
    private float mScale[] = new float[2];
    /**
     * Length in milliseconds of the single countdown started in onCreate, after which today's
     * steps are saved once more.
     */
    private  static int duration = 30000; //30s
    private JSONArray jsonArray;
    private FootFragment foot_fragment_first;
    private SensorEventListener listener;
    private static StepChange stepChanges;
    private PendingIntent pendingIntent;
    private int updateNum;
    private StringBuffer sb;
    /**
     * isTimeRight starts true, is cleared by handler message 11 when the server clock differs too
     * much, and is set again by a later time check that passes; while false, no steps are
     * uploaded.
     */
    private boolean isUpdate, isTimeRight = true;
    /**
     * Entries whose start time has passed but which have never had steps reported; they are
     * backfilled from the local database.
     */
    private JSONArray noupinstid, noupgroupid, noupstarttime;
    private float mYOffset;
    /**
     * Entries with activestatus 22, sent with the isinvited flag and then marked active in the
     * cached document.
     */
    private JSONArray newinstid, newgroupid, startTimeArray;
    private SharedPreferences.Editor locationEditor;
    private SharedPreferences locationPreferences;
    /**
     * Incremented once per accelerometer step callback and persisted as "historystep"; the
     * hardware sensor path only re-saves it.
     */
    private int hinstorystep;
    private Intent intent2;
    private int stepsByStartTime;
    private Calendar calendar;
    private int day, month, year;
    private String date;
    private Handler stephandle;
    private SavaStepsToDatabase savaStepsToDatabase;
    private MySQLiteDatabaseHelper sqLiteDatabaseHelper;
    private String olddate;
    /**
     * chipStep is the last raw step-counter value; yesterdayStep is the counter value that counts
     * as zero steps for today.
     */
    private int chipStep, yesterdayStep;
    /**
     * Steps counted since the previous save to the local database, computed in each loop pass.
     */
    public static int saveStep;
    private TimeCount time;
    private int oldSaveStep;
    /**
     * Whether the upload loop should save and report in the current pass.
     */
    private boolean bgIsUp = false;
    private PowerManager.WakeLock mWakeLock;
    private StepDcretor stepDetector;
    private SensorManager sensorManager;
    private static final int sensorTypeD = Sensor.TYPE_STEP_DETECTOR;
    private static final int sensorTypeC = Sensor.TYPE_STEP_COUNTER;
    private Handler handler;
    /**
     * True only after the hardware step counter has been chosen; registerSensor sets it back to
     * false when registration fails.
     */
    private boolean useStepCounter;
    LatLng startLatlng, endLatlng;
    double latitude, longitude;
    private AMapLocationClient mLocationClient;
    private Notification.Builder builder;
    private Notification notification;
    NotificationManager manager;
    private ConcreteWatched watched;
    private int lasttimestep, newtimestep;
    /**
     * Two are registered with LocalBroadcastManager and screenAndDateReceiver with the context;
     * onDestroy unregisters each one the same way it was registered.
     */
    private BroadcastReceiver broadcastReceiver, clarmReceiver, screenAndDateReceiver;
    /**
     * Written on the main thread in onDestroy and read by both looping threads, so it is volatile
     * and each loop sees the stop request.
     */
    private volatile boolean destroyed;


    /**
     * Sets up the service in a fixed order: it starts the clock check, creates the location
     * client, loads preferences and today's date, resets on a new day, registers receivers,
     * restores today's steps, and then picks a step source. Every setup exception is caught and
     * logged, and the upload loop is still started at the end.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate() {
        super.onCreate();
        /*注册collapset的重写方法*/
        CrashHandler.getInstance().init(getApplication());
        LogUtil.e("计步后台");
        try {
            // The local request receiver replies with the current steps when neither flag is set;
            // otherwise it stops or starts location updates on the client that firstLocation
            // creates.
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.qkwb.kuibu.reuqeststep");
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean isStop = intent.getBooleanExtra("isstop", false);
                    boolean isStart = intent.getBooleanExtra("isstart", false);
                    if (isStop == false && isStart == false) {
                        SendStepsToUi(SDsteps);
                    } else {
                        if (isStop) {
                            mLocationClient.stopLocation();
                        } else if (isStart) {
                            mLocationClient.startLocation();
                        }
                    }
                }
            };
            // checkTime loads user_token from storage by itself when it is still null, so it can
            // run before the token is read below.
            checkTime();
            // firstLocation only configures the client; updates begin when the request receiver
            // gets an "isstart" intent.
            firstLocation();
            savaStepsToDatabase = new SavaStepsToDatabase();
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
            // MODE_MULTI_PROCESS asks the platform to reload this file when other processes change
            // it.
            locationPreferences = getApplication().getSharedPreferences("location", Context.MODE_MULTI_PROCESS);
            locationEditor = locationPreferences.edit();
            sharedPreferencesuser = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            sharedPreferences = getApplication().getSharedPreferences("step", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            yesterdayStep = sharedPreferences.getInt("yesterdayStep", 0);
            user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
            isUpdate = true;
            calendar = Calendar.getInstance();
            // An empty default makes the first run differ from today, so DateChange zeroes the
            // counters; useStepCounter is still false here, so DateChange takes its accelerometer
            // branch.
            olddate = sharedPreferences.getString("olddate", "");
            getData();
            if (!olddate.equals(date)) {
                DateChange();
            }
            // Stores today so that later onStartCommand calls compare against it and reset only on
            // an actual day change.
            editor.putString("olddate", date);
            editor.commit();
            AddBroadCast();
            startTimeCount();
            // Restores today's total; after a DateChange this key was just written as 0.
            SDsteps = sharedPreferences.getInt(date, 0);
            hinstorystep = (sharedPreferences.getInt("historystep", 0));
            // The accelerometer path adds its count to this base, so a restarted service keeps
            // counting from the saved total.
            BaseSteps = SDsteps;
            initBroadcastReceiver();
            LogUtil.e(SDsteps+"步");
            updateNotification("今日步数:" + SDsteps + "步");
            useStepCounter = false;
            // The handler is created in onCreate on the main thread, so background threads post to
            // it. Message 1 persists the step fields, and message 11 blocks uploads and shows a
            // toast.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        {
                            editor.putInt(date, SDsteps);
                            editor.putInt("historystep", hinstorystep);
                            editor.putInt("upsteps", Upsteps);
                            editor.commit();
                            Log.e("steps", SDsteps + "");
                        }
                    }
                    if (msg.what == 11) {
                        isTimeRight = false;
                        Toast.makeText(StepServers.this, "您的手机时间和服务器时间差距较大，请调整时间并重启跬步。否则将不予上报您的步数", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // The hardware counter is used only if both the feature and the sensor exist;
            // registerSensor still falls back to the accelerometer if registration fails.
            useStepCounter = hasStepSensor(getApplication());
            Log.e("计步算法", "onCreate: " + Build.MANUFACTURER);
            if (useStepCounter) {
                StartStepByThisShlef();
                Log.e("计步算法", "run: 计步传感器");
            } else {
                Log.e("计步算法", "run: 加速度传感器");
                startStepDetector();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A value of "1" turns on reporting for the first pass; the loop reads this file again on
        // every pass.
        String bgreport = SDCardHelper.loadFileFromSdCard("bgreport", getApplication());
        if (bgreport != null && bgreport.equals("1"))
            bgIsUp = true;
        uploadingSteps();
    }

    /*判断是否运行*/
    private boolean checkProgress() {
        // Returns true when any of up to 100 running tasks has this package as its top or base
        // activity; the upload loop uses this when background reporting is not switched on.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String MY_PKG_NAME = "com.garrotec.admin.kuibu";
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }


    /*首次定位*/
    private void firstLocation() {
        // This service is the listener, so fixes go to onLocationChanged. High-accuracy mode is
        // used with repeated fixes every 5000 ms once startLocation is called.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(5000);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(false);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    /*与服务器校验时间*/
    public void checkTime() {

        // Starts a thread that asks the server for its time every 10 seconds until the service is
        // destroyed. If the clock gap exceeds five minutes, handler message 11 disables uploads;
        // otherwise uploads are enabled again.
        if (user_token == null) {
            user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplication());
        }
        String url = "https://app.stepcount.example/v1/appsettings/servertime?user_token=" + user_token;
        final RequestParams params = new RequestParams(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sends an asynchronous request and then sleeps, so passes do not wait
                // for earlier responses to finish.
                while (!destroyed) {
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                long time = jsonObject1.getLong("servertime");
                                // The gap is cut to whole minutes by long integer division. For
                                // example, 359,999 ms gives 359 s and then 5 min, which is not
                                // over 5 and is accepted; 360,000 ms gives 6 min and is flagged.
                                if (Math.abs((time - System.currentTimeMillis()) / 1000 / 60) > 5) {
                                    // The flag and the toast are handled on the main-thread
                                    // handler instead of in this callback.
                                    Message message = new Message();
                                    message.what = 11;
                                    handler.sendMessage(message);
                                } else {
                                    isTimeRight = true;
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
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /*调用硬件传感器计步*/
    public void StartStepByThisShlef() {
        // Registers the cumulative hardware step counter; registerSensor switches to the
        // accelerometer if this fails.
        LogUtil.e("注册计步器");
        registerSensor(sensorTypeC);
    }

    /*当日期改变时将相关数据置0*/
    public void DateChange() {
        // Refreshes the date key, then makes the last raw counter value the new zero point. For
        // example, if the counter read 12,000 at rollover, a later reading of 12,050 gives 50
        // steps for the new day.
        getData();
        yesterdayStep = chipStep;
        editor.putInt("yesterdayStep", yesterdayStep);
        editor.commit();
        // Both branches zero the totals; the accelerometer branch also zeroes the detector's
        // running count so the next step starts again from 0.
        if (useStepCounter) {     //支持计步传感器
            BaseSteps = 0;
            SDsteps = 0;

        } else {         //加速度传感器
            BaseSteps = 0;
            SDsteps = 0;
            CURRENT_SETP = 0;
            stepDetector.CURRENT_SETP = 0;
        }
        // Resets the database save baseline, so the next upload pass counts the whole new day's
        // total as new steps to save.
        oldSaveStep = 0;
        saveStep = 0;
        editor.putInt("oldSaveStep", 0);
        editor.commit();
        // Seven days in milliseconds is 604,800,000, which fits in an int, so the product does not
        // overflow before it is widened to long; local records older than this are deleted.
        long time = System.currentTimeMillis() - 60 * 60 * 24 * 7 * 1000;
        try {
            savaStepsToDatabase.deleteDate(time);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // Clears the upload baseline in memory and in preferences, so the first report of the new
        // day sends the new day's total.
        oldsteps = 0;
        editor.putInt(date, 0);
        editor.putInt("oldsteps", 0);
        editor.commit();
        // Writes a marker file each time a day change runs, with a random suffix in its text.
        SDCardHelper.saveStringToSDCardCustomDir("日期改变", "日期改变" + Math.random());
        LogUtil.e(SDsteps+"步");
        updateNotification("今日步数："+SDsteps+"步");
    }

    /*动态注册日期及屏幕状态广播*/
    private void initBroadcastReceiver() {
        // Screen and unlock events are received only by a dynamically registered receiver. Each
        // one calls startService, which runs onStartCommand again along with its date check and
        // notification refresh.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenAndDateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    startService(new Intent(getApplication(), StepServers.class));
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    startService(new Intent(getApplication(), StepServers.class));
                }
                if (action.equals(Intent.ACTION_USER_PRESENT)) {
                    startService(new Intent(getApplication(), StepServers.class));
                }
            }
        };
        registerReceiver(screenAndDateReceiver, filter);
    }

    /*获取当日日期*/
    private void getData() {
        // Builds the preference key for today by joining year, zero-based month and day with no
        // separators; the same string is used as the key under which today's steps are stored.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        date = String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
    }


    /*跟新通知*/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateNotification(String title) {
        // From API 16 on, a new notification is built on every call. Older versions reuse one
        // Notification made on the first call and update only its ticker text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent = new Intent(this, Theme.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            builder = new Notification.Builder(this);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.kuibulogo);
            builder.setOngoing(true);
            LogUtil.e(builder == null ? true + "" : false + "");
            builder.setContentTitle(title);
            notification = builder.build();
        } else {
            if (notification == null && pendingIntent == null) {
                notification = new Notification();
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Theme.class), 0);
            }
            notification.contentIntent = pendingIntent;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.tickerText = title;
        }
        LogUtil.e(title);
        // The same id 420 is used on every call, so this both keeps the service in the foreground
        // and replaces the shown step count.
        startForeground(420, notification);
    }

    /**
     * Each start or restart checks for a day change and refreshes the notification. START_STICKY
     * asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            getData();
            if (sharedPreferences == null)
                sharedPreferences = getApplication().getSharedPreferences("step", MODE_PRIVATE);
            // The default is today's key, so a missing stored date does not trigger a reset here.
            String olddate = sharedPreferences.getString("olddate", date);
            if (!olddate.equals(date)) {
                DateChange();
            }
            if (editor != null)
                editor.putString("olddate", date);
            updateNotification("今日步数:" + SDsteps + "步");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Service.START_STICKY;
    }

    /**
     * Formats epoch milliseconds with the given pattern, using the default locale and time zone.
     */
    public String longToString(Long time) {
        DateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");//可以方便地修改日期格式
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * Starts a separate AMap client with its own listener, which logs each fix and shows the
     * distance in meters from the previous one in a toast.
     */
    public void stepBymap() {
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        int type = amapLocation.getLocationType();
                        latitude = amapLocation.getLatitude();
                        longitude = amapLocation.getLongitude();
                        startLatlng = new LatLng(latitude, longitude);
                        // The first fix only seeds the previous point; each later fix measures
                        // from it and then becomes the new previous point.
                        if (endLatlng == null) {
                            endLatlng = startLatlng;

                        } else {
                            float distance = AMapUtils.calculateLineDistance(startLatlng, endLatlng);
                            Log.e("距离：", distance + "");
                            endLatlng = startLatlng;
                            Toast.makeText(getApplicationContext(), "距上一次定位位移" + distance + "米", Toast.LENGTH_SHORT).show();

                        }

                        float accuracy = amapLocation.getAccuracy();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                        Date date = new Date(amapLocation.getTime());
                        df.format(date);
                        Log.e("纬度：经度", latitude + "" + longitude + "");
                        Log.e("地位类型", type + "");
                    } else {
                        //定位失败:。
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());

                    }
                }
            }
        };


        AMapLocationClient mLocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置定位间隔,单位毫秒,默认为2000ms
        locationClientOption.setInterval(5000);
//设置定位参数
        mLocationClient.setLocationOption(locationClientOption);
        mLocationClient.setLocationListener(mLocationListener);
// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
// 在定位结束后，在合适的生命周期调用onDestroy()方法
// 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mLocationClient.startLocation();

    }

    /*若版本不低于api19,检测系统是否支持计步传感器*/
    public boolean hasStepSensor(Context context) {
        // A step counter counts as present only on API 19 or later, with both the system feature
        // and a default sensor; any exception while checking is treated as no counter.
        if (context == null) {
            return false;
        } else {
            Context appContext = context.getApplicationContext();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                return false;
            boolean hasSystemFeature = false;
            Sensor sensor = null;
            try {
                hasSystemFeature = appContext.getPackageManager().hasSystemFeature("android.hardware.sensor.stepcounter");
                sensor = ((SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hasSystemFeature && sensor != null;
        }

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients start the service and get steps through broadcasts.
        return null;
    }


    @Override
    public void onDestroy() {
        // Setting destroyed ends both loops after their current sleep. Receivers, sensor
        // listeners, the location client and any held wake lock are then released.
        super.onDestroy();
        sendBroadcast(new Intent("com.dbjtech.waiqin.destroy"));
        Log.e("onDestroy", "onDestroy");
        destroyed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clarmReceiver);
        unregisterReceiver(screenAndDateReceiver);
        if (mSensorManager != null)
            mSensorManager.unregisterListener(listener);
        if (sensorManager != null)
            sensorManager.unregisterListener(stepDetector);
        mLocationClient.onDestroy();
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();


    }


    private void startStepByNew() {

    }

    /*注册计步传感器*/
    private void registerSensor(final int sensorType) {
        // Keeps the manager, sensor and listener in fields, so onDestroy can unregister the
        // listener through mSensorManager.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 获得指定类型的传感器
        mSensor = mSensorManager.getDefaultSensor(sensorType);
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // A step counter reports a running total, so each event carries the full count,
                // not a change.
                chipStep = (int) event.values[0];
                LogUtil.e(chipStep + "步数");
                /*若今日第一次运行或第一次检测到服务器还原步数则保存今日芯片初始数据和储存数据*/
                if (yesterdayStep == 0 || yesterdayStep > event.values[0]) {
                    yesterdayStep = chipStep;
                    editor.putInt("yesterdayStep", yesterdayStep);
                    editor.putInt("temstep", SDsteps);
                    editor.commit();
                } else if (SDsteps > event.values[0]) {   /*若SDsteps略大于芯片数据则减掉一部分芯片数据后加上SDsteps*/
                    int temstep = sharedPreferences.getInt("temstep", 0);
                    SDsteps = (int) (temstep + event.values[0]);
                } else {                                /*若无异常则正常计步*/
                    // Normal case: with a zero point of 12,000 and a reading of 12,500, today's
                    // steps are 500.
                    SDsteps = (int) (event.values[0] - yesterdayStep);
                }
                // 将步数方到sharedPreferences中
                editor.putInt(date, SDsteps);
                editor.putInt("historystep", hinstorystep);
                editor.putInt("upsteps", Upsteps);
                editor.commit();
                LogUtil.e(SDsteps+"步");
                updateNotification("今日步数："+SDsteps+" 步");
                // 步数发送到UI
                if (intent2 == null) {
                    intent2 = new Intent();
                    intent2.setAction("com.qkwb.kuibu.process_broadcast");
                }
                intent2.removeExtra("steps");
                intent2.putExtra("steps", SDsteps);
                sendBroadcast(intent2);
            }

            //精度变化时回调
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        // If registration fails or throws, the accelerometer detector takes over so that steps are
        // still counted.
        boolean isregist = false;
        try {
            LogUtil.e("开始注册");
            isregist = mSensorManager.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isregist) {
            LogUtil.e("注册失败");
            useStepCounter = false;
            startStepDetector();
        }

    }

    /*添加日期变化广播*/
    private void AddBroadCast() {
        // A local "com.qkwb.kuibu.clarm" broadcast runs DateChange directly, without checking the
        // date first.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplication());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qkwb.kuibu.clarm");
        clarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DateChange();
                SDCardHelper.saveStringToSDCardCustomDir("日期改变", "datechange");
            }
        };
        localBroadcastManager.registerReceiver(clarmReceiver, intentFilter);
    }


    /*注册加速度传感器*/
    private void startStepDetector() {
        // Any existing detector is unregistered and dropped first, so calling this again never
        // leaves two accelerometer listeners active.
        if (sensorManager != null && stepDetector != null) {
            sensorManager.unregisterListener(stepDetector);
            sensorManager = null;
            stepDetector = null;
        }
        // Acquires a fresh partial wake lock before registering, with a timeout set by getLock.
        getLock(this);
        if (sensorManager == null) {
            stepDetector = new StepDcretor(this);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_GAME);
            // Each detected step updates the total and sends it out, then posts message 1 so the
            // values are saved on the main thread.
            stepDetector.setOnSensorChangeListener(new StepDcretor.OnSensorChangeListener() {
                @Override
                public void onChange() {
                    addAndReturnStep();
                    SendStepsToUi(SDsteps);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        }
    }

    /*计算总步数*/
    private void addAndReturnStep() {
        // For example, with BaseSteps 1,200 loaded at start and 35 detector steps since then,
        // SDsteps becomes 1,235; the history counter rises by one for each callback.
        CURRENT_SETP = stepDetector.CURRENT_SETP;
        SDsteps = BaseSteps + CURRENT_SETP;
        hinstorystep = (hinstorystep + 1);
        LogUtil.e(SDsteps+"步");
        updateNotification("今日步数："+SDsteps+" 步");
    }

    /*将数据发送至UI*/
    private void SendStepsToUi(int SDsteps) {
        // Uses the same action and "steps" extra as the hardware sensor path, so receivers treat
        // both sources the same way.
        Intent intent = new Intent();
        intent.setAction("com.qkwb.kuibu.process_broadcast");

        intent.putExtra("steps", SDsteps);

        sendBroadcast(intent);

    }


    private void sendLocationToApp() {

    }


    /*循环保存并上报步数*/
    public void uploadingSteps() {

        // Each pass of this thread decides whether reporting is allowed, saves new steps to the
        // database, runs an upload round, and then sleeps for the configured interval.
        new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                while (!destroyed) {
                    /* 判断当前是否为后台*/
                    String bgreport = SDCardHelper.loadFileFromSdCard("bgreport", getApplication());
                    if (bgreport != null) {
                        if (bgreport.equals("1")) {
                            bgIsUp = true;
                        } else {
                            bgIsUp = checkProgress();
                        }
                    } else {
                        bgIsUp = true;
                    }

                    if (bgIsUp) {
                        // For example, with 800 steps saved before and SDsteps at 950, 150 steps
                        // are stored and the baseline becomes 950. A zero or negative difference
                        // is not saved.
                        oldSaveStep = sharedPreferences.getInt("oldSaveStep", 0);
                        saveStep = SDsteps - oldSaveStep;
                        LogUtil.e(oldSaveStep + "");
                        if (editor == null) {
                            sharedPreferences = getApplication().getSharedPreferences("step", MODE_PRIVATE);
                            editor = sharedPreferences.edit();
                        }
                        // If preferences still cannot give an editor, the thread ends and no more
                        // saves or uploads run.
                        if (editor == null) {
                            return;
                        }
                        editor.putInt("oldSaveStep", SDsteps);
                        editor.commit();
                        try {
                            LogUtil.e(saveStep + "");
                            if (savaStepsToDatabase != null && saveStep > 0) {
                                savaStepsToDatabase.savaSteps(saveStep);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        oldsteps = sharedPreferences.getInt("oldsteps", 0);
                        Log.e("saveStep", "run: " + saveStep);
                        oldsteps = sharedPreferences.getInt("oldsteps", 0);
                        String roadjson = null;
                        try {
                            roadjson = SDCardHelper.loadFileFromSdCard("roadjson", getApplication());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The cached route document is required; when it is missing, startUpStep
                        // does nothing and the loop only sleeps.
                        startUpStep(roadjson);
                        sleep();
                    }
                }
            }
        }).start();
    }

    /**
     * Works out the steps to upload since the last successful report, then hands off to
     * HaveUpStep. When the clock check has failed, the amount is 0, so no combined report is sent.
     */
    private void startUpStep(String roadjson) {
        if (roadjson != null) {
            isUpdate = true;
        } else {
            isUpdate = false;
        }
        if (isUpdate) {
            oldsteps = sharedPreferences.getInt("oldsteps", 0);
            if (isTimeRight)
                Upsteps = SDsteps - oldsteps;
            else Upsteps = 0;
            LogUtil.e(Upsteps + "");
            // A negative difference, for example after the day counter was reset, clears the
            // stored baseline so that later rounds count from zero again.
            if (Upsteps < 0) {
                editor.putInt("oldsteps", 0);
                editor.commit();
            }
            HaveUpStep(roadjson);

        }
    }

    private void HaveUpStep(String roadjson) {
        // Arrays are rebuilt on every round from data.UserGameData in the cached document. Entries
        // with activestatus 20 go into the active lists, using the current time when starttime is
        // missing, and entries with 22 go into the invited lists.
        instid = new JSONArray();
        groupid = new JSONArray();
        newinstid = new JSONArray();
        newgroupid = new JSONArray();
        startTimeArray = new JSONArray();
        starttime = new JSONArray();
        noupinstid = new JSONArray();
        noupgroupid = new JSONArray();
        stepArr = new JSONArray();
        noupstarttime = new JSONArray();
        try {
            jsonObject = new JSONObject(roadjson);
            jsonObject1 = jsonObject.getJSONObject("data");
            jsonArray = jsonObject1.getJSONArray("UserGameData");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                if (jsonObject2.getInt("activestatus") == 20) {
                    stepArr.put(jsonObject2.getInt("steps"));
                    instid.put(jsonObject2.getLong("instid"));
                    groupid.put(jsonObject2.getLong("groupid"));
                    try {
                        starttime.put(jsonObject2.getLong("starttime"));
                    } catch (JSONException e) {
                        starttime.put(System.currentTimeMillis());
                        e.printStackTrace();
                    }
                } else if (jsonObject2.getInt("activestatus") == 22) {
                    newinstid.put(jsonObject2.getLong("instid"));
                    newgroupid.put(jsonObject2.getLong("groupid"));
                    startTimeArray.put(jsonObject2.getLong("starttime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (instid.length() != 0 && groupid.length() != 0) {
            // The loop walks backwards, so removing index i does not shift entries that have not
            // been visited yet.
            for (int i = instid.length() - 1; i >= 0; i--) {
                try {
                    long grouptime = starttime.getLong(i);
                    long nowtime = System.currentTimeMillis();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
                    Date date = new Date(grouptime);
                    LogUtil.e(simpleDateFormat.format(date));
                    LogUtil.e(getStepsByStartTime(grouptime, System.currentTimeMillis()) + "");
                    // Entries whose start time is still in the future are dropped from the lists
                    // that are reported.
                    if (grouptime >= nowtime) {
                        // JSONArray.remove exists only from API 19 on; older versions rebuild the
                        // array without that index.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            instid.remove(i);
                            groupid.remove(i);
                        } else {
                            instid = removeFromJsonArray(instid, i);
                            groupid = removeFromJsonArray(groupid, i);
                        }
                    } else {
                        // Entries that have started but never had steps reported are moved to the
                        // backfill lists and sent separately, with database steps counted from
                        // their start time.
                        if (stepArr.getInt(i) == 0) {
                            LogUtil.e("已达活动开始时间，但是从未上传过步数");
                            noupinstid.put(instid.getString(i));
                            noupgroupid.put(groupid.getString(i));
                            noupstarttime.put(starttime.getLong(i));
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                instid.remove(i);
                                groupid.remove(i);
                                stepArr.remove(i);
                                starttime.remove(i);
                            } else {
                                instid = removeFromJsonArray(instid, i);
                                groupid = removeFromJsonArray(groupid, i);
                                stepArr = removeFromJsonArray(stepArr, i);
                                starttime = removeFromJsonArray(starttime, i);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {

                String result = null;
                // One combined report covering all remaining active entries is sent only when the
                // document has entries and the step difference is positive.
                if (jsonArray.length() != 0) {
                    LogUtil.e(jsonArray.length() + "");
                    LogUtil.e(instid.length() + "");
                    LogUtil.e(groupid.length() + "");
                    LogUtil.e(Upsteps + "");
                    if (Upsteps > 0) {
                        result = appadd(instid, groupid, Upsteps, 0);
                    }
                }

                if (result != null) {

                    LogUtil.e(result);
                    JSONObject jsonObjects = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObjects.getJSONObject("meta");
                    JSONObject jsonObject2 = jsonObjects.getJSONObject("data");
                    JSONArray jsonArray1 = jsonObject2.getJSONArray("finishedRoadInstid");
                    finishInstd = new ArrayList<Long>();
                    SDCardHelper.saveStringToSDCardCustomDir(instid.toString(), "instid");
                    SDCardHelper.saveStringToSDCardCustomDir(groupid.toString(), "groupid");
                    int code = jsonObject1.getInt("code");
                    // On code 200, entries the server lists as finished are marked status 30 in
                    // the cached document, which is saved again. The baseline then moves to the
                    // current total, so the same steps are not sent twice.
                    if (code == 200) {
                        updateNum++;
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    if (jsonArray1.getLong(j) == jsonArray.getJSONObject(i).getLong("instid")) {
                                        jsonArray.getJSONObject(i).remove("activestatus");
                                        jsonArray.getJSONObject(i).put("activestatus", 30);
                                    }
                                }

                            }
                        }
                        SDCardHelper.saveStringToSDCardCustomDir(jsonObject.toString(), "roadjson");
                        // With any other code, or an unreadable reply, the baseline stays as it
                        // is, so these steps are counted again in the next round.
                        editor.putInt("oldsteps", SDsteps);
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no active entries, the baseline still moves forward, so steps taken now are not
            // saved up for a later report.
            editor.putInt("oldsteps", SDsteps);
            editor.commit();
        }
        // Each backfill entry is reported alone with its own step count from the database. After a
        // 200 reply, the route document is fetched again without blocking and saved over
        // "roadjson".
        if (noupgroupid.length() != 0 && noupinstid.length() != 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
            for (int i = 0; i < noupinstid.length(); i++) {
                stepsByStartTime = -1;
                String result = null;
                try {
                    Date date = new Date(Long.valueOf(noupstarttime.getLong(i)));
                    LogUtil.e(simpleDateFormat.format(date));
                    Long starttime = noupstarttime.getLong(i);
                    stepsByStartTime = getStepsByStartTime(starttime, System.currentTimeMillis());
                    if (stepsByStartTime <= 0) {

                    }
                    if (stepsByStartTime > 0) {
                        result = appadd(new JSONArray().put(noupinstid.get(i)), new JSONArray().put(noupgroupid.get(i)), stepsByStartTime, 0);
                        if (result != null) {
                            JSONObject jsonObjects = new JSONObject(result);
                            JSONObject jsonObject1 = jsonObjects.getJSONObject("meta");
                            JSONObject jsonObject2 = jsonObjects.getJSONObject("data");
                            JSONArray jsonArray1 = jsonObject2.getJSONArray("finishedRoadInstid");
                            finishInstd = new ArrayList<Long>();
                            int code = jsonObject1.getInt("code");
                            if (code == 200) {
                                user_token = SDCardHelper.loadFileFromSdCard("user_token", this);
                                String url = "https://app.stepcount.example/v1/users/road?user_token=" + user_token;
                                LogUtil.e(url.split("\\?")[0]);
                                RequestParams params = new RequestParams(url);
                                x.http().get(params, new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        SDCardHelper.saveStringToSDCardCustomDir(result, "roadjson");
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
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }


        // Invited entries are reported with isinvited set to 1. After a 200 reply, each one
        // becomes status 20 in the cached document with the steps just sent, so later rounds treat
        // it as active.
        if (newinstid.length() != 0 && newgroupid.length() != 0) {

            for (int k = 0; k < newinstid.length(); k++) {
                stepsByStartTime = -1;
                String result = null;
                try {
                    Long starttime = startTimeArray.getLong(k);
                    stepsByStartTime = getStepsByStartTime(starttime, System.currentTimeMillis());
                    if (stepsByStartTime <= 0) {

                    }
                    if (stepsByStartTime > 0) {
                        result = appadd(new JSONArray().put(newinstid.get(k)), new JSONArray().put(newgroupid.get(k)), stepsByStartTime, 1);
                        if (result != null) {
                            try {
                                JSONObject jsonObjects = new JSONObject(result);
                                JSONObject jsonObject1 = jsonObjects.getJSONObject("meta");
                                JSONObject jsonObject2 = jsonObjects.getJSONObject("data");
                                JSONArray jsonArray1 = jsonObject2.getJSONArray("finishedRoadInstid");
                                finishInstd = new ArrayList<Long>();
                                int code = jsonObject1.getInt("code");
                                if (code == 200) {
                                    updateNum++;
                                    for (int h = 0; h < jsonArray.length(); h++) {
                                        if (jsonArray.getJSONObject(h).getLong("instid") == newinstid.getLong(k)) {
                                            jsonArray.getJSONObject(h).remove("activestatus");
                                            jsonArray.getJSONObject(h).put("activestatus", 20);
                                            jsonArray.getJSONObject(h).put("steps", stepsByStartTime);
                                        }
                                    }
                                    SDCardHelper.saveStringToSDCardCustomDir(jsonObject.toString(), "roadjson");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns a copy without the given index. A position equal to the length copies every element,
     * and a negative or larger position returns an empty array.
     */
    public static JSONArray removeFromJsonArray(JSONArray jsonArray, int position) throws JSONException {
        JSONArray mJsonArray = new JSONArray();
        if (position >= 0 && position <= jsonArray.length()) {
            for (int i = 0; i < jsonArray.length(); i++)
                if (i != position)
                    mJsonArray.put(jsonArray.get(i));
        }
        return mJsonArray;
    }

    /**
     * Step count for the window from the database helper that the upload loop fills.
     */
    private int getStepsByStartTime(Long starttime, Long nowTime) {
        return savaStepsToDatabase.getStarToNowSteps(starttime, nowTime);
    }

    /**
     * Sends a blocking POST with a JSON body of instid, groupid, steps and, for invited entries,
     * isinvited 1, and returns the reply text. The buffer is reset at the start, so an I/O or JSON
     * failure returns empty or partial text, which the callers' JSON parsing rejects.
     */
    public String appadd(JSONArray instid, JSONArray groupid, int Steps, int isinvited) {
        try {
            sb = new StringBuffer("");
            if (user_token == null) {
                user_token = SDCardHelper.loadFileFromSdCard("user_token", getApplicationContext());
            }
            URL url = new URL("https://app.stepcount.example/v1/users/steps?user_token=" + user_token);        //创建URL对象
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();    //创建HttpURLConnection对象
            //设置请求的方法
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            JSONObject obj = new JSONObject();
            obj.put("instid", instid);
            obj.put("groupid", groupid);
            obj.put("steps", Steps);
            if (isinvited == 1)
                obj.put("isinvited", 1);
            // The body is written with writeBytes, one byte per character.
            out.writeBytes(obj.toString());
            out.flush();
            out.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));    //获取返回的输入流
            String lines;
            // Reply lines are joined with no separators, which is enough for the single JSON
            // object the callers parse.
            while ((lines = reader.readLine()) != null) {
                sb.append(new String(lines.getBytes(), "utf-8"));
            }

            System.out.println(sb);
            reader.close();
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sb != null ? sb.toString() : null;
    }

    public void sleep() {
        try {
            // The interval is a whole number of seconds read from storage. It defaults to 5 when
            // missing or not numeric, so "30" gives a 30,000 ms sleep.
            String sreportduration = SDCardHelper.loadFileFromSdCard("reportduration", getApplication());
            int reportduration;
            if (sreportduration == null) {
                sreportduration = "5";
            }

            try {
                reportduration = Integer.parseInt(sreportduration);
            } catch (NumberFormatException e) {
                reportduration = 5;
                e.printStackTrace();
            }
            Thread.sleep(reportduration * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always releases and replaces any earlier lock. Between hours 0 and 6 inclusive the new
     * partial lock times out after 5 s, and at other hours after 3,600,000 ms (one hour); the
     * timeout releases it automatically.
     */
    private synchronized PowerManager.WakeLock getLock(Context context) {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld())
                mWakeLock.release();
            mWakeLock = null;
        }
        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, StepServers.class.getName());
            mWakeLock.setReferenceCounted(true);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour <= 6)
                mWakeLock.acquire(5000);
            else
                mWakeLock.acquire(60 * 60 * 1000);
        }
        return (mWakeLock);
    }

    /**
     * One-shot countdown that saves today's total once when it ends; its ticks do nothing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            //参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() { //计时完毕时触发
            // Cancels the timer that has just finished, then saves today's total under the current
            // date key.
            time.cancel();
            editor.putInt(date, SDsteps);
            editor.commit();

        }

        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示

        }
    }

    private void startTimeCount() {
        // Counts down 30,000 ms with 1,000 ms ticks.
        time = new TimeCount(duration, 1000);
        time.start();
    }


    /**
     * A fix is rejected when it has an error code, an accuracy worse than 100 m, or a speed of
     * zero or less, and is then stored as (0,0), so every callback adds one point. Accepted fixes
     * are also broadcast to the app.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation.getErrorCode() != 0) {
            LogUtil.e(aMapLocation.getErrorInfo());
            LogUtil.e(aMapLocation.getErrorCode() + "");
            saveLocationMessage(new LatLng(0, 0));
        } else if (aMapLocation.getAccuracy() > 100) {
            saveLocationMessage(new LatLng(0, 0));
        } else if (aMapLocation.getSpeed() <= 0) {
            saveLocationMessage(new LatLng(0, 0));
        } else {
            double latitude = aMapLocation.getLatitude();
            double longitude = aMapLocation.getLongitude();
            Intent intent = new Intent();
            intent.setAction("com.garrotec.serversandbroadcast.locationtemcast");
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            saveLocationMessage(new LatLng(latitude, longitude));
            sendBroadcast(intent);
        }
    }

    private void saveLocationMessage(LatLng latLng) {            //将定位点追加保存到本地
        // The whole file is reloaded, extended and rewritten on every point; if the stored text
        // cannot be parsed, the array kept in memory is extended in its place.
        String jsStr = SDCardHelper.loadFileFromSdCard("locationdata", getApplication());
        if (jsStr == null)
            locationjsonArray = new JSONArray();
        else {
            try {
                locationjsonArray = new JSONArray(jsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", latLng.latitude);
            jsonObject.put("longitude", latLng.longitude);
            locationjsonArray.put(jsonObject);
            SDCardHelper.saveStringToSDCardCustomDir(locationjsonArray.toString(), "locationdata");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
