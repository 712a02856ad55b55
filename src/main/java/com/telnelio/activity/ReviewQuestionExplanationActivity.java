/*
 * Hosts a single ReviewQuestionExplanationFragment in R.id.fragment_container and passes it the
 * launching intent's extras. The assignment, question, module and curriculum parent ids must be
 * present as strings and EXTRA_ROUND must be non-zero; otherwise, or without an intent, the
 * activity finishes.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.fragment.ReviewQuestionExplanationFragment;
import com.telnelio.utils.Constants;

public class ReviewQuestionExplanationActivity extends SherlockBaseActivity {

    @Override
    public String getScreenTag() {
        return "Explanation";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_question_explanation);
        this.getSupportActionBar().setTitle(R.string.title_review_explanation);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();

            // Example: an intent with all four ids but no EXTRA_ROUND reads round 0 and fails this
            // check, so the screen closes.
            if(extras != null
                    && extras.getString("EXTRA_ASSIGNMENT_ID") != null
                    && extras.getInt("EXTRA_ROUND") != 0
                    && extras.getString("EXTRA_QUESTION_ID") != null
                    && extras.getString("EXTRA_MODULE_ID") != null
                    && extras.getString("EXTRA_CURRICULUM_PARENT_ID") != null)  {
                FragmentManager fm = getSupportFragmentManager();
                // A tagged fragment restored by the fragment manager is reused so recreation does
                // not add a duplicate.
                ReviewQuestionExplanationFragment reviewQuestionExplanationFragment = (ReviewQuestionExplanationFragment)fm.findFragmentByTag(ReviewQuestionExplanationFragment.TAG);

                if (reviewQuestionExplanationFragment == null) {
                    reviewQuestionExplanationFragment = new ReviewQuestionExplanationFragment();
                    // The complete extras bundle is passed on, so the fragment gets the same
                    // values that were checked here.
                    reviewQuestionExplanationFragment.setArguments(extras);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, reviewQuestionExplanationFragment, ReviewQuestionExplanationFragment.TAG);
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
