/*
 * Runs the question-by-question assessment for one module. onCreate checks the module key,
 * assignment id and curriculum parent id, and cancels any notification stored for the assignment.
 * It titles the action bar with the module name read through PublishedCurriculumManager, then
 * shows a QuestionAssessmentFragment. The fragment calls back through
 * OnChangeQuestionListener.nextQuestion, which swaps in a fresh fragment built from the same
 * intent extras. Up and Back both leave through doBackAction, which opens the modules list and
 * finishes.
 */
package com.telnelio.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.fragment.QuestionAssessmentFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;
import com.telnelio.utils.Preferences;

public class QuestionAssessmentActivity extends SherlockBaseActivity implements
    QuestionAssessmentFragment.OnChangeQuestionListener {

  private String mAssignmentId;
  private String mModuleKey;
  private QuestionAssessmentFragment fragment;
  private int mRoundNumber;
  private String mParentId;

  @Override
  public String getScreenTag() {
    return "Question";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_questions);
    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }
    Bundle extras = intent.getExtras();
    if (extras == null || extras.getString("EXTRA_MODULE_KEY") == null
        || extras.getString("EXTRA_ASSIGNMENT_ID") == null
        || extras.getString("EXTRA_CURRICULUM_PARENT_ID") == null) {
      finish();
      return;
    }
    mAssignmentId = extras.getString("EXTRA_ASSIGNMENT_ID");
    mModuleKey = extras.getString("EXTRA_MODULE_KEY");
    // EXTRA_ROUND is not checked above, and getInt yields 0 if it is absent.
    mRoundNumber = extras.getInt("EXTRA_ROUND");
    mParentId = extras.getString("EXTRA_CURRICULUM_PARENT_ID");

    //Cancel the notification of this assessment, because we are actively working on it
    int notificationId = Preferences.getNotificationId(mAssignmentId,
        this);
    // A result of -1 is treated as no notification for this assignment. Otherwise the notification
    // is cancelled and the stored download info for the assignment is cleared with it.
    if (notificationId != -1) {
      NotificationManager mNotifyMgr = (NotificationManager)
          getSystemService(Context.NOTIFICATION_SERVICE);
      mNotifyMgr.cancel(notificationId);
      Preferences.removeDownloadInfo(this, mAssignmentId);
    }

    PublishedCurriculumManager mgr = new PublishedCurriculumManager(this);
    PublishedCurriculumResource module = mgr.read(mModuleKey);
    // The action bar title is the name of the module read with mModuleKey.
    getSupportActionBar().setTitle(module.getName());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    FragmentManager fm = getSupportFragmentManager();
    fragment = (QuestionAssessmentFragment) fm
        .findFragmentByTag(QuestionAssessmentFragment.TAG);
    // On first creation a new fragment gets the full extras bundle. After recreation the restored
    // fragment is kept.
    if (fragment == null) {
      fragment = new QuestionAssessmentFragment();
      fragment.setArguments(extras);
      FragmentTransaction transaction = getSupportFragmentManager()
          .beginTransaction();
      transaction.add(R.id.fragment_container, fragment,
          QuestionAssessmentFragment.TAG);
      transaction.commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.activity_assessments_questions, menu);
    MenuItem item = menu.findItem(R.id.feedbackButton);
    item.setVisible(Constants.hasFeedback(this));
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    // Up and Back share one path: both leave for the modules list instead of using the normal
    // back stack.
    case android.R.id.home:
      doBackAction();
      handled = true;
      break;
    default:
      handled = super.onOptionsItemSelected(item);
      break;
    }
    return handled;
  }

  @Override
  public void onBackPressed() {
    doBackAction();
  }

  /**
   * Opens the modules list for the parent curriculum and finishes this activity, so it is not
   * left underneath.
   */
  private void doBackAction() {
    // return to the modules list
    Intent intent = IntentFactory.getInstance().getModulesIntent(
        this, getIntent().getStringExtra("EXTRA_COURSE_KEY"), getIntent().getStringExtra("EXTRA_CURRICULUM_KEY"), mParentId,
        false);
    // The course and curriculum keys are read here from the launching intent, not from fields, and
    // onCreate does not check them.
    startActivity(intent);
    finish();
  }

  @Override
  public void nextQuestion() {
    // Each call builds a new fragment from the original intent extras, so every question fragment
    // starts from the same arguments. Which question it shows is left to the fragment.
    fragment = new QuestionAssessmentFragment();
    fragment.setArguments(getIntent().getExtras());

    // replace removes the current fragment and adds no back-stack entry. Back therefore does not
    // step to an earlier question and goes to doBackAction instead.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, fragment, QuestionAssessmentFragment.TAG)
        .commit();
  }
}
