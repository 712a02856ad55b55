/*
 * Displays the module introduction before an assessment round. It adds a
 * ModuleIntroductionAssessmentFragment to the fragment container with the intent extras as its
 * arguments, then sets up the action bar. The module key, assignment key, round id and curriculum
 * parent id are all required.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.telnelio.R;
import com.telnelio.fragment.ModuleIntroductionAssessmentFragment;

public class ModuleIntroductionAssessmentActivity extends SherlockBaseActivity {

  @Override
  public String getScreenTag() {
    return "ModuleIntro";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The progress feature must be requested before setContentView, or the window rejects it.
    getWindow().requestFeature(Window.FEATURE_PROGRESS);
    setContentView(R.layout.activity_module_introduction);

    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }
    Bundle extras = intent.getExtras();
    if (extras == null || extras.getString("EXTRA_MODULE_KEY") == null
        || extras.getString("EXTRA_ASSIGNMENT_KEY") == null
        || extras.getLong("EXTRA_ROUND_ID") == 0
        || extras.getString("EXTRA_CURRICULUM_PARENT_ID") == null) {
      finish();
      return;
    }
    FragmentManager fm = getSupportFragmentManager();
    ModuleIntroductionAssessmentFragment fragment = (ModuleIntroductionAssessmentFragment) fm
        .findFragmentByTag(ModuleIntroductionAssessmentFragment.TAG);
    if (fragment == null) {
      fragment = new ModuleIntroductionAssessmentFragment();
      fragment.setArguments(extras);
      FragmentTransaction transaction = getSupportFragmentManager()
          .beginTransaction();
      transaction.add(R.id.fragment_container, fragment,
          ModuleIntroductionAssessmentFragment.TAG);
      transaction.commit();
    }

    configureActionBar();
  }

  /**
   * Makes the action bar visible with Up navigation enabled and the module introduction title
   * shown.
   */
  public void configureActionBar() {
    getSupportActionBar().show();
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle(R.string.ModuleIntroduction);
  }

}
