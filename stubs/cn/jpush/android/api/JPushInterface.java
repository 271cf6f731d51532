// Stand-in for the JPush push SDK's entry point: no push server is reached; tags are kept here.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    // The broadcasts the push service sends to the app's receiver, and the extras they carry.
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String TAG = "JPush";
    private static boolean debugMode;
    private static Context appContext;
    private static Set<String> tags = Collections.emptySet();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (debugMode) Log.d(TAG, "init " + appContext.getPackageName());
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Replaces this install's tags and answers the callback on the main thread with status 0
     * (success) and the tags now set.
     */
    public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
        final Set<String> set = Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
        tags = set;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, null, set);
                }
            });
        }
    }

    /** The tags last set. */
    public static Set<String> getTags() {
        return tags;
    }

    /** Removes every notification the app shows. */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancelAll();
    }
}
