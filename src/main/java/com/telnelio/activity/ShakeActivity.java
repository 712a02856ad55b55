/*
 * Turns accelerometer readings into one onShake call per jolt for subclasses. When isShakeActive
 * returns true, onCreate fetches the sensor service, registers the listener and seeds the filter
 * fields; onPause and onDestroy unregister it and onResume registers it again. The listener and
 * lifecycle methods share those fields, and subclasses supply onShake and may override whether
 * monitoring runs.
 */
package com.telnelio.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.telnelio.utils.Constants;

/**
 * Base activity class containing methods to handle accelerometer access
 *
 *
 */
public abstract class ShakeActivity extends BaseSidebarActivity {

    private SensorManager mSensorManager;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
    /**
     * True while the filtered value stays above SENSITIVITY; reset once it drops back.
     */
    private boolean mAboveThreshold;

    /**
     * Threshold compared with the filtered value, in the sensor's m/s² units; raising it needs a
     * harder shake.
     */
    private static int SENSITIVITY = 5;

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];

            mAccelLast = mAccelCurrent;
            // Length of the acceleration vector; a device at rest reads close to gravity, about
            // 9.8.
            mAccelCurrent = (float) Math.sqrt((double) (x*x + y*y + z*z));
            float delta = mAccelCurrent - mAccelLast;
            // Keeps 90% of the old value and adds the change, so steady readings fade out.
            // Example: from 0, a jump of 6 gives 6, above 5, and fires; an unchanged next reading
            // gives 5.4, still above, so no second call.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter

            // This fires only when the value first rises above the threshold, so consecutive
            // readings above it during one shake call onShake once.
            if(mAccel > SENSITIVITY) {
                if(!mAboveThreshold) {
                    mAboveThreshold = true;
                    onShake();
                }
            } else {
                mAboveThreshold = false;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    };

    @Override
    public void onResume() {
        super.onResume();
        if(isShakeActive()) {
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        if(isShakeActive()) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(isShakeActive()) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isShakeActive()) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            mAccel = 0.00f;
            // Starting both readings at gravity keeps the first delta near zero instead of a jump
            // of about 9.8 that would count as a shake.
            mAccelCurrent = SensorManager.GRAVITY_EARTH;
            mAccelLast = SensorManager.GRAVITY_EARTH;
        }
    }

    /** Method called when extends this activity which tells whether the accelerometer should monitored or not. */
    protected boolean isShakeActive() {
        return Constants.hasDevMode(this);
    }

    /**
     * Callback to handle device shake gesture.
     */
    protected abstract void onShake();

}
