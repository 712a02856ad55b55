/*
 * Shows the assessment review screen by hosting one AssessmentReviewFragment in the layout's
 * fragment container. onCreate checks that the launching intent carries a curriculum parent id and
 * an assignment id, and finishes at once if it does not. It then hands the whole extras bundle to
 * the fragment as its arguments. The options menu shows the feedback item only when
 * Constants.hasFeedback allows it.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.fragment.AssessmentReviewFragment;
import com.telnelio.utils.Constants;

public class AssessmentReviewActivity extends SherlockBaseActivity {

  private AssessmentReviewFragment fragment;

  @Override
  public String getScreenTag() {
    return "AssessmentResults";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_assessment_review);
    final Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }
    Bundle extras = intent.getExtras();
    // Both ids must be present as strings. A missing bundle or either missing id ends the screen
    // before any action bar or fragment set-up.
    if (extras == null || extras.getString("EXTRA_CURRICULUM_PARENT_ID") == null
        || extras.getString("EXTRA_ASSIGNMENT_ID") == null) {
      finish();
      return;
    }
    getSupportActionBar().setTitle(R.string.assessment_review_title);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    FragmentManager fm = getSupportFragmentManager();
    fragment = (AssessmentReviewFragment) fm
        .findFragmentByTag(AssessmentReviewFragment.TAG);
    // After a configuration change the fragment manager restores the earlier fragment under the
    // same tag. A new one is added only on first creation, so the container never gets a second
    // copy.
    if (fragment == null) {
      fragment = new AssessmentReviewFragment();
      fragment.setArguments(extras);
      FragmentTransaction transaction = getSupportFragmentManager()
          .beginTransaction();
      transaction.add(R.id.fragment_container, fragment,
          AssessmentReviewFragment.TAG);
      transaction.commit();
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.activity_settings_only, menu);
    MenuItem item = menu.findItem(R.id.feedbackButton);
    item.setVisible(Constants.hasFeedback(this));
    return true;
  }

}
