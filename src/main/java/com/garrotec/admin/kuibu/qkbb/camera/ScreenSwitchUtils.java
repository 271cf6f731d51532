/*
 * Keeps one process-wide instance built on the application context. Its orientation listener
 * drives whichever activity start() was last given. start records that activity's current
 * requested orientation and enables the sensor only if it can be read. stop disables the sensor
 * and drops the activity reference.
 */
package com.garrotec.admin.kuibu.qkbb.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * 方向改变的监听类: between start and stop, turns the started activity to portrait or landscape
 * as the device is held, read from the orientation sensor.
 */
public class ScreenSwitchUtils {
    private static ScreenSwitchUtils instance;
    private OrientationEventListener orientationListener;
    private Activity activity;
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private ScreenSwitchUtils(Context context) {
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // No change is made while the sensor reports unknown, for instance with the device
                // lying flat, or while no activity is attached.
                if (orientation == ORIENTATION_UNKNOWN || activity == null) {
                    return;
                }
                int wanted;
                // Sensor bands: 100° gives reverse landscape, 270° gives landscape, and 20° or
                // 340° gives portrait. From 136° to 225° the device is upside down and nothing
                // changes.
                if (orientation > 45 && orientation <= 135) {
                    wanted = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (orientation > 225 && orientation <= 315) {
                    wanted = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (orientation <= 45 || orientation > 315) {
                    wanted = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    //upside down: keep the current orientation
                    return;
                }
                // Comparing with the last request avoids calling setRequestedOrientation on every
                // sensor event within the same band.
                if (wanted != requestedOrientation) {
                    requestedOrientation = wanted;
                    activity.setRequestedOrientation(wanted);
                }
            }
        };
    }

    public static synchronized ScreenSwitchUtils init(Context context) {
        if (instance == null) {
            // The application context means the singleton does not keep the first caller's
            // activity alive.
            instance = new ScreenSwitchUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void start(Activity activity) {
        this.activity = activity;
        requestedOrientation = activity.getRequestedOrientation();
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void stop() {
        orientationListener.disable();
        activity = null;
    }
}
