/*
 * Opens the assignment introduction by placing an AssignmentIntroductionFragment in the fragment
 * container, with the intent extras as its arguments. It requires module, assignment and
 * curriculum parent ids, and finishes immediately if any of them is missing.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.telnelio.R;
import com.telnelio.fragment.AssignmentIntroductionFragment;

public class AssignmentIntroductionActivity extends SherlockBaseActivity {

  public static final String TAG = AssignmentIntroductionActivity.class.getSimpleName();

  @Override
  public String getScreenTag() {
    return "AssignmentIntro";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView adds content, otherwise the
    // framework throws. This call has to stay ahead of setContentView.
    getWindow().requestFeature(Window.FEATURE_PROGRESS);
    setContentView(R.layout.activity_assignment_introduction);

    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }
    Bundle extras = intent.getExtras();
    if (extras == null || extras.getString("EXTRA_MODULE_ID") == null
        || extras.getString("EXTRA_ASSIGNMENT_ID") == null
        || extras.getString("EXTRA_CURRICULUM_PARENT_ID") == null) {
      finish();
      return;
    }
    FragmentManager fm = getSupportFragmentManager();

    AssignmentIntroductionFragment fragment = (AssignmentIntroductionFragment) fm
        .findFragmentByTag(AssignmentIntroductionFragment.TAG);

    // A fragment restored under the same tag after recreation is reused rather than added again.
    if (fragment == null) {
      fragment = new AssignmentIntroductionFragment();
      fragment.setArguments(extras);
      FragmentTransaction transaction = getSupportFragmentManager()
          .beginTransaction();
      transaction.add(R.id.fragment_container, fragment,
          AssignmentIntroductionFragment.TAG);
      transaction.commit();
    }
  }

}
