/*
 * Reuses the loading done by RoundReviewQuestionActivity but overrides init to swap in another
 * layout and a RoundReviewAdditionalLearningFragment. It also keeps a question id so that Back
 * returns to the explanation screen for the same question.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.telnelio.R;
import com.telnelio.fragment.RoundReviewAdditionalLearningFragment;
import com.telnelio.logic.IntentFactory;

/**
 * Activity hosts a RoundReviewAdditionalLearningFragment for a reviewed
 * question.
 */
public class RoundReviewAdditionalLearningActivity extends RoundReviewQuestionActivity {

	/**
	 * Assigned only after super.onCreate returns, so it is still null while the base class runs
	 * init.
	 */
	private Long mQuestionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQuestionId = extras.getLong("EXTRA_QUESTION_ID");
	}

	@Override
	protected void init() {
		setContentView(R.layout.activity_round_review_additional_learning);
		configureActionBarAndSidebar(getResources().getString(R.string.title_review_additional_learning));

		// getLong gives 0 when the key is absent, so a question id is required. init returns
		// before adding the fragment, but the base onCreate goes on loading data after it.
		if (extras.getLong("EXTRA_QUESTION_ID") == 0) {
			finish();
			return;
		}

		RoundReviewAdditionalLearningFragment fragment = (RoundReviewAdditionalLearningFragment) getSupportFragmentManager().findFragmentByTag(
				RoundReviewAdditionalLearningFragment.TAG);
		if (null == fragment) {
			fragment = new RoundReviewAdditionalLearningFragment();
			fragment.setArguments(extras);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_container, fragment, RoundReviewAdditionalLearningFragment.TAG);
			transaction.commit();
		}
	}

	@Override
	public void onBackPressed(){
		// Back goes to the explanation screen for the same round, question and correct/incorrect
		// filter.
		Intent i = IntentFactory.getInstance().getReviewQuestionExplanation(this, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey,
				mRoundId, mQuestionId,	mCorrectQuestions);
		startActivity(i);
		finish();
	}

	@Override
	public String getScreenTag(){
		return "RoundReviewAdditionalLearning"; 
	}

}
