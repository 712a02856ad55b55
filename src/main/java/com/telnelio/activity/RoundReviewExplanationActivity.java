/*
 * Overrides init of RoundReviewQuestionActivity, which keeps that screen's loading and sidebar but
 * swaps the layout and fragment for a RoundReviewExplanationFragment. Back returns to the question
 * review for the same round.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.telnelio.R;
import com.telnelio.fragment.RoundReviewExplanationFragment;
import com.telnelio.logic.IntentFactory;

/**
 * Activity hosts a RoundReviewExplanationFragment for a reviewed question.
 */
public class RoundReviewExplanationActivity extends RoundReviewQuestionActivity {

	@Override
	protected void init() {
		setContentView(R.layout.activity_round_review_explanation);
		configureActionBarAndSidebar(getResources().getString(R.string.title_review_explanation));

		// A question id is required, and getLong reads 0 for a missing key. Returning here skips
		// the fragment while the base onCreate still continues.
		if (extras.getLong("EXTRA_QUESTION_ID") == 0) {
			finish();
			return;
		}

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		// This local variable hides the inherited extras field but is read from the same launching
		// Intent. It requires all five hierarchy keys, a stricter check than the base class's own.
		Bundle extras = intent.getExtras();
		if ((extras != null) && (extras.getString("EXTRA_COURSE_KEY") != null) && (extras.getString("EXTRA_CURRICULUM_KEY") != null)
				&& (extras.getString("EXTRA_CHAPTER_KEY") != null) && (extras.getString("EXTRA_MODULE_KEY") != null)
				&& (extras.getString("EXTRA_ASSIGNMENT_KEY") != null)) {
			RoundReviewExplanationFragment fragment = (RoundReviewExplanationFragment) getSupportFragmentManager().findFragmentByTag(
					RoundReviewExplanationFragment.TAG);
			if (null == fragment) {
				fragment = new RoundReviewExplanationFragment();
				fragment.setArguments(extras);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.fragment_container, fragment, RoundReviewExplanationFragment.TAG);
				transaction.commit();
			}
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed(){
		// No question id is passed; the intent carries only the hierarchy keys, the round id and
		// the correct/incorrect flag.
		Intent i = IntentFactory.getInstance().getReviewQuestionIntent(this, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey,
				mRoundId, mCorrectQuestions);
		startActivity(i);
		finish();
	}

	@Override
	public String getScreenTag(){
		return "RoundReviewExplanation";
	}

}
