package com.garrotec.admin.kuibu.graffiti;

import android.app.Activity;
import android.content.Intent;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;
import com.garrotec.admin.kuibu.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the graffiti tests make first, through the stand-in's endpoints as the app calls them. */
final class Stand {

    private Stand() {
    }

    /** Calls the stand-in as the app does and returns the envelope's data. */
    static JsonObject call(String method, String path, String body) {
        return new JsonParser().parse(Harness.call(method, path, body)).getAsJsonObject();
    }

    /** A new user, signed in anonymously with a device id of the test's; its token. */
    static String newUser(String nickname) throws Exception {
        String token = call("GET", "/v1/users/login/anonymous?deviceid=" + UUID.randomUUID(), null)
                .getAsJsonObject("data").getAsJsonObject("LoginResult").get("user_token").getAsString();
        call("GET", "/v1/users/login/im?user_token=" + token + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"), null);
        return token;
    }

    /** Posts a graffiti as ReleasePhoto does (a JSON body); its contentid. */
    static String post(String token, String json) throws Exception {
        return call("POST", "/v1/map/content?user_token=" + token, json).getAsJsonObject("data").get("contentid").getAsString();
    }

    static void like(String token, String contentid) throws Exception {
        call("PUT", "/v1/map/content/like", "user_token=" + token + "&contentid=" + contentid + "&action=1");
    }

    static void reply(String token, String contentid, String text) throws Exception {
        call("POST", "/v1/map/content/reply", "user_token=" + token + "&contentid=" + contentid + "&content="
                + URLEncoder.encode(text, "UTF-8") + "&replyuserid=");
    }

    /**
     * Binds WeChat as the app's own path does: a sign-in request to WeChat, whose answer comes to
     * WXEntryActivity, which tells the server and marks "微信登录".
     */
    static void bindWeChat(Activity from) {
        IWXAPI api = WXAPIFactory.createWXAPI(from, "WECHAT_APP_ID_PLACEHOLDER", true);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "test";
        api.sendReq(req);
        Intent answer = shadowOf(from).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        Harness.idleUntil("the WeChat mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已登录".equals(SDCardHelper.loadFileFromSdCard("微信登录", null));
            }
        });
    }
}
