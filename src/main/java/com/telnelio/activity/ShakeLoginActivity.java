/*
 * Gives subclasses of BaseActivity a shake callback: accelerometer readings feed a filter kept in
 * the fields below, and onShake runs once each time the filtered value crosses SENSITIVITY.
 * Registration happens in onCreate and onResume and removal in onPause and onDestroy, each guarded
 * by isShakeActive, which subclasses may override to turn monitoring off.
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
public abstract class ShakeLoginActivity extends BaseActivity {

    private SensorManager mSensorManager;
    /**
     * Running filtered change in magnitude; compared against SENSITIVITY on every reading.
     */
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
    private boolean mAboveThreshold;

    /**
     * Crossing point for mAccel; values must exceed 5, so exactly 5 does not fire.
     */
    private static int SENSITIVITY = 5;

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];

            mAccelLast = mAccelCurrent;
            // Only the magnitude is used, so the device's orientation does not matter.
            mAccelCurrent = (float) Math.sqrt((double) (x*x + y*y + z*z));
            float delta = mAccelCurrent - mAccelLast;
            // Each step multiplies the old value by 0.9 and adds the new delta. Example: after a
            // one-off rise of 7 the value is 7 and fires; with no further change it falls to 6.3,
            // 5.67, 5.103, then 4.59, re-arming at the last.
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
            // Both readings begin at gravity so the first real reading, near 9.8 at rest, yields a
            // delta close to zero.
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
