package com.garrotec.admin.kuibu.home;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * What the home tab's tests set up through the stand-in's own endpoints, as the app would call
 * them: other users, friendships, posts, routes, albums and pictures in the file store.
 */
final class Backstage {

    private Backstage() {
    }

    /** Calls the backend with an optional JSON body; the answer's text. */
    static String call(String method, String pathAndQuery, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://app.stepmap.example" + pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return text;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A user signed in on a device of its own, with a nickname and the stock avatar; its token (= its id). */
    static String user(String nickname) {
        try {
            JSONObject login = new JSONObject(call("GET", "/v1/users/login/anonymous?deviceid=" + UUID.randomUUID(), null));
            String token = login.getJSONObject("data").getJSONObject("LoginResult").getString("user_token");
            call("PUT", "/v1/users/nickname?user_token=" + token, new JSONObject().put("nickname", nickname).toString());
            call("PUT", "/v1/users/photo?user_token=" + token, "{\"photo\":\"avatar_boy.png\"}");
            return token;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Each asks the other: the second ask accepts the first. */
    static void befriend(String token, String otherToken) {
        call("POST", "/v1/users/friend?user_token=" + token, "{\"friendid\":" + otherToken + ",\"reason\":\"hi\"}");
        call("POST", "/v1/users/friend?user_token=" + otherToken, "{\"friendid\":" + token + ",\"reason\":\"hi\"}");
    }

    /** Publishes a post as ReleasePhoto does; its contentid. */
    static String post(String token, JSONObject content) {
        try {
            if (!content.has("latitude")) {
                content.put("latitude", 39.9).put("longitude", 116.4);
            }
            content.put("publictype", content.optInt("publictype", 1));
            JSONObject answer = new JSONObject(call("POST", "/v1/map/content?user_token=" + token, content.toString()));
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
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            HttpURLConnection connection = (HttpURLConnection) new URL("http://files.stepgame.example/" + name).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/png");
            OutputStream out = connection.getOutputStream();
            out.write(png.toByteArray());
            out.close();
            connection.getResponseCode();
            return name;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
