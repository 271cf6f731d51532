/*
 * Tracks a timed route: the AMap client reports a fix every 5 s, and each usable fix, while
 * counting is on, adds its straight-line distance to a running total, is posted as a LocationInfo
 * on EventBus and is appended to the "locationdata" JSON file on the SD card. A one-second Timer
 * advances the elapsed time and posts it, and on creation the file is replayed to restore time and
 * distance. EventBus LocationPause events start counting or reset it, and GetLocationInfo events
 * ask for the latest point. The err codes posted are 0 for a counted point, 1 for a tick or
 * unusable fix, and 2 for a position shown while not counting.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.garrotec.admin.kuibu.qkbb.eventbus.GetLocationInfo;
import com.garrotec.admin.kuibu.qkbb.eventbus.LocationInfo;
import com.garrotec.admin.kuibu.qkbb.eventbus.LocationPause;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class MyLocationService extends Service implements AMapLocationListener {
    /**
     * Last parsed or written copy of the saved track; each save reloads it from the file first.
     */
    private JSONArray locationjsonArray;
    private  PowerManager powerManager;
    private Timer timer;
    /**
     * Elapsed seconds, written by the Timer thread and by the main-thread reset, hence volatile
     * plus the lock on the service.
     */
    private volatile int time;
    /**
     * Last point added to the distance total; null means the next counted point starts a new
     * segment chain.
     */
    private LatLng lastCountedLatLng;
    /**
     * Most recent successful fix whether or not it was counted, used as a fallback in
     * requestLocation.
     */
    private LatLng temLatLng;
    /**
     * Running distance in metres, the sum of the straight-line gaps between counted points.
     */
    private volatile float length;
    /**
     * Counting stays off until a LocationPause with stop false arrives; until then fixes are only
     * displayed.
     */
    private volatile boolean isStart=false;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private AMapLocationClient mLocationClient;
    private LatLng lastLatLng;


    /**
     * Registers on EventBus first so the LocationInfo that startTimer may post and later requests
     * are handled; then state is restored before live fixes start arriving.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);

        }
        startTimer();
        firstLocation();
        startAlarm();
        EventBus.getDefault().post("serviceruning");
    }

    /**
     * Fires a "LOCATION_CLOCK" broadcast now and every 15 000 ms, with RTC_WAKEUP waking the
     * device for each one.
     */
    private void startAlarm() {
        Intent i = new Intent("LOCATION_CLOCK");
        pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int milliseconds = 15 * 1000;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), milliseconds, pendingIntent);
    }

    private void playLine() {
        final List<LatLng> testList=new ArrayList<>();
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<testList.size();i++)
                {

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LocationInfo locationInfo=new LocationInfo();
                    locationInfo.setErr(0);
                    locationInfo.setTime(time);
                    float lenth=0;
                    double latitude=testList.get(i).latitude;
                    double longitude=testList.get(i).longitude;
                    LatLng latLng=new LatLng(latitude,longitude);
                    locationInfo.setLatLng(latLng);

                    if ( lastCountedLatLng==null)
                    {
                        lastCountedLatLng=latLng;
                    }
                    else {
                        lenth=AMapUtils.calculateLineDistance(lastCountedLatLng,latLng);
                        lastCountedLatLng=latLng;
                    }
                    if (lenth>1000)
                    {
                        locationInfo.setIsimaginaryLine(true);
                    }
                    else
                    {

                        locationInfo.setIsimaginaryLine(false);
                    }
                    locationInfo.setLenth(lenth);
                    EventBus.getDefault().post(locationInfo);
                    saveLocationMessage(latLng);

                }
            }
        }).start();

    }

    /**
     * Starts continuous high-accuracy positioning; every result comes back through
     * onLocationChanged.
     */
    private void firstLocation() {
        mLocationClient = new AMapLocationClient(this);
//设置定位回调监听
        mLocationClient.setLocationListener(this);
//声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
//初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // The 5000 ms interval matches startTimer, which counts each saved point as 5 seconds.
        mLocationOption.setInterval(5000);

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(false);
//设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Stops positioning, the timer and the alarm, then announces a stop; unregistering first means
     * this service does not handle its own stop event.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null)
        {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }

        if (timer!=null )
        {
            timer.cancel();
        }
        if (alarmManager != null || pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        LocationPause locationPause=new LocationPause();
        locationPause.setStop(true);
        EventBus.getDefault().post(locationPause);

    }


    /**
     * Sorts each fix into one of four cases: a failed fix, any fix while not counting, a fix that
     * is too inaccurate or not moving, and a counted fix.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        LocationInfo locationInfo=new LocationInfo();
        LogUtil.e(aMapLocation.toString());
        // A failed fix still writes a (0,0) placeholder so the file keeps one entry per interval,
        // and startTimer skips such entries when rebuilding the distance.
        if (aMapLocation.getErrorCode()!=0)
        {
            LogUtil.e(aMapLocation.getErrorInfo());
            LogUtil.e(aMapLocation.getErrorCode()+"");
            LatLng latLng=new LatLng(0,0);
            locationInfo.setErr(1);
            locationInfo.setTime(time);
            EventBus.getDefault().post(locationInfo);
            saveLocationMessage(latLng);
        }
        else {
            temLatLng=new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
            // Not counting: the position is posted with err 2 and nothing is saved or added.
            if (!isStart)//如果暂停了的话,只显示位置,不统计数据.
            {

                locationInfo.setTime(time);
                locationInfo.setErr(2);
                locationInfo.setLatLng(temLatLng);
                EventBus.getDefault().post(locationInfo);
            }
            else if (aMapLocation.getAccuracy()>100.0f) {
                    saveLocationMessage(new LatLng(0,0));
                locationInfo.setTime(time);
                locationInfo.setErr(1);
                EventBus.getDefault().post(locationInfo);

                }

            else if (aMapLocation.getSpeed() <= 0f) {
                    saveLocationMessage(new LatLng(0,0));
                    locationInfo.setTime(time);
                    locationInfo.setErr(1);
                    EventBus.getDefault().post(locationInfo);

            }
            else {
                // Counted fix: the point is added to the total, flagged if the jump is long,
                // posted and saved.
                locationInfo.setErr(0);
                locationInfo.setTime(time);
                float lenth=0;
                double latitude=aMapLocation.getLatitude();
                double longitude=aMapLocation.getLongitude();
                LatLng latLng=new LatLng(latitude,longitude);
                locationInfo.setLatLng(latLng);
                // The previous point is captured before calculateLength moves lastCountedLatLng,
                // so the segment measured below is the real gap rather than zero.
                LatLng prevLatLng=lastCountedLatLng;
                // Adds this segment to the running total and moves lastCountedLatLng to this point.
                calculateLength(latLng);
                if ( prevLatLng==null)
                {
                    lastCountedLatLng=latLng;
                }
                else {
                    lenth=AMapUtils.calculateLineDistance(prevLatLng,latLng);
                    lastCountedLatLng=latLng;
                }
                // A single jump over 1000 m is marked as an imaginary line for drawing, but its
                // metres stay in the total; e.g. a 1200 m gap sets the flag and still adds 1200 to
                // length.
                if (lenth>1000)
                {
                    locationInfo.setIsimaginaryLine(true);
                }
                else
                {

                    locationInfo.setIsimaginaryLine(false);
                }
                // The posted length is the running total, not this segment.
                locationInfo.setLenth(length);
                EventBus.getDefault().post(locationInfo);
                saveLocationMessage(latLng);



            }
        }

    }


    /**
     * Rebuilds time and distance from the saved file, then starts the one-second clock.
     */
    private void startTimer() {
        String jsStr= SDCardHelper.loadFileFromSdCard("locationdata",getApplication());
        // No file means a fresh track with time at zero.
        if (jsStr==null)
        {
            time=0;
        }
        else{
            try {
                locationjsonArray=new JSONArray(jsStr);
                // Each stored entry counts as 5 seconds, e.g. 12 entries restore time to 60.
                time=locationjsonArray.length()*5;
            } catch (JSONException e) {
                e.printStackTrace();
                // On unreadable JSON the replay runs over an empty array, leaving time and length
                // at their current values.
                locationjsonArray=new JSONArray();
            }

            for (int i=0;i<locationjsonArray.length();i++)
            {

                try {
                    JSONObject jsonObject=locationjsonArray.getJSONObject(i);
                    double longitude=jsonObject.getDouble("longitude");
                    double latitude=jsonObject.getDouble("latitude");
                    // Only entries with both coordinates above zero are replayed, so the (0,0)
                    // placeholders add no distance.
                    if (longitude>0&&latitude>0)
                    {
                        LatLng latLng=new LatLng(latitude,longitude);
                        calculateLength(latLng);
                        // The restored state is posted once, at the last entry, and only when that
                        // entry is a real point; a trailing placeholder means no post.
                        if (i==locationjsonArray.length()-1)
                        {
                            LocationInfo locationInfo=new LocationInfo();
                            locationInfo.setLenth(length);
                            locationInfo.setLatLng(latLng);
                            locationInfo.setErr(0);
                            locationInfo.setTime(time);
                            EventBus.getDefault().post(locationInfo);
                        }

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Ticks run on the Timer's own thread, every 1000 ms from now, doing nothing while
        // counting is off.
        timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
               if (isStart) {
                   // The increment shares the service lock with the reset in pauseLocation, so a
                   // tick cannot bring back a value that was just zeroed.
                   synchronized (MyLocationService.this) {
                       time++;
                   }

                   // On multiples of ten seconds, while powerManager is still unset, a dim-screen
                   // wake lock with ACQUIRE_CAUSES_WAKEUP is taken and released straight away to
                   // turn the screen on.
                   if (time%10==0) {
                       if (powerManager==null)
                       {
                           powerManager=(PowerManager) getSystemService(POWER_SERVICE);
                           PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                           wl.acquire();
                           wl.release();
                       }
                   }
                   // Ticks carry time and distance but no position, posted as err 1 so subscribers
                   // refresh the clock without moving the marker.
                   LocationInfo locationInfo = new LocationInfo();
                   locationInfo.setTime(time);
                   locationInfo.setErr(1);
                   locationInfo.setLenth(length);
                   LogUtil.e(length+"");
                   EventBus.getDefault().post(locationInfo);
               }
            }
        };
        timer.schedule(timerTask,0,1000);
    }

    /**
     * The first point only seeds lastCountedLatLng; each later one adds its straight-line metres, e.g.
     * gaps of 10 m and 15 m give 25.
     */
    private void calculateLength(LatLng latLng) {
        if (lastCountedLatLng==null)
        {
            lastCountedLatLng=latLng;
        }
        else {
            length+=AMapUtils.calculateLineDistance(latLng,lastCountedLatLng);
            LogUtil.e(length+"");
            lastCountedLatLng=latLng;
        }

    }
    /**
     * Reads the whole file, appends {latitude, longitude} and rewrites it, so each save costs time
     * in proportion to the track length; if the stored JSON cannot be parsed, the array left from
     * the previous call is extended instead.
     */
    private void saveLocationMessage(LatLng latLng)
    {
        String jsStr=SDCardHelper.loadFileFromSdCard("locationdata",getApplication());
        if (jsStr==null)
        {
            locationjsonArray=new JSONArray();
        }
        else {
            try {
                locationjsonArray=new JSONArray(jsStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("latitude",latLng.latitude);
            jsonObject.put("longitude",latLng.longitude);
            locationjsonArray.put(jsonObject);
            SDCardHelper.saveStringToSDCardCustomDir(locationjsonArray.toString(), "locationdata");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Runs on the main thread; stop true clears the track so the next counted fix starts a new
     * chain, and stop false turns counting on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseLocation(LocationPause locationPause)
    {
        if (locationPause.isStop())
        {
            length=0;
            // Reset under the same lock that the Timer uses for its increment.
            synchronized (this) {
                time=0;
            }
            lastCountedLatLng=null;

        }
        else {
            isStart=true;
        }
    }

    /**
     * Answers a "get" request with the last counted point, falling back to the last raw fix, and
     * posts nothing when neither exists yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestLocation(GetLocationInfo getLocationInfo)
    {
        if (getLocationInfo!=null)
        {

            if (getLocationInfo.getGetLocaton().equals("get"))
            {
                LocationInfo locationInfo=new LocationInfo();
                if (lastCountedLatLng!=null)
                {
                    locationInfo.setTime(time);
                    locationInfo.setErr(0);
                    locationInfo.setLatLng(lastCountedLatLng);
                    locationInfo.setLenth(length);
                    EventBus.getDefault().post(locationInfo);
                }
                else if (temLatLng!=null){
                    locationInfo.setTime(time);
                    locationInfo.setErr(0);
                    locationInfo.setLatLng(temLatLng);
                    locationInfo.setLenth(length);
                    EventBus.getDefault().post(locationInfo);
                }

            }
        }
    }
}
