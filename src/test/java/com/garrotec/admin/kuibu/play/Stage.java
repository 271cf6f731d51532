package com.garrotec.admin.kuibu.play;

import android.content.Intent;
import android.widget.AdapterView;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.qkbb.activity.MyApplication;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.function.Predicate;

import server.Api;

/**
 * What the route tests set up first on the backend stand-in, through its endpoints as the app
 * sends them: users, routes (as PerfectRoutInfo publishes one), teams and members (joins), steps,
 * friendships and board posts.
 */
final class Stage {

    private Stage() {
    }

    /** One call to the stand-in; the body is JSON (or none), the answer's envelope is returned. */
    static JSONObject call(String method, String pathAndQuery, JSONObject body) {
        try {
            return new JSONObject(Harness.call(method, pathAndQuery, body == null ? null : body.toString()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject json(Object... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
            return object;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A route published by the user, as PerfectRoutInfo sends it: three legs of 100 m (125 steps). */
    static String road(String token, String name) {
        try {
            JSONArray gis = new JSONArray();
            for (int i = 0; i < 4; i++) {
                gis.put(new JSONArray().put(116.30 + i * 0.001).put(39.90).put(i == 0 ? 0 : 100).put(i == 0 ? 0 : 125).put(1));
            }
            String cover = "cover-" + UUID.randomUUID() + ".png";
            Harness.putFile(cover, Harness.png(8, 8));
            JSONObject data = call("POST", "/v1/map/road?user_token=" + token, json("roadname", name, "pictureurl", cover,
                    "description", "一条测试路线", "contentlist", new JSONArray(), "gisinfo", gis)).getJSONObject("data");
            return data.getString("roadid");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Joins the route (a new team when groupname is given, else that group, else the official one); the UserGameData. */
    static JSONObject join(String token, String roadid, String groupid, String groupname) {
        JSONObject body = json("roadid", roadid);
        try {
            if (groupid != null) {
                body.put("groupid", groupid);
            }
            if (groupname != null) {
                body.put("groupname", groupname);
            }
            return call("PUT", "/v1/users/join?user_token=" + token, body).getJSONObject("data").getJSONObject("UserGameData");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads steps for one joined route, as the step service does. */
    static void walk(String token, JSONObject joined, int steps) {
        try {
            call("POST", "/v1/users/steps?user_token=" + token, json("instid", new JSONArray().put(joined.getLong("instid")),
                    "groupid", new JSONArray().put(joined.getLong("groupid")), "steps", steps));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes two users friends: one asks, the other asks back. */
    static void befriend(String one, String other) {
        call("POST", "/v1/users/friend?user_token=" + one, json("friendid", other, "reason", "hi"));
        call("POST", "/v1/users/friend?user_token=" + other, json("friendid", one, "reason", "hi"));
    }

    /** A team member's post on the route's board. */
    static String post(String token, JSONObject joined, String content) {
        try {
            return call("POST", "/v1/users/road/group/bbs?user_token=" + token, json("roadid", joined.get("roadid"),
                    "groupid", joined.get("groupid"), "content", content, "type", 2, "latitude", 39.90, "longitude", 116.30))
                    .getJSONObject("data").getString("postid");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs a new user up through the first run, once the app's own start has signed in (so that the
     * app and the first run keep one user); returns the main screen's Intent.
     */
    static Intent signUp() {
        Harness.backend();
        final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Harness.idleUntil("the app's sign-in", () -> app.getUser_token() != null && app.getUser_token().equals(Harness.token()));
        return Harness.signUp();
    }

    /** The position of the first item of the list that passes, once the list shows one. */
    static int position(final AdapterView<?> list, String what, final Predicate<Object> item) {
        final int[] found = {-1};
        Harness.idleUntil(what, () -> {
            for (int i = 0; found[0] < 0 && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                found[0] = item.test(list.getAdapter().getItem(i)) ? i : -1;
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    static Api api() {
        return Harness.backend().api;
    }

    /** The user's membership of the route in the stand-in's store, or null. */
    static Api.Row inst(String token, String roadid) {
        for (Api.Row inst : Harness.rows(api().insts)) {
            if (String.valueOf(inst.get("userid")).equals(token) && String.valueOf(inst.get("roadid")).equals(roadid)) {
                return inst;
            }
        }
        return null;
    }

    /** How many routes the user walks now (joined, not finished). */
    static int walking(String token) {
        int n = 0;
        for (Api.Row inst : Harness.rows(api().insts)) {
            n += String.valueOf(inst.get("userid")).equals(token) && !"30".equals(String.valueOf(inst.get("activestatus"))) ? 1 : 0;
        }
        return n;
    }

    /** Signs the app's user in with WeChat as WXEntryActivity leaves it. */
    static void weChatSignedIn() {
        SDCardHelper.saveStringToSDCardCustomDir("已登录", "微信登录");
    }
}
