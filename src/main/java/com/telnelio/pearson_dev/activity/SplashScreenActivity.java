/*
 * Splash screen that waits 1.5 seconds on splash_screen and then shows login. onCreate starts a
 * separate thread that sleeps, launches the intent from IntentFactory and finishes this activity,
 * which drops it from the back stack; pressing back in the meantime does nothing.
 */
package com.telnelio.pearson_dev.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telnelio.activity.BaseActivity;
import com.telnelio.logic.IntentFactory;
import com.telnelio.pearson_dev.R;

public class SplashScreenActivity extends BaseActivity {
    private static final String TAG_SPLASH = "Splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        Thread splashThread = new Thread(splashRunnable);
        splashThread.start();
    }

    @Override
    public String getScreenTag() {
        return TAG_SPLASH;
    }

    @Override
    public void onBackPressed() {
    }

    Runnable splashRunnable = new Runnable() {
        private static final long SPLASH_DELAY = 1500L;

        @Override
        public void run() {
            try {
                Thread.sleep(SPLASH_DELAY);
                Intent loginIntent = IntentFactory.getInstance().getLoginIntent(SplashScreenActivity.this);
                startActivity(loginIntent);
                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
}
