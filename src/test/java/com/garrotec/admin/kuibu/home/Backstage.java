package com.garrotec.admin.kuibu.home;

import com.garrotec.admin.kuibu.Harness;

import org.json.JSONObject;

/**
 * What the home tab's tests set up through the stand-in's own endpoints, as the app would call
 * them: other users, friendships, posts, routes, albums and pictures in the file store.
 */
final class Backstage {

    private Backstage() {
    }

    /** A user signed in on a device of its own, with a nickname and the stock avatar; its token (= its id). */
    static String user(String nickname) {
        String token = Harness.user(nickname);
        Harness.call("PUT", "/v1/users/photo?user_token=" + token, "{\"photo\":\"avatar_boy.png\"}");
        return token;
    }

    /** Each asks the other: the second ask accepts the first. */
    static void befriend(String token, String otherToken) {
        Harness.call("POST", "/v1/users/friend?user_token=" + token, "{\"friendid\":" + otherToken + ",\"reason\":\"hi\"}");
        Harness.call("POST", "/v1/users/friend?user_token=" + otherToken, "{\"friendid\":" + token + ",\"reason\":\"hi\"}");
    }

    /** Publishes a post as ReleasePhoto does; its contentid. */
    static String post(String token, JSONObject content) {
        try {
            if (!content.has("latitude")) {
                content.put("latitude", 39.9).put("longitude", 116.4);
            }
            content.put("publictype", content.optInt("publictype", 1));
            JSONObject answer = new JSONObject(Harness.call("POST", "/v1/map/content?user_token=" + token, content.toString()));
            return answer.getJSONObject("data").getString("contentid");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String words(String token, String words) {
        try {
            return post(token, new JSONObject().put("words", words));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Puts a small picture in the file store under this name, as OSShelp.putPhoto does. */
    static String picture(String name) {
        Harness.putFile(name, Harness.png(8, 8));
        return name;
    }
}
