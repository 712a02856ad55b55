/*
 * Shows one question of a round under review, taken from either the correct or the incorrect
 * answers according to a launch flag. onCreate checks the extras and calls init to set the layout
 * and attach the fragment. It then loads the round, assignment, module, chapter, curriculum and
 * course, picks the first unreviewed question and builds the sidebar. Subclasses override init to
 * show other fragments while keeping this loading. Leaving by Up, Back or a sidebar item may first
 * pass through a quit dialog, and each exit that goes ahead logs an abandon event built from the
 * fields loaded in onCreate.
 */
package com.telnelio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.exception.ApplicoUncaughtExceptionHandler;
import com.telnelio.fragment.RoundReviewQuestionFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;
import com.telnelio.view.SidebarItem;

import java.util.List;

/**
 * Activity displays the module's question under review. Hosts a
 * RoundReviewQuestionFragment.
 */
public class RoundReviewQuestionActivity extends BaseSidebarActivity {

	protected String mCourseKey;
	protected DisplayAssignmentResource mAssignment;
	protected CourseResource mCourse;
	protected PublishedCurriculumResource mCurriculum;
	/**
	 * The first unreviewed question of the round, chosen in onCreate. mModuleQuestion is its
	 * published counterpart, looked up by URI.
	 */
	protected QuestionResource mRoundQuestion;
	protected String mCurriculumKey;
	protected DisplayCurriculumResource mChapter;
	protected String mChapterKey;
	protected DisplayCurriculumResource mModule;
	protected String mModuleKey;
	protected PublishedQuestionResource mModuleQuestion;
	protected RoundResource mRound;
	protected String mAssignmentKey;
	/**
	 * True when the round's correct answers are under review. Besides filtering the questions, a
	 * false value routes every way out through the quit dialog unless the user has turned it off.
	 */
	protected boolean mCorrectQuestions;
	protected long mRoundId;
	protected int mTotalQuestions;
	protected int mReviewedQuestions;

	/**
	 * The launching Intent's extras, stored before init runs so that init here and in subclasses
	 * can check them and pass them to a fragment.
	 */
	protected Bundle extras;

	/**
	 * Attempts to extract the following data from an Intent extra:
	 * 
	 * mRoundId - round primary key
	 * 
	 * mAssignmentKey - assignment primary key
	 * 
	 * mCorrectQuestions - boolean flag determining whether to display correct
	 * or incorrect questions
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the main thread's uncaught exception handler each time one of these screens is
		// created.
		getMainLooper().getThread().setUncaughtExceptionHandler(new ApplicoUncaughtExceptionHandler(this.getApplicationContext(), true));

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		extras = intent.getExtras();
		// Only the module key, the assignment key and a nonzero round id are required here. The
		// course, curriculum and chapter keys are read without a check.
		if ((extras != null) && (extras.getString("EXTRA_MODULE_KEY") != null)
				&& (extras.getString("EXTRA_ASSIGNMENT_KEY") != null) && (extras.getLong("EXTRA_ROUND_ID") != 0)
				) {

			// init runs before any key field is assigned, so overrides can rely only on extras. If
			// a subclass's init calls finish, the loading below still goes ahead.
			init(); //Show(bind) layout
			
			mCourseKey = extras.getString("EXTRA_COURSE_KEY");
			mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY"); 
			mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
			mModuleKey = extras.getString("EXTRA_MODULE_KEY");
			mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");
			mRoundId = extras.getLong("EXTRA_ROUND_ID");
			mCorrectQuestions = extras.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");

			PublishedQuestionManager modulequestionmanager = new PublishedQuestionManager(this);
			RoundManager roundmanager = new RoundManager(this);
			DisplayAssignmentManager assignmentmanager = new DisplayAssignmentManager(this);
			DisplayCurriculumManager curriculummanager = new DisplayCurriculumManager(this);
			PublishedCurriculumManager curricmanager = new PublishedCurriculumManager(this);
			CourseManager courseManager = new CourseManager(this);

			mRound = roundmanager.readByRoundId(mRoundId);
			mAssignment = assignmentmanager.read(mCourseKey, mAssignmentKey);
			mModule = curriculummanager.read(mCourseKey, mModuleKey);
			mChapter = curriculummanager.read(mCourseKey, mChapterKey);
			mCurriculum = curricmanager.read(mCourseKey, mCurriculumKey);
			mCourse = courseManager.read(mCourseKey);

			// The round's questions not yet reviewed, filtered by the correct/incorrect flag. When
			// none remain there is nothing to show and the screen closes.
			List<QuestionResource> questions = mRound.getUnreviewedQuestions(mCorrectQuestions);
			int unreviewed = questions.size();
			if (unreviewed == 0) {
				finish();
				return;
			}

			mTotalQuestions = mRound.getQuestionList().size();
			// One-based position of the question shown. With 5 questions in the round and 2 still
			// unreviewed, 5 - 2 + 1 = 4, so it is logged as question 4 of 5.
			mReviewedQuestions = mTotalQuestions - unreviewed +1;
			mRoundQuestion = questions.get(0);
			mModuleQuestion = modulequestionmanager.readByPublishedQuestionUri(mRoundQuestion.getPublishedQuestionUri());

			makeSidebar(mCourse, mCurriculum, mChapter, mModule, mAssignment);

		} else {
			finish();
		}

	}
	
	protected void init() {

		setContentView(R.layout.activity_round_review_question);

		configureActionBarAndSidebar(getResources().getString(R.string.title_review_question));

		RoundReviewQuestionFragment fragment = (RoundReviewQuestionFragment) getSupportFragmentManager().findFragmentByTag(RoundReviewQuestionFragment.TAG);
		if (null == fragment) {
			fragment = new RoundReviewQuestionFragment();
			fragment.setArguments(extras);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, fragment, RoundReviewQuestionFragment.TAG);
			transaction.commit();
		}
	}

	@Override
	public void onResume(){
		DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(this);
		// Rereads the assignment on each resume, so a module removed in the meantime closes the
		// screen. super.onResume must still be called, as Android requires.
		mAssignment = assignmentManager.read(mCourse.getKey(), mAssignment.getAssignmentKey());
		DisplayCurriculumResource module = mAssignment.getModule();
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
		case android.R.id.home:
			// When reviewing incorrect questions, show the quit dialog unless
			// the user opted out of it
			if (!Preferences.getQuitReview(this) && !mCorrectQuestions) {
				// The exit is deferred into the callback, which the dialog runs only after OK, so
				// the event is logged there and not in this branch.
				showQuitDialog(new OnLeaveReview() {

					@Override
					public void execute() {
						doUpAction();
					}
				});
			} else {
				trackRoundAbandoned();
				doUpAction();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void doUpAction() {
		// Up builds the intent from keys held by the loaded resources, while Back uses the raw
		// extras keys. Both routes start another screen and finish this one.
		Intent intent = IntentFactory.getInstance().getModuleInfoIntent(this, mCourse.getKey(), mCurriculum.getKey(), mChapter.getCurricKey(),
				mModule.getCurricKey(), mAssignment.getAssignmentKey());
		startActivity(intent);
		finish();
	}

	private void doBackAction() {
		// Back returns to the round review for the same round and correct/incorrect flag instead
		// of returning to the previous activity.
		Intent intent = IntentFactory.getInstance().getRoundReviewIntent(this, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId,
				mCorrectQuestions, false);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed(){
		// When reviewing incorrect questions, show the quit dialog unless
		// the user opted out of it
		if (!Preferences.getQuitReview(this) && !mCorrectQuestions) {
			showQuitDialog(new OnLeaveReview() {

				@Override
				public void execute() {
					doBackAction();
				}
			});
		} else {
			trackRoundAbandoned();
			doBackAction();
		}
	}

	public void trackRoundAbandoned() {
		EventTracker.tagEvent(getApplicationContext(), "Round Review Abanadoned",
				"Assignment Type", EventTracker.getEnumValue(mAssignment.getAssignmentType()),
				"Assigment Status", EventTracker.getEnumValue(mAssignment.getAssignmentStatus()),
				"Course Name", mCourse.getName(),
				"Curricula Name", mCurriculum.getName(),
				"Chapter Name", mChapter.getName(),
				"Module Name", mModule.getName(),
				"Round Number", "" + mRound.getRoundNumber(),
				"Question Id", mModuleQuestion.getName(),
				"Question Order", EventTracker.getQuestionOrder(mReviewedQuestions, mTotalQuestions),
				"Location", getScreenTag(), 
				"Is Correct", ""+ mCorrectQuestions);
	}

	/**
	 * The dialog offers only an OK button, so dismissing it any other way runs nothing and leaves
	 * the user on this screen. On OK it stores the opt-out if the box is ticked, logs the abandon
	 * event, runs the deferred exit and finishes.
	 */
	public void showQuitDialog(final OnLeaveReview onLeaveReview){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning);
		builder.setMessage(getString(R.string.review_quit_text));

		// Set up the checkbox
		final CheckBox input = new CheckBox(this);
		input.setText(R.string.question_do_not_show_again_message);

		builder.setView(input);

		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (input.isChecked()) {
					Preferences.setQuitReview(getApplication(), true);
				}

				trackRoundAbandoned();

				if (onLeaveReview != null) {
					onLeaveReview.execute();
				}

				// Called after the callback, so this screen closes once the callback's navigation
				// has started.
				finish();
			}
		});

		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (!Preferences.getQuitReview(this) && !mCorrectQuestions) {
			showQuitDialog(new OnLeaveReview() {
				@Override
				public void execute() {
					// The adapter is read when OK is pressed, using the position captured from the
					// original tap.
					SidebarItem item = (SidebarItem) mSidebarAdapter.getItem(position);
					item.onClick(getApplicationContext());
					finish();
				}
			});
		} else {
			trackRoundAbandoned();
			SidebarItem item = (SidebarItem) mSidebarAdapter.getItem(position);
			item.onClick(getApplicationContext());	
			finish();
		}	
	}

	/**
	 * A deferred exit action that showQuitDialog runs only after the user confirms.
	 */
	protected static interface OnLeaveReview {
		public void execute();
	}

	@Override
	public String getScreenTag(){ 
		return "RoundReviewQuestion"; 
	}

}
