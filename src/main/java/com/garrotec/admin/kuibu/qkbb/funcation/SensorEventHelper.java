/*
 * Turns a map marker, the map's bearing, or both, to follow the phone's compass heading, corrected
 * for how the screen is rotated. Readings come from the orientation sensor between
 * registerSensorListener and unregisterSensorListener. A reading is skipped when it comes under
 * 100 ms after the last shown turn, or when it differs from the last shown heading by under 3
 * degrees. The marker and the map are optional and can be set or cleared at any time.
 */
package com.garrotec.admin.kuibu.qkbb.funcation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Marker;

/**
 * Follows the phone's heading: turns the current location marker, or, while a map is set, the
 * map itself.
 */
public class SensorEventHelper implements SensorEventListener {
    /** Readings closer together than this (ms) are skipped. */
    private static final int TIME_SENSOR = 100;
    /** Turns smaller than this (degrees) are not shown. */
    private static final float MIN_TURN = 3f;

    /**
     * Null when the system gives no sensor service; in that case mSensor is also null.
     */
    private SensorManager mSensorManager;
    /**
     * Null when the device has no orientation sensor, which turns register and unregister into
     * no-ops.
     */
    private Sensor mSensor;
    private Context mContext;
    /**
     * Time of the last turn that was shown, not of the last reading.
     */
    private long lastTime = 0;
    /**
     * Last shown heading in degrees; it starts at 0.
     */
    private float mAngle;
    private Marker mMarker;
    private AMap aMap;

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            // Pass this same instance to unregisterSensorListener to stop the callbacks.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterSensorListener() {
        if (mSensor != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    public void removeCurrentMarker() {
        mMarker = null;
    }

    public void setCurrentAmap(AMap map) {
        aMap = map;
    }

    public void removeCurrentAmap() {
        aMap = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Since lastTime only moves when a turn is shown, readings that were skipped as too small
        // do not hold back the next one.
        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        // Adds the screen rotation to the azimuth and wraps it, e.g. azimuth 300 with the screen
        // at 90 gives 390 % 360 = 30.
        float angle = (event.values[0] + getScreenRotationOnPhone()) % 360;
        if (Math.abs(angle - mAngle) < MIN_TURN) {
            return;
        }
        mAngle = angle;
        lastTime = System.currentTimeMillis();
        // The marker gets 360 minus the heading, e.g. heading 30 gives 330.
        if (mMarker != null) {
            // the marker turns anticlockwise
            mMarker.setRotateAngle(360 - mAngle);
        }
        if (aMap != null) {
            // The map's bearing is set to the heading itself.
            aMap.moveCamera(CameraUpdateFactory.changeBearing(mAngle));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * How far the screen is turned from the phone's natural way up, in degrees.
     */
    private int getScreenRotationOnPhone() {
        // The rotation constant maps to degrees; ROTATION_0 and any other value give 0.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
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
