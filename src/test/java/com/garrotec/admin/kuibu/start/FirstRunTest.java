/*
 * Checks the app's start path under Robolectric: the splash (logo) choosing between the guide and
 * the main screen by the saved "myversion" file, the guide's three clicks ending on the gender
 * choice or the main screen, the sign-up from ChoseSex, and what MyApplication starts and caches.
 * State crosses screens through files that SDCardHelper writes and through the Application's
 * fields, so tests write or delete those files before building a screen or calling app.onCreate()
 * again. Tests that need the token first wait on Account.session(), because the Application signs
 * in in the background. A printing uncaught-exception handler is put in place around each test and
 * the previous one restored afterwards.
 */
package com.garrotec.admin.kuibu.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.StepServers;
import com.garrotec.admin.kuibu.qkbb.activity.ChoseSex;
import com.garrotec.admin.kuibu.qkbb.activity.GuideActivity;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.activity.logo;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.lasque.tusdk.core.TuSdk;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;


import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and first run: splash, guide, choosing a gender, and what the Application sets
 * up (SDKs, the anonymous session, the friend and route caches).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Holds the handler that was in place before the test, so restoreTheHandler can put it back.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @BeforeClass
    public static void startBackend() {
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /**
     * The splash's CrashHandler ends the process on an uncaught exception unless a handler was set
     * before it: here that process is the test JVM, so a handler that prints comes first.
     */
    @Before
    public void keepTheProcess() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @After
    public void restoreTheHandler() {
        // The default handler is shared by the whole JVM, so without this the printing handler
        // would remain in place for the test classes that run later.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /**
     * With no "myversion" file the splash starts GuideActivity and finishes itself at once.
     */
    @Test
    public void a01_theSplashOpensTheGuideWhenNoVersionIsSaved() {
        Activity splash = Robolectric.buildActivity(logo.class).setup().get();

        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Once "1.0" is saved as "myversion" the splash goes to Theme, and JPush gets the session
     * token as a tag.
     */
    @Test
    public void a01_theSplashOpensTheMainScreenOnceTheVersionIsSavedAndTagsPushWithTheToken() throws Exception {
        String token = Account.session();
        SDCardHelper.saveStringToSDCardCustomDir("1.0", "myversion");

        Activity splash = Robolectric.buildActivity(logo.class).setup().get();

        assertEquals(Theme.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(JPushInterface.getTags().contains(token));

        Files.write(new File(SDCardHelper.getSDCardBasePath(), "keeboo/logoname").toPath(), Harness.png(40, 80)); // shown 3 s
        final Activity left = Robolectric.buildActivity(logo.class).setup().get();
        // Back is pressed before the logo's three seconds end, so the timed start of the main
        // screen must not happen: the test idles for 4 s of wall time, one more than the logo is
        // shown, then expects no started activity.
        left.onBackPressed();
        final long end = System.currentTimeMillis() + 4000;
        Harness.idleUntil("the logo's three seconds", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(left).getNextStartedActivity()); // back left the splash: no main screen after it
    }

    /**
     * The first two clicks page the guide on and the third, once the button reads "立即体验", opens
     * ChoseSex while no "isFirstLogin" file exists, saving "1.0" as "myversion".
     */
    @Test
    public void a02_theGuideEndsOnTheGenderChoiceOnFirstRun() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Button button = (Button) guide.findViewById(R.id.btn_guide_start);

        button.performClick();
        button.performClick();
        assertEquals("立即体验", button.getText().toString());
        button.performClick();

        assertEquals(ChoseSex.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1.0", SDCardHelper.loadFileFromSdCard("myversion", guide));
    }

    @Test
    public void a02_theGuideAfterAnUpdateGoesToTheMainScreen() {
        // A saved "isFirstLogin" of "0.9" marks a user who has run an older version; the same
        // three clicks then lead to Theme instead of ChoseSex.
        SDCardHelper.saveStringToSDCardCustomDir("0.9", "isFirstLogin");
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Button button = (Button) guide.findViewById(R.id.btn_guide_start);

        for (int i = 0; i < 3; i++) {
            button.performClick();
        }

        assertEquals(Theme.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Harness.signUp drives the gender choice and returns the main screen's intent; photo and sex
     * are awaited at the backend rather than asserted at once, then "男" in "性别", "1.0" in
     * "isFirstLogin" and the chat connected as the token are checked.
     */
    @Test
    public void a03_choosingAGenderOnFirstRunSignsUp() {
        Account.session();

        Intent main = Harness.signUp();

        assertEquals(Theme.class.getName(), main.getComponent().getClassName());
        final String token = Harness.token();
        final Api.Row user = Harness.backend().api.users.get(Long.parseLong(token));
        Harness.idleUntil("the photo and the sex at the backend",
                () -> "avatar_boy.png".equals(user.get("photo")) && Long.valueOf(1).equals(user.get("gender")));
        assertEquals("男", SDCardHelper.loadFileFromSdCard("性别", null));
        assertEquals("1.0", SDCardHelper.loadFileFromSdCard("isFirstLogin", null));
        assertEquals(token, RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void a03_aSignUpThatCannotReadTheDeviceIdClosesItsDialog() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Account.session();
        // With the Application's token cleared, clicking the boy button signs up again from
        // scratch.
        app.setUser_token(null); // as when the start could not sign in
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Without the phone-state permission the device id cannot be read; the progress dialog
        // must still close and ChoseSex must stay open. The permission is restored in finally so
        // that later tests can read the id.
        phone.setReadPhoneStatePermission(false);
        try {
            Activity choseSex = Robolectric.buildActivity(ChoseSex.class).setup().get();
            choseSex.findViewById(R.id.chose_sex_boy).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            Harness.idleUntil("the progress dialog closed", () -> !progress.isShowing());
            assertFalse(choseSex.isFinishing());
        } finally {
            phone.setReadPhoneStatePermission(true);
        }
    }

    /**
     * Robolectric creates the Application before each test, so its onCreate has already run: it
     * started StepServers, initialised the image loader, turned on TuSdk debug logging and
     * registered itself on EventBus's default bus.
     */
    @Test
    public void b01_theApplicationSetsUpItsSdksAndTheStepDaemon() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        assertEquals(StepServers.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(TuSdk.isDebugLog());
        assertTrue(EventBus.getDefault().isRegistered(app));
    }

    /**
     * The anonymous sign-in sends the saved "deviceid", and the token ends up in three places: the
     * Application, the "im_token" file and the chat client's current user id.
     */
    @Test
    public void b02_theAppSignsInAnonymouslyAtItsStartAndConnectsTheChat() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        final String token = Account.session();

        Api.Row user = Harness.backend().api.users.get(Long.parseLong(token));
        assertEquals(SDCardHelper.loadFileFromSdCard("deviceid", null), user.get("deviceid"));
        assertEquals(token, app.getUser_token());
        assertEquals(token, SDCardHelper.loadFileFromSdCard("im_token", null));
        assertEquals(token, RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void b02_aSavedTokenIsKeptAtTheNextStart() {
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String token = Account.session();
        String device = SDCardHelper.loadFileFromSdCard("deviceid", null);
        // Deleting "im_token" and rerunning onCreate stands for the next start; the file
        // reappearing shows that start has finished, and the token and the saved "deviceid" must
        // both be unchanged.
        SDCardHelper.deleteFileFromSdCard("im_token");

        app.onCreate();

        Account.waitForFile("im_token");
        assertEquals(token, SDCardHelper.loadFileFromSdCard("im_token", null));
        assertEquals(token, Harness.token());
        assertEquals(device, SDCardHelper.loadFileFromSdCard("deviceid", null)); // the saved id, not a new one
    }

    /**
     * Builds a mutual friendship (each side adds the other), a nickname for the friend and a road
     * made by the friend that this user joins, then reruns onCreate.
     */
    @Test
    public void b04_eachStartCachesTheFriendsAndTheJoinedRoutes() throws Exception {
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String token = Account.session();
        String friend = Account.newUser();
        Harness.call("POST", "/v1/users/friend?user_token=" + token + "&friendid=" + friend, null);
        Harness.call("POST", "/v1/users/friend?user_token=" + friend + "&friendid=" + token, null);
        Harness.call("PUT", "/v1/users/nickname?user_token=" + friend + "&nickname=walker", null);
        String road = new JSONObject(Harness.call("POST", "/v1/map/road?user_token=" + friend + "&roadname=river", null))
                .getJSONObject("data").getString("roadid");
        JSONObject joined = new JSONObject(Harness.call("PUT", "/v1/users/join?user_token=" + token + "&roadid=" + road, null))
                .getJSONObject("data").getJSONObject("UserGameData");

        app.onCreate();

        // The start must write "frienddata" with the friend first, "roadjson" listing the road,
        // and a file named by the road id holding the groupid and instid the join returned.
        JSONArray friends = new JSONArray(Account.waitForFile("frienddata"));
        assertEquals(friend, friends.getJSONObject(0).getString("userid"));
        JSONObject roads = new JSONObject(Account.waitForFile("roadjson"));
        assertEquals(road, roads.getJSONObject("data").getJSONArray("UserGameData").getJSONObject(0).getString("roadid"));
        JSONObject ids = new JSONObject(Account.waitForFile(road));
        assertEquals(joined.getString("groupid"), ids.getString("groupid"));
        assertEquals(joined.getString("instid"), ids.getString("instid"));
        // The Application's friend list fills after the files are written, so the test waits for
        // it before findFriendById.
        Harness.idleUntil("the friend list", () -> !app.getFriendInfoList().isEmpty());
        assertEquals("walker", app.findFriendById(friend).getNickname());
    }
}
