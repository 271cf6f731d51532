package com.garrotec.admin.kuibu.start;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

/** What the start tests share: the session the app opens at its start, and other users. */
final class Account {

    private Account() {
    }

    /** Waits until the app's own start has signed in and connected the chat (as a user reading the guide would); the token. */
    static String session() {
        Harness.idleUntil("the app's anonymous session", () -> Harness.token() != null
                && SDCardHelper.loadFileFromSdCard("im_token", null) != null
                && Harness.token().equals(RongIMClient.getInstance().getCurrentUserId()));
        return Harness.token();
    }

    /** A user of another device, signed in as the app does; its token. */
    static String newUser() throws Exception {
        JSONObject answer = new JSONObject(Harness.call("GET", "/v1/users/login/anonymous?deviceid=other" + System.nanoTime(), null));
        return answer.getJSONObject("data").getJSONObject("LoginResult").getString("user_token");
    }

    /** Waits for the keeboo file the app writes; its text. */
    static String waitForFile(final String name) {
        Harness.idleUntil("keeboo/" + name, () -> SDCardHelper.loadFileFromSdCard(name, null) != null);
        return SDCardHelper.loadFileFromSdCard(name, null);
    }
}
