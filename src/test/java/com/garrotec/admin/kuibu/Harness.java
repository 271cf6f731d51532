package com.garrotec.admin.kuibu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garrotec.admin.kuibu.qkbb.activity.ChoseSex;
import com.garrotec.admin.kuibu.qkbb.funcation.SDCardHelper;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import server.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in, waiting for the app, and a signed-up user.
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
}
