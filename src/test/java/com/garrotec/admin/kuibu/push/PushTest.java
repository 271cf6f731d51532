/*
 * Robolectric tests that drive the app's push handling and forced-update flow against the backend
 * that Harness provides. Push tests broadcast intents the way the push SDK hands them to the app's
 * receiver. They then assert the prompt dialog, the refresh broadcast, the badge counts posted on
 * EventBus and the screen ProcessActivity opens for each pushtype. Activities are started through
 * start(), which records every controller so stopAll can tear it down after the test. Because the
 * app's work finishes on later loops or network replies, most checks poll with Harness.idleUntil
 * instead of asserting at once.
 */
package com.garrotec.admin.kuibu.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyMessageNum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.DownNewApkService;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.FriendActivity;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoList;
import com.garrotec.admin.kuibu.qkbb.activity.MeetFriend;
import com.garrotec.admin.kuibu.qkbb.activity.MyMakeRoad;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.activity.ProcessActivity;
import com.garrotec.admin.kuibu.qkbb.activity.ReceiveComment;
import com.garrotec.admin.kuibu.qkbb.activity.ReceiveLike;
import com.garrotec.admin.kuibu.qkbb.activity.ShowDiglog;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.MustUpdateApplicationDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a push does on arrival and on a tap (JPushBroadcast, ReceivePushBroadCast,
 * ProcessActivity), the comments and likes I received, and the forced app update.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Where DownNewApkService fetches the new app from (its path: the stand-in takes every host). */
    private static final String APK = "/download/app_android.apk";
    /**
     * Every controller built by start(); stopAll takes each one through pause, stop and destroy
     * after the test.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Only b13 registers this with EventBus, so stopAll checks isRegistered before unregistering
     * it.
     */
    private final Counts counts = new Counts();
    /**
     * Filled lazily by app(); use that method, not this field.
     */
    private Application app;

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test, so what Harness.backend() returns is shared by the whole
        // class, including its settings map.
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        // JUnit fixes no order between two @After methods of one class, so this check must not
        // depend on stopAll having run.
        Harness.callsWentOverTls();
    }

    @After
    public void stopAll() {
        // Activities are torn down in the order they were started.
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        if (EventBus.getDefault().isRegistered(counts)) {
            EventBus.getDefault().unregister(counts);
        }
        // b15 writes these two keys and sets a newer app version; removing them keeps that version
        // from reaching later tests through the shared backend.
        Harness.backend().api.settings.remove("androidver");
        Harness.backend().api.settings.remove("versionremark");
    }

    @Test
    public void b13_refreshOnArrivalAndOpenOnATap() throws Exception {
        // Registered before the main screen opens, so the count it posts on opening is the first
        // value next() returns.
        EventBus.getDefault().register(counts);
        Activity theme = messagesTab();
        assertEquals(0, counts.next()); // counted on opening
        String stranger = Harness.user("b13");
        // The invitation is created before the push so that tapping it later has a real invitation
        // id to carry.
        String invitation = invite(stranger, "一起走");

        // A received notification of pushtype 1 should yield a second badge count, the visible
        // messages view, a refresh broadcast and a prompt showing the alert text.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"pushtype\":1}", "有人想加你为好友");
        assertEquals(1, counts.next());
        assertEquals(View.VISIBLE, theme.findViewById(R.id.dfv_fragment_mymessage).getVisibility());
        assertTrue(broadcastSent("com.kuibu.refreshData"));
        assertEquals("有人想加你为好友", promptText());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "有人想加你为好友"); // no payload: opens nothing, no crash
        // pushtype is sent as a string here, and ProcessActivity must receive every field as a
        // string extra under the same key.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushtype\":\"1\",\"invitationid\":\"" + invitation
                + "\",\"friendid\":\"" + stranger + "\",\"reason\":\"一起走\"}", "有人想加你为好友");
        Intent process = started(ProcessActivity.class);
        assertEquals("1", process.getStringExtra("pushtype"));
        assertEquals(invitation, process.getStringExtra("invitationid"));
        assertEquals(stranger, process.getStringExtra("friendid"));
        assertEquals("一起走", process.getStringExtra("reason"));
        // The activity is started from a broadcast receiver, not from an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((process.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void b14_promptWhenACustomPushArrives() throws Exception {
        Harness.signUp();
        String stranger = Harness.user("b14");
        String invitation = invite(stranger, "同行");

        // A custom message, unlike a notification, gets no system notification, so the prompt is
        // the only way to act on it.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"pushtype\":2,\"invitationid\":\"" + invitation + "\"}", "对方接受了你的邀请");
        assertEquals("对方接受了你的邀请", promptText());
        // The positive button must both start ProcessActivity and dismiss the prompt, as checked
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.authorize_dialog_positive).performClick();
        Intent process = started(ProcessActivity.class);
        // The payload's numeric 2 arrives as the string "2".
        assertEquals("2", process.getStringExtra("pushtype"));
        assertEquals(invitation, process.getStringExtra("invitationid"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(FriendActivity.class.getName(), opened(process).getComponent().getClassName());
    }

    @Test
    public void a60_openWhatANotificationPointsTo() throws Exception {
        Harness.signUp();
        String stranger = Harness.user("a60");
        String invitation = invite(stranger, "来吧");
        // post() returns the first value in the reply's data, here the new content's id.
        String content = post("map/content", Harness.token(), "words=涂鸦&latitude=39.9&longitude=116.4");

        // For pushtype 1 the opened screen receives the backend's invitation list as raw JSON in
        // "result"; the first invitation must be the one made above.
        Intent meet = opened(open("{\"pushtype\":1,\"invitationid\":\"" + invitation + "\",\"friendid\":\"" + stranger + "\",\"reason\":\"来吧\"}"));
        assertEquals(MeetFriend.class.getName(), meet.getComponent().getClassName());
        JSONObject shown = new JSONObject(meet.getStringExtra("result")).getJSONObject("data").getJSONArray("invitations").getJSONObject(0);
        assertEquals(invitation, shown.getString("invitationid"));
        assertEquals("来吧", shown.getString("reason"));

        // Pushtype 11 looks the content up and passes it as a one-item list of NearContent.
        Intent graffiti = opened(open("{\"pushtype\":11,\"contentid\":\"" + content + "\"}"));
        assertEquals(GraffitiInfoList.class.getName(), graffiti.getComponent().getClassName());
        NearContent near = (NearContent) ((List<?>) graffiti.getSerializableExtra("nearContentList")).get(0);
        assertEquals(content, near.getContentid());
        assertEquals("涂鸦", near.getWords());

        String road = post("map/road", Harness.token(), "roadname=晨走&description=沿河");
        // Before the user joins the road, pushtype 12 shows the road's details.
        Intent info = opened(open("{\"pushtype\":12,\"roadid\":\"" + road + "\"}"));
        assertEquals(GameInfomation.class.getName(), info.getComponent().getClassName());
        assertEquals("晨走", info.getStringExtra("roadname"));
        // Joining returns the group and instance ids that a pushtype 3 payload carries.
        JSONObject joined = new JSONObject(Harness.call("PUT", "/v1/users/join?user_token=" + Harness.token(),
                "roadid=" + road)).getJSONObject("data").getJSONObject("UserGameData");
        Intent playBack = opened(open("{\"pushtype\":3,\"roadid\":\"" + road + "\",\"groupid\":\"" + joined.get("groupid")
                + "\",\"instid\":\"" + joined.get("instid") + "\"}"));
        assertEquals(PlayBack.class.getName(), playBack.getComponent().getClassName());
        assertEquals(joined.get("instid").toString(), playBack.getStringExtra("instid"));
        assertEquals("沿河", playBack.getStringExtra("description"));
        // The same payload as the pushtype 12 tap above now opens PlayBack, because the user has
        // joined.
        Intent joinedInfo = opened(open("{\"pushtype\":12,\"roadid\":\"" + road + "\"}")); // joined now: the live screen
        assertEquals(PlayBack.class.getName(), joinedInfo.getComponent().getClassName());
        assertEquals("沿河", joinedInfo.getStringExtra("description"));

        Harness.offline(() -> { // no connection: the screen closes instead of spinning on
            // Offline, the lookup behind pushtype 11 fails; the test waits for the screen to
            // finish.
            final Activity offline = start(open("{\"pushtype\":11,\"contentid\":\"" + content + "\"}"));
            Harness.idleUntil("the screen closed", () -> offline.isFinishing());
            return null;
        });
    }

    @Test
    public void a61_commentsReceivedOnMyGraffitiAndAlbums() throws Exception {
        Harness.signUp();
        String me = Harness.token();
        String content = post("map/content", me, "words=我的涂鸦&latitude=39.9&longitude=116.4");
        // post() returns the album's id as a string; a61 compares it with Album.getAlbumid() as a
        // long.
        String album = post("album", me, "albumname=我的专辑&albumtype=2");
        String stranger = Harness.user("a61");
        post("map/content/reply", stranger, "contentid=" + content + "&content=画得好");
        post("album/reply", stranger, "albumid=" + album + "&content=专辑不错");

        // The replyid in the payload is not used by the assertions; the list shows every comment
        // received, not only the one pushed.
        Activity comments = start(opened(open("{\"pushtype\":9,\"contentid\":\"" + content + "\",\"replyid\":\"1\"}")));
        assertEquals(ReceiveComment.class, comments.getClass());
        // The album reply was posted after the graffiti reply and comes first, at child 1; rows
        // are children 1 to n.
        ListView list = rows(comments, R.id.receivecomment_lv, 2);
        assertEquals("专辑不错", text(list.getChildAt(1), R.id.receive_pinglun_content));
        assertEquals("a61", text(list.getChildAt(1), R.id.receive_pinglun_name));
        assertEquals("画得好", text(list.getChildAt(2), R.id.receive_pinglun_content));

        // Clicking an album comment opens AlbumInfomation with the album; clicking a graffiti
        // comment opens GraffitiInfoList.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Album shown = (Album) started(AlbumInfomation.class).getSerializableExtra("album");
        assertEquals(Long.parseLong(album), shown.getAlbumid());
        list.performItemClick(list.getChildAt(2), 2, 2);
        NearContent near = (NearContent) ((List<?>) started(GraffitiInfoList.class).getSerializableExtra("nearContentList")).get(0);
        assertEquals(content, near.getContentid());

        // Leaving through the title bar finishes the screen and sends the refresh broadcast, so
        // other screens can reload their counts.
        comments.findViewById(R.id.receivecomment_titlebar).performClick();
        assertTrue(comments.isFinishing());
        assertTrue(broadcastSent("com.kuibu.refreshData"));
    }

    @Test
    public void a62_likesReceived() throws Exception {
        Harness.signUp();
        String me = Harness.token();
        String content = post("map/content", me, "words=我的涂鸦&latitude=39.9&longitude=116.4");
        String album = post("album", me, "albumname=我的专辑&albumtype=2");
        String stranger = Harness.user("a62");
        Harness.call("PUT", "/v1/map/content/like?user_token=" + stranger + "&contentid=" + content, "");
        // Likes are listed newest first by time; both likes in one millisecond would leave their
        // order open.
        final long contentLiked = System.currentTimeMillis();
        Harness.idleUntil("a later time for the second like", new Callable<Boolean>() { // newest first: not the same millisecond
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > contentLiked;
            }
        });
        // Liked after the clock moved on, so the album like sorts above the content like, at child
        // 1.
        Harness.call("PUT", "/v1/album/like?user_token=" + stranger + "&albumid=" + album, "");

        Activity likes = start(opened(open("{\"pushtype\":10,\"contentid\":\"" + content + "\"}")));
        assertEquals(ReceiveLike.class, likes.getClass());
        ListView list = rows(likes, R.id.receivezan_lv, 2);
        assertEquals("a62", text(list.getChildAt(1), R.id.receive_like_name));
        assertEquals("赞了你的专辑", text(list.getChildAt(1), R.id.receive_like_albumname));
        assertEquals("赞了你的涂鸦", text(list.getChildAt(2), R.id.receive_like_albumname));
        // Only a graffiti like shows the liked item's words; the album like row is not checked for
        // this view.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.receive_like_textview).getVisibility());
        assertEquals("我的涂鸦", text(list.getChildAt(2), R.id.receive_like_textview));

        list.performItemClick(list.getChildAt(2), 2, 2);
        NearContent near = (NearContent) ((List<?>) started(GraffitiInfoList.class).getSerializableExtra("nearContentList")).get(0);
        assertEquals(content, near.getContentid());

        // action=2 takes both likes back, so a refresh should find none.
        Harness.call("PUT", "/v1/map/content/like?user_token=" + stranger + "&contentid=" + content + "&action=2", "");
        Harness.call("PUT", "/v1/album/like?user_token=" + stranger + "&albumid=" + album + "&action=2", "");
        final PullToRefreshListView pull = (PullToRefreshListView) likes.findViewById(R.id.receivezan_lv);
        // The listener sits in a private library field; calling it directly runs the same reload
        // that a pull-down gesture would.
        Field pulled = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        pulled.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) pulled.get(pull)).onPullDownToRefresh(pull);
        // An adapter count of 2 holds only the list's two extra items, with no like rows.
        Harness.idleUntil("no likes left", () -> list.getAdapter().getCount() == 2);
        // With no likes the list stays visible; the screen does not hide it.
        assertEquals(View.VISIBLE, pull.getVisibility());

        likes.findViewById(R.id.title_bar_left_button).performClick();
        assertTrue(likes.isFinishing());
        assertTrue(broadcastSent("com.kuibu.refreshData"));
    }

    @Test
    public void b15_forceAnAppUpdate() throws Exception {
        // The bytes are uploaded to the backend at APK, then read back from the saved file to
        // prove the download wrote exactly them.
        byte[] apk = "PK new app".getBytes("UTF-8");
        Harness.call("PUT", APK, new String(apk, "UTF-8"));
        // The intent signUp returns opens the main screen; pager 2 selects the tab holding
        // ll_myroutes.
        Intent main = Harness.signUp();
        main.putExtra("pager", 2);
        Activity theme = start(main);
        // Set only after the main screen is up, so the version check that shows the dialog happens
        // when MyMakeRoad opens.
        Harness.backend().api.settings.put("androidver", "3.6.3");
        // The Java literal holds a backslash and an n, and the dialog must show a real line break.
        Harness.backend().api.settings.put("versionremark", "新版本 3.6.3\\n必须更新");
        theme.findViewById(R.id.ll_myroutes).performClick();
        start(started(MyMakeRoad.class));
        final Dialog[] update = new Dialog[1];
        Harness.idleUntil("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only a showing dialog with update_text counts, so an earlier dialog is not taken
                // for the update dialog.
                update[0] = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.update_text) != null ? dialog : null;
                return update[0] != null;
            }
        });
        assertEquals("新版本 3.6.3\n必须更新", text(update[0].getWindow().getDecorView(), R.id.update_text));

        update[0].findViewById(R.id.update_sure).performClick(); // on mobile data: a warning first
        assertEquals("未打开WIFI，\n是否更新...", text(update[0].getWindow().getDecorView(), R.id.update_text));
        // The first confirm on mobile data starts no download, only a warning in the same dialog.
        assertNull(startedService(DownNewApkService.class));
        update[0].findViewById(R.id.update_sure).performClick();
        Intent download = startedService(DownNewApkService.class);

        // The service is run by hand with start id 1; Robolectric does not run a service just
        // because its start was recorded.
        ServiceController<DownNewApkService> service = Robolectric.buildService(DownNewApkService.class, download).create().startCommand(0, 1);
        // The install intent has an action, data and type but no component, so started(null)
        // matches it.
        Intent install = started(null);
        // The file name carries the version 3.6.3 from the backend settings.
        File file = new File(SDCardHelper.getSDCardBasePath(), "keeboo/kuibu_3.6.3.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + file, install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        // The download's progress runs as a foreground notification with id 421 and ends at 100.
        assertEquals(421, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        // After handing the APK to the installer, the app kills its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void a63_confirmAnUpdateOverMobileData() {
        // ShowDiglog asks at once whether to update; its positive button starts the download
        // service.
        start(new Intent(app(), ShowDiglog.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, so it is idled before the service
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The download intent must carry isdown set to true.
        assertTrue(startedService(DownNewApkService.class).getBooleanExtra("isdown", false));
    }

    @Test
    public void unknownOrIncompletePushesOpenAndPromptNothing() throws Exception {
        messagesTab();
        // Dialogs shown by opening the main screen are counted first, so only the pushes below can
        // change the total.
        int dialogs = ShadowDialog.getShownDialogs().size();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"pushtype\":99}", "?");
        // Pushtype 4 with a roadid is also expected to open no prompt and send no refresh.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"pushtype\":4,\"roadid\":\"1\"}", "有人@你");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"pushtype\":99}", "?");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(broadcastSent("com.kuibu.refreshData"));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushtype\":99,\"contentid\":\"1\"}", "?");
        // A pushtype 1 tap without friendid and reason must not start ProcessActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"pushtype\":1,\"invitationid\":\"1\"}", "?"); // no friendid, reason
        // Drains every started activity and checks that none is ProcessActivity.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), ProcessActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void aFailedDownloadInstallsNothingAndAKeptApkInstallsAtOnce() throws Exception {
        Harness.signUp();
        File file = new File(SDCardHelper.getSDCardBasePath(), "keeboo/kuibu_3.6.3.apk");
        // Run offline, so the download fails.
        Harness.offline(() -> {
            Intent intent = new Intent(app(), DownNewApkService.class);
            Robolectric.buildService(DownNewApkService.class, intent).create().startCommand(0, 1);
            // The end is found through the service's log line starting "onFinished", since a
            // failed download starts nothing to wait for.
            Harness.idleUntil("the download's end", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownNewApkService")) {
                        if (item.msg.startsWith("onFinished")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                assertFalse(next.toString(), Intent.ACTION_VIEW.equals(next.getAction()));
            }
            assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
            // A failed download leaves no partial file behind.
            assertFalse(file.exists());

            // With the file already in place, start id 2 must install at once without a download:
            // the backend is still unreachable.
            Files.write(file.toPath(), "PK kept".getBytes("UTF-8"));
            Robolectric.buildService(DownNewApkService.class, intent).create().startCommand(0, 2);
            Intent install = shadowOf(app()).getNextStartedActivity();
            assertEquals("file://" + file, install.getData().toString());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            return null;
        });
    }

    @Test
    public void onWifiTheFirstConfirmDownloads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi the first confirm starts the download, unlike b15 on mobile data, where a
        // warning comes first.
        new MustUpdateApplicationDialog(activity, "新版本", "女").showDialogs();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        assertNotNull(startedService(DownNewApkService.class));
    }

    // ---- helpers

    /** The unread-message counts the main screen posts for its badge, in order. */
    public static class Counts {
        /**
         * Every count received, in order; read is the index of the next one next() will return.
         */
        private final List<Integer> nums = new ArrayList<>();
        private int read;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCount(MyMessageNum count) {
            nums.add(count.getNum());
        }

        /**
         * Waits until a count past read has arrived, then returns it and moves on; each count is
         * returned once, in arrival order.
         */
        public int next() {
            Harness.idleUntil("a message count", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return nums.size() > read;
                }
            });
            return nums.get(read++);
        }
    }

    /**
     * Looked up once per test instance, since JUnit makes a new instance for each test.
     */
    private Application app() {
        if (app == null) {
            app = RuntimeEnvironment.getApplication();
        }
        return app;
    }

    private Activity messagesTab() {
        Intent main = Harness.signUp();
        // pager 4 opens the messages tab; b15 uses 2 for the routes tab.
        main.putExtra("pager", 4);
        return start(main);
    }

    /**
     * The intent needs an explicit component; the class is loaded by that name and built with the
     * intent, so getIntent() in the activity returns it.
     */
    private Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, making it visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            // Runs what those lifecycle steps posted, so the first screen state is ready on
            // return.
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test at once.
            throw new AssertionError(e);
        }
    }

    /** Sends what the push service sends the app's receiver: the action, the payload and the alert text. */
    private void push(String action, String extras, String alert) {
        Intent intent = new Intent(action);
        // The package name is added as a category, as the push SDK does, so an intent filter on
        // that category matches.
        intent.addCategory(app().getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString(JPushInterface.EXTRA_EXTRA, extras);
        bundle.putString(JPushInterface.EXTRA_ALERT, alert);
        // A fixed notification id; the tests never check it.
        bundle.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        intent.putExtras(bundle);
        app().sendBroadcast(intent);
        // Receivers run during this idle, so their prompts and starts are visible as soon as push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a notification with this payload: the ProcessActivity intent it starts. */
    private Intent open(String extras) {
        // The alert is empty because a tap only needs the payload.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras, "");
        // Fails through idleUntil if the tap starts no ProcessActivity.
        return started(ProcessActivity.class);
    }

    /** Runs ProcessActivity on the intent; the screen it opens. */
    private Intent opened(Intent process) {
        final Activity activity = start(process);
        // Polls this activity's own queue, not the application's, for the screen ProcessActivity
        // forwards to once its backend lookup returns.
        Harness.idleUntil("the screen a push opens", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // Takes the intent off the queue, so a second call waits for the next start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next started activity of this class (one named by its action alone, if null), skipping others. */
    private Intent started(final Class<?> type) {
        final Intent[] found = new Intent[1];
        Harness.idleUntil("a started " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains the application's queue: intents of other classes are thrown away, not
                // kept for later calls.
                while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                    // With type null, only an intent with no component matches, as the install
                    // intent in b15 has none.
                    if (type == null ? next.getComponent() == null
                            : next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The next started service of this class, skipping others; null if none. */
    private Intent startedService(Class<?> type) {
        Intent next;
        // Unlike started(), this does not wait: it drains what is already recorded and returns
        // null once the queue is empty.
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    private String promptText() {
        Harness.idleUntil("the prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Only the dialog holding authorize_dialog_message is the push prompt; another
                // dialog on top keeps the wait going.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.authorize_dialog_message) != null;
            }
        });
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.authorize_dialog_message);
    }

    private boolean broadcastSent(String action) {
        // Searches every broadcast sent during the test, not only those after some point, so one
        // refresh anywhere makes it true.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static ListView rows(Activity activity, int id, final int n) {
        // The id belongs to a PullToRefreshListView; the inner ListView holds the rows.
        final ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        Harness.idleUntil(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter counts two items besides the rows, and child 0 is not a row, so n
                // rows need n + 2 items and more than n children; e.g. 2 rows need 4 items and 3
                // children.
                return list.getAdapter() != null && list.getAdapter().getCount() >= n + 2 && list.getChildCount() > n;
            }
        });
        return list;
    }

    private static String text(View view, int id) {
        // The view must be a TextView, or the cast fails the test.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A friend request from this user to me; its id. */
    private static String invite(String from, String reason) throws Exception {
        // Sent as the stranger to the signed-up user, whose token is read from Harness at call
        // time.
        Harness.call("POST", "/v1/users/friend?user_token=" + from, "friendid=" + Harness.token() + "&reason=" + reason);
        String list = Harness.call("GET", "/v1/users/invitation?user_token=" + from, null);
        // The sender's first invitation is taken, so the sender should be a fresh user with only
        // this request.
        return new JSONObject(list).getJSONObject("data").getJSONArray("invitations").getJSONObject(0).getString("invitationid");
    }

    /** A POST to /v1/path as this user; the id it answers. */
    private static String post(String path, String token, String form) throws Exception {
        String answer = Harness.call("POST", "/v1/" + path + "?user_token=" + token, form);
        JSONObject data = new JSONObject(answer).getJSONObject("data");
        // Returns the value under the first key keys() yields, or null when data is empty; the
        // forms used here answer with the new item's id.
        return data.length() == 0 ? null : data.get(data.keys().next()).toString();
    }
}
