/*
 * Drives the album screens end to end under Robolectric against the backend that Harness starts,
 * then checks the rows that backend stored. Tests sign up a fresh user, seed graffiti posts and
 * albums through calls to the backend's endpoints, build the real activities, click their views
 * and hand started-activity results back by hand. Because saving and loading are asynchronous,
 * they poll with Harness.idleUntil until the effect shows in the backend or in the views. The
 * helpers fall into two groups: those that reach into the app (clicks, result hand-backs,
 * reflection into private fields) and those that read the backend's albums, contents and replies
 * maps while holding the lock on its api object.
 */
package com.garrotec.admin.kuibu.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.JavaBean.MyContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.activity.AddGraffToAlbum;
import com.garrotec.admin.kuibu.qkbb.activity.AddOrDeleteGraff;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MakeAlbum;
import com.garrotec.admin.kuibu.qkbb.activity.OpenType;
import com.garrotec.admin.kuibu.qkbb.activity.PerfectRoutInfo;
import com.garrotec.admin.kuibu.qkbb.activity.ReleasePhoto;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.adapter.CreatRouteAdapter;
import com.garrotec.admin.kuibu.qkbb.eventbus.DeleteGraffForAlbum;
import com.garrotec.admin.kuibu.qkbb.eventbus.HasNewAlbum;
import com.garrotec.admin.kuibu.qkbb.fragment.AlbumPage;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album jobs (A26 make, edit, delete; A27 add or remove graffiti; A28 view; B36 the lists)
 * against the backend stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    /**
     * A long, so spans like now - 3 * DAY are computed in long arithmetic next to
     * currentTimeMillis; one DAY is 24 × 3600 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @BeforeClass
    public static void backend() {
        // Runs once before any test, and earlier users' rows stay in the store. The lookups below
        // filter rows by userid against the test's own token so that other users' rows don't
        // match.
        Harness.backend();
    }

    @After
    public void callsWentOverTls() throws InterruptedException {
        // Runs after each test, so a test whose calls did not go over TLS fails even when its own
        // assertions passed.
        Harness.callsWentOverTls();
    }

    @Test
    public void a26_createEditAndDeleteAnAlbum() throws Exception {
        String token = signedIn();
        long now = System.currentTimeMillis();
        // The odd millisecond offsets let the album's begin and end be matched exactly to one post
        // each: older is now − 172,800,123 ms and newer is now − 86,400,456 ms.
        long older = post(token, now - 2 * DAY - 123, "older");
        long newer = post(token, now - DAY - 456, "newer");
        MakeAlbum make = Robolectric.buildActivity(MakeAlbum.class).setup().get();
        ((EditText) make.findViewById(R.id.make_album_edittext)).setText("海边");
        make.findViewById(R.id.make_albun_graffopentext).performClick();
        OpenType openType = next(make, OpenType.class);
        openType.findViewById(R.id.activity_open_type_onlyme).performClick();
        // OpenType's own result Intent is replayed into MakeAlbum against the request it started,
        // as the system would do on RESULT_OK.
        shadowOf(make).receiveResult(shadowOf(make).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(openType).getResultIntent());
        idle();
        pickCover(make);
        make.findViewById(R.id.make_album_addgrafflinearlayout).performClick();
        // Both posts are ticked in AddGraffToAlbum, and its result is replayed into MakeAlbum the
        // same way as the open type.
        Intent chosen = choose(next(make, AddGraffToAlbum.class), older, newer);
        shadowOf(make).receiveResult(shadowOf(make).getNextStartedActivity(), Activity.RESULT_OK, chosen);
        idle();
        make.findViewById(R.id.make_album_finishbutton).performClick();
        final long albumid = waitForAlbum(token, "海边");
        // The row can be found before its span is written, so the test waits for endtime to equal
        // the newer post's time instead of reading it straight after waitForAlbum.
        Harness.idleUntil("the album's span", () -> number(album(albumid), "endtime") == now - DAY - 456);
        Map<String, Object> made = album(albumid);
        assertEquals(2, number(made, "albumtype"));
        // 4 is what the only-me choice stored; the edit screen below shows this value as 私密.
        assertEquals(4, number(made, "publictype"));
        // The cover field names a file that the upload put into the backend's file store.
        assertNotNull(Harness.backend().files.get((String) made.get("cover")));
        assertEquals(Arrays.asList(older, newer), sorted(made.get("contentlist")));
        // Here the begin time keeps its milliseconds, unlike the times that AddOrDeleteGraff
        // writes in the later tests.
        assertEquals(now - 2 * DAY - 123, number(made, "begintime"));

        // An album extra opens MakeAlbum on an existing album, built from the same JSON that the
        // album list GET returns.
        MakeAlbum edit = Robolectric.buildActivity(MakeAlbum.class, new Intent().putExtra("album", listed(token, albumid))).setup().get();
        assertEquals("私密", text(edit, R.id.make_album_opentypetext));
        ((EditText) edit.findViewById(R.id.make_album_edittext)).setText("");
        pickCover(edit);
        // With the name cleared, picking a cover is enough to run the name check on this screen,
        // and its toast text differs from the one the new-album path shows.
        Harness.idleUntil("the missing name told", () -> "名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((Dialog) field(edit, "customProgressDialog")).isShowing());
        ((EditText) edit.findViewById(R.id.make_album_edittext)).setText("海边二");
        // The title bar's left button saves the new name; publictype is checked again afterwards
        // to show that the edit kept the private setting.
        edit.findViewById(R.id.title_bar_left_button).performClick();
        Harness.idleUntil("the new name", () -> "海边二".equals(album(albumid).get("albumname")));
        assertEquals(4, number(album(albumid), "publictype"));

        // the album's screen open twice (each keeps itself in the application's list): both close with it
        AlbumInfomation shown = Robolectric.buildActivity(AlbumInfomation.class, new Intent().putExtra("album", listed(token, albumid))).setup().get();
        AlbumInfomation shownAgain = Robolectric.buildActivity(AlbumInfomation.class, new Intent().putExtra("album", listed(token, albumid))).setup().get();
        MakeAlbum delete = Robolectric.buildActivity(MakeAlbum.class, new Intent().putExtra("album", listed(token, albumid))).setup().get();
        delete.findViewById(R.id.make_album_delete_button).performClick();
        // Deleting is asynchronous, so the test waits for the screen to finish before it checks
        // that the row is gone.
        Harness.idleUntil("the screen closed", delete::isFinishing);
        assertNull(album(albumid));
        assertTrue(shown.isFinishing() && shownAgain.isFinishing());
    }

    @Test
    public void a26_aMissingNameAFailedUploadNoBindingOrNoConnectionIsToldAndTheSpinnerCloses() throws Exception {
        signedIn();
        MakeAlbum make = Robolectric.buildActivity(MakeAlbum.class).setup().get();
        // The spinner is fetched once and checked after each failure below, so every failing path
        // must leave this same dialog dismissed.
        Dialog spinner = (Dialog) field(make, "customProgressDialog");
        pickCover(make);
        make.findViewById(R.id.make_album_finishbutton).performClick();
        Harness.idleUntil("the missing name told", () -> "专辑名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isShowing());

        // the cropped cover gone from the card before 完成: its upload fails
        for (File cropped : new File(SDCardHelper.getSDCardBasePath(), "keeboo").listFiles((dir, name) -> name.endsWith(".jpg"))) {
            // If delete() returned false, the cropped file would remain and the upload could still
            // succeed.
            assertTrue(cropped.delete());
        }
        ((EditText) make.findViewById(R.id.make_album_edittext)).setText("海边");
        make.findViewById(R.id.make_album_finishbutton).performClick();
        Harness.idleUntil("the failed upload told", () -> "数据上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isShowing());

        // not bound to WeChat: 取消 on the prompt
        SDCardHelper.deleteFileFromSdCard("微信登录");
        // With the binding file removed, 完成 raises the authorization dialog; its positive button
        // is the one tapped to cancel.
        make.findViewById(R.id.make_album_finishbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.authorize_dialog_positive).performClick();
        assertFalse(spinner.isShowing());

        // bound, no cover, no connection
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");
        // A fresh screen without a cover, so the failure comes from the album call itself and not
        // from an upload.
        final MakeAlbum offline = Robolectric.buildActivity(MakeAlbum.class).setup().get();
        ((EditText) offline.findViewById(R.id.make_album_edittext)).setText("海边");
        // The previous step's toast already reads 数据上传失败, so without the reset the wait inside the
        // block would pass at once.
        ShadowToast.reset();
        // Both the click and the wait run inside the offline block, so the failure is observed
        // before the connection comes back.
        Harness.offline(() -> {
            offline.findViewById(R.id.make_album_finishbutton).performClick();
            Harness.idleUntil("the failed making told", () -> "数据上传失败".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertFalse(((Dialog) field(offline, "customProgressDialog")).isShowing());
    }

    @Test
    public void a27_addOrRemoveGraffitiInAnAlbum() throws Exception {
        String token = signedIn();
        long now = System.currentTimeMillis();
        long kept = post(token, now - 2 * DAY, "kept");
        long added = post(token, now - 3 * DAY, "added");
        // The album starts with kept only, and the PUT pins begin and end to kept's exact time, so
        // any later change in begintime comes from the add alone.
        final long albumid = makeAlbum(token, "散步", 2, kept);
        call("PUT", "/v1/album?user_token=" + token, "{\"albumid\":" + albumid + ",\"begintime\":" + (now - 2 * DAY) + ",\"endtime\":" + (now - 2 * DAY) + "}");
        final AddOrDeleteGraff screen = Robolectric.buildActivity(AddOrDeleteGraff.class, new Intent().putExtra("album", listed(token, albumid))).setup().get();
        final GridView grid = (GridView) screen.findViewById(R.id.activity_add_or_delete_graff_gridview);
        Harness.idleUntil("the album's graffiti", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        screen.findViewById(R.id.title_bar_right_text).performClick();
        Intent chosen = choose(next(screen, AddGraffToAlbum.class), added);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, chosen);
        Harness.idleUntil("the grid with both", () -> grid.getAdapter().getCount() == 2);
        // An added post older than the span moves begintime back, stored to whole seconds: (x /
        // 1000) * 1000 turns, for example, 1,234,567 into 1,234,000.
        Harness.idleUntil("the earlier begin time", () -> number(album(albumid), "begintime") == (now - 3 * DAY) / 1000 * 1000);
        assertEquals(sorted(Arrays.asList(added, kept)), sorted(album(albumid).get("contentlist")));
        // added is older than kept, so the end of the span keeps the millisecond value set by the
        // PUT.
        assertEquals(now - 2 * DAY, number(album(albumid), "endtime"));

        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by content id because the grid's order is not asserted; getView
            // builds a fresh row, and its delete button is clicked.
            if (String.valueOf(kept).equals(((NearContent) adapter.getItem(i)).getContentid())) {
                adapter.getView(i, null, grid).findViewById(R.id.delete_deletebutton).performClick();
            }
        }
        Harness.idleUntil("the removal", () -> grid.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList(added), sorted(album(albumid).get("contentlist")));
    }

    @Test
    public void a28_viewAnAlbum() throws Exception {
        String token = signedIn();
        long now = System.currentTimeMillis();
        long second = post(token, now - DAY, "second");
        long first = post(token, now - 2 * DAY, "first");
        // The ids are passed newer first; pages() sorts by realtime, so page 0 is still first.
        final long albumid = makeAlbum(token, "旅行", 2, second, first);
        Harness.putFile("trip.png", Harness.png(40, 30));
        call("PUT", "/v1/album?user_token=" + token, "{\"albumid\":" + albumid + ",\"cover\":\"trip.png\"}");
        // A reply is seeded on the newer post so that its page shows a preview and one row in its
        // list.
        call("POST", "/v1/map/content/reply?user_token=" + token, "{\"contentid\":" + second + ",\"content\":\"早\"}");
        final AlbumInfomation screen = Robolectric.buildActivity(AlbumInfomation.class, new Intent().putExtra("album", listed(token, albumid))).setup().get();
        assertEquals("旅行", text(screen, R.id.album_info_text));
        // The map's loaded message is sent before waiting, because the checks below read the
        // markers and the route line.
        mapLoaded((MapView) screen.findViewById(R.id.album_infomation_mapview));
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.album_infomation_viewpager);
        Harness.idleUntil("the album's graffiti", () -> field(screen, "nearContentList") != null);
        Harness.idleUntil("the pages", () -> pager.getAdapter() != null && pages(screen).size() == 2);
        assertEquals(2, ((List<?>) field(screen, "markerList")).size());
        // On page 0 the route line holds one point; after moving to page 1 it holds two.
        assertEquals(1, ((Polyline) field(screen, "polyline")).getPoints().size());
        AlbumPage page = pages(screen).get(0);
        assertEquals(String.valueOf(first), page.getNearContent().getContentid());
        // Index 1 is the newer post, the one carrying the seeded reply.
        assertEquals("a reply's preview", View.VISIBLE, pages(screen).get(1).getView().findViewById(R.id.album_reply_Linearlayout).getVisibility());
        Harness.idleUntil("the reply under it", () -> ((ListView) field(pages(screen).get(1), "listview")).getCount() == 1);
        pager.setCurrentItem(1);
        idle();
        assertEquals(2, ((Polyline) field(screen, "polyline")).getPoints().size());

        // The comment button opens the page's input before the text is typed and sent.
        page.getView().findViewById(R.id.album_page_pinglun).performClick();
        idle();
        ((EditText) page.getView().findViewById(R.id.album_page_edittext)).setText("真好看");
        page.getView().findViewById(R.id.album_page_edit_sendbutton).performClick();
        Harness.idleUntil("the comment", () -> replyOn(first) != null);
        assertEquals("真好看", replyOn(first).get("content"));
        Harness.idleUntil("the comment shown", () -> ((ListView) field(page, "listview")).getCount() == 1);

        menu(screen, R.id.album_info_pop_dianzan);
        Harness.idleUntil("the like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // The like shows as totallike in the album list filtered to albumtype 2, whose first entry
        // is this user's only album.
        assertEquals(1, number(call("GET", "/v1/album?user_token=" + token + "&albumtype=2", null).getAsJsonObject("data")
                .getAsJsonArray("albums").get(0).getAsJsonObject(), "totallike"));

        // Cleared first, so the wait below cannot be met by an earlier share.
        SendMessageToWX.lastRequest = null;
        menu(screen, R.id.album_info_pop_share);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_share_popwindow_weixinfriend).performClick();
        Harness.idleUntil("the share with the cover", () -> SendMessageToWX.lastRequest != null);
        assertTrue(((WXWebpageObject) SendMessageToWX.lastRequest.message.mediaObject).webpageUrl.endsWith("albumid=" + albumid));

        menu(screen, R.id.album_info_pop_sendroute);
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(PerfectRoutInfo.class.getName(), route.getComponent().getClassName());
        // The route screen gets the album's graffiti in time order: first, then second.
        List<?> choselist = (List<?>) route.getSerializableExtra("choselist");
        assertEquals(String.valueOf(first), ((MyContent) choselist.get(0)).getContentid());
        assertEquals(String.valueOf(second), ((MyContent) choselist.get(1)).getContentid());

        // a graffiti taken out elsewhere (DeleteGraffForAlbum): the map keeps one marker per graffiti left
        call("DELETE", "/v1/album/content?user_token=" + token, "{\"albumid\":" + albumid + ",\"contentlist\":[" + second + "]}");
        // The event is posted after the deletion is stored, so the refetch it triggers sees one
        // graffiti.
        EventBus.getDefault().post(new DeleteGraffForAlbum());
        Harness.idleUntil("the album fetched again", () -> ((List<?>) field(screen, "nearContentList")).size() == 1);
        assertEquals(1, ((List<?>) field(screen, "markerList")).size());
        // The page that remains belongs to first, which carries the comment sent earlier, hence
        // one reply row.
        Harness.idleUntil("the page left, with its reply", () -> pages(screen).size() == 1 && ((ListView) field(pages(screen).get(0), "listview")).getCount() == 1);
    }

    @Test
    public void b36_myCustomAndPlaceAlbums() throws Exception {
        // The Intent that signUp returns is reused for Theme with pager set to 5.
        Intent main = Harness.signUp();
        String token = Harness.token();
        long when = post(token, System.currentTimeMillis() - DAY, "a day");
        // Type 2 albums appear in the custom tab and type 1 in the place tab, as the lists read
        // below show.
        final long custom = makeAlbum(token, "周末", 2, when);
        makeAlbum(token, "浙江省", 1, when);
        Theme theme = Robolectric.buildActivity(Theme.class, main.putExtra("pager", 5)).setup().get();
        idle();
        ViewGroup tabs = (ViewGroup) theme.findViewById(R.id.fragment_mygrafftiti_radiogroup);
        tabs.getChildAt(2).performClick();
        final RecyclerView customList = recycler(theme, R.id.gv_recyclerview);
        // recycler() has already laid the list out, so row 0 has a view holder.
        assertEquals("周末", ((TextView) row(customList, 0).findViewById(R.id.tv_album_place)).getText().toString());
        row(customList, 0).performClick();
        Intent opened = shadowOf(theme).getNextStartedActivity();
        assertEquals(AlbumInfomation.class.getName(), opened.getComponent().getClassName());
        assertEquals(custom, ((Album) opened.getSerializableExtra("album")).getAlbumid());
        // The row after the only album opens MakeAlbum, so the custom list holds one row more than
        // it has albums.
        row(customList, 1).performClick();
        assertEquals(MakeAlbum.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());

        tabs.getChildAt(1).performClick();
        final RecyclerView placeList = recycler(theme, R.id.gv_album_place);
        assertEquals(1, placeList.getAdapter().getItemCount());
        assertEquals("浙江省", ((TextView) row(placeList, 0).findViewById(R.id.tv_album_place)).getText().toString());

        // two new-album events in a row, as MakeAlbum sends: each list still shows its albums once
        EventBus.getDefault().post(new HasNewAlbum());
        EventBus.getDefault().post(new HasNewAlbum());
        // Both lists must be filled again before the counts below are trusted.
        Harness.idleUntil("the lists again", () -> placeList.getAdapter().getItemCount() > 0 && customList.getAdapter().getItemCount() > 0);
        long later = System.currentTimeMillis() + 500;
        // Polling for half a second more lets any answer to the second event arrive; counts above
        // 1 and 2 would then show rows added on top of the existing list.
        Harness.idleUntil("a later answer", () -> System.currentTimeMillis() > later);
        assertEquals(1, placeList.getAdapter().getItemCount());
        assertEquals(2, customList.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyAlbumShowsNoPagesAndTakesItsSpanFromItsFirstGraffiti() throws Exception {
        String token = signedIn();
        long now = System.currentTimeMillis();
        long early = post(token, now - 3 * DAY, "early");
        long late = post(token, now - DAY, "late");
        MakeAlbum make = Robolectric.buildActivity(MakeAlbum.class).setup().get();
        ((EditText) make.findViewById(R.id.make_album_edittext)).setText("空的");
        // No cover and no graffiti, so only the album call runs.
        make.findViewById(R.id.make_album_finishbutton).performClick();
        final long albumid = waitForAlbum(token, "空的");
        Harness.idleUntil("the make screen closed", make::isFinishing);
        // With no graffiti, the span stays 0 at both ends.
        assertEquals(0, number(album(albumid), "begintime"));
        assertEquals(0, number(album(albumid), "endtime"));
        final AlbumInfomation screen = Robolectric.buildActivity(AlbumInfomation.class, new Intent().putExtra("album", listed(token, albumid))).setup().get();
        mapLoaded((MapView) screen.findViewById(R.id.album_infomation_mapview));
        Harness.idleUntil("the empty album", () -> screen.findViewById(R.id.album_infomation_noalbum).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.album_infomation_viewpager).getVisibility());
        // With fewer than two graffiti, the route entry starts no screen and only shows the toast.
        menu(screen, R.id.album_info_pop_sendroute);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("涂鸦太少，至少俩个", ShadowToast.getTextOfLatestToast());

        AddOrDeleteGraff add = Robolectric.buildActivity(AddOrDeleteGraff.class, new Intent().putExtra("album", listed(token, albumid))).setup().get();
        add.findViewById(R.id.title_bar_right_text).performClick();
        // late and early are passed out of order; choose() matches rows by id, so the order of the
        // arguments doesn't matter.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, choose(next(add, AddGraffToAlbum.class), late, early));
        // Begin and end are set from the chosen posts' times, each cut to whole seconds.
        Harness.idleUntil("the span from its graffiti", () -> number(album(albumid), "endtime") == (now - DAY) / 1000 * 1000);
        assertEquals((now - 3 * DAY) / 1000 * 1000, number(album(albumid), "begintime"));
        assertEquals(Arrays.asList(early, late), sorted(album(albumid).get("contentlist")));
    }

    @Test
    public void aPlaceAlbumIsFoundOrMade() throws Exception {
        String token = signedIn();
        // publishIn returns only once the post carries an albumid, so the place album already
        // exists here.
        long first = publishIn("浙江省", "西湖");
        List<Map<String, Object>> places = placeAlbums(token);
        assertEquals(1, places.size());
        assertEquals("浙江省", places.get(0).get("albumname"));
        assertEquals(Arrays.asList(first), sorted(places.get(0).get("contentlist")));

        // A second post in the same province joins the existing album instead of making a new one.
        long second = publishIn("浙江省", "灵隐");
        places = placeAlbums(token);
        assertEquals(1, places.size());
        assertEquals(Arrays.asList(first, second), sorted(places.get(0).get("contentlist")));

        // A different province makes a second place album.
        publishIn("江苏省", "拙政园");
        assertEquals(2, placeAlbums(token).size());
    }

    // ---- how the tests reach the app

    /** A new user, signed up through the first run, who has bound WeChat as WXEntryActivity leaves it. */
    private static String signedIn() {
        Harness.signUp();
        // The second a26 test deletes and rewrites this same file to switch the binding off and
        // back on.
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");
        return Harness.token();
    }

    /** Picks a plain picture as the album's cover, as the picture picker hands one back. */
    private static void pickCover(MakeAlbum make) throws Exception {
        make.findViewById(R.id.make_album_addbgimg).performClick();
        // A 40×30 PNG is written to the app's cache and returned as a file Uri in the result's
        // data, as a picker would return it.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Files.write(picture.toPath(), Harness.png(40, 30));
        shadowOf(make).receiveResult(shadowOf(make).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** The screen the last click started, built from its Intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        // Fails the test if the click started a different screen than the caller expects.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The started Intent, extras included, becomes the new screen's Intent, so it sees what
        // the caller sent.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Ticks the given graffiti in AddGraffToAlbum's list and taps 完成; its result. */
    private static Intent choose(final AddGraffToAlbum screen, long... contentids) throws Exception {
        // The list loads asynchronously, and the adapter field stays null until it has.
        Harness.idleUntil("my graffiti", () -> field(screen, "adapter") != null);
        CreatRouteAdapter adapter = (CreatRouteAdapter) field(screen, "adapter");
        for (int i = 0; i < adapter.getCount(); i++) {
            for (long id : contentids) {
                // Each row is checked against every id: an id that is not listed ticks nothing,
                // and an id given twice clicks its box twice.
                if (String.valueOf(id).equals(adapter.getList().get(i).getContentid())) {
                    adapter.getView(i, null, null).findViewById(R.id.creatroute_adpter_checkbox).performClick();
                }
            }
        }
        // The right title button finishes the screen with the ticks as its result, which the
        // caller replays with receiveResult.
        screen.findViewById(R.id.title_bar_right_text).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent();
    }

    /** Opens AlbumInfomation's ⋯ menu and taps one entry. */
    private static void menu(AlbumInfomation screen, int entry) {
        // Pending main-looper work runs first so the screen is settled before the menu opens.
        idle();
        screen.findViewById(R.id.album_infomation_oreimage).performClick();
        // The latest popup is the menu that the tap on the ⋯ image has just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        idle();
        popup.dismiss(); // a tap outside, where the entry left it open: an open popup laid itself out again in the next test's setup, with no application yet
    }

    /** What AMap's renderer does after its first frame (no GL here): the map's own "loaded" message. */
    private static void mapLoaded(MapView mapView) throws Exception {
        // getDeclaredField searches only AMap itself, so this needs mapDelegate to be declared on
        // that class.
        Field delegate = AMap.class.getDeclaredField("mapDelegate");
        delegate.setAccessible(true);
        ((IAMap) delegate.get(mapView.getMap())).getMainHandler().sendEmptyMessage(16);
    }

    /**
     * A text post published through ReleasePhoto at a place that AMap's reverse geocoder (which
     * can't be reached here) names by its province; the new post's id.
     */
    private static long publishIn(String province, final String words) throws Exception {
        // The type extra set to word opens ReleasePhoto for a text post.
        ReleasePhoto release = Robolectric.buildActivity(ReleasePhoto.class, new Intent().putExtra("type", "word")).setup().get();
        ((EditText) release.findViewById(R.id.activity_release__photo_edittext)).setText(words);
        // Province and city both carry the province name, and an empty StreetNumber fills out the
        // address.
        RegeocodeAddress address = new RegeocodeAddress();
        address.setProvince(province);
        address.setCity(province);
        address.setStreetNumber(new StreetNumber());
        // The geocoder callback is invoked directly with the built result; 1000 is passed as it
        // stands.
        release.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        final long[] posted = new long[1];
        Harness.idleUntil("the post filed", () -> {
            // Holding the api lock keeps the scan consistent with the backend's own writes.
            synchronized (Harness.backend().api) {
                for (Api.Row content : Harness.backend().api.contents.values()) {
                    // Only posts already filed into an album count; if several posts have these
                    // words, the last match wins.
                    if (words.equals(content.get("words")) && content.get("albumid") != null) {
                        posted[0] = (Long) content.get("contentid");
                    }
                }
            }
            // posted[0] stays 0 until a match is found.
            return posted[0] != 0;
        });
        return posted[0];
    }

    private static List<AlbumPage> pages(AlbumInfomation screen) {
        List<AlbumPage> pages = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Fragments without a view have not been created on screen and are skipped.
            if (fragment instanceof AlbumPage && fragment.getView() != null) {
                pages.add((AlbumPage) fragment);
            }
        }
        // Sorted by realtime in ascending order, so index 0 is always the oldest graffiti shown.
        pages.sort((a, b) -> Long.compare(a.getNearContent().getRealtime(), b.getNearContent().getRealtime()));
        return pages;
    }

    private static RecyclerView recycler(Activity activity, final int id) {
        // Waits until the list exists, has an adapter and shows at least one item.
        Harness.idleUntil("an album list", () -> {
            RecyclerView list = (RecyclerView) activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // RecyclerView creates view holders only during layout, so a fixed 1080×1920 pass is
        // needed; without it, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // A position without a holder throws NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        // Five rounds, so that tasks posted by other tasks also run; deeper or slower chains rely
        // on idleUntil.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only the owner class's own fields are searched; a field declared on a superclass throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // ---- the stand-in's store and endpoints

    /** A graffiti post of the user's, made through the stand-in's endpoint; its id. */
    private static long post(String token, long realtime, String words) throws Exception {
        // Every post sits at the same coordinates, 30.2 and 120.1; the new id is read from
        // data.contentid.
        return call("POST", "/v1/map/content?user_token=" + token, "{\"latitude\":30.2,\"longitude\":120.1,\"realtime\":"
                + realtime + ",\"words\":\"" + words + "\"}").getAsJsonObject("data").get("contentid").getAsLong();
    }

    private static long makeAlbum(String token, String name, int type, long... contents) throws Exception {
        // The album is created first and then filled. Arrays.toString on the ids gives JSON such
        // as [3, 5], or [] when none are passed.
        long albumid = call("POST", "/v1/album?user_token=" + token, "{\"albumname\":\"" + name + "\",\"albumtype\":" + type + "}")
                .getAsJsonObject("data").get("albumid").getAsLong();
        call("POST", "/v1/album/content?user_token=" + token, "{\"albumid\":" + albumid + ",\"contentlist\":" + Arrays.toString(contents) + "}");
        return albumid;
    }

    /** The album as the app's album lists hand it on. */
    private static Album listed(String token, long albumid) throws Exception {
        // The user's albums are listed and the matching JSON object is mapped onto Album with
        // Gson.
        for (JsonElement album : call("GET", "/v1/album?user_token=" + token, null).getAsJsonObject("data").getAsJsonArray("albums")) {
            if (album.getAsJsonObject().get("albumid").getAsLong() == albumid) {
                return new Gson().fromJson(album, Album.class);
            }
        }
        // An album that is not listed fails the test.
        throw new AssertionError("no album " + albumid);
    }

    private static Map<String, Object> album(long albumid) {
        synchronized (Harness.backend().api) {
            // Returns null once the album has been deleted, which a26 relies on.
            return Harness.backend().api.albums.get(albumid);
        }
    }

    private static long waitForAlbum(final String token, final String name) {
        final long[] found = new long[1];
        Harness.idleUntil("the album " + name, () -> {
            synchronized (Harness.backend().api) {
                for (Api.Row album : Harness.backend().api.albums.values()) {
                    // userid is compared as a string with the token; if several albums match, the
                    // last one wins.
                    if (name.equals(album.get("albumname")) && token.equals(String.valueOf(album.get("userid")))) {
                        found[0] = (Long) album.get("albumid");
                    }
                }
            }
            // found[0] stays 0 until a match turns up.
            return found[0] != 0;
        });
        return found[0];
    }

    private static List<Map<String, Object>> placeAlbums(String token) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (Harness.backend().api) {
            for (Api.Row album : Harness.backend().api.albums.values()) {
                // Albums of type 1 are the place albums that publishIn files posts into.
                if (token.equals(String.valueOf(album.get("userid"))) && number(album, "albumtype") == 1) {
                    list.add(album);
                }
            }
        }
        return list;
    }

    private static Map<String, Object> replyOn(long contentid) {
        synchronized (Harness.backend().api) {
            for (Api.Row reply : Harness.backend().api.replies.values()) {
                // Only replies of kind content whose targetid is the post count.
                if ("content".equals(reply.get("kind")) && number(reply, "targetid") == contentid) {
                    return reply;
                }
            }
        }
        return null;
    }

    private static long number(Map<String, Object> row, String key) {
        // A missing key throws NullPointerException.
        return ((Number) row.get(key)).longValue();
    }

    private static long number(JsonObject row, String key) {
        return row.get(key).getAsLong();
    }

    private static List<Long> sorted(Object ids) {
        List<Long> list = new ArrayList<>();
        for (Object id : (List<?>) ids) {
            // Each id is read as a Number and sorted in natural order, so comparisons ignore the
            // order the backend stored.
            list.add(((Number) id).longValue());
        }
        list.sort(null);
        return list;
    }

    private static JsonObject call(String method, String path, String json) {
        // The backend's response text is parsed as one JSON object.
        return new JsonParser().parse(Harness.call(method, path, json)).getAsJsonObject();
    }
}
