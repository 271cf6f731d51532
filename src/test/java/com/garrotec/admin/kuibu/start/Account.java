package com.garrotec.admin.kuibu.start;

import com.garrotec.admin.kuibu.Harness;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the start tests share: the session the app opens at its start, other users, and calls made
 * to the backend stand-in as another device would make them.
 */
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
        JSONObject answer = new JSONObject(call("GET", "/v1/users/login/anonymous?deviceid=other" + System.nanoTime()));
        return answer.getJSONObject("data").getJSONObject("LoginResult").getString("user_token");
    }

    /** The backend's answer to a call without a body (its parameters in the query). */
    static String call(String method, String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://app.stepgame.example" + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Waits for the keeboo file the app writes; its text. */
    static String waitForFile(final String name) {
        Harness.idleUntil("keeboo/" + name, () -> SDCardHelper.loadFileFromSdCard(name, null) != null);
        return SDCardHelper.loadFileFromSdCard(name, null);
    }
}
