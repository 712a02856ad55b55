/*
 * Hosts a QuestionMasteredFragment inside the sidebar layout. onCreate checks the launch extras
 * and loads the course, curriculum, chapter, assignment and the assignment's module through the
 * data managers. It then builds the sidebar from them and attaches the fragment. The loaded
 * resources and the round id stay in fields, so a later sidebar tap in onItemClick can log a
 * "Round Abandoned" event for the round's current question before the base class handles the
 * click.
 */
package com.telnelio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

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
import com.telnelio.fragment.QuestionMasteredFragment;
import com.telnelio.utils.EventTracker;

import java.util.List;

public class QuestionMasteredActivity extends BaseSidebarActivity {

	private String mCourseKey;
	private CourseResource mCourse;
	private String mCurriculumKey;
	private PublishedCurriculumResource mCurriculum;
	private String mChapterKey;
	private DisplayCurriculumResource mChapter;
	private DisplayCurriculumResource mModule;
	private String mAssignmentKey;
	private DisplayAssignmentResource mAssignment;
	/**
	 * Round primary key from EXTRA_ROUND_ID. Zero is rejected in onCreate, and onItemClick uses
	 * the key both to reload the round and as the logged "Round Number".
	 */
	private long mRoundId;
	private PublishedQuestionResource mModuleQuestion;

	private int mTotalQuestions;
	private int mAnsweredQuestions;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question_mastered);

		Bundle bundle = getIntent().getExtras();
		// All six extras must be present. getLong returns 0 for a missing round id, so zero counts
		// as absent. EXTRA_MODULE_KEY is checked but never stored, because the module comes from
		// the assignment instead. Any failed check finishes the activity without building the
		// screen.
		if ((bundle != null) && (bundle.getString("EXTRA_COURSE_KEY") != null)
				&& (bundle.getString("EXTRA_CURRICULUM_KEY") != null) && (bundle.getString("EXTRA_CHAPTER_KEY") != null)
				&& (bundle.getString("EXTRA_MODULE_KEY") != null) && (bundle.getString("EXTRA_ASSIGNMENT_KEY") != null)
				&& (bundle.getLong("EXTRA_ROUND_ID") != 0)) {

			mCourseKey = bundle.getString("EXTRA_COURSE_KEY");
			mCurriculumKey = bundle.getString("EXTRA_CURRICULUM_KEY");
			mChapterKey = bundle.getString("EXTRA_CHAPTER_KEY");
			mAssignmentKey = bundle.getString("EXTRA_ASSIGNMENT_KEY");
			mRoundId = bundle.getLong("EXTRA_ROUND_ID");

			DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(this);
			DisplayCurriculumManager displayCurricManager = new DisplayCurriculumManager(this);
			PublishedCurriculumManager publishedCuricManager = new PublishedCurriculumManager(this);
			CourseManager courseManager = new CourseManager(getApplicationContext());
			
			mAssignment = assignmentManager.read(mCourseKey, mAssignmentKey);
			mModule = mAssignment.getModule();
			mChapter = displayCurricManager.read(mCourseKey, mChapterKey);
			mCurriculum = publishedCuricManager.read(mCourseKey, mCurriculumKey);
			mCourse = courseManager.read(mCourseKey); 

			makeSidebar(mCourse, mCurriculum, mChapter, mModule, mAssignment);

			// After a configuration change the fragment manager restores the earlier fragment
			// under its tag. A new fragment is added only when none is found; adding one every
			// time would stack two copies in the container.
			QuestionMasteredFragment fragment = (QuestionMasteredFragment) getSupportFragmentManager().findFragmentByTag(QuestionMasteredFragment.TAG);
			if (null == fragment) {
				fragment = new QuestionMasteredFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.fragment_container, fragment, QuestionMasteredFragment.TAG);
				transaction.commit();
			}

			configureActionBarAndSidebar(getResources().getString(R.string.question_mastered_actionbar));
		} else {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PublishedQuestionManager modulequestionmanager = new PublishedQuestionManager(this);
		RoundManager roundmanager = new RoundManager(this);

		RoundResource round = roundmanager.readByRoundId(mRoundId);
		List<QuestionResource> questions = round.getUnansweredQuestions();
		int unanswered = questions.size();
		mTotalQuestions = round.getQuestionList().size();
		// One-based position of the question now in play, because the first unanswered question is
		// the current one. With 10 questions and 4 unanswered, 10 - 4 + 1 = 7, so it is reported
		// as question 7 of 10.
		mAnsweredQuestions = mTotalQuestions - unanswered +1;

		// The round question holds only a published-question URI. The published question is looked
		// up by that URI to get the name logged as "Question Id".
		QuestionResource roundQuestion = questions.get(0);
		mModuleQuestion = modulequestionmanager.readByPublishedQuestionUri(roundQuestion.getPublishedQuestionUri());

		EventTracker.tagEvent(getApplicationContext(), "Round Abandoned", "Assignment Type",
				mAssignment.getAssignmentType().toString(), "Course Name",
				mCourse.getName(), "Curricula Name", mCurriculum.getName(), "Chapter Name",
				mChapter.getName(), "Module Name", mModule.getName(), "Round Number", "" + mRoundId, 
				"Question Id", mModuleQuestion.getName(), "Question Order",
				EventTracker.getQuestionOrder(mAnsweredQuestions, mTotalQuestions)); 

		super.onItemClick(parent, view, position, id);
	}

	@Override
	public String getScreenTag(){
		return "QuestionMastered";
	}
}
