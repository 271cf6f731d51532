/*
 * Robolectric tests that drive the route-creation screens end to end against the Harness backend:
 * building a route from graffiti, recording a walk, completing and publishing it, keeping drafts,
 * and managing published routes. Each test signs up through Harness, opens Theme on the routes
 * tab, then moves between screens by clicking views and taking the intents each activity started
 * from its shadow. Location fixes go straight to MyLocationService.onLocationChanged. Assertions
 * read the SD-card files "locationdata" and "gisinfo", the "location" SharedPreferences, and the
 * backend's rows and files. The helpers set the shared theme, record, mine and service fields in
 * order: routesTab or postGraffiti before create, and startRecording before walk; the @After
 * methods tear down whatever was started.
 */
package com.garrotec.admin.kuibu.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.graffiti.MapHand;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.MyLocationService;
import com.garrotec.admin.kuibu.qkbb.activity.ChoseLineType;
import com.garrotec.admin.kuibu.qkbb.activity.CreatRoadForMap;
import com.garrotec.admin.kuibu.qkbb.activity.CreatRoute;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MyMakeRoad;
import com.garrotec.admin.kuibu.qkbb.activity.PerfectRoutInfo;
import com.garrotec.admin.kuibu.qkbb.activity.RecordRoute;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Routes made from the routes tab's "+" (CreateRouteDialog): from my graffiti, from a
 * recorded walk (fixes handed to the AMap listener MyLocationService registers), completed and
 * published, kept as drafts, and managed once published.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateRouteTest {

    /**
     * Every fix and graffiti sits at this longitude and steps north from this latitude, so each
     * distance in these tests comes from latitude steps alone.
     */
    private static final double LAT = 39.90;
    private static final double LNG = 116.40;
    /**
     * Each controller built by start is kept here so stopAll can take it through pause, stop and
     * destroy; close removes one early.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Null until a test builds the service, and set back to null by assertStopped once the service
     * has been destroyed, so stopAll destroys it at most once.
     */
    private ServiceController<MyLocationService> service;
    /**
     * The main screen opened by routesTab; create and myRoutesTab read their started intents from
     * it.
     */
    private Activity theme;
    /**
     * The recording screen opened by startRecording or directly by a test.
     */
    private RecordRoute record;
    /**
     * The MyMakeRoad screen opened by myRoutesTab; row clicks start their screens from it.
     */
    private Activity mine;

    @BeforeClass
    public static void startBackend() {
        // The backend is started once for the whole class, before any test signs up.
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        // Runs the Harness check on the calls that the test just made.
        Harness.callsWentOverTls();
    }

    @After
    public void stopAll() {
        // The service goes first, before the activities it reports to are destroyed.
        if (service != null) {
            service.destroy();
        }
        for (ActivityController<?> controller : activities) {
            // Activities still open at the end of a test are ended in lifecycle order.
            controller.pause().stop().destroy();
            // EventBus.getDefault() is one bus for the whole JVM, so a subscriber still registered
            // here would carry over into later tests.
            if (EventBus.getDefault().isRegistered(controller.get())) {
                EventBus.getDefault().unregister(controller.get());
            }
        }
    }

    @Test
    public void a29_buildARouteFromMyGraffiti() throws Exception {
        // Three graffiti: photo 0 at LAT, posted three hours back; photo 2 at LAT + 0.02, posted
        // one hour back.
        List<String> photos = postGraffiti(3);
        // the end date's picker reaches today (the screen's first end date): picked, it stays, and 查询 takes it
        CreatRoute creat = start(CreatRoute.class, create(R.id.tv_tuya_create));
        TextView end = (TextView) creat.findViewById(R.id.activity_creat_route_secondtime);
        // The end date shown before the picker opens; it counts as today.
        String today = end.getText().toString();
        end.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's positive-button handler finish before the field is read.
        idle();
        assertEquals(today, end.getText().toString());
        creat.findViewById(R.id.activity_creat_route_button).performClick();
        // The date-range check passes when the end date is today.
        assertFalse("您的日期选择有误！".equals(ShadowToast.getTextOfLatestToast()));
        // Closed so that pickAllGraffiti can open a fresh CreatRoute through the "+" dialog.
        close(creat);
        Intent perfect = pickAllGraffiti();
        List<MyContent> chosen = chosenOf(perfect);
        assertEquals(3, chosen.size());
        // The list comes newest first: photo 2, posted one hour back, leads and photo 0 ends it.
        assertEquals(photos.get(2), chosen.get(0).getPhoto());
        assertEquals(photos.get(0), chosen.get(2).getPhoto());

        PerfectRoutInfo info = start(PerfectRoutInfo.class, perfect);
        // text3 is the option these tests use for the straight connection between points.
        chooseLineType(info, R.id.activity_chose_line_type_text3);
        info.findViewById(R.id.activity_perfect_rout_info_look).performClick();
        // The preview click writes "gisinfo" before it starts the map screen, so the file can be
        // read once the start is seen.
        Intent preview = waitForStarted(info);
        assertEquals(CreatRoadForMap.class.getName(), preview.getComponent().getClassName());
        // One row per graffiti, in the chosen order; column 1 holds the latitude, so row 0 is LAT
        // + 0.02 (photo 2) and row 2 is LAT.
        JSONArray gis = new JSONArray(SDCardHelper.loadFileFromSdCard("gisinfo", null));
        assertEquals(3, gis.length());
        assertEquals(LAT + 0.02, gis.getJSONArray(0).getDouble(1), 1e-9);
        assertEquals(LAT, gis.getJSONArray(2).getDouble(1), 1e-9);
        // The map screen opens on this file and does not finish itself.
        assertFalse(start(CreatRoadForMap.class, preview).isFinishing());
        // the last graffiti has no place: the straight line is still built and previewed
        chosen.get(2).setLatitude(0);
        // A copy of the intent with the edited list, which is serialized again into "choselist".
        PerfectRoutInfo noPlace = start(PerfectRoutInfo.class, new Intent(perfect).putExtra("choselist", new ArrayList<>(chosen)));
        chooseLineType(noPlace, R.id.activity_chose_line_type_text3);
        noPlace.findViewById(R.id.activity_perfect_rout_info_look).performClick();
        assertEquals(CreatRoadForMap.class.getName(), waitForStarted(noPlace).getComponent().getClassName());

        // a device whose date is not China's at this hour: the range still starts seven China days back
        TimeZone zone = TimeZone.getDefault();
        // The current hour in China, used to choose a device zone whose date differs from China's
        // date.
        Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        // Before 20:00 in China, GMT-12 is 20 hours behind and already on the previous day (10:00
        // in China is 14:00 the day before). From 20:00 on, GMT+14 is 6 hours ahead and already on
        // the next day.
        TimeZone.setDefault(TimeZone.getTimeZone(china.get(Calendar.HOUR_OF_DAY) < 20 ? "GMT-12:00" : "GMT+14:00"));
        try {
            // Opened straight from an intent, without the "+" dialog, so the screen sets up its
            // dates under the changed zone.
            CreatRoute abroad = start(CreatRoute.class, new Intent(RuntimeEnvironment.getApplication(), CreatRoute.class));
            // Calendar months count from zero, hence the +1; the expected text has no zero
            // padding, so March 5 reads 3月5日.
            china.add(Calendar.DATE, -7);
            assertEquals(china.get(Calendar.YEAR) + "年" + (china.get(Calendar.MONTH) + 1) + "月" + china.get(Calendar.DAY_OF_MONTH) + "日",
                    ((TextView) abroad.findViewById(R.id.activity_creat_route_firsttime)).getText().toString());
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests on the foreign
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void a31_completeAndPublishARoute() throws Exception {
        // Photo i is (300 + 50 i)×600, so photo 2, the first one chosen, is 400 wide.
        List<String> photos = postGraffiti(3);
        final PerfectRoutInfo info = start(PerfectRoutInfo.class, pickAllGraffiti());
        // The cover is produced asynchronously, so the test waits until the image view has a
        // drawable.
        Harness.idleUntil("the cover cut from the first photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.widget.ImageView) info.findViewById(R.id.activity_perfect_rout_info_back)).getDrawable() != null;
            }
        });
        // an intro image picked from the gallery, beside the graffiti's two
        info.findViewById(R.id.activity_perfect_rout_info_imageview1).performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "intro.png");
        // A 40×80 PNG in the app cache stands as the file behind the gallery URI.
        Files.write(picture.toPath(), Harness.png(40, 80));
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The screen turns the returned content URI into a file path through a query. This cursor
        // has one row, answers every column name with index 0 and returns the file's path for it.
        shadowOf(info.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return picture.getPath();
            }

            @Override
            public void close() {
            }
        });
        // The gallery request the click started is answered with RESULT_OK and the picked URI, as
        // the system would deliver it.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The intro image loads off the main thread; the second image view turns visible once it
        // is shown.
        Harness.idleUntil("the intro image", () -> info.findViewById(R.id.activity_perfect_rout_info_imageview2).getVisibility() == View.VISIBLE);
        ((EditText) info.findViewById(R.id.activity_perfect_rout_info_routename)).setText("环湖线");
        ((EditText) info.findViewById(R.id.activity_perfect_rout_info_message)).setText("三处涂鸦连成的路");
        chooseLineType(info, R.id.activity_chose_line_type_text3);
        info.findViewById(R.id.activity_perfect_rout_info_fabu).performClick();
        // Publishing goes back to Theme and shows a success toast.
        Intent home = waitForStarted(info);
        assertEquals(Theme.class.getName(), home.getComponent().getClassName());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The only road this account has posted in this test.
        Api.Row road = myRoads().get(0);
        assertEquals("环湖线", road.get("roadname"));
        assertEquals("三处涂鸦连成的路", road.get("description"));
        // The chosen order is photo 2, photo 1, photo 0. Photo 2 gives the cover, so the
        // graffiti's two intro pictures are photos 1 and 0.
        assertEquals(photos.get(1), road.get("adpic1"));
        assertEquals(photos.get(0), road.get("adpic2"));
        // The gallery image is uploaded under a new name; only its presence in the file store is
        // checked.
        assertNotNull("the picked intro image is in the file store under the name sent", Harness.backend().files.get((String) road.get("adpic3")));
        assertEquals(3, ((List<?>) road.get("contentlist")).size());
        List<?> gis = (List<?>) road.get("gis");
        assertEquals(3, gis.size());
        // Same gis order as the preview: newest graffiti first, at LAT + 0.02.
        assertEquals(LAT + 0.02, ((Number) ((List<?>) gis.get(0)).get(1)).doubleValue(), 1e-9);
        byte[] cover = Harness.backend().files.get((String) road.get("pictureurl"));
        assertNotNull("the cover is in the file store under the name sent", cover);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(cover));
        // The 400-pixel width matches photo 2 (300 + 50 × 2), and the cover is 200 high.
        assertEquals(400, image.getWidth());
        assertEquals(200, image.getHeight());
    }

    @Test
    public void a30_recordAWalkedRouteAndFinishIt() throws Exception {
        // After this call the service is running, RecordRoute is open and recording is switched
        // on.
        startRecording();
        // Eight fixes, from LAT to LAT + 0.007, give seven steps, hence metres(7).
        walk(8);
        TextView length = (TextView) record.findViewById(R.id.activity_record_route_route_length);
        assertShows(metres(7) + "米", length);
        // The red dot shows while recording is on.
        assertEquals(View.VISIBLE, record.findViewById(R.id.activity_record_route_red_point).getVisibility());

        record.findViewById(R.id.record_stop).performClick();
        // The stop dialog's finish choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        Intent perfect = shadowOf(record).getNextStartedActivity();
        assertEquals(PerfectRoutInfo.class.getName(), perfect.getComponent().getClassName());
        // The whole track goes to PerfectRoutInfo as JSON, one object per fix.
        JSONArray track = new JSONArray(perfect.getStringExtra("roadjson"));
        assertEquals(8, track.length());
        assertEquals(LAT + 0.007, track.getJSONObject(7).getDouble("latitude"), 1e-9);
        // Finishing removes the in-progress track file.
        assertNull(SDCardHelper.loadFileFromSdCard("locationdata", null));
        assertStopped();
        assertTrue(record.isFinishing());
    }

    @Test
    public void b11_theTrackTimeAndDistanceComeFromTheFixesAndSurviveARestart() throws Exception {
        // Five fixes are written through to "locationdata" as they come in.
        startRecording();
        walk(5);
        assertEquals(5, new JSONArray(SDCardHelper.loadFileFromSdCard("locationdata", null)).length());
        // While a track is in progress, the routes tab shows its bar with the current length.
        assertEquals(View.VISIBLE, theme.findViewById(R.id.route_line_relative).getVisibility());
        assertShows(metres(4) + "米", theme.findViewById(R.id.route_length));

        // the app is closed and opened again: the routes tab finds the draft and starts the
        // service, which rebuilds time (5 s a fix) and distance from it
        service.destroy();
        close(theme);
        // Pager 2 opens the main screen on the routes tab, which finds the draft and starts the
        // service again.
        theme = start(Theme.class, new Intent(RuntimeEnvironment.getApplication(), Theme.class).putExtra("pager", 2));
        // Built from the start intent Theme issued; onCreate alone rebuilds the numbers from the
        // saved track.
        service = Robolectric.buildService(MyLocationService.class, startedLocationService()).create();
        // 5 fixes × 5 s = 25 s.
        assertEquals("00:00:25", ((TextView) theme.findViewById(R.id.consume_time)).getText().toString());
        assertEquals(metres(4) + "米", ((TextView) theme.findViewById(R.id.route_length)).getText().toString());

        theme.findViewById(R.id.route_line_relative).performClick();
        record = start(RecordRoute.class, shadowOf(theme).getNextStartedActivity());
        // The recording screen opens with recording already switched on.
        assertTrue(((android.widget.CheckBox) record.findViewById(R.id.record_stop)).isChecked());
        // A sixth fix at LAT + 0.005 continues the restored track, giving five steps.
        service.get().onLocationChanged(fix(LAT + 0.005));
        assertEquals(6, new JSONArray(SDCardHelper.loadFileFromSdCard("locationdata", null)).length());
        assertShows(metres(5) + "米", record.findViewById(R.id.activity_record_route_route_length));
        // The drawn polylines are read through reflection, since the screen exposes no accessor
        // for them.
        java.lang.reflect.Field drawn = RecordRoute.class.getDeclaredField("polylineList");
        drawn.setAccessible(true);
        List<?> lines = (List<?>) drawn.get(record);
        assertEquals(5, ((Polyline) lines.get(0)).getPoints().size()); // the restored track, to its last point
        // The new line starts at the last restored point, LAT + 0.004, so the map shows no gap.
        assertEquals(LAT + 0.004, ((Polyline) lines.get(1)).getPoints().get(0).latitude, 1e-9); // goes on from its end

        service.destroy(); // a track cut short (the app killed while writing it): the service still starts
        // A truncated JSON array in the track file; the test passes as long as create below
        // completes.
        SDCardHelper.saveStringToSDCardCustomDir("[{\"latitude\":39.9", "locationdata");
        service = Robolectric.buildService(MyLocationService.class).create();
    }

    @Test
    public void b12_keepARecordingAsADraftThenPublishOrDeleteIt() throws Exception {
        startRecording();
        // Six fixes: five steps and 30 s of track.
        walk(6);
        // The draft should hold exactly this text.
        String track = SDCardHelper.loadFileFromSdCard("locationdata", null);
        record.findViewById(R.id.record_stop).performClick();
        // The stop dialog's save choice keeps the track as a draft.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        SharedPreferences drafts = RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE);
        // "roadlist" is a JSON array of keys, and each key maps to one draft's track text.
        JSONArray keys = new JSONArray(drafts.getString("roadlist", ""));
        assertEquals(1, keys.length());
        assertEquals(track, drafts.getString(keys.getString(0), null));
        // Saving also removes the in-progress file, so the routes tab no longer sees a running
        // track.
        assertNull(SDCardHelper.loadFileFromSdCard("locationdata", null));
        assertStopped();
        idle();
        // With no track in progress, the routes tab's bar is hidden.
        assertEquals(View.GONE, theme.findViewById(R.id.route_line_relative).getVisibility());

        final ListView list = myRoutesTab(R.id.fragment_my_routes_no, R.id.no_release_listview);
        View row = list.getChildAt(0);
        assertEquals(metres(5) + "米", ((TextView) row.findViewById(R.id.no_release_adapter_roadlength)).getText().toString());
        // Six fixes at 5 s each give 30 s, in this row's format.
        assertEquals("00小时00分钟30秒", ((TextView) row.findViewById(R.id.no_release_adapter_timelength)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent perfect = shadowOf(mine).getNextStartedActivity();
        assertEquals(PerfectRoutInfo.class.getName(), perfect.getComponent().getClassName());
        // Opening a draft hands PerfectRoutInfo the saved track unchanged.
        assertEquals(track, perfect.getStringExtra("roadjson"));

        ((TextView) findText(row, "删除")).performClick();
        // Deleting empties the key list and removes the draft's own entry, and the adapter drops
        // its row.
        assertEquals("[]", drafts.getString("roadlist", null));
        assertFalse(drafts.contains(keys.getString(0)));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void b27_manageTheRoutesIPublished() throws Exception {
        theme = routesTab();
        // Posted straight to the backend, the way PerfectRoutInfo posts a route.
        String roadid = publishRoad("我的第一条线路");
        myRoutesTab(R.id.fragment_my_routes_already, R.id.already_release_listview);
        // the tab's view made again on the same fragment (detached and attached): the route is listed once
        FragmentManager tabs = ((MyMakeRoad) mine).getSupportFragmentManager()
                .findFragmentById(R.id.activity_my_make_road_frameLayout).getChildFragmentManager();
        Fragment tab = tabs.findFragmentById(R.id.fragment_my_routes_framelayout);
        // Detach and attach keep the same fragment instance but tear down and rebuild its view;
        // commitNow runs each step at once.
        tabs.beginTransaction().detach(tab).commitNow();
        tabs.beginTransaction().attach(tab).commitNow();
        final ListView list = (ListView) mine.findViewById(R.id.already_release_listview);
        Harness.idleUntil("the list again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        // Filling the list again replaces the rows instead of adding a second copy.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertNotNull(findText(row, "我的第一条线路"));
        // A route not joined and with nothing kept for it opens its game page.
        list.performItemClick(row, 0, 0); // not joined, nothing kept for it: its page
        assertEquals(GameInfomation.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        ((TextView) findText(row, "删除")).performClick();
        Harness.idleUntil("the route deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        // The backend keys roads by a long id, so the id parsed from the post answer is converted
        // to check the deletion.
        assertFalse(Harness.backend().api.roads.containsKey(Long.parseLong(roadid)));

        // not signed in (no token yet): the tab, opened again, says so and the app goes on
        ((MyApplication) RuntimeEnvironment.getApplication()).setUser_token(null);
        // Opening the tab again must report the missing token in a toast and not crash.
        mine.findViewById(R.id.fragment_my_routes_already).performClick();
        Harness.idleUntil("the toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "user_token is null".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // ---- the rules these rest on

    @Test
    public void fixesOverHundredMetresOffOrStandingStillAreKeptOnlyAsPlaceholders() throws Exception {
        // Five fixes go in: a good one, three that must be rejected, and a good one at the end.
        startRecording();
        MyLocationService listener = service.get();
        listener.onLocationChanged(fix(LAT));
        AMapLocation vague = fix(LAT + 0.001);
        // Accuracy of 150 m is over the 100 m limit.
        vague.setAccuracy(150);
        listener.onLocationChanged(vague);
        AMapLocation still = fix(LAT + 0.001);
        // Zero speed counts as standing still.
        still.setSpeed(0);
        listener.onLocationChanged(still);
        AMapLocation failed = fix(LAT + 0.001);
        // A non-zero error code marks a failed fix.
        failed.setErrorCode(12);
        listener.onLocationChanged(failed);
        listener.onLocationChanged(fix(LAT + 0.002));
        idle();
        JSONArray track = new JSONArray(SDCardHelper.loadFileFromSdCard("locationdata", null));
        // Rejected fixes still take a row, with latitude 0, so the track keeps one row per fix.
        assertEquals(5, track.length());
        for (int i = 1; i <= 3; i++) {
            assertEquals(0, track.getJSONObject(i).getDouble("latitude"), 0);
        }
        // Placeholders add no distance, so the length runs from LAT to LAT + 0.002, two steps.
        assertShows(metres(2) + "米", record.findViewById(R.id.activity_record_route_route_length));
    }

    @Test
    public void fixesWhileNotRecordingAreShownButNotKept() throws Exception {
        theme = routesTab();
        Intent screen = create(R.id.tv_luzhi_route);
        // Built and created, but recording is not switched on.
        service = Robolectric.buildService(MyLocationService.class, startedLocationService()).create();
        record = start(RecordRoute.class, screen);
        // Three fixes while not recording.
        walk(3);
        assertNull(SDCardHelper.loadFileFromSdCard("locationdata", null));
        // No track file and no distance while recording is off.
        assertEquals("0米", ((TextView) record.findViewById(R.id.activity_record_route_route_length)).getText().toString());

        // Recording is switched on here, and then a new walk starts again from LAT.
        record.findViewById(R.id.record_stop).performClick();
        idle();
        walk(2);
        // Only the two fixes after the switch are kept: one step.
        assertEquals(2, new JSONArray(SDCardHelper.loadFileFromSdCard("locationdata", null)).length());
        assertShows(metres(1) + "米", record.findViewById(R.id.activity_record_route_route_length));
    }

    @Test
    public void anEmptyTrackCanOnlyBeContinuedOrDiscarded() throws Exception {
        // The shadow SensorManager the map's heading helper registers with, checked after the
        // screen is destroyed.
        ShadowSensorManager compass = MapHand.compass(); // the map's heading
        startRecording();
        AMapLocation vague = fix(LAT);
        // Too vague, so the only row is a placeholder and the track has no usable point.
        vague.setAccuracy(500);
        service.get().onLocationChanged(vague);
        idle();
        android.widget.CheckBox recording = (android.widget.CheckBox) record.findViewById(R.id.record_stop);
        // Stopping an empty track asks whether to continue or discard.
        recording.performClick();
        android.support.v7.app.AlertDialog tooShort = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button continues: the switch stays on and recording goes on.
        tooShort.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(recording.isChecked());

        recording.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(SDCardHelper.loadFileFromSdCard("locationdata", null));
        // Discarding saves no draft, so the key list was never created.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).contains("roadlist"));
        assertStopped();
        assertTrue(record.isFinishing());
        close(record);
        // Once the screen is destroyed, its sensor helper is no longer registered with the sensor
        // manager.
        assertFalse(compass.hasListener(ReflectionHelpers.<SensorEventListener>getField(record, "mSensorHelper")));
    }

    @Test
    public void aRecordedTrackPreviewsAsTheSameRouteEachTime() throws Exception {
        theme = routesTab();
        JSONArray track = new JSONArray();
        // Six points with a (0, 0) placeholder in the middle. LAT + 0.001 to LAT + 0.021 is 0.02°,
        // about 2.2 km.
        for (double latitude : new double[]{LAT, LAT + 0.001, 0, LAT + 0.021, LAT + 0.022, LAT + 0.023}) {
            track.put(new org.json.JSONObject().put("latitude", latitude).put("longitude", latitude == 0 ? 0 : LNG));
        }
        PerfectRoutInfo info = start(PerfectRoutInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), PerfectRoutInfo.class).putExtra("roadjson", track.toString()));
        // A recorded track defaults to the dotted straight-line type.
        assertEquals("按虚线直连", ((TextView) info.findViewById(R.id.activity_perfect_rout_info_chosetype)).getText().toString());
        info.findViewById(R.id.activity_perfect_rout_info_look).performClick();
        waitForStarted(info);
        String first = SDCardHelper.loadFileFromSdCard("gisinfo", null);
        info.findViewById(R.id.activity_perfect_rout_info_look).performClick();
        waitForStarted(info);
        // Previewing a second time writes the same "gisinfo" text.
        assertEquals(first, SDCardHelper.loadFileFromSdCard("gisinfo", null));
        JSONArray gis = new JSONArray(first);
        // The placeholder is dropped, leaving five rows in track order.
        assertEquals(5, gis.length());
        assertEquals(LAT, gis.getJSONArray(0).getDouble(1), 1e-9);
        for (int i = 0; i < gis.length(); i++) {
            assertTrue(gis.getJSONArray(i).getDouble(1) > 0);
            // the row after the 2.2 km gap is drawn dotted (tag 1), the others solid
            assertEquals(gis.getJSONArray(i).getDouble(1) == LAT + 0.021 ? 1 : 0, gis.getJSONArray(i).getInt(4));
        }
    }

    // ---- helpers

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume; the controller is kept so it
        // can be torn down later.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        // Runs the work the screen posted to the main looper while it started.
        idle();
        return controller.get();
    }

    /** Signs up and opens the main screen on the routes tab (pager 2). */
    private Activity routesTab() {
        // Harness.signUp returns the intent for the signed-in main screen.
        Intent main = Harness.signUp();
        main.putExtra("pager", 2);
        return start(Theme.class, main);
    }

    /** The routes tab's "+" (CreateRouteDialog), then one of its options; the screen it opens. */
    private Intent create(int option) {
        // Needs theme to be set. The "+" opens a dialog whose option views start the next screen.
        theme.findViewById(R.id.ll_createroutes).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return shadowOf(theme).getNextStartedActivity();
    }

    /** "+" → 录制: the service the dialog starts, RecordRoute, and a tap on its record switch. */
    private void startRecording() {
        theme = routesTab();
        Intent screen = create(R.id.tv_luzhi_route);
        // Sends the start command after create, as the system does when the dialog starts the
        // service; 0 is the flags and 1 the start id.
        service = Robolectric.buildService(MyLocationService.class, startedLocationService()).create().startCommand(0, 1);
        record = start(RecordRoute.class, screen);
        // The record switch turns recording on.
        record.findViewById(R.id.record_stop).performClick();
        idle();
    }

    private Intent startedLocationService() {
        Intent started;
        do {
            // Pops started services until MyLocationService's, and discards any other service
            // started before it. Robolectric returns null once the queue is empty, so a
            // MyLocationService start must be queued.
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MyLocationService.class.getName()));
        return started;
    }

    private void close(Activity activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                // Returns right after removing, so the list is not iterated after being changed.
                controller.pause().stop().destroy();
                activities.remove(controller);
                return;
            }
        }
    }

    /** n fixes, each 0.001° (about 111 m) north of the last, handed to the service's AMap listener. */
    private void walk(int n) {
        for (int i = 0; i < n; i++) {
            // Fix i is at LAT + i × 0.001, with the first one at LAT itself, so n fixes make n − 1
            // steps.
            service.get().onLocationChanged(fix(LAT + i * 0.001));
        }
        idle();
    }

    private static AMapLocation fix(double latitude) {
        // Each value passes the service's filters: accuracy under 100 m, speed above zero and
        // error code 0.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(LNG);
        location.setAccuracy(10);
        location.setSpeed(1.3f);
        location.setErrorCode(0);
        return location;
    }

    /** Whole metres of n steps of the walk, as the screens show them. */
    private static int metres(int n) {
        float sum = 0;
        for (int i = 0; i < n; i++) {
            // Adds the distance of each 0.001° step with AMap's own calculation and keeps the
            // float sum the way the screens add it. The int cast then drops the fraction, as the
            // "米" texts do.
            sum += AMapUtils.calculateLineDistance(new LatLng(LAT + (i + 1) * 0.001, LNG), new LatLng(LAT + i * 0.001, LNG));
        }
        return (int) sum;
    }

    /** The screen stopped the service; the system then ends it. */
    private void assertStopped() {
        // The next stopped-service intent must be MyLocationService's.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MyLocationService.class.getName(), stopped.getComponent().getClassName());
        idle();
        // Robolectric does not destroy a stopped service by itself, so the test does; the field is
        // nulled so stopAll skips it.
        service.destroy();
        service = null;
    }

    /** My graffiti, 1.1 km apart northwards, one hour apart; photo i is (300 + 50 i)×600. The photo names. */
    private List<String> postGraffiti(int n) throws Exception {
        theme = routesTab();
        List<String> photos = new ArrayList<>();
        // One timestamp for all n graffiti makes this run's photo names distinct and spaces their
        // times from it.
        long now = System.currentTimeMillis();
        for (int i = 0; i < n; i++) {
            String photo = "route" + i + "-" + now + ".png";
            // Photo i is stored as a (300 + 50 i)×600 PNG under its name.
            Harness.putFile(photo, Harness.png(300 + 50 * i, 600));
            // For n = 3, graffiti 0 goes to LAT with a time 3 h back and graffiti 2 to LAT + 0.02
            // with a time 1 h back. Each step of 0.01° is about 1.1 km.
            Harness.call("POST", "/v1/map/content?user_token=" + Harness.token(),
                    "photo=" + photo + "&latitude=" + (LAT + i * 0.01) + "&longitude=" + LNG + "&realtime="
                            + (now - (n - i) * 3600000L));
            photos.add(photo);
        }
        return photos;
    }

    /** "+" → 涂鸦: CreatRoute lists my graffiti of the last week; all ticked, "下一步". */
    private Intent pickAllGraffiti() {
        final CreatRoute creat = start(CreatRoute.class, create(R.id.tv_tuya_create));
        // The pull-to-refresh wrapper's inner ListView holds the rows.
        final ListView list = ((PullToRefreshListView) creat.findViewById(R.id.activity_creat_route_listview)).getRefreshableView();
        Harness.idleUntil("my graffiti", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until child 1 has a checkbox; children without one are skipped below.
                return list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.creatroute_adpter_checkbox) != null;
            }
        });
        int ticked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.creatroute_adpter_checkbox);
            if (box != null) {
                box.performClick();
                ticked++;
            }
        }
        // The counter shows the ticked count against the limit of 30.
        assertEquals("已选择" + ticked + "/30", ((TextView) creat.findViewById(R.id.activity_creat_route_chosenum)).getText().toString());
        // The title bar's right text moves on to PerfectRoutInfo with the chosen list.
        creat.findViewById(R.id.title_bar_right_text).performClick();
        return shadowOf(creat).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static List<MyContent> chosenOf(Intent perfect) {
        // The chosen graffiti travel as a serializable extra, so the cast cannot be checked.
        return (List<MyContent>) perfect.getSerializableExtra("choselist");
    }

    /** The connection type through ChoseLineType (request 66), answered back as the system would. */
    private void chooseLineType(PerfectRoutInfo info, int choice) {
        info.findViewById(R.id.activity_perfect_rout_info_chosetype).performClick();
        // The intent of the request, which is answered below.
        Intent request = shadowOf(info).getNextStartedActivity();
        ChoseLineType chose = start(ChoseLineType.class, request);
        chose.findViewById(choice).performClick();
        // The answer goes back under the same request intent, so PerfectRoutInfo gets it for its
        // own request.
        shadowOf(info).receiveResult(request, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
    }

    private static Intent waitForStarted(final Activity activity) {
        Harness.idleUntil("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in the queue while waiting.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // get takes the intent off the queue, so the next call waits for a new screen rather than
        // returning this one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Routes tab → 我的路线 (MyMakeRoad) → 我的线路 (MyRoutes) → one of its tabs; its list once filled. */
    private ListView myRoutesTab(int tab, int listId) {
        theme.findViewById(R.id.ll_myroutes).performClick();
        mine = start(MyMakeRoad.class, shadowOf(theme).getNextStartedActivity());
        // MyMakeRoad's "no" view opens the routes section, and tab then picks its list.
        mine.findViewById(R.id.activity_my_make_road_no).performClick();
        idle();
        mine.findViewById(tab).performClick();
        idle();
        final ListView list = (ListView) mine.findViewById(listId);
        // The list loads from the backend, so the wait ends at the first row.
        Harness.idleUntil("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    /** A route of mine, posted as PerfectRoutInfo posts one; its id. */
    private static String publishRoad(String name) throws Exception {
        // A JSON body with two gisinfo rows of five numbers each, in the same order as the gisinfo
        // file: longitude, then latitude.
        String answer = Harness.call("POST", "/v1/map/road?user_token=" + Harness.token(),
                "{\"roadname\":\"" + name + "\",\"pictureurl\":\"c.png\",\"description\":\"d\",\"gisinfo\":[[" + LNG + "," + LAT
                        + ",1111,1388,0],[" + LNG + "," + (LAT + 0.01) + ",0,0,0]]}");
        // Extracts the digits after "roadid". If the answer has no match, replaceAll leaves it
        // whole.
        return answer.replaceAll(".*\"roadid\":(\\d+).*", "$1");
    }

    private List<Api.Row> myRoads() {
        List<Api.Row> mine = new ArrayList<>();
        for (Api.Row road : Harness.rows(Harness.backend().api.roads)) {
            // A road's userid is compared with the token as text.
            if (String.valueOf(road.get("userid")).equals(Harness.token())) {
                mine.add(road);
            }
        }
        return mine;
    }

    private static View findText(View view, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text, or null when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text a view settles on: the service's 1 s timer also repaints it, from its own thread. */
    private static void assertShows(final String expected, final View view) {
        // Waits for the text instead of checking once, since a repaint from the timer can come
        // between two checks.
        Harness.idleUntil(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(((TextView) view).getText().toString());
            }
        });
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now, including handlers posted by the
        // screens.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
