/*
 * Shows one level of a curriculum tree. The intent supplies the level number, which picks the
 * action bar title through ActionBarTitleHelper. It also supplies the parent id, which goes to the
 * CurriculumFragment in its arguments and also forms that fragment's tag. Missing extras end the
 * activity.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.fragment.CurriculumFragment;
import com.telnelio.utils.ActionBarTitleHelper;
import com.telnelio.utils.Constants;

public class CurriculumActivity extends SherlockBaseActivity {

  @Override
  public String getScreenTag() {
    return "Curriculum";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_curriculum);
    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }
    Bundle extras = intent.getExtras();
    // getInt with a default of -1 turns an absent level into -1. A missing level and an explicit
    // level of -1 therefore both finish the activity.
    if (extras == null
        || extras.getInt("EXTRA_CURRICULUM_LEVEL", -1) == -1
        || extras.getString("EXTRA_CURRICULUM_PARENT_ID") == null) {
      finish();
      return;
    }
    int level = extras
        .getInt("EXTRA_CURRICULUM_LEVEL");
    String curriculumId = extras.getString("EXTRA_CURRICULUM_PARENT_ID");
    getSupportActionBar().setTitle(ActionBarTitleHelper.getCurriculumTitle(getApplicationContext(), level));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    FragmentManager fm = getSupportFragmentManager();
    // The tag joins TAG with the parent id, so parent "42" gives TAG plus "42". A restored
    // fragment is reused only when it was created for this same parent.
    CurriculumFragment fragment = (CurriculumFragment) fm
        .findFragmentByTag(CurriculumFragment.TAG + curriculumId);
    if (fragment == null) {
      fragment = new CurriculumFragment();
      fragment.setArguments(extras);
      FragmentTransaction transaction = getSupportFragmentManager()
          .beginTransaction();
      transaction.add(R.id.fragment_container, fragment, CurriculumFragment.TAG + curriculumId);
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
