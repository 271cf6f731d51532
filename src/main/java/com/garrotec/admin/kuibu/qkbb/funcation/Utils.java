/*
 * Converts between dp and pixels using the screen density, and tells whether the device has a
 * camera.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Screen units and device features.
 */
public class Utils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * FEATURE_CAMERA reports a back-facing camera.
     */
    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
