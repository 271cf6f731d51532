package com.garrotec.admin.kuibu.step;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.StepServers;
import com.garrotec.admin.kuibu.qkbb.activity.FootActivity;
import com.garrotec.admin.kuibu.qkbb.activity.MyMakeRoad;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.funcation.MySQLiteDatabaseHelper;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import com.garrotec.admin.kuibu.Harness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The step counter as the app runs it: StepServers with the sensors, the receivers that start it,
 * restart its day and relay its count, the screens that show the count, and its step log and
 * reports to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCounterTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application app;
    private SensorManager sensorManager;
    private SharedPreferences steps;
    private MySQLiteDatabaseHelper log;
    private Set<Thread> threadsBefore;

    @BeforeClass
    public static void startBackend() {
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    @Before
    public void setUp() throws Exception {
        threadsBefore = threads();
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        steps = app.getSharedPreferences("step", Context.MODE_PRIVATE);
        // the upload loop of each service made here runs its first pass at once and then sleeps
        SDCardHelper.saveStringToSDCardCustomDir("86400", "reportduration");
        log = new MySQLiteDatabaseHelper();
        log.excuSQL("delete from tb_steps");
        Harness.idleUntil("the app's sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Harness.token() != null && !Harness.token().isEmpty();
            }
        });
    }

    /**
     * The services made here outlive the test in their loops: each ends the pass it is on in this
     * test's files and then sleeps the day that setUp set, rather than run it in a later test's.
     */
    @After
    public void letTheUploadLoopsSleep() {
        Harness.idleUntil("the upload loops asleep", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    boolean loop = false;
                    for (StackTraceElement frame : threadsBefore.contains(thread.getKey()) ? new StackTraceElement[0] : thread.getValue()) {
                        loop |= frame.getClassName().startsWith(StepServers.class.getName());
                    }
                    if (loop && !thread.getValue()[0].getMethodName().equals("sleep")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** B05: the step-counter chip's count since boot, less the day's baseline, is today's total. */
    @Test
    public void countsStepsFromTheStepCounter() {
        ServiceController<StepServers> controller = startWithStepCounter();
        StepServers service = controller.get();
        chip(5000);
        chip(5234);

        assertEquals(234, steps.getInt(today(), -1));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("今日步数：234 步", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Theme.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        controller.destroy();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    /** B05 without a step-counter chip: StepDcretor counts the peaks of the accelerometer. */
    @Test
    public void countsStepsFromTheAccelerometer() {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<StepServers> controller = Robolectric.buildService(StepServers.class).create();
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 12 s of walking at two steps a second, sampled every 20 ms: the z axis swings 3 m/s² about gravity
        for (int i = 0; i <= 600; i++) {
            double z = SensorManager.GRAVITY_EARTH + 3 * Math.sin(2 * Math.PI * 2 * i * 0.02);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, (float) z})
                    .setTimestamp(i * 20 * 1000000L).build());
        }
        idle();

        assertEquals(24, StepServers.SDsteps);
        assertEquals(24, steps.getInt(today(), -1));
        assertEquals(24, steps.getInt("historystep", -1));
        controller.destroy();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** B11 (b): while the map tab records, each of the service's fixes goes into the track file, one cut short too. */
    @Test
    public void keepsTheMapTabsFixesInTheTrackFile() throws Exception {
        StepServers service = startWithStepCounter().get();
        SDCardHelper.saveStringToSDCardCustomDir("[{\"latitude\":39.9", "locationdata");
        service.onLocationChanged(new AMapLocation("gps"));
        assertEquals(1, new JSONArray(SDCardHelper.loadFileFromSdCard("locationdata", null)).length());
        SDCardHelper.deleteFileFromSdCard("locationdata");
    }

    /** B06: DATE_CHANGED starts a new day: the total and the baseline restart from the chip's count. */
    @Test
    public void startsANewDayWhenTheDateChanges() {
        StepServers service = startWithStepCounter().get();
        chip(5000);
        chip(5400);
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        idle();
        assertEquals(0, steps.getInt(today(), -1));
        assertEquals(5400, steps.getInt("yesterdayStep", -1));
        assertEquals(StepServers.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        chip(5410);
        assertEquals(10, steps.getInt(today(), -1));
        assertEquals("今日步数：10 步",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    /** B07: a screen asks for the count with RequestStep and hears it, and every new count, locally. */
    @Test
    public void deliversTheCountToScreens() {
        startWithStepCounter();
        chip(7000);
        chip(7120);
        idle();
        final List<Integer> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getIntExtra("steps", -1));
            }
        }, new IntentFilter("com.qkwb.kuibu.broadcast"));

        app.sendBroadcast(new Intent("qkbb.ServersAndBroadcast.RequestStep"));
        idle();
        assertEquals("[120]", heard.toString());

        chip(7125);
        idle();
        assertEquals("[120, 125]", heard.toString());
    }

    /** B09: the app's start (the daemon), boot, the unlocked screen and the screen going off start the service. */
    @Test
    public void keepsTheServiceRunning() {
        assertEquals(StepServers.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<StepServers> controller = startWithStepCounter();
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_OFF};
        for (String action : actions) {
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(action));
            idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(action, StepServers.class.getName(), started.getComponent().getClassName());
        }
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(new Intent(), 0, 1));
    }

    /** B10: the route tab, the footprint and the route screen show today's steps, km and kcal. */
    @Test
    public void showsTodaysStepsDistanceAndCalories() {
        SDCardHelper.saveStringToSDCardCustomDir("60", "steplength");
        startWithStepCounter();
        chip(1000);
        chip(3000);

        Activity theme = Robolectric.buildActivity(Theme.class, new Intent().putExtra("pager", 2)).setup().get();
        Activity footprint = Robolectric.buildActivity(MyMakeRoad.class).setup().get();
        Activity route = Robolectric.buildActivity(PlayBack.class).setup().get();
        Activity foot = Robolectric.buildActivity(FootActivity.class).setup().get();
        idle();
        assertEquals("2000步 1.2公里 66.0千卡",
                texts(foot, R.id.tv_fragment_foot_step, R.id.tv_fragment_foot_mileage, R.id.tv_fragment_foot_heat));
        foot.findViewById(R.id.ll_fragment_foot_end).performClick();
        assertEquals(View.VISIBLE, foot.findViewById(R.id.slv_fragment_foot_route_finish).getVisibility());
        assertEquals("2000步 1.2公里 66.0千卡",
                texts(theme, R.id.tv_route_stepnum, R.id.tv_mile, R.id.tv_route_kilocalorie));
        assertEquals("2000步 1.2公里 66.0千卡",
                texts(footprint, R.id.tv_fragment_foot_step, R.id.tv_fragment_foot_mileage, R.id.tv_fragment_foot_heat));
        assertEquals("2000 1.5 0.11", texts(route, R.id.look_way_1_step, R.id.look_way_1_gongli, R.id.look_way_1_qianka));

        chip(3500);
        idle();
        assertEquals("2500步", texts(theme, R.id.tv_route_stepnum));
    }

    /** B10: the route screen shows the day's stored steps as it opens, before any count comes in. */
    @Test
    public void routeScreenShowsTheStoredStepsAtOnce() {
        steps.edit().putInt(today(), 2000).commit();
        Activity route = Robolectric.buildActivity(PlayBack.class).setup().get();
        idle();
        assertEquals("2000 1.5 0.11", texts(route, R.id.look_way_1_step, R.id.look_way_1_gongli, R.id.look_way_1_qianka));
    }

    /** After a reboot the chip counts from 0 again: the day's steps so far carry over. */
    @Test
    public void carriesTheDayOverAReboot() {
        steps.edit().putString("olddate", today()).putInt("yesterdayStep", 5000).putInt(today(), 300).commit();
        startWithStepCounter();
        chip(3);
        assertEquals(300, steps.getInt("temstep", -1));
        chip(4);
        chip(10);

        assertEquals(310, steps.getInt(today(), -1));
    }

    /** A new day, found when the service starts, deletes the step log's rows older than 7 days. */
    @Test
    public void keepsSevenDaysOfTheStepLog() {
        long now = System.currentTimeMillis();
        long[] times = {now - 8 * DAY, now - 7 * DAY - 60000, now - 7 * DAY + 60000, now - DAY};
        for (long time : times) {
            log.insert(time, 100);
        }
        steps.edit().putString("olddate", "yesterday").commit();

        startWithStepCounter();

        List<Long> kept = new ArrayList<>();
        Cursor cursor = log.selectCursor("select demo_time from tb_steps where demo_time < " + (now - DAY / 2));
        while (cursor.moveToNext()) {
            kept.add(cursor.getLong(0));
        }
        cursor.close();
        assertTrue(kept.toString(), !kept.contains(times[0]) && !kept.contains(times[1]));
        assertTrue(kept.toString(), kept.contains(times[2]) && kept.contains(times[3]));
    }

    /**
     * B08: the walked steps go to the step log, and to the backend for a joined route, once the
     * app is in front (reporting in the background is off).
     */
    @Test
    public void reportsWalkedStepsForAJoinedRoute() throws Exception {
        JSONObject route = join(1000);
        call("POST", "/v1/users/steps", new JSONObject().put("instid", new JSONArray().put(route.getLong("instid")))
                .put("groupid", new JSONArray().put(route.getLong("groupid"))).put("steps", 100).toString());
        saveJoinedRoutes();
        SDCardHelper.saveStringToSDCardCustomDir("0", "bgreport");
        Set<Thread> before = threads();
        startWithStepCounter();
        chip(5000);
        chip(5250);
        SDCardHelper.saveStringToSDCardCustomDir("1", "bgreport");
        awaitUploadPass(before);

        assertEquals(350L, stepsOf(route));
        assertEquals(250, steps.getInt("oldsteps", -1));
        Harness.idleUntil("the step log's row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loggedSince(0).equals("[250]");
            }
        });

        // the phone's clock is found ten minutes off: nothing is reported; once it is set right and
        // the app starts again, the 250 steps reported before are not reported again
        backend().settings.put("servertime", System.currentTimeMillis() - 10 * 60 * 1000L);
        SDCardHelper.saveStringToSDCardCustomDir("0", "bgreport");
        before = threads();
        final StepServers offClock = startWithStepCounter().get();
        Harness.idleUntil("the clock found off", () -> !ReflectionHelpers.<Boolean>getField(offClock, "isTimeRight"));
        SDCardHelper.saveStringToSDCardCustomDir("1", "bgreport");
        awaitUploadPass(before);
        backend().settings.remove("servertime");
        startAndAwaitUploadPass();
        assertEquals(350L, stepsOf(route));
    }

    /** Active routes (20) never reported for get the step log's steps since each one's own start. */
    @Test
    public void reportsTheStepLogSinceTheStartOfRoutesNeverReported() throws Exception {
        long now = System.currentTimeMillis();
        final JSONObject first = join(100000);
        final JSONObject second = join(100000);
        // both started before today, their members active and without steps yet
        backend().insts.get(first.getLong("instid")).put("activestatus", 20);
        backend().insts.get(first.getLong("instid")).put("starttime", now - 2 * DAY);
        backend().insts.get(second.getLong("instid")).put("activestatus", 20);
        backend().insts.get(second.getLong("instid")).put("starttime", now - DAY);
        log.insert(now - 3 * DAY, 300);
        log.insert(now - 36 * 60 * 60 * 1000L, 200);
        log.insert(now - 12 * 60 * 60 * 1000L, 50);
        saveJoinedRoutes();

        startAndAwaitUploadPass();
        assertEquals(250L, stepsOf(first));
        assertEquals(50L, stepsOf(second));
        Harness.idleUntil("the routes fetched again", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return savedRoute(first).getLong("steps") == 250 && savedRoute(second).getLong("steps") == 50;
            }
        });
    }

    /**
     * A new membership (22: the stand-in gives it to whoever joins, invited or not) gets the steps
     * since its start once, and is then active (20).
     */
    @Test
    public void reportsAnInvitedRouteOnce() throws Exception {
        long now = System.currentTimeMillis();
        JSONObject route = join(100000);
        backend().insts.get(route.getLong("instid")).put("starttime", now - 2 * DAY);
        log.insert(now - 3 * DAY, 300);
        log.insert(now - DAY, 200);
        saveJoinedRoutes();
        assertEquals(22, savedRoute(route).getInt("activestatus"));

        startAndAwaitUploadPass();
        assertEquals(200L, stepsOf(route));
        assertEquals(20, savedRoute(route).getInt("activestatus"));

        startAndAwaitUploadPass();
        assertEquals(200L, stepsOf(route));
    }

    /** A route the backend finds finished becomes 30; a route that has not started gets no steps. */
    @Test
    public void marksFinishedRoutesAndSkipsRoutesNotStarted() throws Exception {
        JSONObject finishing = join(100);
        JSONObject later = join(1000);
        call("POST", "/v1/users/steps", new JSONObject().put("instid", new JSONArray().put(finishing.getLong("instid")).put(later.getLong("instid")))
                .put("groupid", new JSONArray().put(finishing.getLong("groupid")).put(later.getLong("groupid"))).put("steps", 50).toString());
        backend().insts.get(later.getLong("instid")).put("starttime", System.currentTimeMillis() + DAY);
        saveJoinedRoutes();
        steps.edit().putString("olddate", today()).putInt(today(), 80).commit();

        startAndAwaitUploadPass();
        assertEquals(130L, stepsOf(finishing));
        assertEquals(30, savedRoute(finishing).getInt("activestatus"));
        assertEquals(50L, stepsOf(later));
        assertEquals(20, savedRoute(later).getInt("activestatus"));
    }

    private ServiceController<StepServers> startWithStepCounter() {
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.sensor.stepcounter", true);
        return Robolectric.buildService(StepServers.class).create();
    }

    private void chip(float count) {
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{count}).build());
    }

    /** Today's key in prefs "step", as StepServers makes it: year, month from 0, day, unpadded. */
    private static String today() {
        Calendar c = Calendar.getInstance();
        return "" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String texts(Activity activity, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() == 0 ? "" : " ").append(((TextView) activity.findViewById(id)).getText());
        }
        return text.toString();
    }

    private static Api backend() {
        return Harness.backend().api;
    }

    /** Makes a route of the given length in steps, as a user publishes one, and joins it: its UserGameData. */
    private static JSONObject join(long length) throws Exception {
        JSONArray gis = new JSONArray().put(new JSONArray("[116.3, 39.9, " + (length * 8 / 10) + ", " + length + ", 0]"))
                .put(new JSONArray("[116.4, 39.9, 0, 0, 0]"));
        long roadid = call("POST", "/v1/map/road", new JSONObject().put("roadname", "环湖").put("gisinfo", gis).toString())
                .getJSONObject("data").getLong("roadid");
        return call("PUT", "/v1/users/join", "roadid=" + roadid).getJSONObject("data").getJSONObject("UserGameData");
    }

    /** The user's joined routes, kept in keeboo/roadjson as the route screens keep them. */
    private static void saveJoinedRoutes() throws Exception {
        SDCardHelper.saveStringToSDCardCustomDir(call("GET", "/v1/users/road", null).toString(), "roadjson");
    }

    private static JSONObject savedRoute(JSONObject route) throws Exception {
        JSONArray routes = new JSONObject(SDCardHelper.loadFileFromSdCard("roadjson", null))
                .getJSONObject("data").getJSONArray("UserGameData");
        for (int i = 0; i < routes.length(); i++) {
            if (routes.getJSONObject(i).getLong("instid") == route.getLong("instid")) {
                return routes.getJSONObject(i);
            }
        }
        throw new AssertionError("no route " + route.getLong("instid"));
    }

    private static long stepsOf(JSONObject route) throws Exception {
        return ((Number) backend().insts.get(route.getLong("instid")).get("steps")).longValue();
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        return new JSONObject(Harness.call(method, path + "?user_token=" + Harness.token(), body));
    }

    /** The step counts in tb_steps logged at or after a time. */
    private String loggedSince(long time) {
        List<Integer> logged = new ArrayList<>();
        Cursor cursor = log.selectCursor("select demo_steps from tb_steps where demo_time >= " + time);
        while (cursor.moveToNext()) {
            logged.add(cursor.getInt(0));
        }
        cursor.close();
        return logged.toString();
    }

    private void startAndAwaitUploadPass() {
        Set<Thread> before = threads();
        startWithStepCounter();
        awaitUploadPass(before);
    }

    private static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /** Waits until the upload loop of a service made after before has done a pass and sleeps. */
    private static void awaitUploadPass(final Set<Thread> before) {
        Harness.idleUntil("an upload pass", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    for (StackTraceElement frame : before.contains(thread.getKey()) ? new StackTraceElement[0] : thread.getValue()) {
                        if (frame.getClassName().equals(StepServers.class.getName()) && frame.getMethodName().equals("sleep")) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
