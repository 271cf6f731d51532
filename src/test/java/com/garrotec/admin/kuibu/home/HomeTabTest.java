package com.garrotec.admin.kuibu.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.LittleAlbum;
import com.garrotec.admin.kuibu.qkbb.JavaBean.NearContent;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Road;
import com.garrotec.admin.kuibu.qkbb.activity.AlbumInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.GameInfomation;
import com.garrotec.admin.kuibu.qkbb.activity.Theme;
import com.garrotec.admin.kuibu.qkbb.fragment.AllGraitiFragment;
import com.garrotec.admin.kuibu.qkbb.fragment.GraffitiCircleFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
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
