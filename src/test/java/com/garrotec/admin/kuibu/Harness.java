package com.garrotec.admin.kuibu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garrotec.admin.kuibu.qkbb.activity.ChoseSex;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import butterknife.internal.DebouncingOnClickListener;
import server.Api;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in and calls to it, waiting for the app, and a
 * signed-up user.
 * A test class calls {@link #backend()} from its {@code @BeforeClass}, so that the stand-in runs
 * before Robolectric makes the app's MyApplication (whose start signs in at once).
 */
public final class Harness {

    private static Backend backend;

    private Harness() {
    }

    /**
     * The backend stand-in, started once for this class loader (a test class with its own
     * {@code @Config} runs in another, with a stand-in of its own); the app's URLs reach it
     * through the proxy settings, which each call points at it.
     */
    public static synchronized Backend backend() {
        if (backend == null) {
            backend = Backend.start();
        } else {
            backend.use();
        }
        return backend;
    }

    /**
     * One call to the backend stand-in, as another device would make it (the proxy settings send
     * every host there); a body that starts with "{" goes as JSON, another as a form. The answer's text.
     */
    public static String call(String method, String pathAndQuery, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://app.stepgame.example" + pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Another user, made as the app makes one (an anonymous sign-in from a device of its own) and named; its token. */
    public static String user(String nickname) {
        try {
            String token = new JSONObject(call("GET", "/v1/users/login/anonymous?deviceid=" + UUID.randomUUID(), null))
                    .getJSONObject("data").getJSONObject("LoginResult").getString("user_token");
            call("PUT", "/v1/users/nickname?user_token=" + token, new JSONObject().put("nickname", nickname).toString());
            return token;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps a file in the stand-in's file store under that name, as OSShelp uploads one. */
    public static void putFile(String name, byte[] bytes) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://files.stepgame.example/" + name).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            if (connection.getResponseCode() != 200) {
                throw new AssertionError("the file store kept no " + name + ": " + connection.getResponseCode());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A plain picture of that size, as a PNG. */
    public static byte[] png(int width, int height) {
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A copy of one of the backend's tables, taken while it serves no call (the app's calls write them meanwhile). */
    public static List<Api.Row> rows(Map<Long, Api.Row> table) {
        synchronized (backend().api) {
            return new ArrayList<>(table.values());
        }
    }

    /**
     * Waits for the calls that a test started (they are not to land in the next one), then fails if
     * one of them came over plain http, where its user_token and data could be read on the way.
     */
    public static void callsWentOverTls() throws InterruptedException {
        backend().quiet(150);
        List<String> cleartext;
        synchronized (backend().api) {
            cleartext = new ArrayList<>(backend().api.cleartext);
            backend().api.cleartext.clear();
        }
        assertEquals("API calls over plain http", new ArrayList<String>(), cleartext);
    }

    /** Runs the steps with no connection (the https proxy at a closed port), then points the proxy back. */
    public static void offline(Callable<?> steps) throws Exception {
        String port = System.getProperty("https.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            steps.call();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    /** Runs the main looper until the condition holds, or fails after thirty seconds (a loaded machine is slow). */
    public static void idleUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs a new user up as the first run does (ChoseSex: the boy button) and returns the
     * Intent of the main screen that it starts; the user's token is then in keeboo/user_token.
     */
    public static Intent signUp() {
        backend();
        final Activity choseSex = Robolectric.buildActivity(ChoseSex.class).setup().get();
        choseSex.findViewById(R.id.chose_sex_boy).performClick();
        idleUntil("the main screen after sign-up", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(choseSex).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(choseSex).getNextStartedActivity();
    }

    /** The signed-in user's token (its id), as the app keeps it. */
    public static String token() {
        return SDCardHelper.loadFileFromSdCard("user_token", null);
    }

    /**
     * Each test starts the app's process anew, so the singletons that the app's code keeps in
     * statics (and that Robolectric keeps between the tests of a sandbox) start over too: the
     * subscribers and receivers of the tests before go, and neither EventBus's main-thread poster
     * nor ButterKnife's click debouncing waits any longer for a message of the test before that
     * Robolectric dropped from the main looper. Robolectric runs this before each test's
     * Application (META-INF/services).
     */
    public static final class NewProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            try {
                field(EventBus.class, "defaultInstance").set(null, null);
                field(LocalBroadcastManager.class, "mInstance").set(null, null);
                field(DebouncingOnClickListener.class, "enabled").set(null, true);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        private static Field field(Class<?> type, String name) throws NoSuchFieldException {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
    }
}
