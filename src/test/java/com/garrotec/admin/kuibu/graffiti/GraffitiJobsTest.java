/*
 * Robolectric tests that drive the app's graffiti screens (a post's detail page, maps of posts,
 * another user's posts, comment and like lists, full-screen media) against the backend set up
 * through Harness. They check both what the screens show and the rows the backend store holds.
 * Most tests reach a screen the way a user does: a tap queues an intent on the shadow, started()
 * pops it, and Robolectric builds the next activity from it. Asynchronous work is awaited by
 * polling a condition while the main looper runs (waitFor, idle). Touches are built as MotionEvent
 * sequences (drag, pull, pullUpUntil), since lists page and refresh only on real gestures.
 */
package com.garrotec.admin.kuibu.graffiti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.GraffitiMessageEvent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.friendFormap;
import com.garrotec.admin.kuibu.qkbb.activity.BigImage;
import com.garrotec.admin.kuibu.qkbb.activity.CommentList;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.LikesList;
import com.garrotec.admin.kuibu.qkbb.activity.LookAllImage;
import com.garrotec.admin.kuibu.qkbb.eventbus.ReplyUpdate;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiTransparentActivity;
import com.garrotec.admin.kuibu.qkbb.adapter.GraffitiViewPagerAdapter;
import com.garrotec.admin.kuibu.qkbb.fragment.MyGraffForList;
import com.garrotec.admin.kuibu.qkbb.fragment.MyGraffForMap;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoList;
import com.garrotec.admin.kuibu.qkbb.activity.OtherGraffit;
import com.garrotec.admin.kuibu.qkbb.activity.ShowAllGraff;
import com.garrotec.admin.kuibu.qkbb.activity.ShowAllGraffByList;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.fragment.GraffitiCircleFragment;
import com.garrotec.admin.kuibu.home.HomeTabTest;
import com.garrotec.admin.kuibu.qkbb.activity.LookGraff;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MyGraffiti;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.PhotoActivity;
import com.garrotec.admin.kuibu.qkbb.activity.PlayActivity;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraffitiJobsTest {

    /**
     * Runs once before any test in the class; the returned value is dropped, so only what the call
     * does to Harness matters here.
     */
    @BeforeClass
    public static void backend() {
        Harness.backend();
    }

    /**
     * JUnit runs this after every test, including one that failed, so the check applies to each
     * test's calls.
     */
    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    /**
     * Direct access to the backend's tables (contents, replies), so a test can check what the
     * app's calls stored without going through the app.
     */
    private static Api store() {
        return Harness.backend().api;
    }

    /** Signs up, binds WeChat, and opens my graffiti (list) with these posts of mine made first. */
    private static Activity myGraffitiWith(String... posts) throws Exception {
        // Each call signs up a fresh user; the token read next is the one the posts below are made
        // under.
        Harness.signUp();
        // The token is also what count() matches against a content row's userid column, so it
        // identifies me in the store.
        String me = Harness.token();
        for (String post : posts) {
            // Posts are made before the screen opens, so its first load already returns them.
            Stand.post(me, post);
        }
        // setup() drives the activity through create, start and resume, which starts the first
        // fetch of my posts.
        final Activity screen = Robolectric.buildActivity(MyGraffiti.class).setup().get();
        Stand.bindWeChat(screen);
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.my_graff_for_list)).getRefreshableView();
        Harness.idleUntil("my posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Adapter counts include header rows, so with one header this waits for a count of
                // at least 2, that is, at least one row past the header.
                return list.getAdapter() != null && list.getAdapter().getCount() >= list.getHeaderViewsCount() + 1;
            }
        });
        return screen;
    }

    /** Opens my only post from my graffiti list, as a tap on its row does. */
    private static GraffitiInfoActivity openMine(String post) throws Exception {
        Activity list = myGraffitiWith(post);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.my_graff_for_list)).getRefreshableView();
        // ListView positions count header views first, so a position equal to the header count is
        // the first post row.
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        // The tap only queues an intent; the detail screen exists once it is built from that
        // intent.
        return Robolectric.buildActivity(GraffitiInfoActivity.class, started(list, GraffitiInfoActivity.class)).setup().get();
    }

    /**
     * Each call pops one intent from the shadow's queue of started activities, so calls must
     * follow the order in which the screens started them; a different class fails with both names.
     */
    private static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the main looper run for a while: for callbacks that leave nothing else to wait on. */
    private static void idle(long millis) throws InterruptedException {
        // Wall-clock loop: each pass moves the main looper 16 ms of virtual time and sleeps 10 ms
        // of real time so background threads can deliver. A 300 ms call runs roughly 30 passes,
        // advancing about 480 ms of looper time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Names the condition so a timeout in Harness.idleUntil can say what was awaited.
     */
    private static void waitFor(String what, Callable<Boolean> condition) {
        Harness.idleUntil(what, condition);
    }

    @Test
    public void a14_openOneGraffitiAndInteract() throws Exception {
        // The photo and thumbnail named in the post must exist in the file store for the detail
        // page to load them.
        Harness.putFile("a14.png", Harness.png(40, 30));
        // Nine bytes in all; the wait below checks for exactly this length to know the fetched
        // voice file is this one.
        Harness.putFile("a14.amr", new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        final GraffitiInfoActivity info = openMine("{\"longitude\":116.39,\"latitude\":39.9,\"publictype\":1,\"photo\":\"a14.png\","
                + "\"words\":\"门口的涂鸦\",\"voice\":\"a14.amr\",\"video\":\"a14.mp4\",\"thumbnail\":\"a14.png\",\"medialength\":3}");
        // The content id is read from the extra the list tap passed, and is used below to query
        // the backend directly.
        final String contentid = ((NearContent) info.getIntent().getSerializableExtra("nearcontent")).getContentid();

        assertEquals("门口的涂鸦", ((TextView) info.findViewById(R.id.tv_textcontent)).getText().toString());
        // The delete action is expected to be visible here, on a post opened from my own list.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_graffiti_delete).getVisibility());
        // photo, video full screen
        info.findViewById(R.id.tv_graffiti_image).performClick();
        // The photo tap starts PhotoActivity and passes the photo's file name, not a path.
        Intent photo = started(info, PhotoActivity.class);
        assertEquals("a14.png", photo.getStringExtra("imagename"));
        ((StandardGSYVideoPlayer) info.findViewById(R.id.tv_graffiti_video)).getFullscreenButton().performClick();
        Intent video = started(info, PlayActivity.class);
        assertEquals("a14.mp4", video.getStringExtra("video"));
        // voice: fetched from the store and played
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        final View voice = info.findViewById(R.id.ll_graffiti_yuyin);
        voice.performClick();
        // A running animation on the voice row is how the test tells that playback is on.
        assertNotNull(voice.getAnimation());
        final File audio = new File(SDCardHelper.getSDCardBasePath(), "keeboo_audio");
        waitFor("the voice fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File[] files = audio.listFiles();
                // Exactly one file, ending in .amr and 9 bytes long, means the single fetch of the
                // bytes stored above has finished.
                return files != null && files.length == 1 && files[0].getName().endsWith(".amr") && files[0].length() == 9;
            }
        });
        // Lets the player get prepared and start before the second tap.
        idle(300);
        voice.performClick(); // a second tap stops what plays
        assertNull(voice.getAnimation());
        // played to its end, a tap plays it again
        voice.performClick();
        // Each play fetches the file again, so a second play leaves two files in the folder.
        waitFor("the voice fetched again", () -> audio.listFiles().length == 2);
        idle(300);
        // 3000 ms of looper time equals the duration set above, so the player reaches its
        // completion callback before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        voice.performClick();
        // After completion a tap restarts playback instead of acting as a stop.
        assertNotNull(voice.getAnimation());
        // like, then unlike
        waitFor("the like count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of zero is shown as empty text, not "0", so this waits for the initial
                // state.
                return ((TextView) info.findViewById(R.id.tv_graffiti_item_zannum)).getText().length() == 0;
            }
        });
        info.findViewById(R.id.ll_graffiti_zannum).performClick();
        waitFor("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(((TextView) info.findViewById(R.id.tv_graffiti_item_zannum)).getText().toString());
            }
        });
        // Checks the like reached the backend, not just the label.
        assertEquals(1, likers(contentid));
        info.findViewById(R.id.ll_graffiti_zannum).performClick();
        waitFor("the unlike", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) info.findViewById(R.id.tv_graffiti_item_zannum)).getText().length() == 0;
            }
        });
        // After the second tap the backend total is back to zero.
        assertEquals(0, likers(contentid));
        // comment, then delete it
        info.findViewById(R.id.ll_graffiti_pinglunnum).performClick();
        ((EditText) info.findViewById(R.id.input_edittext)).setText("好看");
        // Sending posts the comment; the list below fills from the reload that follows.
        info.findViewById(R.id.input_sendbutton).performClick();
        final ListView comments = (ListView) info.findViewById(R.id.lv_graffiti_pinglun);
        waitFor("my comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getAdapter() != null && comments.getAdapter().getCount() == 1;
            }
        });
        // The comment counter updates to 1 along with the list.
        assertEquals("1", ((TextView) info.findViewById(R.id.tv_graffiti_pinglunnum)).getText().toString());
        // The reply row in the store holds exactly the text typed.
        assertEquals("好看", replyTexts(contentid));
        // A fresh row view is built straight from the adapter so its avatar can be tapped without
        // the list laying it out.
        View row = comments.getAdapter().getView(0, null, comments);
        row.findViewById(R.id.popwindow_comment_listview_item_head).performClick();
        // The row's click starts its activity through the application, so the application shadow
        // holds the intent.
        assertEquals(OtherInfo.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A tap on my own comment opens a popup offering to delete it.
        shadowOf(comments).performItemClick(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popu_delete).performClick();
        // Passes once the backend holds no reply for this post, since replyTexts is then empty.
        waitFor("the comment gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replyTexts(contentid).isEmpty();
            }
        });
        // share to WeChat, navigate, the map strip
        SendMessageToWX.lastRequest = null;
        info.findViewById(R.id.ll_graffiti_fexiang).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_popwindow_friend).performClick();
        waitFor("the share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SendMessageToWX.lastRequest != null;
            }
        });
        // The shared page's link ends with this post's content id.
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.endsWith("contentid=" + contentid));
        info.findViewById(R.id.ll_graffiti_daohang).performClick();
        Intent geo = shadowOf(info).getNextStartedActivity();
        // The geo URI puts latitude before longitude: 39.9 and 116.39 from the post JSON above.
        assertEquals("geo:39.9,116.39", geo.getData().toString());
        info.findViewById(R.id.ll_map).performClick();
        // Tapping the map strip opens LookGraff for this same post.
        assertEquals(contentid, ((NearContent) started(info, LookGraff.class).getSerializableExtra("nearcontent")).getContentid());
        // delete my graffiti
        info.findViewById(R.id.tv_graffiti_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deletion happens only after the positive button of the confirmation dialog.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page finishes once the backend confirms the delete.
                return info.isFinishing();
            }
        });
        // No content row remains under this id.
        assertNull(store().contents.get(Long.valueOf(contentid)));
    }

    private static int likers(String contentid) throws Exception {
        // Reads the total field under data, the count the backend reports for the post's likes.
        return Stand.call("GET", "/v1/map/content/like?user_token=1&contentid=" + contentid, null).getAsJsonObject("data").get("total").getAsInt();
    }

    /**
     * Concatenates, in table order and with no separator, the text of every reply of kind
     * "content" aimed at this post; "a" then "b" gives "ab", and no replies give an empty string,
     * so callers test with isEmpty, endsWith or contains.
     */
    private static String replyTexts(String contentid) {
        StringBuilder texts = new StringBuilder();
        for (Api.Row reply : Harness.rows(store().replies)) {
            if ("content".equals(reply.get("kind")) && contentid.equals(String.valueOf(reply.get("targetid")))) {
                texts.append(reply.get("content"));
            }
        }
        return texts.toString();
    }

    /** Takes the events the screens post. */
    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(GraffitiMessageEvent event) {
            got.add(event);
        }

        @Subscribe
        public void on(ReplyUpdate event) {
            got.add(event);
        }
    }

    @Test
    public void a16_seeAGraffitiOnTheMapRelativeToMe() throws Exception {
        Harness.putFile("a16.png", Harness.png(40, 30));
        // A photo and no voice or video, with medialength 0.
        GraffitiInfoActivity info = openMine("{\"longitude\":116.4,\"latitude\":39.91,\"publictype\":1,\"photo\":\"a16.png\",\"words\":\"a16\",\"medialength\":0}");
        info.findViewById(R.id.ll_map).performClick();
        // The compass shadow is taken before LookGraff starts, so the test can later check the
        // screen removed its sensor listener.
        ShadowSensorManager compass = MapHand.compass();
        ActivityController<LookGraff> shown = Robolectric.buildActivity(LookGraff.class, started(info, LookGraff.class)).setup();
        final LookGraff look = shown.get();
        // The marker checks read the AMap behind the screen's MapView.
        final AMap map = ((MapView) look.findViewById(R.id.activity_look_graff_mapview)).getMap();
        MapHand.loaded(map);
        waitFor("the post's marker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MapHand.markerOf(map, NearContent.class) != null;
            }
        });
        Marker post = MapHand.markerOf(map, NearContent.class);
        // The post's marker sits at the post's latitude, 39.91.
        assertEquals(39.91, post.getPosition().latitude, 1e-9);
        // a fix of where I am: my avatar (in the store under the name the app holds), its heading and its pulse
        Harness.putFile(((MyApplication) look.getApplication()).getImagename(), Harness.png(40, 30));
        // Error code 0 marks the fix as a good one; the screen then draws my own markers at 39.9,
        // 116.39.
        AMapLocation here = new AMapLocation("gps");
        here.setErrorCode(0);
        here.setLatitude(39.9);
        here.setLongitude(116.39);
        look.onLocationChanged(here);
        waitFor("my markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four markers: the post plus my avatar, its heading arrow and its pulse.
                return MapHand.markers(map).size() == 4;
            }
        });
        MapHand.tap(map, post);
        // Tapping the post's marker opens its photo.
        assertEquals("a16.png", started(look, PhotoActivity.class).getStringExtra("imagename"));
        // the locate button: follow, rotate, follow
        ImageButton locate = (ImageButton) look.findViewById(R.id.look_graff_location_point);
        // Each tap moves the locate button to its next mode; the drawable's resource id shows
        // which, going origin, follow, origin over three taps.
        locate.performClick();
        assertEquals(R.mipmap.position_origin, shadowOf(locate.getDrawable()).getCreatedFromResId());
        locate.performClick();
        assertEquals(R.mipmap.position_follow, shadowOf(locate.getDrawable()).getCreatedFromResId());
        locate.performClick();
        assertEquals(R.mipmap.position_origin, shadowOf(locate.getDrawable()).getCreatedFromResId());
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // The back button posts its event before finishing, and the finally block unregisters
            // the subscriber even if the click throws.
            look.findViewById(R.id.title_bar_left_button).performClick();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // The event posted on leaving carries position -1.
        assertEquals(-1, ((GraffitiMessageEvent) events.got.get(0)).getPosition());
        assertTrue(look.isFinishing());
        // Driving the lifecycle to destroy is what unregisters the sensor listener checked next.
        shown.pause().stop().destroy();
        // The listener sought is the screen's own mSensorHelper field, read by reflection.
        assertFalse(compass.hasListener(ReflectionHelpers.<SensorEventListener>getField(look, "mSensorHelper")));
    }

    /** Signs up and opens a stranger's page (OtherInfo), as a tap on their head does; the stranger posts these first. */
    private static Activity strangerWith(String nickname, String... posts) throws Exception {
        Harness.signUp();
        String stranger = Stand.newUser(nickname);
        for (String post : posts) {
            Stand.post(stranger, post);
        }
        // Built as a tap on someone's head builds it: their id and nickname, no photo.
        friendFormap formap = new friendFormap();
        formap.setUsetid(stranger);
        formap.setUseridnickname(nickname);
        formap.setUseridphoto(null);
        // isuri false goes with a photo that is not a link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfo.class).putExtra("formap", formap).putExtra("isuri", false);
        return Robolectric.buildActivity(OtherInfo.class, intent).setup().get();
    }

    private static String wordsAt(double latitude, double longitude, String words) {
        // words goes into the JSON as it is, so it must hold no quote or backslash; doubles print
        // via Double.toString, for example 120 + 5/100.0 prints as 120.05.
        return "{\"longitude\":" + longitude + ",\"latitude\":" + latitude + ",\"publictype\":1,\"words\":\"" + words + "\",\"medialength\":0}";
    }

    @Test
    public void a18_allOfAUsersGraffitiOnAClusteredMap() throws Exception {
        final Activity other = strangerWith("小北", wordsAt(39.9, 116.39, "北京"), wordsAt(31.2, 121.47, "上海"));
        // Writes a string into a custom SD card folder before Theme opens, as its login state
        // check reads it.
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");
        Theme theme = Robolectric.buildActivity(Theme.class, new Intent(RuntimeEnvironment.getApplication(), Theme.class)).setup().get();
        ((RadioGroup) theme.findViewById(R.id.conversation_radiogroup)).getChildAt(1).performClick();
        HomeTabTest.feed(theme, GraffitiCircleFragment.class);
        final AMap page = ((MapView) other.findViewById(R.id.other_info_mapview)).getMap();
        MapHand.loaded(page);
        waitFor("the posts' flags", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One flag a post, both posts shown.
                return MapHand.markers(page).size() == 2;
            }
        });
        // A click on open map at 35, 118, between the two posts, opens the page of all this user's
        // graffiti.
        MapHand.click(page, new LatLng(35, 118));
        ShowAllGraff all = Robolectric.buildActivity(ShowAllGraff.class, started(other, ShowAllGraff.class)).setup().get();
        assertEquals("小北的涂鸦", ((TextView) all.findViewById(R.id.title_bar_center_text)).getText().toString());
        AMap map = ((MapView) all.findViewById(R.id.activity_show_all_graff_mapview)).getMap();
        MapHand.loaded(map);
        List<Marker> clusters = MapHand.markers(map);
        // The posts are far apart (latitudes 39.9 and 31.2), so they stay two clusters.
        assertEquals(2, clusters.size());
        // The cluster north of 35 degrees is the one holding the 39.9 post.
        Marker beijing = clusters.get(0).getPosition().latitude > 35 ? clusters.get(0) : clusters.get(1);
        MapHand.tap(map, beijing);
        final ShowAllGraffByList byList = Robolectric.buildActivity(ShowAllGraffByList.class, started(all, ShowAllGraffByList.class)).setup().get();
        final ListView cards = (ListView) byList.findViewById(R.id.activity_show_all_graff_by_list_listview);
        waitFor("the cluster's cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter() != null;
            }
        });
        // The tapped cluster holds a single post, so one card.
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals("北京", ((NearContent) cards.getAdapter().getItem(0)).getWords());
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.ll_graffiti_item_fexiang).performClick();
        View panel = HomeTabTest.latestPopup().getContentView().getRootView();
        // The share panel's window token equals the list screen's decor token, so the panel is
        // attached to the list screen's window.
        assertEquals("the panel over the cards", byList.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) panel.getLayoutParams()).token);
    }

    @Test
    public void a24_browseAnotherUsersGraffiti() throws Exception {
        final Activity other = strangerWith("小南", wordsAt(22.5, 114.05, "第一条"), wordsAt(22.5, 114.06, "第二条"));
        // The stranger's graffiti row opens OtherGraffit with their details.
        other.findViewById(R.id.other_tuya_relayout).performClick();
        final OtherGraffit theirs = Robolectric.buildActivity(OtherGraffit.class, started(other, OtherGraffit.class)).setup().get();
        final ListView rows = ((PullToRefreshListView) theirs.findViewById(R.id.activity_other_graffit_listview)).getRefreshableView();
        waitFor("their posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly two post rows between the headers and footers.
                return rows.getAdapter() != null && rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2 + rows.getFooterViewsCount();
            }
        });
        assertEquals("小南的涂鸦", ((TextView) theirs.findViewById(R.id.title_bar_center_text)).getText().toString());
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        NearContent first = (NearContent) started(theirs, GraffitiInfoActivity.class).getSerializableExtra("nearcontent");
        // The top row is the later post, so the list shows newest first.
        assertEquals("第二条", first.getWords());
        assertEquals("小南", first.getNickname());

        // The stranger's id comes back from the extra OtherGraffit was started with.
        String stranger = ((friendFormap) theirs.getIntent().getSerializableExtra("formap")).getUsetid();
        for (int i = 0; i < 2; i++) {
            NearContent post = (NearContent) rows.getAdapter().getItem(rows.getHeaderViewsCount() + i);
            // The posts are deleted through the API behind the screen, so its next refresh finds
            // none.
            Harness.call("DELETE", "/v1/map/content?user_token=" + stranger + "&contentid=" + post.getContentid(), null);
        }
        final PullToRefreshListView pull = (PullToRefreshListView) theirs.findViewById(R.id.activity_other_graffit_listview);
        // A negative distance moves the finger down, from the bottom edge to 1000 px below it,
        // which the list reads as a pull to refresh.
        drag(pull, -1000);
        assertTrue(pull.isRefreshing());
        waitFor("the refresh that finds no posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refresh ends even though it brings back no posts.
                return !pull.isRefreshing();
            }
        });
    }

    @Test
    public void b35_theGridOfAUsersPosts() throws Exception {
        String[] posts = new String[21];
        for (int i = 0; i < posts.length; i++) {
            // Longitudes run 120.00 to 120.20 in steps of 0.01, all at latitude 30.
            posts[i] = wordsAt(30, 120 + i / 100.0, "格" + i);
        }
        final Activity other = strangerWith("小西", posts);
        final RecyclerView grid = (RecyclerView) other.findViewById(R.id.fragment_mygraff_recyclerview);
        waitFor("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page holds 20 of the 21 posts.
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 20;
            }
        });
        // A long upward drag reaches the grid's end, which loads the next page.
        drag(grid, 3000);
        waitFor("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 21;
            }
        });
        // Lets the grid lay out the new item so position 20 has a view holder.
        idle(100);
        grid.findViewHolderForAdapterPosition(20).itemView.performClick();
        Intent opened = started(other, GraffitiInfoList.class);
        // The tapped position and the whole list of 21 go to the info list.
        assertEquals(20, opened.getIntExtra("position", -1));
        List<NearContent> shown = (List<NearContent>) opened.getSerializableExtra("nearContentList");
        assertEquals(21, shown.size());
        // Position 20 holds the first post made, since the grid shows newest first.
        assertEquals("格0", shown.get(20).getWords());
        assertEquals("小西", shown.get(20).getNickname());
    }

    @Test
    public void b35_aPullOnAnEmptyGridEndsWhenItFills() throws Exception {
        final Activity other = strangerWith("小空");
        // Lets the first, empty load finish before a post exists.
        idle(300);
        Stand.post(((friendFormap) other.getIntent().getSerializableExtra("formap")).getUsetid(), wordsAt(30, 120, "新"));
        SwipeRefreshLayout pull = (SwipeRefreshLayout) other.findViewById(R.id.fragment_mygraff_swiperefreshlayout);
        // The refresh is started by hand: the spinner is set, then the listener held in mListener
        // is called directly, as a swipe does.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        final RecyclerView grid = (RecyclerView) other.findViewById(R.id.fragment_mygraff_recyclerview);
        waitFor("the grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        // The spinner is cleared once the reload fills the grid.
        assertFalse(pull.isRefreshing());
    }

    /** A finger drawn up the view by this many pixels, slowly enough that nothing flings. */
    private static void drag(View view, int distance) {
        // Down at the bottom centre, then 20 moves 100 ms apart, each 1/20 of the distance: for
        // 3000 px, 150 px a step. The lift comes at 5000 ms at the last move's spot, so the
        // velocity at release is near zero and no fling follows.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 1;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100, MotionEvent.ACTION_MOVE, x, y - distance * step / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 5000, MotionEvent.ACTION_UP, x, y - distance, 0));
    }

    /**
     * Scrolls to the list's end and pulls up until the condition holds: a gesture whose timing a
     * loaded machine stretches may end before the list takes it as a pull, so it is tried again.
     */
    private static void pullUpUntil(PullToRefreshListView list, String what, Callable<Boolean> condition) throws Exception {
        // Up to five rounds; each scrolls to the end, pulls up, then polls for 2000 ms of real
        // time with the looper idled on each pass.
        for (int attempt = 0; attempt < 5; attempt++) {
            drag(list, 3000);
            idle(100);
            pull(list, true);
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
            }
        }
        // After five failed rounds, the named wait reports what never happened.
        waitFor(what, condition);
    }

    /** Pulls the list from its end (up) or its top (down) and lets go, as a finger does. */
    private static void pull(PullToRefreshListView list, boolean up) {
        // The finger starts 10 px from the bottom (up) or the top (down) and travels 600 px in 20
        // moves of 30 px, 50 ms apart, lifting at 2000 ms.
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float from = up ? list.getHeight() - 10 : 10;
        float by = up ? -600 : 600;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 50, MotionEvent.ACTION_MOVE, x, from + by * step / 20f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, x, from + by, 0));
        // 50 frames of 20 ms run a second of looper time after the lift, so the release animation
        // and the load it starts can begin.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void a23_myGraffitiAsAListOrAMap() throws Exception {
        MyGraffiti mine = (MyGraffiti) myGraffitiWith(wordsAt(39.9, 116.39, "列表里的"));
        ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.my_graff_for_list)).getRefreshableView();
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        assertEquals("列表里的", ((NearContent) started(mine, GraffitiInfoActivity.class).getSerializableExtra("nearcontent")).getWords());
        ShadowSensorManager compass = MapHand.compass();
        mine.findViewById(R.id.my_graffitt_maptext).performClick();
        // Lets the fragment transaction commit before the fragment is looked up.
        idle(100);
        // The map fragment is kept so its sensor field can be read after it is replaced.
        Object map = mine.getSupportFragmentManager().findFragmentById(R.id.my_graff_framelayout);
        assertTrue(map instanceof MyGraffForMap);
        mine.findViewById(R.id.my_graffitt_listtext).performClick();
        idle(100);
        assertTrue(mine.getSupportFragmentManager().findFragmentById(R.id.my_graff_framelayout) instanceof MyGraffForList);
        // Switching back to the list removes the map fragment's sensor listener.
        assertFalse(compass.hasListener(ReflectionHelpers.<SensorEventListener>getField(map, "mSensorHelper")));
    }

    /** My posts on the map (the map tab of my graffiti), with a fix of where I am. */
    private static Intent tapOnMyMap(MyGraffiti mine, double latitude, double longitude) throws Exception {
        // The map tab replaces the list fragment in the same frame.
        mine.findViewById(R.id.my_graffitt_maptext).performClick();
        idle(100);
        MyGraffForMap fragment = (MyGraffForMap) mine.getSupportFragmentManager().findFragmentById(R.id.my_graff_framelayout);
        final AMap map = ((MapView) fragment.getView().findViewById(R.id.activity_my_graffiti_mapview)).getMap();
        // The number of my posts in the store is how many post markers the map must show.
        final int posts = count(Harness.token());
        waitFor("my posts' markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int shown = 0;
                for (Marker marker : MapHand.markers(map)) {
                    // Only markers that carry a post count; my avatar, arrow and pulse carry none.
                    shown += marker.getObject() instanceof NearContent ? 1 : 0;
                }
                return shown == posts;
            }
        });
        AMapLocation here = new AMapLocation("gps");
        here.setErrorCode(0);
        here.setLatitude(39.9);
        here.setLongitude(116.39);
        // The fix at 39.9, 116.39 is sent before the tap so my own markers are drawn first.
        fragment.onLocationChanged(here);
        for (Marker marker : MapHand.markers(map)) {
            // Exact double comparison picks the one marker at the given coordinates.
            if (marker.getObject() instanceof NearContent && marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
                MapHand.tap(map, marker);
            }
        }
        // A post tap opens the swipe screen over the map.
        return started(mine, GraffitiTransparentActivity.class);
    }

    private static int count(String token) {
        int n = 0;
        for (Api.Row content : Harness.rows(store().contents)) {
            // A content row counts when its userid, as text, equals the token.
            n += String.valueOf(content.get("userid")).equals(token) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void b37_myPostsAsAListOrOnAMap() throws Exception {
        String[] posts = new String[21];
        for (int i = 0; i < posts.length; i++) {
            // Latitudes run 39.900 to 39.920 in steps of 0.001, so post i sits i thousandths north
            // of the first.
            posts[i] = wordsAt(39.9 + i / 1000.0, 116.39, "我的" + i);
        }
        MyGraffiti mine = (MyGraffiti) myGraffitiWith(posts);
        final PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.my_graff_for_list);
        final ListView rows = list.getRefreshableView();
        // Headers and footers are counted once, since the adapter counts them with the posts.
        final int chrome = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        waitFor("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == chrome + 20;
            }
        });
        // Loading the second page takes a pull at the end, repeated until the 21st row arrives.
        pullUpUntil(list, "the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == chrome + 21;
            }
        });
        // on the map: every page fetched, a marker a post; a tap lists the posts by distance from the tapped one
        Intent swipe = tapOnMyMap(mine, 39.905, 116.39);
        List<NearContent> order = (List<NearContent>) swipe.getSerializableExtra("nearContentList");
        assertEquals(21, order.size());
        // The list is sorted by distance from the tapped post: post 5 comes first at distance 0,
        // and post 20, 0.015 away, comes last.
        assertEquals("我的5", order.get(0).getWords());
        assertEquals("我的20", order.get(20).getWords());
        // The contentid extra names the tapped post, the first of the list.
        assertEquals(order.get(0).getContentid(), swipe.getStringExtra("contentid"));
    }

    @Test
    public void b37_twoFixesBeforeMyAvatarLoadsMakeOneAvatar() throws Exception {
        MyGraffiti mine = (MyGraffiti) myGraffitiWith(wordsAt(39.9, 116.39, "一个头像"));
        mine.findViewById(R.id.my_graffitt_maptext).performClick();
        idle(100);
        MyGraffForMap fragment = (MyGraffForMap) mine.getSupportFragmentManager().findFragmentById(R.id.my_graff_framelayout);
        final AMap map = ((MapView) fragment.getView().findViewById(R.id.activity_my_graffiti_mapview)).getMap();
        AMapLocation here = new AMapLocation("gps");
        here.setErrorCode(0);
        here.setLatitude(39.9);
        here.setLongitude(116.39);
        // Two fixes in a row, before my avatar has been fetched.
        fragment.onLocationChanged(here);
        fragment.onLocationChanged(here);
        waitFor("my avatar, arrow and pulse", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ownMarkers(map) >= 3;
            }
        });
        // A second of looper time lets any late avatar load add markers before the count is
        // checked.
        idle(1000);
        // Still three: one avatar, one arrow, one pulse.
        assertEquals(3, ownMarkers(map));
    }

    /** Markers that carry no post: my avatar, its arrow and its pulse. */
    private static int ownMarkers(AMap map) {
        int n = 0;
        for (Marker marker : MapHand.markers(map)) {
            // My own markers are the ones with no object attached.
            n += marker.getObject() == null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a19_swipeThroughMyGraffitiOverTheMap() throws Exception {
        // Three posts at latitudes 39.9, 39.95 and 39.91.
        MyGraffiti mine = (MyGraffiti) myGraffitiWith(wordsAt(39.9, 116.39, "近的"), wordsAt(39.95, 116.39, "远的"), wordsAt(39.91, 116.39, "点的"));
        // The tap is on the 39.91 post, so the swipe screen opens on it.
        final GraffitiTransparentActivity swipe = Robolectric.buildActivity(GraffitiTransparentActivity.class, tapOnMyMap(mine, 39.91, 116.39)).setup().get();
        final ViewPager pages = (ViewPager) swipe.findViewById(R.id.vp_graffititransparent_content);
        assertEquals(3, pages.getAdapter().getCount());
        // The tapped post is page 0.
        assertEquals(0, pages.getCurrentItem());
        View page = ((GraffitiViewPagerAdapter) pages.getAdapter()).getItem(0).getView();
        assertEquals("点的", ((TextView) page.findViewById(R.id.found_pop_text)).getText().toString());
        page.findViewById(R.id.ll_found_pop_delete).performClick();
        // Deletion waits for the positive button of the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the page removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter().getCount() == 2;
            }
        });
        // Only my two other posts remain in the store.
        assertEquals(2, count(Harness.token()));
        swipe.findViewById(R.id.ll_graffititransparent_bg).performClick();
        // A tap on the background closes the swipe screen.
        assertTrue(swipe.isFinishing());
    }

    @Test
    public void a20_whoLikedAGraffiti() throws Exception {
        Harness.signUp();
        String contentid = Stand.post(Harness.token(), wordsAt(39.9, 116.39, "点赞的"));
        // Twelve other users each like my post.
        for (int i = 0; i < 12; i++) {
            Stand.like(Stand.newUser("赞" + i), contentid);
        }
        Activity list = Robolectric.buildActivity(MyGraffiti.class).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.my_graff_for_list)).getRefreshableView();
        waitFor("my post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        GraffitiInfoActivity info = Robolectric.buildActivity(GraffitiInfoActivity.class, started(list, GraffitiInfoActivity.class)).setup().get();
        // The twelfth child of the praise row is the one showing the total.
        TextView all = (TextView) ((LinearLayout) info.findViewById(R.id.graffiti_praise_Linearlayout)).getChildAt(11);
        assertEquals("12", all.getText().toString());
        all.performClick();
        LikesList likers = Robolectric.buildActivity(LikesList.class, started(info, LikesList.class)).setup().get();
        ListView people = (ListView) likers.findViewById(R.id.activity_likes_list_listview);
        assertEquals(12, people.getAdapter().getCount());
        View first = people.getAdapter().getView(0, null, people);
        // The first liker listed is the last one to like, so the list is newest first.
        assertEquals("赞11", ((TextView) first.findViewById(R.id.user_row_name)).getText().toString());
        shadowOf(people).performItemClick(0);
        friendFormap formap = (friendFormap) started(likers, OtherInfo.class).getSerializableExtra("formap");
        // A tap on a liker opens their page with their details.
        assertEquals("赞11", formap.getUseridnickname());
    }

    @Test
    public void a21_readAndWriteAllCommentsOnAGraffiti() throws Exception {
        Harness.signUp();
        String other = Stand.newUser("话多的");
        final String contentid = Stand.post(other, wordsAt(39.9, 116.39, "评论多的"));
        // 21 replies by the poster, one more than a page holds.
        for (int i = 0; i < 21; i++) {
            Stand.reply(other, contentid, "第" + i + "条");
        }
        NearContent item = new NearContent();
        item.setContentid(contentid);
        // A cluster holding only a content id; the card screen fetches the rest.
        Intent cluster = new Intent(RuntimeEnvironment.getApplication(), ShowAllGraffByList.class).putExtra("clusteritems", new ArrayList<>(Arrays.asList(item)));
        final ShowAllGraffByList card = Robolectric.buildActivity(ShowAllGraffByList.class, cluster).setup().get();
        // The card screen is set up before its share and comment buttons are used.
        Stand.bindWeChat(card);
        final ListView cards = (ListView) card.findViewById(R.id.activity_show_all_graff_by_list_listview);
        waitFor("the card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter() != null;
            }
        });
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.ll_graffiti_item_pinglunnum).performClick();
        final CommentList comments = Robolectric.buildActivity(CommentList.class, started(card, CommentList.class)).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.activity_comment_list_listview);
        final ListView rows = list.getRefreshableView();
        final int chrome = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        waitFor("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page shows 20 of the 21 replies.
                return rows.getAdapter() != null && rows.getAdapter().getCount() == chrome + 20;
            }
        });
        // write one: it is the 22nd, on the second page
        ((EditText) comments.findViewById(R.id.activity_comment_list_edittext)).setText("我也说一句");
        comments.findViewById(R.id.activity_comment_list_button).performClick();
        waitFor("my comment stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Writing reloads page 1, so the list still shows 20 rows while the store holds
                // the new reply last.
                return replyTexts(contentid).endsWith("我也说一句") && rows.getAdapter().getCount() == chrome + 20;
            }
        });
        pullUpUntil(list, "the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Page 2 holds the 21st reply and mine, 22 rows in all.
                return rows.getAdapter().getCount() == chrome + 22;
            }
        });
        // my comment: a tap offers to delete it
        rows.setSelection(rows.getHeaderViewsCount() + 21);
        idle(100);
        int mineAt = rows.getHeaderViewsCount() + 21;
        // getChildAt takes a child index, so the position is made relative to the first visible
        // one.
        rows.performItemClick(rows.getChildAt(mineAt - rows.getFirstVisiblePosition()), mineAt, mineAt);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_delete).performClick();
        waitFor("my comment gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deleting reloads page 1, so the list drops back to 20.
                return !replyTexts(contentid).contains("我也说一句") && rows.getAdapter().getCount() == chrome + 20;
            }
        });
        // the reload was page 1, so pulling up brings page 2 again
        pullUpUntil(list, "the 21st again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == chrome + 21;
            }
        });
        // back: the count and the first three go to whoever shows the post
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            comments.findViewById(R.id.title_bar_left_button).performClick();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        ReplyUpdate update = (ReplyUpdate) events.got.get(0);
        // The event carries the post's new count of 21 and its id.
        assertEquals(21, update.getNum());
        assertEquals(contentid, update.getContentid());
        // The post handed back holds its first three replies, starting with the oldest.
        assertEquals(3, update.getNearContent().getReplies().size());
        assertEquals("第0条", update.getNearContent().getReplies().get(0).getContent());
    }

    @Test
    public void a22_aPostsPhotosAndVideosFullScreen() throws Exception {
        Harness.signUp();
        Harness.putFile("a22.png", Harness.png(40, 30));
        NearContent photo = new NearContent();
        photo.setPhoto("a22.png");
        NearContent video = new NearContent();
        video.setVideo("a22.mp4");
        video.setThumbnail("a22.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookAllImage.class)
                .putExtra("nearcontents", new ArrayList<>(Arrays.asList(photo, video))).putExtra("postion", 1);
        LookAllImage look = Robolectric.buildActivity(LookAllImage.class, intent).setup().get();
        ViewPager pages = (ViewPager) look.findViewById(R.id.activity_look_all_image_viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The counter reads current over total, 1-based.
        assertEquals("2/2", ((TextView) look.findViewById(R.id.activity_look_all_image_imagenum)).getText().toString());
        String playing = null;
        // Only the video page is a player, so the scan keeps its link.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i) instanceof StandardGSYVideoPlayer) {
                playing = ((StandardGSYVideoPlayer) pages.getChildAt(i)).getUrl();
            }
        }
        assertEquals("http://files.stepgame.example/a22.mp4", playing);
        look.findViewById(R.id.activity_look_all_image_finish).performClick();
        assertTrue(look.isFinishing());
    }

    @Test
    public void a25_aLocalImageFullScreen() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a25.png");
        Files.write(picture.toPath(), Harness.png(40, 30));
        BigImage big = Robolectric.buildActivity(BigImage.class, new Intent().putExtra("imagepath", picture.getPath())).setup().get();
        ImageView image = (ImageView) big.findViewById(R.id.bigimage_image);
        // The drawable's intrinsic width matches the 40 px width of the image written.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        image.performClick();
        // A tap on the image closes the screen.
        assertTrue(big.isFinishing());
    }
}
