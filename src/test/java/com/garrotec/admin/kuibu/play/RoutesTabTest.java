/*
 * Robolectric tests for the routes tab (Theme opened on pager 2) and for the screens that list
 * routes, run against a backend the harness starts once per class. Each test first seeds users,
 * routes, joins and steps through Stage, then opens a screen and finds a named route by polling
 * its list until that route appears. Taps go through performItemClick or performClick, and
 * PlaybackTest.opened reports which activity the tap started and with what extras. Step counts
 * reach the screens as a local broadcast. Every test ends with Harness.callsWentOverTls.
 */
package com.garrotec.admin.kuibu.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.home.HomeTabTest;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Game;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.fragment.MyJoinedRoutes;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MyMakeRoad;
import com.garrotec.admin.kuibu.qkbb.activity.OtherJoinGroup;
import com.garrotec.admin.kuibu.qkbb.activity.PlayBack;
import com.garrotec.admin.kuibu.qkbb.activity.SearchRoad;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The routes tab and the route lists: B24, B25, B26, A32, A37, and another user's routes, A46, B28. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTabTest {

    /**
     * Runs once before any test in the class, so every test and every Stage call talks to the same
     * backend.
     */
    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /** The position of the route named so in a list of Games, once it is there. */
    static int shown(AdapterView<?> list, String roadname) {
        // Stage.position polls the adapter until an item passes and returns the first match; the
        // instanceof check skips rows that are not Games and keeps the cast from failing.
        return Stage.position(list, roadname, item -> item instanceof Game && roadname.equals(((Game) item).getRoadname()));
    }

    static AbsListView list(Activity activity, int id) {
        // These ids name pull-to-refresh wrappers; the inner AbsListView is the one that holds the
        // adapter.
        return ((PullToRefreshAdapterViewBase<?>) activity.findViewById(id)).getRefreshableView();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tapCategory(Theme theme, String name) {
        LinearLayout strip = (LinearLayout) theme.findViewById(R.id.fragment_route_layout);
        // A one-slot array, because the lambda cannot assign a local variable.
        TextView[] found = new TextView[1];
        Harness.idleUntil("the category " + name, () -> {
            // Each child of the strip is a ViewGroup whose first child is the category's label.
            for (int i = 0; i < strip.getChildCount(); i++) {
                TextView label = (TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(0);
                if (name.contentEquals(label.getText())) {
                    found[0] = label;
                    return true;
                }
            }
            return false;
        });
        // Reached only once the poll above has seen the label, so found[0] is set.
        found[0].performClick();
        // The condition is true at once, so this only idles the main looper, letting the work the
        // click started run.
        Harness.idleUntil("the category's page", () -> true);
    }

    /** Signs a new user up, runs what the test makes first, then opens the routes tab. */
    static Theme routesTab(Runnable first) {
        // Stage.signUp waits until the app's token equals Harness.token(), so code in first that
        // uses Harness.token() acts as the new user.
        Intent main = Stage.signUp();
        first.run();
        main.putExtra("pager", 2);
        // setup() takes Theme through create, start and resume, so the tab loads its data as on a
        // real start.
        return Robolectric.buildActivity(Theme.class, main).setup().get();
    }

    static void steps(int steps) {
        // Screens that listen for this action read the "steps" extra; the tests' numbers give 0.75
        // m a step (2000 steps is 1.5公里).
        LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.qkwb.kuibu.broadcast").putExtra("steps", steps));
        Harness.idleUntil("the steps", () -> true);
    }

    /** The list of ids on file under that name, less one id. */
    static List<String> filed(String name, String less) {
        List<String> ids = new ArrayList<>();
        try {
            // The stored file must be a JSON array of ids; a missing or malformed file fails the
            // test as an AssertionError.
            JSONArray array = new JSONArray(SDCardHelper.loadFileFromSdCard(name, RuntimeEnvironment.getApplication()));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // List.remove(Object) drops the first equal id only; getString never yields null, so
        // passing null removes nothing.
        ids.remove(less);
        return ids;
    }

    @Test
    public void b24_routesTabShowsRecommendedRoutesBannerCategoriesAndSteps() throws Exception {
        String maker = Harness.user("路线作者");
        String roadid = Stage.road(maker, "B24 湖边");
        // Six other users join the route before the tab opens.
        for (int i = 0; i < 6; i++) {
            Stage.join(Harness.user("走路的人" + i), roadid, null, null);
        }
        final Theme theme = routesTab(() -> { });
        AbsListView grid = list(theme, R.id.fragment_route_gridview);
        int position = shown(grid, "B24 湖边");
        Thread.sleep(500); // the first page comes at start and again at onResume: the grid shows each route once
        Harness.idleUntil("the second answer", () -> true);
        int copies = 0;
        // Counts copies across the whole adapter, not just the first match; the cast assumes every
        // item is a Game.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            copies += "B24 湖边".equals(((Game) grid.getAdapter().getItem(i)).getRoadname()) ? 1 : 0;
        }
        assertEquals(1, copies);
        LinearLayout strip = (LinearLayout) theme.findViewById(R.id.fragment_route_layout);
        // The third label gaining text marks the categories as loaded; the second one is the
        // footprint category.
        Harness.idleUntil("the categories", () -> ((TextView) ((ViewGroup) strip.getChildAt(2)).getChildAt(0)).getText().length() > 0);
        assertEquals("足迹", ((TextView) ((ViewGroup) strip.getChildAt(1)).getChildAt(0)).getText().toString());
        ViewGroup banner = (ViewGroup) theme.findViewById(R.id.banner);
        // The banner's second page names the route in the first view it holds.
        assertEquals("B24 湖边", ((TextView) ((ViewGroup) banner.getChildAt(1)).getChildAt(0)).getText().toString());

        steps(2000);
        assertEquals("2000步", text(theme, R.id.tv_route_stepnum));
        assertEquals("1.5公里", text(theme, R.id.tv_mile));

        // A null view is enough here; the position doubles as the row id.
        grid.performItemClick(null, position, position);
        Intent opened = PlaybackTest.opened(theme, GameInfomation.class);
        assertEquals(roadid, opened.getStringExtra("roadid"));
        // 375 is Stage.road's three legs of 125 steps.
        assertEquals(375, opened.getIntExtra("roadsteplenth", 0));

        EditText search = (EditText) theme.findViewById(R.id.et_search);
        search.setText("湖边");
        // The Done action starts SearchRoad and passes the typed text as "roadname".
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        opened = PlaybackTest.opened(theme, SearchRoad.class);
        assertEquals("湖边", opened.getStringExtra("roadname"));
    }

    @Test
    public void b25_aCategoryListsItsRoutesAndMineMarksJoined() throws Exception {
        final String[] made = new String[2];
        final JSONObject[] joined = new JSONObject[1];
        final Theme theme = routesTab(() -> {
            // made[0] is my own route; made[1] belongs to another user and is joined by me in the
            // next steps.
            made[0] = Stage.road(Harness.token(), "B25 我的小路");
            made[1] = Stage.road(Harness.user("别人"), "B25 山路");
            joined[0] = Stage.join(Harness.token(), made[1], null, null);
        });
        // Waits until the stored route file lists the joined route; the test opens the category
        // only after that.
        Harness.idleUntil("my routes on file", () -> {
            String roads = SDCardHelper.loadFileFromSdCard("roadjson", theme);
            return roads != null && roads.contains("B25 山路");
        });
        tapCategory(theme, "推荐");
        AbsListView list = list(theme, R.id.fragment_route_viewpager_listview);
        int position = shown(list, "B25 山路");
        assertEquals("22", ((Game) list.getAdapter().getItem(position)).getIsJoinde());
        list.performItemClick(null, position, position);
        // A joined route opens PlayBack with the ids of my join, while my own route below opens
        // GameInfomation.
        Intent opened = PlaybackTest.opened(theme, PlayBack.class);
        assertEquals(joined[0].getString("instid"), opened.getStringExtra("instid"));
        assertEquals(joined[0].getString("groupid"), opened.getStringExtra("groupid"));

        tapCategory(theme, "我的");
        list = list(theme, R.id.fragment_route_viewpager_listview);
        position = shown(list, "B25 我的小路");
        list.performItemClick(null, position, position);
        opened = PlaybackTest.opened(theme, GameInfomation.class);
        assertEquals(made[0], opened.getStringExtra("roadid"));
    }

    @Test
    public void b25_myRoutesShowOnPullAfterAnEmptyFirstPage() throws Exception {
        final Theme theme = routesTab(() -> { });
        tapCategory(theme, "我的");
        // The loading dialog closing is taken as the end of the first, empty load.
        Harness.idleUntil("the first, empty page", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Published only after the first page came back empty, so just the pull can bring it in.
        Stage.road(Harness.token(), "B25 后来的路");
        PullToRefreshListView pull = (PullToRefreshListView) theme.findViewById(R.id.fragment_route_viewpager_listview);
        // Calls the pull-down handler directly instead of simulating a drag.
        HomeTabTest.refresh(pull.getRefreshableView()).onPullDownToRefresh(pull);
        shown(pull.getRefreshableView(), "B25 后来的路");
    }

    @Test
    public void b25_aPullDownChangesTheListOnlyAsItsViewIsTold() throws Exception {
        Stage.road(Harness.user("下拉作者"), "B25 下拉的路");
        final Theme theme = routesTab(() -> { });
        tapCategory(theme, "推荐");
        PullToRefreshListView pull = (PullToRefreshListView) theme.findViewById(R.id.fragment_route_viewpager_listview);
        ListView list = pull.getRefreshableView();
        shown(list, "B25 下拉的路");
        // This route exists only after the list was first shown, so it reaches the list only
        // through the pull.
        Stage.road(Harness.user("下拉作者"), "B25 后来的新路");
        HomeTabTest.refresh(pull.getRefreshableView()).onPullDownToRefresh(pull);
        Harness.backend().quiet(150);
        // the new page is in, the main thread has not run since: the ListView knows all its adapter's rows (else its next layout throws)
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shown(list, "B25 后来的新路");
    }

    @Test
    public void b26_footprintShowsTodayAndJoinedAndFinishedRoutes() {
        final Theme theme = routesTab(() -> {
            String me = Harness.token();
            String maker = Harness.user("足迹作者");
            // 125 of the route's 375 steps leaves the first route in progress; 400 steps on the
            // second passes 375, so that one counts as finished.
            Stage.walk(me, Stage.join(me, Stage.road(maker, "B26 正在走"), null, null), 125);
            Stage.walk(me, Stage.join(me, Stage.road(maker, "B26 走完了"), null, null), 400);
        });
        // Waits until the footprint entry is visible before tapping it.
        Harness.idleUntil("the categories", () -> ((ViewGroup) theme.findViewById(R.id.fragment_route_layout)).getChildAt(1).getVisibility() == View.VISIBLE);
        tapCategory(theme, "足迹");
        ListView joined = (ListView) theme.findViewById(R.id.slv_fragment_foot_route);
        int position = shown(joined, "B26 正在走");
        // Builds the row from the adapter directly, as the list may not have laid it out.
        View row = joined.getAdapter().getView(position, null, joined);
        assertEquals("125/375步", ((TextView) row.findViewById(R.id.join_game_progress)).getText().toString());
        // The end tab shows the list of finished routes.
        theme.findViewById(R.id.tv_fragment_foot_end).performClick();
        ListView finished = (ListView) theme.findViewById(R.id.slv_fragment_foot_route_finish);
        assertEquals(View.VISIBLE, finished.getVisibility());
        shown(finished, "B26 走完了");
        // 4000 steps at 0.75 m a step gives 3.0公里.
        steps(4000);
        assertEquals("4000步", text(theme, R.id.tv_fragment_foot_step));
        assertEquals("3.0公里", text(theme, R.id.tv_fragment_foot_mileage));
    }

    @Test
    public void a32_searchRoutesByName() {
        String roadid = Stage.road(Harness.user("搜索作者"), "A32 樱花大道");
        final Theme theme = routesTab(() -> { });
        ((ViewGroup) theme.findViewById(R.id.route_titlebar)).findViewById(R.id.title_bar_left_button).performClick();
        Intent opened = PlaybackTest.opened(theme, SearchRoad.class);
        // Robolectric records the started Intent rather than launching it, so the test builds
        // SearchRoad from that Intent itself.
        SearchRoad search = Robolectric.buildActivity(SearchRoad.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.search_road_edittext)).setText("樱花");
        AbsListView list = list(search, R.id.search_road_listview);
        // Setting the text alone, with no editor action, has to bring up the results.
        int position = shown(list, "A32 樱花大道");
        // the name's letters in one row, the author, people and steps beside it
        View row = list.getAdapter().getView(position, null, list);
        LinearLayout name = (LinearLayout) row.findViewById(R.id.search_road_linearlayout);
        assertEquals(LinearLayout.HORIZONTAL, name.getOrientation());
        // "A32 樱花大道" is eight characters, so eight TextViews; index 4 skips "A", "3", "2" and the
        // space and lands on "樱".
        assertEquals("A32 樱花大道".length(), name.getChildCount());
        assertEquals("樱", ((TextView) name.getChildAt(4)).getText().toString());
        assertEquals("搜索作者", ((TextView) row.findViewById(R.id.search_road_adapter_author)).getText().toString());
        // Nobody has joined this route, hence 0 people.
        assertEquals("人数：0", ((TextView) row.findViewById(R.id.search_road_adapter_num)).getText().toString());
        assertEquals("步数：375", ((TextView) row.findViewById(R.id.search_road_adapter_step)).getText().toString());
        list.performItemClick(null, position, position);
        opened = PlaybackTest.opened(search, GameInfomation.class);
        assertEquals(roadid, opened.getStringExtra("roadid"));
    }

    @Test
    public void a37_manageMyRoutesExitOne() {
        Stage.signUp();
        String me = Harness.token();
        String maker = Harness.user("管理作者");
        // Two finished routes surround the one to exit, so the exit must leave finished routes'
        // ids on file.
        Stage.walk(me, Stage.join(me, Stage.road(maker, "A37 先走完的路"), null, null), 400);
        String roadid = Stage.road(maker, "A37 要退出的路");
        JSONObject exited = Stage.join(me, roadid, null, null);
        Stage.walk(me, Stage.join(me, Stage.road(maker, "A37 后走完的路"), null, null), 400);
        MyMakeRoad screen = Robolectric.buildActivity(MyMakeRoad.class).setup().get();
        ListView joined = (ListView) screen.findViewById(R.id.slv_fragment_foot_route);
        int position = shown(joined, "A37 要退出的路");
        // the card's lists hold all three routes, finished ones too; the exit takes out the exited one's alone
        List<String> instids = filed("instid", exited.optString("instid"));
        List<String> groupids = filed("groupid", exited.optString("groupid"));
        // Three ids were on file; less the exited one, two are left.
        assertEquals(2, instids.size());
        // A file named after the route id holds my membership of that route.
        assertTrue(SDCardHelper.loadFileFromSdCard(roadid, screen) != null);
        ViewGroup row = (ViewGroup) joined.getAdapter().getView(position, null, joined);
        // The exit button is the first view in the row's second child.
        TextView quit = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("退出", quit.getText().toString());
        quit.performClick();
        // Waits for both the backend membership to be gone and the list to shrink to the row's
        // position, which holds because the exited row was the list's last.
        Harness.idleUntil("the exit", () -> Stage.inst(me, roadid) == null && joined.getAdapter().getCount() == position);
        assertNull(SDCardHelper.loadFileFromSdCard(roadid, screen));
        // What is on file after the exit must equal what was on file before, less the exited ids;
        // null removes nothing here.
        assertEquals(instids, filed("instid", null));
        assertEquals(groupids, filed("groupid", null));
    }

    @Test
    public void a46_theRoutesAnotherUserJoined() {
        Stage.signUp();
        String me = Harness.token();
        String other = Harness.user("别的用户");
        String maker = Harness.user("A46 作者");
        String shared = Stage.road(maker, "A46 一起走的路");
        String theirs = Stage.road(maker, "A46 只有他走的路");
        Stage.join(other, shared, null, null);
        Stage.join(other, theirs, null, null);
        JSONObject mine = Stage.join(me, shared, null, null);
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Loads my memberships; the wait below checks for the file named after the shared route.
        app.getgroupidandinstid();
        Harness.idleUntil("my routes on file", () -> SDCardHelper.loadFileFromSdCard(shared, app) != null);
        // Carries the other user's id and nickname into OtherJoinGroup through the Intent.
        friendFormap formap = new friendFormap();
        formap.setUsetid(other);
        formap.setUseridnickname("别的用户");
        OtherJoinGroup routes = Robolectric.buildActivity(OtherJoinGroup.class, new Intent().putExtra("formap", formap)).setup().get();
        AbsListView list = (AbsListView) routes.findViewById(R.id.activity_other_join_group_listview);
        // Both of us joined this route, so the tap plays back my membership with the description
        // Stage.road published.
        int position = shown(list, "A46 一起走的路");
        list.performItemClick(null, position, position);
        Intent opened = PlaybackTest.opened(routes, PlayBack.class);
        assertEquals(mine.optString("instid"), opened.getStringExtra("instid"));
        assertEquals("一条测试路线", opened.getStringExtra("description"));
        // Only the other user joined this one, so the tap opens the route's details.
        position = shown(list, "A46 只有他走的路");
        list.performItemClick(null, position, position);
        opened = PlaybackTest.opened(routes, GameInfomation.class);
        assertEquals(375, opened.getIntExtra("roadsteplenth", 0));
    }

    @Test
    public void b28_aUsersJoinedRoutesTab() {
        Stage.signUp();
        String other = Harness.user("另一位用户");
        String roadid = Stage.road(Harness.user("B28 作者"), "B28 他参加的路");
        Stage.join(other, roadid, null, null);
        // A bare FragmentActivity hosts the fragment, given the other user's id as its argument.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("userid", other);
        MyJoinedRoutes joined = new MyJoinedRoutes();
        joined.setArguments(bundle);
        // commitNow attaches the fragment at once, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, joined).commitNow();
        AbsListView list = (AbsListView) joined.getView().findViewById(R.id.lv_my_routes);
        int position = shown(list, "B28 他参加的路");
        list.performItemClick(null, position, position);
        Intent opened = PlaybackTest.opened(host, GameInfomation.class);
        assertEquals(roadid, opened.getStringExtra("roadid"));
        // 375 steps again from Stage.road's three legs.
        assertEquals(375, opened.getIntExtra("roadsteplenth", 0));
        // once I have joined it too, the tap plays it back with the route's description
        SDCardHelper.saveStringToSDCardCustomDir(Stage.join(Harness.token(), roadid, null, null).toString(), roadid);
        // The same row, tapped again after my join is saved under the route id.
        list.performItemClick(null, position, position);
        opened = PlaybackTest.opened(host, PlayBack.class);
        assertEquals("一条测试路线", opened.getStringExtra("description"));
    }
}
