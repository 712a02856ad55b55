/*
 * Hosts a single ReviewModuleExplanationFragment in R.id.fragment_container and passes it the
 * launching intent's extras. Both EXTRA_ASSIGNMENT_ID and EXTRA_QUESTION_ID must be present as
 * strings; otherwise, or without an intent, the activity finishes.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.fragment.ReviewModuleExplanationFragment;
import com.telnelio.utils.Constants;

public class ReviewModuleExplanationActivity extends SherlockBaseActivity {

    @Override
    public String getScreenTag() {
        return "Explanation";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_module_explanation);
        this.getSupportActionBar().setTitle(R.string.title_review_explanation);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();

            // Both ids are required; a missing value or a non-string value makes getString return
            // null and closes the screen.
            if(extras != null && extras.getString("EXTRA_ASSIGNMENT_ID") != null && extras.getString("EXTRA_QUESTION_ID") != null)  {
                FragmentManager fm = getSupportFragmentManager();
                // A fragment restored by the fragment manager under this tag is kept, so
                // recreation does not add a second explanation fragment.
                ReviewModuleExplanationFragment reviewModuleExplanationFragment = (ReviewModuleExplanationFragment)fm.findFragmentByTag(ReviewModuleExplanationFragment.TAG);

                if (reviewModuleExplanationFragment == null) {
                    reviewModuleExplanationFragment = new ReviewModuleExplanationFragment();
                    // All intent extras become the fragment's arguments, not just the two checked
                    // ids.
                    reviewModuleExplanationFragment.setArguments(extras);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, reviewModuleExplanationFragment, ReviewModuleExplanationFragment.TAG);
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
        // Uses the shared settings-only menu; returning true lets it be displayed.
        getSupportMenuInflater().inflate(R.menu.activity_settings_only, menu);

        // Show/hide feedback menu item based on configuration
        MenuItem item = menu.findItem(R.id.feedbackButton);
        item.setVisible(Constants.hasFeedback(this));

        return true;
    }
}
