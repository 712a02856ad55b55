/*
 * Lets the user pick an account context after giving credentials. The credential name and password
 * arrive as intent extras and, with the rest of the bundle, become the arguments of a
 * ChooseContextFragment shown in the fragment container. If either credential is missing, the
 * activity finishes. Up navigation is turned off, and Back finishes the activity.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.fragment.ChooseContextFragment;
import com.telnelio.utils.Constants;

public class ChooseContextActivity extends SherlockBaseActivity {

  @Override
  public String getScreenTag() {
    return "ChooseAccount";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_choose_context);
    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }
    Bundle extras = intent.getExtras();
    if (extras == null || extras.getString("EXTRA_CREDENTIAL_NAME") == null
        || extras.getString("EXTRA_CREDENTIAL_PASSWORD") == null) {
      finish();
      return;
    }

    getSupportActionBar().setTitle(R.string.choose_account_title);
    // Up is disabled on this screen, so leaving goes through onBackPressed.
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    FragmentManager fm = getSupportFragmentManager();
    ChooseContextFragment fragment = (ChooseContextFragment) fm
        .findFragmentByTag(ChooseContextFragment.TAG);

    if (fragment == null) {

      fragment = new ChooseContextFragment();
      fragment.setArguments(extras);
      FragmentTransaction transaction = getSupportFragmentManager()
          .beginTransaction();
      transaction.add(R.id.fragment_container, fragment,
          ChooseContextFragment.TAG);
      transaction.commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // default_menu is inflated, and feedbackButton is then shown or hidden according to
    // Constants.hasFeedback.
    getSupportMenuInflater().inflate(R.menu.default_menu, menu);
    MenuItem item = menu.findItem(R.id.feedbackButton);
    item.setVisible(Constants.hasFeedback(this));
    return true;
  }

  @Override
  public void onBackPressed() {
    // finish() follows the default Back handling so the activity ends after it.
    super.onBackPressed();
    finish();
  }
}
