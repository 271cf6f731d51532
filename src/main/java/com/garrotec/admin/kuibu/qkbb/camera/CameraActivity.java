package com.garrotec.admin.kuibu.qkbb.camera;

import android.app.Activity;
import android.view.Surface;

/**
 * 相机: for now only the two helpers that other screens call.
 */
public class CameraActivity extends Activity {

    /**
     * Turns an EXIF GPS value such as "30/1,15/1,3600/100" with its reference ("N", "S", "E" or
     * "W") into signed decimal degrees. A missing or unreadable value gives 0, which the callers
     * take for "no GPS in the image".
     */
    public static float convertRationalLatLonToFloat(String rationalString, String ref) {
        if (rationalString == null) {
            return 0;
        }
        try {
            String[] parts = rationalString.split(",");
            double degrees = rationalToDouble(parts[0]);
            double minutes = rationalToDouble(parts[1]);
            double seconds = rationalToDouble(parts[2]);
            double result = degrees + minutes / 60.0 + seconds / 3600.0;
            if ("S".equals(ref) || "W".equals(ref)) {
                return (float) -result;
            }
            return (float) result;
        } catch (NumberFormatException e) {
            return 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    private static double rationalToDouble(String rational) {
        String[] pair = rational.trim().split("/");
        double value = Double.parseDouble(pair[0].trim());
        if (pair.length > 1) {
            double denominator = Double.parseDouble(pair[1].trim());
            value = denominator == 0 ? 0 : value / denominator;
        }
        return value;
    }

    //屏幕当前旋转的角度：0、90、180或270
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
