/*
 * Hosts a RoundReviewFragment for one assignment. onCreate checks that the five hierarchy keys
 * arrived as extras and loads the matching course, curriculum, chapter and assignment to build the
 * sidebar. It then passes the same extras on to the fragment. onResume closes the screen once the
 * assignment's module is no longer downloaded. Both the Up button and Back leave through
 * doBackAction, which opens the module info screen for the stored keys.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.fragment.RoundReviewFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;

public class RoundReviewActivity extends BaseSidebarActivity {

	/**
	 * These keys come straight from the extras and are reused by onResume and doBackAction.
	 */
	private String mCourseKey;
	private String mCurriculumKey; 
	private String mChapterKey;
	private String mModuleKey;
	private String mAssignmentKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_round_review);

		// This runs before the extras check, so the action bar and sidebar are set up even on a
		// launch that then finishes.
		configureActionBarAndSidebar(getResources().getString(R.string.title_review_set));

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		Bundle extras = intent.getExtras();
		// All five keys are required, and a missing one finishes the activity. No round id is
		// checked here, although the fragment receives the whole bundle as its arguments.
		if ((extras != null) && (extras.getString("EXTRA_COURSE_KEY") != null) && (extras.getString("EXTRA_CURRICULUM_KEY") != null)
				&& (extras.getString("EXTRA_CHAPTER_KEY") != null) && (extras.getString("EXTRA_MODULE_KEY") != null)
				&& (extras.getString("EXTRA_ASSIGNMENT_KEY") != null)) {

			mCourseKey = extras.getString("EXTRA_COURSE_KEY");
			mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");
			mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
			mModuleKey = extras.getString("EXTRA_MODULE_KEY");
			mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");

			CourseManager courseManager = new CourseManager(getApplicationContext());
			PublishedCurriculumManager curriculumManager = new PublishedCurriculumManager(this);
			DisplayCurriculumManager chapterManager = new DisplayCurriculumManager(this);
			DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(this);

			CourseResource course = courseManager.read(mCourseKey);
			PublishedCurriculumResource curriculum = curriculumManager.read(mCourseKey, mCurriculumKey);
			DisplayCurriculumResource chapter = chapterManager.read(mCourseKey, mChapterKey);
			DisplayAssignmentResource assignment = assignmentManager.read(mCourseKey, mAssignmentKey);

			makeSidebar(course, curriculum, chapter, assignment.getModule(), assignment);

			// Adds the fragment only when the fragment manager has not restored one under this
			// tag, so recreating the activity keeps a single copy.
			RoundReviewFragment fragment = (RoundReviewFragment) getSupportFragmentManager().findFragmentByTag(RoundReviewFragment.TAG);
			if (null == fragment) {
				fragment = new RoundReviewFragment();
				fragment.setArguments(extras);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.fragment_container, fragment, RoundReviewFragment.TAG);
				transaction.commit();
			}

		} else {
			finish();
		}
	}

	@Override
	public void onResume(){
		DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(this);
		DisplayAssignmentResource assignment = assignmentManager.read(mCourseKey, mAssignmentKey);
		DisplayCurriculumResource module = assignment.getModule();
		if(module.getStatus() == DisplayCurriculumResource.CurriculumStatus.NotDownloaded){
			finish();
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_settings_only, menu);
		MenuItem feedbackItem = menu.findItem(R.id.feedbackButton);
		feedbackItem.setVisible(Constants.hasFeedback(this));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's home button takes the same route as Back rather than the default Up
		// handling.
		case android.R.id.home:
			doBackAction();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		doBackAction();
	}

	private void doBackAction() {
		// Starts the module info screen explicitly and finishes this one, instead of returning to
		// whatever activity lies beneath.
		Intent intent = IntentFactory.getInstance().getModuleInfoIntent(this, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey);
		startActivity(intent);
		finish();
	}	

	@Override
	public String getScreenTag(){
		return "RoundResults";
	}

}
