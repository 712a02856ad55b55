/*
 * Hosts a single ReviewModuleFragment in R.id.fragment_container and hands it the launching
 * intent's extras as its arguments. Without an intent, or without an EXTRA_MODULE_ID string, the
 * activity finishes instead of showing anything.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.fragment.ReviewModuleFragment;
import com.telnelio.utils.Constants;

public class ReviewModuleActivity extends SherlockBaseActivity {

    @Override
    public String getScreenTag() {
        return "ReviewModule";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_module);
        this.getSupportActionBar().setTitle(R.string.ReviewModule);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();

            if(extras != null && extras.getString("EXTRA_MODULE_ID") != null)  {
                FragmentManager fm = getSupportFragmentManager();
                // After recreation the fragment manager restores the tagged fragment itself. A new
                // one is added only when none exists, which avoids a duplicate after rotation.
                ReviewModuleFragment reviewModuleFragment = (ReviewModuleFragment)fm.findFragmentByTag(ReviewModuleFragment.TAG);

                if (reviewModuleFragment == null) {
                    reviewModuleFragment = new ReviewModuleFragment();
                    // The whole extras bundle becomes the arguments, so every extra the caller
                    // sent reaches the fragment.
                    reviewModuleFragment.setArguments(extras);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, reviewModuleFragment, ReviewModuleFragment.TAG);
                    transaction.commit();
                }
            }
            else {
                finish();
            }
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the settings-only menu shared with the other review activities; returning true
        // makes it shown.
        getSupportMenuInflater().inflate(R.menu.activity_settings_only, menu);

        // Show/hide feedback menu item based on configuration
        MenuItem item = menu.findItem(R.id.feedbackButton);
        item.setVisible(Constants.hasFeedback(this));

        return true;
    }
}
