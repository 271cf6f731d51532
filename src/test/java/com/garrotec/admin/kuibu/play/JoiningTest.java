/*
 * These Robolectric tests walk a signed-up user through joining a route: the detail page, the
 * older detail screen, the map preview, the team list, the password dialog and the invitation
 * list. Each test seeds users, routes, memberships and friendships through Stage, then builds the
 * screen from an Intent shaped like the app's own. It taps views, or hands links straight to the
 * page's WebViewClient, and waits with Harness.idleUntil for the asynchronous outcome. It then
 * checks the Intent that was started and the rows held by Stage.api(). The static helpers here and
 * in PlaybackTest (opened, row) are shared between the two classes.
 */
package com.garrotec.admin.kuibu.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.NetworkDispatcher;
import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.JoinGroup;
import com.garrotec.admin.kuibu.qkbb.activity.LookThisWay;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.activity.Route_details;
import com.garrotec.admin.kuibu.qkbb.activity.Team;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining a route: its page, the map preview, a team, a password, inviting friends (A33–A36, B29). */
@RunWith(RobolectricTestRunner.class)
public class JoiningTest {

    /**
     * Runs once before any test of this class, so all tests share the backend set up here; each
     * test then calls Stage.signUp and seeds its own data.
     */
    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /** The detail page's Intent as the route lists put it for a route not joined yet. */
    static Intent detailsOf(String roadid) {
        // parseLong throws NumberFormatException for an id that is not a decimal number, so only
        // ids handed out by Stage.road belong here.
        Api.Row road = Stage.api().roads.get(Long.parseLong(roadid));
        // Route length 375 and step length 80 are fixed rather than read from the row; a33 checks
        // that the 375 reaches the PlayBack Intent unchanged. ispublic is read as a Number and
        // sent as an int, so the 20 that lockedRoad writes reaches the screen as the locked flag.
        return new Intent(RuntimeEnvironment.getApplication(), GameInfomation.class).putExtra("roadid", roadid)
                .putExtra("roadname", road.get("roadname").toString()).putExtra("roadsteplenth", 375)
                .putExtra("detailurl", "road").putExtra("starttime", road.get("starttime").toString())
                .putExtra("ispublic", ((Number) road.get("ispublic")).intValue()).putExtra("steplength", 80)
                .putExtra("imagename", road.get("pictureurl").toString()).putExtra("description", road.get("description").toString());
    }

    /** Taps a link of the route page that the detail screen shows. */
    static void follow(Activity details, String link) {
        WebView web = (WebView) details.findViewById(R.id.game_info_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /** Waits for the route screen the join opens and returns its Intent. */
    static Intent playBackFrom(final Activity activity) {
        // peekNextStartedActivity leaves the Intent queued, so PlaybackTest.opened can then take
        // it and check that it targets PlayBack.
        Harness.idleUntil("the route screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return PlaybackTest.opened(activity, PlayBack.class);
    }

    /**
     * Clicks the right-hand control of the given title bar: its text when VISIBLE, otherwise its
     * button. Both ids are looked up inside that bar, so a screen with other title bars still gets
     * the right control.
     */
    static void tapRight(Activity activity, int titleBar) {
        View bar = activity.findViewById(titleBar);
        View text = bar.findViewById(R.id.title_bar_right_text);
        (text.getVisibility() == View.VISIBLE ? text : bar.findViewById(R.id.title_bar_right_button)).performClick();
    }

    /**
     * Makes a route by a separate author, then edits its stored row directly: ispublic 20 plus a
     * pwd is what the password tests treat as a locked route.
     */
    static String lockedRoad(String name, String password) {
        String roadid = Stage.road(Harness.user("口令作者"), name);
        Api.Row road = Stage.api().roads.get(Long.parseLong(roadid));
        road.put("ispublic", 20);
        road.put("pwd", password);
        return roadid;
    }

    @Test
    public void a33_detailPageSharesAndJoins() {
        Stage.signUp();
        String me = Harness.token();
        String roadid = Stage.road(Harness.user("详情作者"), "A33 古城墙");
        GameInfomation details = Robolectric.buildActivity(GameInfomation.class, detailsOf(roadid)).setup().get();
        // Only the path and roadid are checked, so the host and any other query parameters may
        // vary.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.game_info_webview)).getLastLoadedUrl().contains("/activepage/road.html?roadid=" + roadid));

        // Cleared first so that the wait below can only end on a request sent by this tap, not one
        // left over from an earlier test.
        SendMessageToWX.lastRequest = null;
        tapRight(details, R.id.game_info_titlebarview);
        // The share choices open in a PopupWindow, and the shadow application's latest popup is
        // the one the right-hand tap just opened.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.tv_share_popwindow_weixinfriend).performClick();
        Harness.idleUntil("the WeChat share", () -> SendMessageToWX.lastRequest != null);
        assertEquals(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.lastRequest.scene);
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.endsWith("road.html?roadid=" + roadid));

        // Joining goes through the page's link; the new membership row, the Intent's instid and
        // the file named after the roadid must all carry the same instid.
        follow(details, "kuibu://join");
        Intent opened = playBackFrom(details);
        Api.Row inst = Stage.inst(me, roadid);
        assertNotNull(inst);
        assertEquals(inst.get("instid").toString(), opened.getStringExtra("instid"));
        assertEquals(375, opened.getIntExtra("roadsteplenth", 0));
        // The screen saves the membership under a file named after the route id, and it is read
        // back with the same SDCardHelper.
        assertTrue(SDCardHelper.loadFileFromSdCard(roadid, details).contains(inst.get("instid").toString()));
        assertTrue(details.isFinishing());
    }

    @Test
    public void a33_routeDetailsJoinsAndLooks() {
        Stage.signUp();
        String me = Harness.token();
        String roadid = Stage.road(Harness.user("旧详情作者"), "A33 旧版详情");
        Route_details details = Robolectric.buildActivity(Route_details.class, new Intent()
                .putExtra("roadid", roadid).putExtra("roadname", "A33 旧版详情")).setup().get();
        // The look button opens LookThisWay at once, so no wait is needed before the started
        // Intent is taken.
        details.findViewById(R.id.route_details_look).performClick();
        Intent opened = PlaybackTest.opened(details, LookThisWay.class);
        details.findViewById(R.id.route_details_button).performClick();
        // Waits for both the server row and the local "instid" file, since the screen writes the
        // file only after the join answer arrives.
        Harness.idleUntil("the membership", () -> Stage.inst(me, roadid) != null && SDCardHelper.loadFileFromSdCard("instid", details) != null);
        assertTrue(SDCardHelper.loadFileFromSdCard("instid", details).contains(Stage.inst(me, roadid).get("instid").toString()));
    }

    @Test
    public void a34_previewOnTheMapThenJoin() {
        Stage.signUp();
        String me = Harness.token();
        String roadid = Stage.road(Harness.user("预览作者"), "A34 江边");
        String friend = Harness.user("江边的朋友");
        // The friend joins before the preview opens, so the preview's list of friends on this
        // route is expected to hold exactly one entry.
        Stage.befriend(me, friend);
        Stage.join(friend, roadid, null, null);
        Intent preview = detailsOf(roadid).setClass(RuntimeEnvironment.getApplication(), LookThisWay.class);
        // Counts the Volley dispatcher threads before the screen starts, so that after destroy the
        // test can wait for the count to drop back to this number.
        final long queues = dispatchers();
        ActivityController<LookThisWay> controller = Robolectric.buildActivity(LookThisWay.class, preview).setup();
        final LookThisWay look = controller.get();
        final AdapterView<?> friends = (AdapterView<?>) look.findViewById(R.id.lookthisway_horizontalscrollview);
        Harness.idleUntil("the friends on the route", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, look.findViewById(R.id.look_this_way_havefriend).getVisibility());
        look.findViewById(R.id.tv_lookthisway_join).performClick();
        Intent opened = playBackFrom(look);
        assertEquals(Stage.inst(me, roadid).get("instid").toString(), opened.getStringExtra("instid"));
        // Destroying the screen should stop its request queue; the wait ends only once the
        // dispatcher count is back to the starting value.
        controller.pause().stop().destroy();
        Harness.idleUntil("its request queue stopped", () -> dispatchers() == queues);

        // a route with no points on the map: the wait ends with a notice
        Stage.api().roads.get(Long.parseLong(roadid)).put("gis", new ArrayList<>());
        // The same preview Intent is reused, now for a route whose gis list is empty.
        Robolectric.buildActivity(LookThisWay.class, preview).setup();
        // Taken right after setup, this is the wait dialog the preview shows while it loads the
        // route.
        final Dialog wait = ShadowDialog.getLatestDialog();
        Harness.idleUntil("the wait's end", () -> !wait.isShowing());
        assertEquals("无GIS信息", ShadowToast.getTextOfLatestToast());
    }

    /** Volley's network threads that run now. */
    static long dispatchers() {
        // Thread.getAllStackTraces lists only live threads, so this counts the NetworkDispatcher
        // threads whose request queues are still running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void a35_pickATeamToJoin() {
        Stage.signUp();
        String me = Harness.token();
        String roadid = Stage.road(Harness.user("组队作者"), "A35 长跑");
        // Two members join before me: one with no team name and one founding a named team, so the
        // team list is expected to show two rows.
        Stage.join(Harness.user("官方队员"), roadid, null, null);
        JSONObject team = Stage.join(Harness.user("队长"), roadid, null, "快乐队");
        // typing before the teams have come
        JoinGroup early = Robolectric.buildActivity(JoinGroup.class, new Intent().putExtra("roadid", roadid)).create().get();
        ((EditText) early.findViewById(R.id.join_group_clearedittext)).setText("快乐");
        final JoinGroup pick = Robolectric.buildActivity(JoinGroup.class, new Intent().putExtra("roadid", roadid)
                .putExtra("roadname", "A35 长跑").putExtra("starttime", "0")).setup().get();
        final ListView groups = (ListView) pick.findViewById(R.id.join_group_listview);
        Harness.idleUntil("the teams", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        ((EditText) pick.findViewById(R.id.join_group_clearedittext)).setText("快乐");
        assertEquals(1, groups.getAdapter().getCount());
        // getView builds a fresh row view for position 0, and its join control is clicked
        // directly.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.grouplist_item_join).performClick();
        Intent opened = playBackFrom(pick);
        // Joining through a team's row must put my membership in that team, and the groupid must
        // also reach the route screen.
        assertEquals(team.optString("groupid"), Stage.inst(me, roadid).get("groupid").toString());
        assertEquals(team.optString("groupid"), opened.getStringExtra("groupid"));
    }

    @Test
    public void b29_joinAPasswordRoute() {
        Stage.signUp();
        String me = Harness.token();
        String roadid = lockedRoad("B29 秘密花园", "7788");
        GameInfomation details = Robolectric.buildActivity(GameInfomation.class, detailsOf(roadid)).setup().get();
        follow(details, "kuibu://join");
        // The password dialog opens at once on the join link, so the latest dialog is the lock
        // window.
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.lock_window_edittext)).setText("7788");
        lock.findViewById(R.id.lock_window_button).performClick();
        playBackFrom(details);
        assertNotNull(Stage.inst(me, roadid));
    }

    @Test
    public void a36_inviteFriendsToMyRoute() {
        Stage.signUp();
        String me = Harness.token();
        String roadid = Stage.road(Harness.user("邀请作者"), "A36 一起走");
        JSONObject mine = Stage.join(me, roadid, null, null);
        String friend = Harness.user("被邀请的朋友");
        String other = Harness.user("没邀请的朋友");
        Stage.befriend(me, friend);
        Stage.befriend(me, other);
        ((MyApplication) RuntimeEnvironment.getApplication()).setFriendInfoList();
        Harness.idleUntil("my friends on file", () -> String.valueOf(SDCardHelper.loadFileFromSdCard("frienddata", null)).contains(other));
        final Team team = Robolectric.buildActivity(Team.class, new Intent().putExtra("roadid", roadid)
                .putExtra("instid", mine.optString("instid"))).setup().get();
        final ListView friends = (ListView) team.findViewById(R.id.team_listview);
        int row = PlaybackTest.row(friends, friend);
        View view = friends.getAdapter().getView(row, null, friends);
        ((CheckBox) view.findViewById(R.id.team_item_checkbox)).setChecked(true);
        // scrolled on, the row's view shows the other friend: unchecked
        view = friends.getAdapter().getView(PlaybackTest.row(friends, other), view, friends);
        assertFalse(((CheckBox) view.findViewById(R.id.team_item_checkbox)).isChecked());
        // The right-hand title control sends the invitation, and the screen finishes once it is
        // done.
        tapRight(team, R.id.team_titlebar);
        Harness.idleUntil("the invitation", team::isFinishing);
        Api.Row invited = Stage.inst(friend, roadid);
        // The invited friend is put into my group and flagged isinvited 1.
        assertEquals(mine.optString("groupid"), invited.get("groupid").toString());
        assertEquals(1, invited.get("isinvited"));
    }

    /** A password route refuses a wrong password; a user walking five routes can join no sixth. */
    @Test
    public void joinRefusedForAWrongPasswordOrAFullSlateOfRoutes() {
        Stage.signUp();
        String me = Harness.token();
        String roadid = lockedRoad("规则 锁着的路", "1234");
        GameInfomation details = Robolectric.buildActivity(GameInfomation.class, detailsOf(roadid)).setup().get();
        follow(details, "kuibu://join");
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.lock_window_edittext)).setText("0000");
        lock.findViewById(R.id.lock_window_button).performClick();
        // A wrong password must neither create a membership nor start another screen.
        Harness.idleUntil("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Stage.inst(me, roadid));
        assertNull(shadowOf(details).getNextStartedActivity());

        String maker = Harness.user("五条路作者");
        for (int i = Stage.walking(me); i < 5; i++) {
            Stage.join(me, Stage.road(maker, "规则 第" + i + "条"), null, null);
        }
        String sixth = Stage.road(maker, "规则 第六条");
        GameInfomation more = Robolectric.buildActivity(GameInfomation.class, detailsOf(sixth)).setup().get();
        follow(more, "kuibu://join");
        // The sixth join is refused with a notice naming the five-route limit, and no membership
        // or new screen follows.
        Harness.idleUntil("the refusal", () -> "用户已参加了 5 条线路！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(Stage.inst(me, sixth));
        assertNull(shadowOf(more).getNextStartedActivity());
    }
}
