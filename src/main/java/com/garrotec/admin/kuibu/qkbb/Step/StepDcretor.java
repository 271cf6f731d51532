/*
 * Counts steps from accelerometer events. Each reading's vector length is smoothed by a low-pass
 * filter, and every turn of the smoothed series from rising to falling is taken as a peak. A peak
 * that passes the height, rise and timing tests adds one to the static counter and calls the
 * listener. The first event only seeds the filter, last value and valley, so it can never count.
 */
package com.garrotec.admin.kuibu.qkbb.Step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度传感器计步：每个步子在加速度的模上留下一个波峰。
 * The magnitude of the acceleration is smoothed, and a step is a peak that stands high enough
 * above gravity and above the valley before it, at least MIN_INTERVAL after the last step.
 */
public class StepDcretor implements SensorEventListener {

    //当前步数，计步服务读取并清零
    public static int CURRENT_SETP = 0;
    //波峰至少要高于重力加速度这么多
    private static final float MIN_PEAK = SensorManager.GRAVITY_EARTH + 0.7f;
    //波峰与之前波谷的最小差值
    private static final float MIN_RISE = 1.5f;
    //两步之间的最短时间（毫秒）
    private static final long MIN_INTERVAL = 250;
    //低通滤波系数
    private static final float FILTER = 0.4f;

    private Context context;
    private OnSensorChangeListener onSensorChangeListener;
    private boolean started;
    private boolean rising;
    private float filtered;
    private float lastValue;
    private float valley;
    /**
     * Starts one interval in the past so that a first peak at any timestamp of 0 or more passes
     * the interval test: time - (-250) is at least 250.
     */
    private long lastStepTime = -MIN_INTERVAL;

    public StepDcretor(Context context) {
        this.context = context;
    }

    public void setOnSensorChangeListener(OnSensorChangeListener onSensorChangeListener) {
        this.onSensorChangeListener = onSensorChangeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        if (!started) {
            started = true;
            filtered = magnitude;
            lastValue = magnitude;
            valley = magnitude;
            return;
        }
        // Each reading moves the smoothed value 40% of the way; from 9.8 with a reading of 11.8,
        // 9.8 + 0.4 × 2.0 = 10.6.
        filtered += FILTER * (magnitude - filtered);
        // A value equal to the last one takes neither branch, so a flat stretch neither starts nor
        // ends a rise.
        if (filtered > lastValue) {
            if (!rising) {
                //由降转升：上一个值是波谷
                valley = lastValue;
            }
            rising = true;
        } else if (filtered < lastValue) {
            if (rising) {
                //由升转降：上一个值是波峰
                onPeak(lastValue, event.timestamp / 1000000);
            }
            rising = false;
        }
        lastValue = filtered;
    }

    private void onPeak(float peak, long time) {
        // For example, a peak of 10.6 after a valley of 9.0 clears MIN_PEAK (about 10.51) and
        // MIN_RISE (1.6), yet is dropped if it comes 200 ms after the last counted step.
        if (peak < MIN_PEAK || peak - valley < MIN_RISE || time - lastStepTime < MIN_INTERVAL) {
            return;
        }
        lastStepTime = time;
        CURRENT_SETP++;
        if (onSensorChangeListener != null) {
            onSensorChangeListener.onChange();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnSensorChangeListener {
        void onChange();
    }
}
