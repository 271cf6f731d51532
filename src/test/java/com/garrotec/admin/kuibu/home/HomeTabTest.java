/*
 * Drives the app's home screen, the Theme activity with its world feed, friends' circle and map
 * tabs, end to end under Robolectric against the Harness backend. Each test signs a user up, seeds
 * users, friendships, posts, routes and albums through Backstage and Harness.call, then builds
 * Theme and works its views as a user would, checking started intents, popups, dialogs, WeChat
 * share requests and rows stored in the backend. The helpers at the end find a tab's fragment and
 * its ListView, map adapter items to ids, read a row's texts, and reach the map fragment's private
 * fields by reflection. Most waits go through Harness.idleUntil, which idles the main looper until
 * its condition holds; tests that touch the static SendMessageToWX.lastRequest clear it first so a
 * wait sees only the new share.
 */
package com.garrotec.admin.kuibu.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.graffiti.MapHand;
import com.garrotec.admin.kuibu.qkbb.JavaBean.LittleAlbum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Road;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.CommentList;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.GraffitiInfoList;
import com.garrotec.admin.kuibu.qkbb.activity.LookGraff;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.MynfoMation;
import com.garrotec.admin.kuibu.qkbb.activity.NearGraff;
import com.garrotec.admin.kuibu.qkbb.activity.OtherInfo;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.fragment.AllGraitiFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.Found_fragment;
import com.garrotec.admin.kuibu.qkbb.fragment.GraffitiCircleFragment;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.qkbb.view.AuthorizeCustomDialog;
import com.garrotec.admin.kuibu.qkbb.view.GpsDialog;
import com.garrotec.admin.kuibu.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs each test in its own application, so SDCardHelper marks and started-activity
 * queues do not leak between tests, while the backend started below is shared by the whole class.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * The backend is started once for the class; every test below relies on it being up before
     * Harness.signUp and Backstage calls reach it.
     */
    @BeforeClass
    public static void startBackend() {
        Harness.backend();
    }

    /**
     * Runs after every test, so a test that passes its assertions can still fail here if any of
     * its calls did not go over TLS.
     */
    @After
    public void callsWentOverTls() throws InterruptedException {
        Harness.callsWentOverTls();
    }

    @Test
    public void b18_browseTheWorldFeed() throws Exception {
        // The returned intent is the one Theme is later built from; Harness.token() then names
        // this signed-up user.
        Intent main = Harness.signUp();
        String stranger = Backstage.user("路人甲");
        String words = "世界涂鸦 " + UUID.randomUUID();
        String contentid = Backstage.words(stranger, words);
        // The route is posted with a two-point gisinfo so the feed has a road item with a name to
        // show; its roadid comes back in the data envelope.
        String roadid = new JSONObject(Harness.call("POST", "/v1/map/road?user_token=" + stranger,
                "{\"roadname\":\"环湖线\",\"description\":\"绕湖一圈\",\"gisinfo\":[[116.4,39.9,0,0,0],[116.41,39.9,850,1062,0]]}"))
                .getJSONObject("data").getString("roadid");
        String albumid = new JSONObject(Harness.call("POST", "/v1/album?user_token=" + stranger,
                "{\"albumname\":\"小专辑\",\"albumtype\":3,\"publictype\":1}")).getJSONObject("data").getString("albumid");
        // A post filed under the album gives the album content, so the world feed lists it as an
        // album item.
        Backstage.post(stranger, new JSONObject().put("words", "专辑里的一条").put("albumid", albumid));

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        final ListView list = feed(theme, AllGraitiFragment.class);
        // An array holds the three positions because the lambda below cannot assign local
        // variables; the condition recomputes all three on every poll, since the list can reload
        // between polls.
        final int[] at = new int[3];
        Harness.idleUntil("the world feed with the post, the route and the album", () -> {
            at[0] = find(list, contentid);
            at[1] = find(list, roadid);
            at[2] = find(list, albumid);
            return at[0] >= 0 && at[1] >= 0 && at[2] >= 0;
        });
        assertTrue(texts(row(list, at[0])).contains(words));
        assertTrue(texts(row(list, at[0])).contains("路人甲"));
        assertTrue(texts(row(list, at[1])).contains("环湖线"));
        assertTrue(texts(row(list, at[2])).contains("路人甲"));

        // The route row is opened through the list's item click, while the album row below is
        // clicked directly, because the two are handled by different listeners.
        list.performItemClick(row(list, at[1]), at[1], at[1]);
        // getNextStartedActivity pops the started intent, so each later call sees the next one in
        // order.
        Intent route = shadowOf(theme).getNextStartedActivity();
        assertEquals(GameInfomation.class.getName(), route.getComponent().getClassName());
        assertEquals(roadid, route.getStringExtra("roadid"));
        row(list, at[2]).performClick();
        Intent album = shadowOf(theme).getNextStartedActivity();
        assertEquals(AlbumInfomation.class.getName(), album.getComponent().getClassName());
    }

    @Test
    public void b19_browseTheFriendsCircle() throws Exception {
        Intent main = Harness.signUp();
        String friend = Backstage.user("好友乙");
        // Befriending sends two requests, so the second acts as the acceptance and both users
        // become friends before the circle loads.
        Backstage.befriend(Harness.token(), friend);
        String stranger = Backstage.user("路人丙");
        String mine = Backstage.words(friend, "朋友圈 " + UUID.randomUUID());
        String notMine = Backstage.words(stranger, "陌生人 " + UUID.randomUUID());

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        RadioGroup tabs = (RadioGroup) theme.findViewById(R.id.conversation_radiogroup);
        // The radio group's second child switches Theme to the circle tab; feed then waits until a
        // GraffitiCircleFragment has a view.
        tabs.getChildAt(1).performClick();
        final ListView list = feed(theme, GraffitiCircleFragment.class);
        Harness.idleUntil("the friend's post in the circle", () -> find(list, mine) >= 0);
        // A stranger's post must never show up in the circle, even once the friend's post has
        // loaded.
        assertEquals(-1, find(list, notMine));
        // Counts rows with the friend's post id so a post listed twice by paging or reloading
        // would fail the check of exactly one.
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += mine.equals(id(list.getAdapter().getItem(i))) ? 1 : 0;
        }
        assertEquals(1, count);
        assertTrue(texts(row(list, find(list, mine))).contains("好友乙"));
    }

    @Test
    public void b20_mapShowsMeAndTheNearbyPostsAndAMarkerOpensThem() throws Exception {
        Intent main = Harness.signUp();
        String stranger = Backstage.user("路人丁");
        // Both posts sit about 0.0001 degrees from the position handed to the map below, so each
        // is close enough to show as a marker.
        String near = Backstage.post(stranger, new JSONObject().put("words", "就在这里").put("latitude", 31.2301).put("longitude", 121.4701));
        String photo = Backstage.post(stranger, new JSONObject().put("photo", Backstage.picture(UUID.randomUUID() + ".png"))
                .put("latitude", 31.2302).put("longitude", 121.4702));
        // The compass is added before Theme opens, because the map registers its sensor listener
        // while opening.
        ShadowSensorManager compass = MapHand.compass(); // the map's heading

        ActivityController<Theme> shown = Robolectric.buildActivity(Theme.class, main).setup();
        Theme theme = shown.get();
        Found_fragment map = openMap(theme);
        // Waits until the map has both my own marker and a marker for each post, repeating the
        // location until then.
        locate(map, fix(31.23, 121.47), "me and the two posts on the map", () -> field(map, "myMarker") != null
                && marker(map, near) != null && marker(map, photo) != null);
        // myMarker is read by reflection; its latitude must match the position handed in, within
        // 1e-6.
        Marker me = (Marker) field(map, "myMarker");
        assertEquals(31.23, me.getPosition().latitude, 1e-6);
        assertTrue(((MyApplication) theme.getApplication()).isChina());

        // The listener is called directly since Robolectric draws no map; tapping the near post's
        // marker opens NearGraff with every post at that point.
        markerClicks(map).onMarkerClick(marker(map, near));
        Intent opened = shadowOf(theme).getNextStartedActivity();
        assertEquals(NearGraff.class.getName(), opened.getComponent().getClassName());
        // The list comes in as a serializable extra, ordered with the near post first and the
        // photo post second.
        List<?> posts = (List<?>) opened.getSerializableExtra("nearContentList");
        assertEquals(near, ((NearContent) posts.get(0)).getContentid());
        assertEquals(photo, ((NearContent) posts.get(1)).getContentid());
        // Pausing, stopping and destroying the activity must unregister the map's sensor helper
        // from the compass.
        shown.pause().stop().destroy();
        assertFalse(compass.hasListener((SensorEventListener) field(map, "mSensorHelper")));
    }

    @Test
    public void b21_askToTurnOnGpsWhenItIsOff() throws Exception {
        Intent main = Harness.signUp();
        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        Found_fragment map = openMap(theme);
        LocationManager locations = (LocationManager) theme.getSystemService(Context.LOCATION_SERVICE);
        // Turning the GPS provider off before any location arrives makes the map's location
        // handler ask for GPS.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // One location is enough for the map to show its GpsDialog while GPS is off.
        map.onLocationChanged(fix(31.23, 121.47));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof GpsDialog);
        assertTrue(prompt.isShowing());
        // A second location with the prompt still showing must not stack another dialog, so the
        // latest dialog stays the same object.
        map.onLocationChanged(fix(31.23, 121.47));
        assertEquals("no second prompt over the one showing", prompt, ShadowDialog.getLatestDialog());
        // The settings button starts the system location settings screen and closes the prompt.
        prompt.findViewById(R.id.tv_gps_dialog_setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(theme).getNextStartedActivity().getAction());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void b22_viewAPostInItsPopupAndActOnIt() throws Exception {
        Intent main = Harness.signUp();
        String photo = Backstage.picture(UUID.randomUUID() + ".png");
        String words = "我的涂鸦 " + UUID.randomUUID();
        // The post is mine, with words and a photo; no coordinates are given, so Backstage.post
        // places it at its default 39.9, 116.4.
        String contentid = Backstage.post(Harness.token(), new JSONObject().put("words", words).put("photo", photo));
        // Another user's like sets the count to 1 before the popup opens, so my own like later
        // shows 2.
        Harness.call("PUT", "/v1/map/content/like?user_token=" + Backstage.user("路人戊"), "{\"contentid\":" + contentid + ",\"action\":1}");
        // Writing this mark into the app's storage makes the app treat WeChat as bound, so likes
        // and shares go through without the sign-in dialog.
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        // popupOf reaches the popup the way a user does: from the world feed, through the post's
        // place on the map.
        PopupWindow popup = popupOf(theme, contentid);
        View card = popup.getContentView();
        assertTrue(texts(card).contains(words));
        TextView likes = (TextView) card.findViewById(R.id.found_pop_xihuan);
        // The like count is filled in after a backend call, so the test waits for the text 1
        // rather than reading it at once.
        Harness.idleUntil("the post's one like", () -> likes.getText().toString().equals("1"));

        card.findViewById(R.id.found_pop_image).performClick();
        // The photo tap starts an activity whose imagename extra is the stored picture name.
        assertEquals(photo, shadowOf(theme).getNextStartedActivity().getStringExtra("imagename"));
        card.findViewById(R.id.ll_found_pop_xihuan).performClick();
        Harness.idleUntil("my like", () -> likes.getText().toString().equals("2"));
        // The backend then holds two likes, one of them mine, for this post.
        assertTrue(Harness.call("GET", "/v1/map/content/like?user_token=" + Harness.token() + "&contentid=" + contentid, null)
                .contains("\"total\":2,\"like\":1"));

        // The comment button shows the popup's input; the reply is sent and the reply counter goes
        // to 1.
        card.findViewById(R.id.ll_found_pop_pinglun).performClick();
        ((EditText) card.findViewById(R.id.popwindow_found_edittext)).setText("真好看");
        card.findViewById(R.id.popwindow_found_sendbutton).performClick();
        TextView replies = (TextView) card.findViewById(R.id.found_pop_pinglun);
        Harness.idleUntil("my reply under the post", () -> replies.getText().toString().equals("1"));
        assertTrue(texts(card).contains("真好看"));
        // Checks the reply reached the backend's store and not only the screen.
        assertTrue(replyStored(contentid, "真好看"));

        card.findViewById(R.id.popwindow_found_daohang).performClick();
        // The navigation button starts a geo intent with the post's stored coordinates: the
        // default 39.9, 116.4 gives geo:39.9,116.4.
        assertEquals("geo:39.9,116.4", shadowOf(theme).getNextStartedActivity().getDataString());

        // Clearing the static last request means the wait below can only succeed once this share
        // is sent.
        SendMessageToWX.lastRequest = null;
        card.findViewById(R.id.ll_found_pop_jietou).performClick();
        // The share button opens a second popup, the share panel, which latestPopup returns.
        latestPopup().getContentView().findViewById(R.id.tv_share_popwindow_weixinfriend).performClick();
        Harness.idleUntil("the share sent to WeChat", () -> SendMessageToWX.lastRequest != null);
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.endsWith("contentid=" + contentid));

        card.findViewById(R.id.ll_found_pop_delete).performClick();
        // The post is deleted only after the positive button of the confirmation dialog is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idleUntil("the post deleted", () -> !popup.isShowing());
        // Once the popup closes, the backend's content map must no longer hold this id.
        assertFalse(Harness.backend().api.contents.containsKey(Long.parseLong(contentid)));
    }

    @Test
    public void b22_closingThePopupStopsItsVoice() throws Exception {
        Intent main = Harness.signUp();
        // A few bytes are stored under the file name that the post's voice field points to below.
        Harness.putFile("b22.amr", new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        String contentid = Backstage.post(Harness.token(), new JSONObject().put("words", "有声的").put("voice", "b22.amr").put("medialength", 3));
        // Every data source reports 3000 ms long with no preparation delay, so the player can
        // start right away.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PopupWindow popup = popupOf(Robolectric.buildActivity(Theme.class, main).setup().get(), contentid);
        // Tapping the audio row starts playback in the popup's card.
        popup.getContentView().findViewById(R.id.ll_popwindow_yinpin).performClick();
        // The popup's dismiss listener is an inner object; its this$0 field is its enclosing
        // object, which holds the mPlayer field read below.
        Object card = field(field(popup, "mOnDismissListener"), "this$0");
        Harness.idleUntil("the voice playing", () -> field(card, "mPlayer") != null);
        MediaPlayer player = (MediaPlayer) field(card, "mPlayer");
        assertTrue(player.isPlaying());
        popup.dismiss();
        // Dismissing the popup must release the player, which leaves its shadow in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void b23_shareAPostAndAnAlbumPageToWeChat() throws Exception {
        Intent main = Harness.signUp();
        String words = "分享这条 " + UUID.randomUUID();
        String contentid = Backstage.words(Harness.token(), words);
        // An album of mine with one post lets the album's share button be tested beside the
        // post's.
        String albumid = new JSONObject(Harness.call("POST", "/v1/album?user_token=" + Harness.token(),
                "{\"albumname\":\"一组\",\"albumtype\":3,\"publictype\":1}")).getJSONObject("data").getString("albumid");
        Backstage.post(Harness.token(), new JSONObject().put("words", "组里的字").put("albumid", albumid));
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        ListView list = feed(theme, AllGraitiFragment.class);
        Harness.idleUntil("my post and album in the world feed", () -> find(list, contentid) >= 0 && find(list, albumid) >= 0);
        RadioGroup tabs = (RadioGroup) theme.findViewById(R.id.conversation_radiogroup);
        // The round trip through the circle tab comes before the tap, so the panel count below
        // covers the world feed after it is shown again.
        tabs.getChildAt(1).performClick();
        feed(theme, GraffitiCircleFragment.class);
        tabs.getChildAt(0).performClick();
        SendMessageToWX.lastRequest = null;
        row(list, find(list, contentid)).findViewById(R.id.ll_graffiti_item_fexiang).performClick();
        int panels = 0;
        // Counts every window the window manager holds that contains the share panel; a tap that
        // opened it twice would give 2.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(theme.getWindowManager())).getViews()) {
            panels += window.findViewById(R.id.tv_share_popwindow_friend) != null ? 1 : 0;
        }
        assertEquals("one tap, one share panel", 1, panels);
        latestPopup().getContentView().findViewById(R.id.tv_share_popwindow_friend).performClick();
        Harness.idleUntil("the post shared to WeChat", () -> SendMessageToWX.lastRequest != null);
        SendMessageToWX.Req post = SendMessageToWX.lastRequest;
        // The friend button of the panel shares to the timeline scene, while the weixinfriend
        // button below shares to a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, post.scene);
        assertEquals(words, post.message.title);
        // The shared link ends in the post's content page with its id, and a thumbnail is always
        // attached.
        assertTrue(((WXWebpageObject) post.message.mediaObject).webpageUrl.endsWith("/pagemodel/map/content/content.html?contentid=" + contentid));
        assertTrue(post.message.thumbData.length > 0);

        row(list, find(list, albumid)).findViewById(R.id.little_album_item_fexiang).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_share_popwindow_weixinfriend).performClick();
        // No wait is needed here; the album share is read right after the click.
        SendMessageToWX.Req album = SendMessageToWX.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, album.scene);
        assertTrue(((WXWebpageObject) album.message.mediaObject).webpageUrl.endsWith("/pagemodel/album/content/content.html?albumid=" + albumid));
        assertTrue(album.message.thumbData.length > 0);
    }

    @Test
    public void a15_aFeedOfGraffitiCardsAndTheirActions() throws Exception {
        Intent main = Harness.signUp();
        String author = Backstage.user("作者庚");
        String photo = Backstage.picture(UUID.randomUUID() + ".png");
        String older = Backstage.words(author, "第一条 " + UUID.randomUUID());
        // Two posts by one author, the later one with a photo, so the profile grid later lists
        // exactly 2 items, newest first.
        String contentid = Backstage.post(author, new JSONObject().put("words", "第二条").put("photo", photo));
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        ListView feed = feed(theme, AllGraitiFragment.class);
        Harness.idleUntil("the author's post in the world feed", () -> find(feed, contentid) >= 0);
        // The avatar tap starts OtherInfo for the author; that intent is built into a real
        // activity to keep going.
        row(feed, find(feed, contentid)).findViewById(R.id.iv_graffiti_item_head).performClick();
        OtherInfo profile = Robolectric.buildActivity(OtherInfo.class, shadowOf(theme).getNextStartedActivity()).setup().get();
        GridView grid = ((PullToRefreshGridView) profile.findViewById(R.id.gv_tuya)).getRefreshableView();
        Harness.idleUntil("the author's posts on the profile", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The grid item is clicked with a freshly made view for position 0, which opens
        // GraffitiInfoList at that post.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        GraffitiInfoList cards = Robolectric.buildActivity(GraffitiInfoList.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.graffiti_list_listview);
        Harness.idleUntil("the cards", () -> list.getAdapter() != null);
        // The cards list the newest post first, then the older one.
        assertEquals(contentid, id(list.getAdapter().getItem(0)));
        assertEquals(older, id(list.getAdapter().getItem(1)));
        View card = row(list, 0);
        assertTrue(texts(card).contains("作者庚"));

        card.findViewById(R.id.tv_graffiti_item_image).performClick();
        assertEquals(photo, shadowOf(cards).getNextStartedActivity().getStringExtra("imagename"));
        card.findViewById(R.id.ll_graffiti_item_pinglunnum).performClick();
        Intent comments = shadowOf(cards).getNextStartedActivity();
        assertEquals(CommentList.class.getName(), comments.getComponent().getClassName());
        // The comment list is started with the post id under the extra key commetnId, spelled as
        // the app spells it.
        assertEquals(contentid, comments.getStringExtra("commetnId"));
        card.findViewById(R.id.ll_graffiti_item_zannum).performClick();
        // After the like, the card's item reports liked as 1 and the backend counts one like,
        // which is mine.
        Harness.idleUntil("my like on the card", () -> ((NearContent) list.getAdapter().getItem(0)).getLiked() == 1);
        assertTrue(Harness.call("GET", "/v1/map/content/like?user_token=" + Harness.token() + "&contentid=" + contentid, null)
                .contains("\"total\":1,\"like\":1"));

        SendMessageToWX.lastRequest = null;
        card.findViewById(R.id.ll_graffiti_item_fexiang).performClick();
        // The panel is read through its root view, which carries the window's layout params.
        View panel = latestPopup().getContentView().getRootView();
        // The panel's window token must be the cards activity's, not Theme's, so it is shown over
        // the screen that opened it.
        assertEquals("the panel over the cards", cards.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) panel.getLayoutParams()).token);
        panel.findViewById(R.id.tv_share_popwindow_weixinfriend).performClick();
        Harness.idleUntil("the card shared to WeChat", () -> SendMessageToWX.lastRequest != null);
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.endsWith("contentid=" + contentid));
    }

    @Test
    public void a17_thePostsAtOneMapPointAndSharingOne() throws Exception {
        Intent main = Harness.signUp();
        String stranger = Backstage.user("路人己");
        // Two posts about 0.0001 degrees apart near the position handed to the map, so one marker
        // tap opens both.
        String here = Backstage.post(stranger, new JSONObject().put("words", "此处一").put("latitude", 22.5401).put("longitude", 114.0501));
        String next = Backstage.post(stranger, new JSONObject().put("words", "此处二").put("latitude", 22.5402).put("longitude", 114.0502));
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        Found_fragment map = openMap(theme);
        locate(map, fix(22.54, 114.05), "the posts on the map", () -> marker(map, here) != null && marker(map, next) != null);
        markerClicks(map).onMarkerClick(marker(map, here));
        // The intent from the marker tap is built into NearGraff, whose list holds the two posts
        // in the order they were posted.
        NearGraff near = Robolectric.buildActivity(NearGraff.class, shadowOf(theme).getNextStartedActivity()).setup().get();
        ListView cards = (ListView) near.findViewById(R.id.neargraff_listview);
        Harness.idleUntil("the cards at that point", () -> cards.getAdapter() != null);
        assertEquals(here, id(cards.getAdapter().getItem(0)));
        assertEquals(next, id(cards.getAdapter().getItem(1)));
        assertTrue(texts(row(cards, 0)).contains("此处一"));

        SendMessageToWX.lastRequest = null;
        // Shares the second card, so the check below tells it apart from the first card's id.
        row(cards, 1).findViewById(R.id.ll_graffiti_item_fexiang).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_share_popwindow_weixinfriend).performClick();
        Harness.idleUntil("the post shared to WeChat", () -> SendMessageToWX.lastRequest != null);
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.endsWith("contentid=" + next));
    }

    @Test
    public void worldFeedPagesOnPullUpAndStartsOverOnPullDown() throws Exception {
        Intent main = Harness.signUp();
        String author = Backstage.user("多产壬");
        List<String> posts = new ArrayList<>();
        // 21 posts, one more than the 20 the feed loads a page, so the oldest only comes with the
        // second page.
        for (int i = 0; i < 21; i++) {
            posts.add(Backstage.words(author, "第" + i + "条"));
        }
        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        ListView list = feed(theme, AllGraitiFragment.class);
        Harness.idleUntil("the first page", () -> find(list, posts.get(20)) >= 0);
        assertEquals("20 a page: the oldest of the 21 is on page 2", -1, find(list, posts.get(0)));

        // Calls the pull-up handler directly; the null argument is allowed here because the
        // handler is not given the view.
        refresh(list).onPullUpToRefresh(null);
        Harness.idleUntil("the second page", () -> find(list, posts.get(0)) >= 0);
        // The second page is appended after the first: the oldest post comes right after the
        // second oldest.
        assertEquals(find(list, posts.get(1)) + 1, find(list, posts.get(0)));
        String newest = Backstage.words(author, "最新一条");
        // The pull-down handler gets the list's grandparent, the pull-to-refresh widget.
        refresh(list).onPullDownToRefresh((PullToRefreshBase<ListView>) list.getParent().getParent());
        Harness.idleUntil("page 1 again, with the new post", () -> find(list, newest) >= 0);
        // Pulling down loads page 1 again, so the second page is gone and the new post is at
        // adapter position 1.
        assertEquals(-1, find(list, posts.get(0)));
        assertEquals(1, find(list, newest));
    }

    @Test
    public void b19_theCircleComesBackToThePostWhenItsPopupCloses() throws Exception {
        Intent main = Harness.signUp();
        String friend = Backstage.user("好友癸");
        Backstage.befriend(Harness.token(), friend);
        List<String> posts = new ArrayList<>();
        // 25 posts: at 20 a page the first page holds posts 24 down to 5, so post 2 is only
        // reached after one pull-up.
        for (int i = 0; i < 25; i++) {
            posts.add(Backstage.words(friend, "圈内第" + i + "条"));
        }
        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        // The map tab is opened first so the map exists when the post's map button is used below.
        openMap(theme);
        ((RadioGroup) theme.findViewById(R.id.conversation_radiogroup)).getChildAt(1).performClick();
        ListView list = feed(theme, GraffitiCircleFragment.class);
        Harness.idleUntil("the circle's first page", () -> find(list, posts.get(24)) >= 0);
        refresh(list).onPullUpToRefresh(null);
        Harness.idleUntil("the circle's second page", () -> find(list, posts.get(2)) >= 0);
        // The post's position on the second page is kept to compare once the circle reloads.
        int at = find(list, posts.get(2));

        row(list, at).findViewById(R.id.graffiti_item_map).performClick();
        // Back from LookGraff shows the post's popup on Theme and makes the circle reload, as the
        // comment below says.
        Robolectric.buildActivity(LookGraff.class, shadowOf(theme).getNextStartedActivity()).setup().get().onBackPressed();
        // the way back posts the same event, so the circle reloads while the popup shows; a user closes it after
        Harness.idleUntil("the circle at the post behind the popup", () -> list.getFirstVisiblePosition() >= at - 1
                && find(list, posts.get(0)) >= 0);
        latestPopup().dismiss();
        // Both pages must still be loaded and the list scrolled to within one row of the post
        // after the popup closes.
        Harness.idleUntil("the circle at the post again", () -> list.getFirstVisiblePosition() >= at - 1
                && find(list, posts.get(0)) >= 0);
        // The post keeps the same position, so the reload brought back both pages in the same
        // order.
        assertEquals(at, find(list, posts.get(2)));
    }

    @Test
    public void aLikeWaitsForWeChatSignInWhichBindsThroughWXEntryActivity() throws Exception {
        Intent main = Harness.signUp();
        String contentid = Backstage.words(Backstage.user("路人子"), "先绑定微信 " + UUID.randomUUID());
        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        ListView list = feed(theme, AllGraitiFragment.class);
        Harness.idleUntil("the post in the world feed", () -> find(list, contentid) >= 0);

        // No WeChat mark is stored in this test, so the like asks for sign-in instead of being
        // sent.
        row(list, find(list, contentid)).findViewById(R.id.ll_graffiti_item_zannum).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AuthorizeCustomDialog && ask.isShowing());
        // Idling the looper runs anything queued by the click, so the check below shows no like
        // was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Harness.call("GET", "/v1/map/content/like?user_token=" + Harness.token() + "&contentid=" + contentid, null)
                .contains("\"total\":0"));
        // The negative button starts MynfoMation and then WXEntryActivity, in that order, which
        // the two pops below check.
        ask.findViewById(R.id.authorize_dialog_negative).performClick();
        assertEquals(MynfoMation.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
        Intent wechat = shadowOf(theme).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());

        // Building WXEntryActivity from that intent binds WeChat; the mark in storage is what the
        // test then waits for.
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        Harness.idleUntil("the WeChat sign-in mark", () -> "已登录".equals(SDCardHelper.loadFileFromSdCard("微信登录", theme)));
        // The backend user row gains a thirdparty value once the bind reaches the server.
        assertTrue(Harness.backend().api.users.get(Long.parseLong(Harness.token())).get("thirdparty") != null);
    }

    @Test
    public void aLikeOnAPostDeletedMeanwhileFailsAndSaysSo() throws Exception {
        Intent main = Harness.signUp();
        String author = Backstage.user("路人丑");
        String contentid = Backstage.words(author, "马上删掉 " + UUID.randomUUID());
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");
        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        ListView list = feed(theme, AllGraitiFragment.class);
        Harness.idleUntil("the post in the world feed", () -> find(list, contentid) >= 0);
        // The author deletes the post after the feed has it, so the row on screen points to
        // content the backend no longer has.
        Harness.call("DELETE", "/v1/map/content?user_token=" + author + "&contentid=" + contentid, null);

        row(list, find(list, contentid)).findViewById(R.id.ll_graffiti_item_zannum).performClick();
        // The failed like is told through a toast with this exact text.
        Harness.idleUntil("the failure told", () -> "点赞失败!".equals(ShadowToast.getTextOfLatestToast()));
        // The item's liked value ends at 2, not the 1 a successful like sets in the card test
        // above.
        assertEquals(2, ((NearContent) list.getAdapter().getItem(find(list, contentid))).getLiked());
    }

    /** What the feed's pull-to-refresh list calls when it is pulled down or up. */
    public static PullToRefreshBase.OnRefreshListener2<ListView> refresh(ListView list) {
        // The list's grandparent is the pull-to-refresh widget, whose private listener field is
        // read by reflection; a list not inside that widget fails with a cast or field error.
        return (PullToRefreshBase.OnRefreshListener2<ListView>) field(list.getParent().getParent(), "mOnRefreshListener2");
    }

    /** The post's popup, opened from the world feed through its place on the map, as a user does. */
    private static PopupWindow popupOf(Theme theme, String contentid) {
        // The map tab must exist before the feed's map button is used, since the popup is shown
        // over the map.
        openMap(theme);
        ((RadioGroup) theme.findViewById(R.id.conversation_radiogroup)).getChildAt(0).performClick();
        ListView list = feed(theme, AllGraitiFragment.class);
        Harness.idleUntil("my post in the world feed", () -> find(list, contentid) >= 0);
        row(list, find(list, contentid)).findViewById(R.id.graffiti_item_map).performClick();
        // Pressing back on LookGraff is what brings the popup up on Theme, so latestPopup returns
        // it.
        Robolectric.buildActivity(LookGraff.class, shadowOf(theme).getNextStartedActivity()).setup().get().onBackPressed();
        return latestPopup();
    }

    public static PopupWindow latestPopup() {
        // Robolectric keeps the latest popup app-wide; it must be showing, so a popup already
        // dismissed fails here.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    static boolean replyStored(String contentid, String text) {
        // Scans every reply row in the backend; targetid is compared as a string so a numeric id
        // matches the contentid text.
        for (Api.Row reply : Harness.rows(Harness.backend().api.replies)) {
            if (contentid.equals(String.valueOf(reply.get("targetid"))) && text.equals(reply.get("content"))) {
                return true;
            }
        }
        return false;
    }

    // ---- the map

    static Found_fragment openMap(Theme theme) {
        ((RadioGroup) theme.findViewById(R.id.conversation_radiogroup)).getChildAt(2).performClick();
        // An array carries the fragment out of the lambda; the last Found_fragment with a view
        // wins if several are listed.
        final Found_fragment[] found = new Found_fragment[1];
        Harness.idleUntil("the map tab", () -> {
            for (Fragment fragment : theme.getSupportFragmentManager().getFragments()) {
                // A fragment whose view is still null has not been laid out, so it is skipped and
                // the wait goes on.
                if (fragment instanceof Found_fragment && fragment.getView() != null) {
                    found[0] = (Found_fragment) fragment;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Hands the map the fix as its location client does (that one every 5 s, here every second)
     * until the condition holds: the map builds my marker only once my avatar has loaded, and
     * only a later fix tries again when a load fails.
     */
    static void locate(Found_fragment map, AMapLocation fix, String what, Callable<Boolean> condition) throws Exception {
        // The loop gives up after 30 s, sends the location at most once a second, and idles the
        // main looper every 10 ms in between.
        long end = System.currentTimeMillis() + 30000;
        long next = 0;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // next starts at 0, so the first pass sends the location at once.
            if (System.currentTimeMillis() >= next) {
                map.onLocationChanged(fix);
                next = System.currentTimeMillis() + 1000;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A good fix in China, as the AMap location client hands it to its listener. */
    static AMapLocation fix(double latitude, double longitude) {
        // The accuracy, error code 0 and country set here are what a good reading carries; the
        // tests hand this object straight to onLocationChanged.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setErrorCode(0);
        location.setCountry("中国");
        return location;
    }

    /** The map's marker for this post, or null. */
    static Marker marker(Found_fragment map, String contentid) {
        // markerList is read by reflection; if it is still null the loop does not run and null is
        // returned.
        List<?> markers = (List<?>) field(map, "markerList");
        for (int i = 0; markers != null && i < markers.size(); i++) {
            Marker marker = (Marker) markers.get(i);
            // Removed markers and markers without a NearContent object, such as my own position
            // marker, are skipped.
            if (!marker.isRemoved() && marker.getObject() instanceof NearContent
                    && contentid.equals(((NearContent) marker.getObject()).getContentid())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * The marker-click listener the fragment gave its map: AMap 3dmap 8.0.0 keeps it in its
     * delegate's listener manager (field v), under the listener type's hash.
     */
    static AMap.OnMarkerClickListener markerClicks(Found_fragment map) throws Exception {
        Object manager = field(field(map.mapView.getMap(), "mapDelegate"), "v");
        // The lookup is called by reflection with the listener interface's hash, as the javadoc
        // above states.
        Method listeners = manager.getClass().getMethod("a", int.class);
        List<?> list = (List<?>) listeners.invoke(manager, AMap.OnMarkerClickListener.class.hashCode());
        // The last listener in the list is taken; an empty list throws IndexOutOfBoundsException
        // here.
        return (AMap.OnMarkerClickListener) list.get(list.size() - 1);
    }

    static Object field(Object owner, String name) {
        try {
            // Searches the runtime class first and then each superclass, so a field in a subclass
            // hides one of the same name above it.
            for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return field.get(owner);
                    }
                }
            }
            // An unknown name fails the test with AssertionError rather than returning null; a
            // null owner throws NullPointerException at getClass.
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    // ---- reading the screen

    public static ListView feed(Theme theme, Class<? extends Fragment> tab) {
        // Like openMap, the last matching fragment with a view is used once the wait succeeds.
        final Fragment[] found = new Fragment[1];
        Harness.idleUntil(tab.getSimpleName(), () -> {
            for (Fragment fragment : theme.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        // The list is the one with the platform's list id inside the tab's view; for
        // pull-to-refresh tabs it sits two levels below the widget.
        return (ListView) found[0].getView().findViewById(android.R.id.list);
    }

    /** The list position of the post, route or album with this id, or -1. */
    static int find(ListView list, String id) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter returns -1 at once; items whose id is null never match, because equals is
        // called on the given id.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (id.equals(id(adapter.getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    static String id(Object item) {
        if (item instanceof NearContent) {
            return ((NearContent) item).getContentid();
        } else if (item instanceof Road) {
            return ((Road) item).getRoadid();
        } else if (item instanceof LittleAlbum) {
            // Album ids are numbers, so they are turned into text to compare with the string ids
            // of posts and routes.
            return String.valueOf(((LittleAlbum) item).getAlbumid());
        }
        return null;
    }

    /** The row the list shows for this position, or the one its adapter makes when it is out of sight. */
    static View row(ListView list, int position) {
        // Maps a list position to a child index: with position 7 and first visible position 5,
        // child 2 is returned.
        int child = position - list.getFirstVisiblePosition();
        if (child >= 0 && child < list.getChildCount()) {
            return list.getChildAt(child);
        }
        // Out of sight, the adapter builds a new row with no view to reuse, so clicks on it reach
        // its own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** Every text a view shows, one per line. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Only visible text views add their text, and each adds a newline, so one text cannot run
        // into the next.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
        }
        // Children are read depth first in child order, so texts keep the order they have in the
        // layout.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
