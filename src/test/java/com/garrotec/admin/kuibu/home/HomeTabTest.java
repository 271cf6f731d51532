package com.garrotec.admin.kuibu.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.LittleAlbum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Road;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.activity.NearGraff;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.fragment.AllGraitiFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.Found_fragment;
import com.garrotec.admin.kuibu.qkbb.view.GpsDialog;
import com.garrotec.admin.kuibu.qkbb.fragment.GraffitiCircleFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void startBackend() {
        Harness.backend();
    }

    @Test
    public void b18_browseTheWorldFeed() throws Exception {
        Intent main = Harness.signUp();
        String stranger = Backstage.user("路人甲");
        String words = "世界涂鸦 " + UUID.randomUUID();
        String contentid = Backstage.words(stranger, words);
        String roadid = new JSONObject(Backstage.call("POST", "/v1/map/road?user_token=" + stranger,
                "{\"roadname\":\"环湖线\",\"description\":\"绕湖一圈\",\"gisinfo\":[[116.4,39.9,0,0,0],[116.41,39.9,850,1062,0]]}"))
                .getJSONObject("data").getString("roadid");
        String albumid = new JSONObject(Backstage.call("POST", "/v1/album?user_token=" + stranger,
                "{\"albumname\":\"小专辑\",\"albumtype\":3,\"publictype\":1}")).getJSONObject("data").getString("albumid");
        Backstage.post(stranger, new JSONObject().put("words", "专辑里的一条").put("albumid", albumid));
        String emptyAlbum = new JSONObject(Backstage.call("POST", "/v1/album?user_token=" + stranger,
                "{\"albumname\":\"空专辑\",\"albumtype\":3,\"publictype\":1}")).getJSONObject("data").getString("albumid");

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        final ListView list = feed(theme, AllGraitiFragment.class);
        final int[] at = new int[3];
        Harness.idleUntil("the world feed with the post, the route and the album", () -> {
            at[0] = find(list, contentid);
            at[1] = find(list, roadid);
            at[2] = find(list, albumid);
            return at[0] >= 0 && at[1] >= 0 && at[2] >= 0;
        });
        assertEquals(-1, find(list, emptyAlbum));
        assertTrue(texts(row(list, at[0])).contains(words));
        assertTrue(texts(row(list, at[0])).contains("路人甲"));
        assertTrue(texts(row(list, at[1])).contains("环湖线"));
        assertTrue(texts(row(list, at[2])).contains("路人甲"));

        list.performItemClick(row(list, at[1]), at[1], at[1]);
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
        Backstage.befriend(Harness.token(), friend);
        String stranger = Backstage.user("路人丙");
        String mine = Backstage.words(friend, "朋友圈 " + UUID.randomUUID());
        String notMine = Backstage.words(stranger, "陌生人 " + UUID.randomUUID());

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        RadioGroup tabs = (RadioGroup) theme.findViewById(R.id.conversation_radiogroup);
        tabs.getChildAt(1).performClick();
        final ListView list = feed(theme, GraffitiCircleFragment.class);
        Harness.idleUntil("the friend's post in the circle", () -> find(list, mine) >= 0);
        assertEquals(-1, find(list, notMine));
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
        Backstage.picture("avatar_boy.png");
        String stranger = Backstage.user("路人丁");
        String near = Backstage.post(stranger, new JSONObject().put("words", "就在这里").put("latitude", 31.2301).put("longitude", 121.4701));
        String photo = Backstage.post(stranger, new JSONObject().put("photo", Backstage.picture(UUID.randomUUID() + ".png"))
                .put("latitude", 31.2302).put("longitude", 121.4702));

        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        Found_fragment map = openMap(theme);
        map.onLocationChanged(fix(31.23, 121.47));
        await("me and the two posts on the map", () -> field(map, "myMarker") != null
                && marker(map, near) != null && marker(map, photo) != null);
        Marker me = (Marker) field(map, "myMarker");
        assertEquals(31.23, me.getPosition().latitude, 1e-6);
        assertTrue(((MyApplication) theme.getApplication()).isChina());

        markerClicks(map).onMarkerClick(marker(map, near));
        Intent opened = shadowOf(theme).getNextStartedActivity();
        assertEquals(NearGraff.class.getName(), opened.getComponent().getClassName());
        List<?> posts = (List<?>) opened.getSerializableExtra("nearContentList");
        assertEquals(near, ((NearContent) posts.get(0)).getContentid());
        assertEquals(photo, ((NearContent) posts.get(1)).getContentid());
    }

    @Test
    public void b21_askToTurnOnGpsWhenItIsOff() throws Exception {
        Intent main = Harness.signUp();
        Theme theme = Robolectric.buildActivity(Theme.class, main).setup().get();
        Found_fragment map = openMap(theme);
        LocationManager locations = (LocationManager) theme.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        map.onLocationChanged(fix(31.23, 121.47));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof GpsDialog);
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_gps_dialog_setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(theme).getNextStartedActivity().getAction());
        assertFalse(prompt.isShowing());
    }

    /**
     * As Harness.idleUntil, with room for the first https call and picture of a test JVM
     * (the map's markers wait on both) on a loaded machine.
     */
    static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                Harness.idleUntil(what, condition);
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    // ---- the map

    static Found_fragment openMap(Theme theme) {
        ((RadioGroup) theme.findViewById(R.id.conversation_radiogroup)).getChildAt(2).performClick();
        final Found_fragment[] found = new Found_fragment[1];
        Harness.idleUntil("the map tab", () -> {
            for (Fragment fragment : theme.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof Found_fragment && fragment.getView() != null) {
                    found[0] = (Found_fragment) fragment;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A good fix in China, as the AMap location client hands it to its listener. */
    static AMapLocation fix(double latitude, double longitude) {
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
        List<?> markers = (List<?>) field(map, "markerList");
        for (int i = 0; markers != null && i < markers.size(); i++) {
            Marker marker = (Marker) markers.get(i);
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
        Method listeners = manager.getClass().getMethod("a", int.class);
        List<?> list = (List<?>) listeners.invoke(manager, AMap.OnMarkerClickListener.class.hashCode());
        return (AMap.OnMarkerClickListener) list.get(list.size() - 1);
    }

    static Object field(Object owner, String name) {
        try {
            for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return field.get(owner);
                    }
                }
            }
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    // ---- reading the screen

    static ListView feed(Theme theme, Class<? extends Fragment> tab) {
        final Fragment[] found = new Fragment[1];
        Harness.idleUntil(tab.getSimpleName(), () -> {
            for (Fragment fragment : theme.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return (ListView) found[0].getView().findViewById(android.R.id.list);
    }

    /** The list position of the post, route or album with this id, or -1. */
    static int find(ListView list, String id) {
        ListAdapter adapter = list.getAdapter();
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
            return String.valueOf(((LittleAlbum) item).getAlbumid());
        }
        return null;
    }

    /** The row the list's adapter shows for this position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Every text a view shows, one per line. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
