/*
 * Shows one question under review, looked up by its position in the assignment's round. It sorts
 * the user's answers into a coloured header: don't know, correct, incorrect, or partly correct.
 * The WebView then shows the question text, the correct answers when the user picked any wrong
 * one, and the user's own picks. A successful load stores the review start timestamp for that
 * question. The explanation button, after a short delay, opens the explanation screen with the
 * same ids and flags.
 */
package com.telnelio.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.data.entity.Answer;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.util.RoundQuestionDBUtil;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlFormBuilder;

import java.net.MalformedURLException;
import java.util.Date;

public class ReviewQuestionFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = ReviewQuestionFragment.class.getSimpleName();

	private TextView mHeader;
	private WebView mContentWebView;
	private Button mExplanationButton;

	private String mParentId;
	private String mAssignmentId;
	private String mModuleId;
	private int mRoundNumber;
	/**
	 * Replaced by the id of the question actually loaded, so the timestamp refers to that row.
	 */
	private String mQuestionId;
	private int mQuestionIndex;
	private int mQuestionTotal;
	private boolean mCorrectQuestions;

	private String mBaseUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mParentId        = mArguments.getString("EXTRA_CURRICULUM_PARENT_ID");
		mAssignmentId    = mArguments.getString("EXTRA_ASSIGNMENT_ID");
		mModuleId        = mArguments.getString("EXTRA_MODULE_ID");
		mRoundNumber     = mArguments.getInt("EXTRA_ROUND");
		mQuestionId      = mArguments.getString("EXTRA_QUESTION_ID");
		mQuestionIndex   = mArguments.getInt("EXTRA_QUESTION_INDEX", 0);
		// Both default to 0 when the arguments lack them.
		mQuestionTotal   = mArguments.getInt("EXTRA_QUESTION_TOTAL", 0);
		mCorrectQuestions = mArguments.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View root = inflater.inflate(R.layout.fragment_review_question, container, false);

		mHeader = (TextView) root.findViewById(R.id.review_question_header);
		// Hides header for better responsiveness. It will be shown when all the content is loaded
		mHeader.setVisibility(View.INVISIBLE);
		mContentWebView = (WebView) root.findViewById(R.id.questionwebview);
		mExplanationButton = (Button) root.findViewById(R.id.explanation_btn);
		mExplanationButton.setOnClickListener(this);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LoadQuestionTask task = new LoadQuestionTask();
		// Loading starts only once the activity exists, since the task uses the fragment's context
		// and resources.
		task.execute();
	}


	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.explanation_btn) {

			SeeExplanationTask task = new SeeExplanationTask();
			task.execute();
		}
	}




	private class LoadQuestionTask extends AsyncTask<Void, Void, RoundQuestion> {

		@Override
		protected RoundQuestion doInBackground(Void... params) {

			RoundQuestion roundQuestion = null;
			if (mContext != null) {
				// Looked up by assignment, round and position index rather than by question id;
				// the last two arguments are passed through unchanged.
				roundQuestion = RoundQuestionDBUtil.getForReview(mContext,
						mAssignmentId, mRoundNumber, mQuestionIndex, true, mCorrectQuestions);
			}
			return roundQuestion;
		}

		@Override
		protected void onPostExecute(RoundQuestion result) {

			if (result != null) {
				HtmlFormBuilder htmlFB = new HtmlFormBuilder();
				htmlFB.init();

				mQuestionId = result.questionId;

				// Example: answers A correct and picked, B correct and not picked, C wrong and
				// picked. That gives numCorrectAnswers 1, numAnswers 2 and numTotalCorrectAnswers
				// 2.
				int numCorrectAnswers = 0; // Total number of user-selected answers that are correct.
				int numAnswers = 0;        // Total number of answers that user submitted.
				int numTotalCorrectAnswers = 0;
				for (Answer answer : result.userAnswers) {
					if (answer.userSelected && answer.isCorrect) {
						numCorrectAnswers++;
						numAnswers++;
					} else if (answer.userSelected) {
						numAnswers++;
					}
					if (answer.isCorrect) {
						numTotalCorrectAnswers++;
					}
				}

				// Branches are checked in order. In the example, 2 is not 0, 2 is not equal to 1,
				// and 1 is not 0, so it falls to the partly correct branch. Picking exactly both
				// correct answers (2, 2, 2) hits the correct branch instead.
				if (numAnswers == 0) {
					// Don't know: the user didn't select any answers.
					mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_dont_know));
					mHeader.setText(R.string.review_question_header_dont_know);
				} else if (numTotalCorrectAnswers == numCorrectAnswers && numAnswers == numTotalCorrectAnswers) {
					// Correct: the user selected all the correct answers.
					mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_correct));
					mHeader.setText(R.string.review_question_header_correct);
				} else if (numCorrectAnswers == 0) {
					// Incorrect: the user selected some answers, but didn't select any correct
					// answers.
					mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_incorrect));
					// Choose the singular or plural version of the text.
					mHeader.setText(getResources().getQuantityText(R.plurals.review_question_header_incorrect, numAnswers));
				} else if (numAnswers == 0) {
					// Don't know: the user didn't select any answers.
					mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_dont_know));
					mHeader.setText(R.string.review_question_header_dont_know);
				} else if (numCorrectAnswers > 0) {
					// One answer correct: the user selected some of the correct answers but also
					// some incorrect ones.
					mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_one_answer_correct));
					mHeader.setText(R.string.review_question_header_one_answer_correct);
				}

				// Shows the Header and the content at the same time
				mHeader.setVisibility(View.VISIBLE);
				htmlFB.addFreeContent(result.question);
				htmlFB.breakLine();

				// Listed only when the user picked at least one wrong answer. Picking one of two
				// correct answers and nothing else gives 1 > 1 false, so no list is shown.
				if (numAnswers > numCorrectAnswers) {
					htmlFB.addTitle(getString(R.string.review_correct_answers));
					// Takes the correct answers from the full answer list, not from the user's
					// answers.
					for (Answer answer : result.answers) {
						if (answer.isCorrect) {
							htmlFB.addAmpHeader(answer.text);
							htmlFB.breakLine();
						}
					}
				}

				int yourAnswersLabelId = R.plurals.review_your_answers;
				// The title's plural form uses the size of the whole userAnswers list, not just
				// the picked ones, so it appears even when nothing was picked.
				int answersCount = result.userAnswers.size();
				if (answersCount > 0) {
					String yourAnswersTitle = getResources().getQuantityString(yourAnswersLabelId, answersCount);
					htmlFB.addTitle(yourAnswersTitle);
				}

				for (Answer answer : result.userAnswers) {
					if (answer.userSelected) {
						htmlFB.addAmpHeader(answer.text);
						htmlFB.breakLine();
					}
				}

				htmlFB.close();
				try {
					String html = htmlFB.getResult();
					// If the base URL cannot be built, the exception skips loading the page and
					// the overlay.
					mBaseUrl = FileUtils.getResourceDirectory(mContext, mModuleId).toURI().toURL().toString();
					mContentWebView.loadDataWithBaseURL(mBaseUrl, html, "text/html", "UTF-8", null);
					ImageOverlay.show(mContext, html);

				} catch (MalformedURLException e) {
				}


				// Stores when the user started reviewing this question, to calculate how long
				// the review takes
				Date now = new Date();
				Long nowMillis = Long.valueOf(now.getTime());
				// Stored only after a successful load. ReviewQuestionExplanationFragment writes
				// the matching end timestamp when its buttons are clicked.
				RoundQuestionDBUtil.updateStartQuestionReviewTimestamp(mContext, mQuestionId,nowMillis);
			} else {
				Toast.makeText(mContext, R.string.generic_assignment_error, Toast.LENGTH_SHORT).show();
				// A failed lookup closes the screen after the toast.
				getActivity().finish();
			}
		}
	}

	/**
	 * Same 300 ms disable-and-wait pattern as the next-question task. This activity is not
	 * finished, so going back from the explanation returns here.
	 */
	private class SeeExplanationTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mExplanationButton.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mExplanationButton.setEnabled(true);

			Intent intent = IntentFactory.getInstance().getReviewQuestionExplanation(mContext, null, null, mParentId,
					mModuleId, mAssignmentId, (long) mRoundNumber, null, mCorrectQuestions);
			getActivity().startActivity(intent);
		}
	}
}
