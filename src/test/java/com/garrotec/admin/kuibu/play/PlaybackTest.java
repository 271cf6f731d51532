/*
 * These Robolectric tests cover PlayBack, the screen for a route in progress, and the screens it
 * opens: rankings, likes, friend and stranger details, and two replays. team() builds the shared
 * fixture: me at 250 steps, a friend at 125 and a stranger in my group, plus my friendship. It
 * then waits for MyApplication to know the friend. routeScreen and playBack open PlayBack and wait
 * for its four panels, and panel switches between them. opened and start take the Intent a click
 * started and build that screen from it. Checks read view texts, started Intents' extras, map
 * markers through MapHand, and server answers through Stage.call.
 */
package com.garrotec.admin.kuibu.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.graffiti.MapHand;
import com.garrotec.admin.kuibu.qkbb.JavaBean.BBS;
import com.garrotec.admin.kuibu.qkbb.JavaBean.FriendInfo;
import com.garrotec.admin.kuibu.qkbb.JavaBean.RankData;
import com.garrotec.admin.kuibu.qkbb.activity.AddStar;
import com.garrotec.admin.kuibu.qkbb.activity.FriendAdd;
import com.garrotec.admin.kuibu.qkbb.activity.FriendDetails;
import com.garrotec.admin.kuibu.qkbb.activity.FriendRanking;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiList;
import com.garrotec.admin.kuibu.qkbb.activity.LookBack;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.activity.RankList;
import com.garrotec.admin.kuibu.qkbb.activity.RankingList;
import com.garrotec.admin.kuibu.qkbb.activity.Setting;
import com.garrotec.admin.kuibu.qkbb.activity.StarDetails;
import com.garrotec.admin.kuibu.qkbb.activity.StrangerDetails;
import com.garrotec.admin.kuibu.qkbb.activity.Team;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A route in progress (PlayBack) and what it leads to: ranks, rankings, likes, people met, replays (B30, B31, A38–A41). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /** One team on one route: me (250 steps), my friend (125) and a stranger who finished (400 of 375). */
    static final class Walkers {
        String me;
        String friend;
        String stranger;
        String roadid;
        JSONObject mine;
    }

    static Walkers team(String name) {
        // The default 400 steps takes the stranger past the route's 375, so the stranger counts as
        // a finisher; rankingsWaitForAFinishedRoute passes 100 so nobody finishes.
        return team(name, 400);
    }

    static Walkers team(String name, int strangerSteps) {
        Stage.signUp();
        Walkers team = new Walkers();
        team.me = Harness.token();
        team.friend = Harness.user("同队好友");
        team.stranger = Harness.user("陌生人");
        team.roadid = Stage.road(Harness.user("路线作者"), name);
        team.mine = Stage.join(team.me, team.roadid, null, null);
        String groupid = team.mine.optString("groupid");
        Stage.walk(team.me, team.mine, 250);
        // The friend and the stranger join with my groupid, so all three walkers share one group.
        Stage.walk(team.friend, Stage.join(team.friend, team.roadid, groupid, null), 125);
        Stage.walk(team.stranger, Stage.join(team.stranger, team.roadid, groupid, null), strangerSteps);
        // Only the friend is befriended; the stranger stays unknown to me, as a41 and a40 need.
        Stage.befriend(team.me, team.friend);
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The friend list fills asynchronously, so the wait scans it until the friend's userid
        // appears.
        app.setFriendInfoList();
        final String friend = team.friend;
        Harness.idleUntil("my friends known", () -> {
            for (FriendInfo info : app.getFriendInfoList()) {
                if (friend.equals(info.getUserid())) {
                    return true;
                }
            }
            return false;
        });
        return team;
    }

    /** The route screen as the footprint list opens it for one of my routes. */
    static Intent routeScreen(Walkers team, String roadname) {
        // steps 250 matches what team() walked for me and roadsteplenth is the route's 375, so
        // PlayBack's step counter reads "250/375步".
        return new Intent(RuntimeEnvironment.getApplication(), PlayBack.class).putExtra("roadid", team.roadid)
                .putExtra("groupid", team.mine.optString("groupid")).putExtra("instid", team.mine.optString("instid"))
                .putExtra("roadname", roadname).putExtra("roadsteplenth", 375).putExtra("steps", 250)
                .putExtra("steplength", 80).putExtra("starttime", team.mine.optString("starttime"))
                .putExtra("imagename", team.mine.optString("pictureurl")).putExtra("description", "一条测试路线");
    }

    static PlayBack playBack(Walkers team, String roadname) {
        final PlayBack playBack = Robolectric.buildActivity(PlayBack.class, routeScreen(team, roadname)).setup().get();
        final ViewPager pager = (ViewPager) playBack.findViewById(R.id.play_back_viewpager);
        // The pager's adapter appears only after loading, and all four panels must be present
        // before any test pages through them.
        Harness.idleUntil("the four panels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        return playBack;
    }

    /** Shows the panel at that place and returns its view. */
    static View panel(PlayBack playBack, int position) {
        ViewPager pager = (ViewPager) playBack.findViewById(R.id.play_back_viewpager);
        pager.setCurrentItem(position, false);
        Harness.idleUntil("the panel", () -> true);
        // Relies on the adapter's getItem returning the fragment the pager already holds; a newly
        // made fragment would have no view yet.
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return shown.getView();
    }

    static Intent opened(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the Intent from the queue, so each started screen can be
        // taken once; if nothing was started, intent is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass replaces the Intent's component, so an Intent taken with opened builds straight
        // into that screen.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row of the list whose item is this user's, once it is there. */
    static int row(AdapterView<?> list, String userid) {
        // Stage.position waits until an item matches. RankData items are read through getUserid,
        // and every other item type through getUsetid, spelled as it stands. A missing getter
        // fails the test with an AssertionError.
        return Stage.position(list, "the row of " + userid, item -> {
            try {
                return userid.equals(String.valueOf(item.getClass().getMethod(item instanceof RankData ? "getUserid" : "getUsetid").invoke(item)));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void playBack_routeInProgressShowsMyWayAndOpensItsScreens() {
        Walkers team = team("进行中的路");
        PlayBack playBack = playBack(team, "进行中的路");
        assertEquals("250/375步", text(playBack.getWindow().getDecorView(), R.id.play_back_steps));

        playBack.findViewById(R.id.play_back_lookback).performClick();
        assertEquals(team.mine.optString("instid"), opened(playBack, LookBack.class).getStringExtra("instid"));
        playBack.findViewById(R.id.play_back_team).performClick();
        assertEquals(team.roadid, opened(playBack, Team.class).getStringExtra("roadid"));
        JoiningTest.tapRight(playBack, R.id.play_back_titlebar);
        Intent setting = opened(playBack, Setting.class);
        assertEquals(team.mine.optString("groupid"), setting.getStringExtra("groupid"));
        // friendinfo is checked to hold two entries when the settings screen opens.
        assertEquals(2, ((List<?>) setting.getSerializableExtra("friendinfo")).size());
        playBack.findViewById(R.id.play_back_ranklist).performClick();
        // The ranking list receives all three members of the group.
        assertEquals(3, ((List<?>) opened(playBack, RankList.class).getSerializableExtra("friendarray")).size());
        playBack.findViewById(R.id.play_back_board).performClick();
        assertEquals(team.roadid, opened(playBack, GraffitiList.class).getStringExtra("roadid"));
    }

    @Test
    public void b30_myRankInTheTeamAndAmongFriends() {
        Walkers team = team("B30 排名");
        PlayBack playBack = playBack(team, "B30 排名");
        final View rank = panel(playBack, 1);
        Harness.idleUntil("my rank", () -> text(rank, R.id.look_way_2_name).startsWith("在线"));
        assertEquals("在线3人", text(rank, R.id.look_way_2_name));
        assertEquals("恭喜您获得亚军!", text(rank, R.id.look_way_2_bigtext));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.look_way_2_linearfirst).getVisibility());
        rank.findViewById(R.id.look_2_click).performClick();
        assertEquals(3, ((List<?>) opened(playBack, RankingList.class).getSerializableExtra("friendarray")).size());

        View friends = panel(playBack, 2);
        assertEquals("好友2人", text(friends, R.id.look_3_friendnum));
        assertEquals("100%", text(friends, R.id.look_3_new_85));
        friends.findViewById(R.id.look_3_click).performClick();
        assertEquals(2, ((List<?>) opened(playBack, FriendRanking.class).getSerializableExtra("friendinfo")).size());
    }

    @Test
    public void a39_rankingsOfTheTeamAndOfFriendsTakeLikes() {
        Walkers team = team("A39 榜单");
        PlayBack playBack = playBack(team, "A39 榜单");
        panel(playBack, 1).findViewById(R.id.look_2_click).performClick();
        // Builds the ranking screen from the Intent PlayBack started, so it gets the same extras.
        RankingList ranking = start(RankingList.class, opened(playBack, RankingList.class));
        ListView finishers = (ListView) ranking.findViewById(R.id.lv_rankinglist_rank);
        int position = row(finishers, team.stranger);
        // Only the stranger's 400 reaches the route's 375, so the finishers list holds a single
        // row.
        assertEquals(1, finishers.getAdapter().getCount());
        finishers.getAdapter().getView(position, null, finishers).findViewById(R.id.rankinglist_item_praise_num).performClick();
        // The like is checked on the server's answer rather than on the row, since the click is
        // sent asynchronously.
        Harness.idleUntil("the like", () -> likes(team, team.stranger).contains("\"like\":1"));

        panel(playBack, 2).findViewById(R.id.look_3_click).performClick();
        FriendRanking friendRanking = start(FriendRanking.class, opened(playBack, FriendRanking.class));
        ListView friends = (ListView) friendRanking.findViewById(R.id.friend_ranking_first);
        position = row(friends, team.friend);
        friends.getAdapter().getView(position, null, friends).findViewById(R.id.friend_rankinglist_item_praise_num).performClick();
        Harness.idleUntil("the like", () -> likes(team, team.friend).contains("\"like\":1"));
    }

    /** What the stand-in answers me about the likes of that user's rank. */
    static String likes(Walkers team, String userid) {
        // Asks for the likes of one user's rank in my group on this route; callers search the
        // answer's text for "\"like\":1".
        return Stage.call("GET", "/v1/users/road/group/ranking/like?user_token=" + team.me + "&roadid=" + team.roadid
                + "&groupid=" + team.mine.optString("groupid") + "&userlist=" + userid, null).toString();
    }

    /** Until someone finishes the route, the ranking shows a notice and the one ahead wins the panel's gold. */
    @Test
    public void rankingsWaitForAFinishedRoute() throws Exception {
        // The stranger at 100 leaves me first with 250 and nobody past 375, so the ranking has no
        // finishers.
        Walkers team = team("规则 无人完成", 100);
        PlayBack playBack = playBack(team, "规则 无人完成");
        final View rank = panel(playBack, 1);
        Harness.idleUntil("my rank", () -> text(rank, R.id.look_way_2_name).startsWith("在线"));
        assertEquals("恭喜您获得冠军!", text(rank, R.id.look_way_2_bigtext));
        rank.findViewById(R.id.look_2_click).performClick();
        final RankingList ranking = start(RankingList.class, opened(playBack, RankingList.class));
        Harness.idleUntil("the notice", () -> ranking.findViewById(R.id.unfinish).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ranking.findViewById(R.id.lv_rankinglist_rank).getVisibility());
        // the same ranking while the server can't be reached: the failure is told
        Harness.offline(() -> {
            // A copy of the ranking's Intent rebuilds the same screen while the server is
            // unreachable; the wait ends on the load-failure toast.
            start(RankingList.class, new Intent(ranking.getIntent()));
            Harness.idleUntil("the failure told", () -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });

        // the older ranking screen (RankList): its finish tab shows the notice and my card, the one star
        playBack.findViewById(R.id.play_back_ranklist).performClick();
        final RankList rankList = start(RankList.class, opened(playBack, RankList.class));
        Harness.idleUntil("the friends' ranking", () -> ((ListView) rankList.findViewById(R.id.lv_friendranklist_list)).getAdapter() != null);
        rankList.findViewById(R.id.tv_finishrank).performClick();
        // RankList's finish tab is checked separately: with no finishers it shows its notice and
        // keeps ll_ranklist visible.
        Harness.idleUntil("its notice", () -> rankList.findViewById(R.id.tv_rank_unfinish).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, rankList.findViewById(R.id.ll_ranklist).getVisibility());
    }

    @Test
    public void a40_compareMyselfWithAFriendOrAStar() {
        Walkers team = team("A40 比较");
        for (String star : new String[]{team.friend, team.stranger}) {
            // Marking both instances ispublish "1" is what puts the friend and the stranger among
            // the stars on RankList.
            Stage.inst(star, team.roadid).put("ispublish", "1");
        }
        PlayBack playBack = playBack(team, "A40 比较");
        panel(playBack, 2).findViewById(R.id.look_3_click).performClick();
        FriendRanking friendRanking = start(FriendRanking.class, opened(playBack, FriendRanking.class));
        ListView friends = (ListView) friendRanking.findViewById(R.id.friend_ranking_first);
        int position = row(friends, team.friend);
        friends.performItemClick(null, position, position);
        FriendDetails details = start(FriendDetails.class, opened(friendRanking, FriendDetails.class));
        // FriendDetails shows the friend's own 125 steps.
        assertEquals("125", text(details.getWindow().getDecorView(), R.id.tv_friend_details_step));
        assertEquals("我超过同队好友", text(details.getWindow().getDecorView(), R.id.tv_txt_head));

        playBack.findViewById(R.id.play_back_ranklist).performClick();
        RankList rankList = start(RankList.class, opened(playBack, RankList.class));
        AdapterView<?> friendStars = (AdapterView<?>) rankList.findViewById(R.id.hlv_friendranklist_list);
        position = row(friendStars, team.friend);
        friendStars.performItemClick(null, position, position);
        StarDetails star = start(StarDetails.class, opened(rankList, StarDetails.class));
        assertEquals("125", text(star.getWindow().getDecorView(), R.id.tv_star_details_step));
        rankList.findViewById(R.id.tv_finishrank).performClick();
        AdapterView<?> stars = (AdapterView<?>) rankList.findViewById(R.id.hlv_ranklist_list);
        position = row(stars, team.stranger);
        stars.performItemClick(null, position, position);
        AddStar stranger = start(AddStar.class, opened(rankList, AddStar.class));
        // The expected 150 matches the stranger's 400 steps less my 250.
        assertEquals("150", text(stranger.getWindow().getDecorView(), R.id.tv_addstar_step));
        stranger.findViewById(R.id.tv_addstar_add).performClick();
        // Adding the stranger opens FriendAdd for that user's id.
        assertEquals(team.stranger, opened(stranger, FriendAdd.class).getStringExtra("userid"));
    }

    @Test
    public void a41_aStrangerMetOnTheRoute() {
        Walkers team = team("A41 陌生人");
        String other = Stage.road(Harness.user("另一作者"), "A41 陌生人的另一条路");
        // The stranger also walks another route, so StrangerDetails has a second route to list and
        // open.
        Stage.join(team.stranger, other, null, null);
        PlayBack playBack = playBack(team, "A41 陌生人");
        panel(playBack, 1).findViewById(R.id.look_2_click).performClick();
        RankingList ranking = start(RankingList.class, opened(playBack, RankingList.class));
        ListView finishers = (ListView) ranking.findViewById(R.id.lv_rankinglist_rank);
        int position = row(finishers, team.stranger);
        finishers.performItemClick(null, position, position);
        StrangerDetails stranger = start(StrangerDetails.class, opened(ranking, StrangerDetails.class));
        ListView roads = (ListView) stranger.findViewById(R.id.lv_stranger_details);
        position = RoutesTabTest.shown(roads, "A41 陌生人的另一条路");
        roads.performItemClick(null, position, position);
        Intent details = opened(stranger, GameInfomation.class);
        assertEquals(other, details.getStringExtra("roadid"));
        // The detail Intent carries the other route's id, the fixed 375 length and the stranger's
        // own starttime on that route.
        assertEquals(375, details.getIntExtra("roadsteplenth", 0));
        assertEquals(String.valueOf(Stage.inst(team.stranger, other).get("starttime")), details.getStringExtra("starttime"));
        stranger.findViewById(R.id.tv_stranger_details_addfrinend).performClick();
        assertEquals(team.stranger, opened(stranger, FriendAdd.class).getStringExtra("userid"));
    }

    @Test
    public void b31_replayMyStepsInThePanel() {
        Walkers team = team("B31 回放");
        // Builds PlayBack here rather than through playBack() so the controller is kept for the
        // lifecycle steps below.
        ActivityController<PlayBack> controller = Robolectric.buildActivity(PlayBack.class, routeScreen(team, "B31 回放")).setup();
        final PlayBack playBack = controller.get();
        final ViewPager pager = (ViewPager) playBack.findViewById(R.id.play_back_viewpager);
        Harness.idleUntil("the four panels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        View replay = panel(playBack, 3);
        replay.findViewById(R.id.start_or_pause).performClick();
        // The replay moves the counter off my real 250 and is expected not to reset it to 0, so
        // the wait ends once a replayed step is shown.
        Harness.idleUntil("the replay", () -> !text(playBack.getWindow().getDecorView(), R.id.play_back_steps).startsWith("250/")
                && !text(playBack.getWindow().getDecorView(), R.id.play_back_steps).startsWith("0/"));
        panel(playBack, 0);
        // After switching to panel 0 the replay's step is expected in the "temstep" file, and it
        // must be above zero.
        String saved = SDCardHelper.loadFileFromSdCard("temstep", playBack);
        assertTrue(Integer.parseInt(saved) > 0);
        replay.findViewById(R.id.stop).performClick();
        // Stop resets the counter to 0 of the route's 375.
        Harness.idleUntil("the stop", () -> text(playBack.getWindow().getDecorView(), R.id.play_back_steps).equals("0/375步"));
        View again = panel(playBack, 3);
        controller.pause().stop().restart().resume(); // leave the screen and come back
        Harness.idleUntil("the screen back", () -> true);
        // Remembers the counter after the screen comes back; starting the replay again must change
        // it.
        final String left = text(playBack.getWindow().getDecorView(), R.id.play_back_steps);
        again.findViewById(R.id.start_or_pause).performClick();
        Harness.idleUntil("the replay once back", () -> !text(playBack.getWindow().getDecorView(), R.id.play_back_steps).equals(left));
        controller.pause().stop().destroy(); // the panel's replay thread runs until the panel stops
    }

    @Test
    public void a38_replayMyProgressAlongTheRoute() throws InterruptedException {
        Walkers team = team("A38 地图回放");
        // A board post on my instance must appear on the map as a marker carrying a BBS object.
        Stage.post(team.friend, team.mine, "A38 路上的留言");
        ActivityController<LookBack> controller = Robolectric.buildActivity(LookBack.class,
                routeScreen(team, "A38 地图回放").setClass(RuntimeEnvironment.getApplication(), LookBack.class)).setup();
        final LookBack lookBack = controller.get();
        // LookBack saves the group's walkers to "mapfriendarray"; the wait ends once the stranger
        // is in the file.
        Harness.idleUntil("the team on file", () -> String.valueOf(SDCardHelper.loadFileFromSdCard("mapfriendarray", lookBack)).contains(team.stranger));
        final AMap map = ((MapView) lookBack.findViewById(R.id.look_back_mapview)).getMap();
        Harness.idleUntil("the route on the map", () -> {
            int shown = MapHand.markers(map).size();
            Thread.sleep(200); // the map is drawn on the main thread, which does nothing meanwhile
            assertEquals(shown, MapHand.markers(map).size());
            return titled(map, "mymarker") != null;
        });
        Harness.idleUntil("the board's post on the map", () -> MapHand.markerOf(map, BBS.class) != null);
        assertEquals("A38 路上的留言", ((BBS) MapHand.markerOf(map, BBS.class).getObject()).getContent());
        final SeekBar seekBar = (SeekBar) lookBack.findViewById(R.id.look_back_seekbar);
        ((CheckBox) lookBack.findViewById(R.id.look_back_start_ib)).setChecked(true);
        // Checking the start box starts the replay, which moves the seek bar.
        Harness.idleUntil("the replay", () -> seekBar.getProgress() > 0);
        LatLng at = titled(map, "mymarker").getPosition();
        Thread.sleep(500); // the walker, too, moves on the main thread only
        assertEquals(at, titled(map, "mymarker").getPosition());
        ((CheckBox) lookBack.findViewById(R.id.look_back_start_ib)).setChecked(false);
        // Taps every marker, titled or not, so that none of them throws when tapped.
        for (Marker marker : MapHand.markers(map)) {
            MapHand.tap(map, marker); // the route's end has no title
        }
        ((CheckBox) lookBack.findViewById(R.id.look_back_start_ib)).setChecked(true);
        // Destroys the screen mid-replay. The "progressstep" preference must already hold the step
        // reached, and after the sleeps the seek bar must not move, so the replay stops with the
        // screen.
        controller.pause().stop().destroy(); // while the replay runs
        assertTrue(lookBack.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("progressstep", 0) > 0);
        Thread.sleep(300);
        Harness.idleUntil("the last step", () -> true);
        int left = seekBar.getProgress();
        Thread.sleep(500);
        Harness.idleUntil("the replay's end", () -> true);
        assertEquals(left, seekBar.getProgress());

        // walked past the route's end: a move there draws the whole route once, in place of the last
        Stage.walk(team.me, team.mine, 200);
        LookBack past = Robolectric.buildActivity(LookBack.class, routeScreen(team, "A38 地图回放").setClass(RuntimeEnvironment.getApplication(), LookBack.class)).setup().get();
        final AMap pastMap = ((MapView) past.findViewById(R.id.look_back_mapview)).getMap();
        Harness.idleUntil("the route again", () -> titled(pastMap, "mymarker") != null);
        SeekBar bar = (SeekBar) past.findViewById(R.id.look_back_seekbar);
        // Moving to 100 twice must not add polylines the second time: the whole route is drawn
        // once.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        int drawn = MapHand.polylines(pastMap).size();
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        assertEquals(drawn, MapHand.polylines(pastMap).size());
    }

    /**
     * Returns the first marker with that title, or null if none has it; a marker with no title
     * never matches, since title.equals(null) is false.
     */
    static Marker titled(AMap map, String title) {
        for (Marker marker : MapHand.markers(map)) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }
}
