/*
 * Hosts a ReviewQuestionFragment built from the launching intent's extras and guards leaving the
 * screen. The extras are kept in a field because onBackPressed reads them later to decide whether
 * to warn before quitting. The warning dialog can store a do-not-show-again preference that later
 * back presses honour.
 */
package com.telnelio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.CheckBox;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.exception.ApplicoUncaughtExceptionHandler;
import com.telnelio.fragment.ReviewQuestionFragment;
import com.telnelio.utils.Constants;
import com.telnelio.utils.Preferences;

public class ReviewQuestionActivity extends SherlockBaseActivity {

    /**
     * Set from the launching intent in onCreate; onBackPressed reads EXTRA_DISPLAY_CORRECT_FLAGS
     * from it.
     */
    private Bundle extras;

    @Override
    public String getScreenTag() {
        return "ReviewQuestion";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_question);

        // Installs ApplicoUncaughtExceptionHandler on the main looper's thread, the UI thread. It
        // replaces any handler set there before and stays in place after this activity is gone.
        getMainLooper()
                .getThread()
                .setUncaughtExceptionHandler(
                        new ApplicoUncaughtExceptionHandler(
                                getApplicationContext(), true));

        this.getSupportActionBar().setTitle(R.string.title_review_question);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        if (intent != null) {
            extras = intent.getExtras();

            // getInt returns 0 when EXTRA_ROUND is absent, so a round of 0 is treated the same as
            // a missing round and the activity finishes.
            if(extras != null
                    && extras.getString("EXTRA_ASSIGNMENT_ID") != null
                    && extras.getInt("EXTRA_ROUND") != 0
                    && extras.getString("EXTRA_MODULE_ID") != null
                    && extras.getString("EXTRA_CURRICULUM_PARENT_ID") != null)  {
                FragmentManager fm = getSupportFragmentManager();
                // Reusing a fragment restored under the tag prevents a duplicate after recreation.
                ReviewQuestionFragment reviewQuestionFragment = (ReviewQuestionFragment)fm.findFragmentByTag(ReviewQuestionFragment.TAG);

                if (reviewQuestionFragment == null) {
                    reviewQuestionFragment = new ReviewQuestionFragment();
                    reviewQuestionFragment.setArguments(extras);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragment_container, reviewQuestionFragment, ReviewQuestionFragment.TAG);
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
        getSupportMenuInflater().inflate(R.menu.activity_settings_only, menu);

        // Show/hide feedback menu item based on configuration
        MenuItem item = menu.findItem(R.id.feedbackButton);
        item.setVisible(Constants.hasFeedback(this));

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // getBoolean defaults to false when the extra is missing, and in that case the warning is
        // shown.
        boolean allQuestionsCorrect = extras.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");

        //show dialog only for wrong questions
        if (!Preferences.getQuitReview(this.getApplication()) && !allQuestionsCorrect)
        {
            showQuitDialog();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Only a positive button is set. Dismissing the dialog any other way leaves the user on this
     * screen.
     */
    private void showQuitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.warning);
        alert.setMessage(getString(R.string.review_quit_text));

        final CheckBox input = new CheckBox(this);
        input.setText(R.string.question_do_not_show_again_message);
        alert.setView(input);

        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Ticking the box stores the preference that onBackPressed checks, so later back
                // presses leave without asking.
                if (input.isChecked()) {
                    Preferences.setQuitReview(ReviewQuestionActivity.this.getApplication(), true);
                }
                //redirect to previous activity
                ReviewQuestionActivity.this.finish();
            }
        });

        alert.show();
    }
}
