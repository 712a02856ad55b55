/*
 * Shows overall progress for one assignment through an OverallProgressFragment, added to the
 * fragment container with the intent extras as arguments. The menu carries a color-blind item that
 * tells the fragment in the container to switch its view mode. Other items fall through to the
 * base activity. A missing assignment id finishes the activity.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.fragment.OverallProgressFragment;
import com.telnelio.utils.Constants;

public class OverallProgressActivity extends SherlockBaseActivity {

  @Override
  public String getScreenTag() {
    return "OverallProgress";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_overall_progress);
    // The title is set before the extras check, so it is applied even when the activity then
    // finishes.
    getSupportActionBar().setTitle(R.string.overall_progress_title);
    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }
    Bundle extras = intent.getExtras();
    if (extras == null || extras.getString("EXTRA_ASSIGNMENT_ID") == null) {
      finish();
      return;
    }
    FragmentManager fm = getSupportFragmentManager();
    OverallProgressFragment fragment = (OverallProgressFragment) fm
        .findFragmentByTag(OverallProgressFragment.TAG);
    if (fragment == null) {
      fragment = new OverallProgressFragment();
      fragment.setArguments(extras);
      FragmentTransaction transaction = getSupportFragmentManager()
          .beginTransaction();
      transaction.add(R.id.fragment_container, fragment,
          OverallProgressFragment.TAG);
      transaction.commit();
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.activity_overall_progress, menu);
    MenuItem item = menu.findItem(R.id.feedbackButton);
    item.setVisible(Constants.hasFeedback(this));
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.color_blind_progress:
      // The fragment is looked up by container id rather than by tag. It is the one onCreate added
      // to that container, or the one the fragment manager restored there.
      OverallProgressFragment fragment = (OverallProgressFragment) getSupportFragmentManager().findFragmentById(
          R.id.fragment_container);
      fragment.switchViewMode();
      handled = true;
      break;
    default:
      // Any other item is left to the base activity, and its result is returned.
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
}
