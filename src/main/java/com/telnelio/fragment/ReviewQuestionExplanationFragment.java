/*
 * Shows the explanation page for one reviewed question: the text of the first stored answer under
 * a "correct answers" title, then the question's explanation HTML, rendered in a WebView whose
 * base URL is the module's resource directory. onCreate reads the arguments and onCreateView binds
 * the buttons. onActivityCreated loads the assignment and starts LoadQuestionTask, which fills the
 * page. A click on either button writes the review end timestamp and tags a "Reviewed Question"
 * event. It then opens additional learning, or, through NextQuestionTask, finishes this activity
 * and starts the next question or the round review.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.entity.Registration;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.CurriculumDBUtil;
import com.telnelio.data.util.ModuleDBUtil;
import com.telnelio.data.util.RegistrationDBUtil;
import com.telnelio.data.util.RoundQuestionDBUtil;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlFormBuilder;
import com.telnelio.utils.StringUtils;

import java.net.MalformedURLException;
import java.util.Date;

public class ReviewQuestionExplanationFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = ReviewQuestionExplanationFragment.class.getSimpleName();

	private String mParentId;
	private String mAssignmentId;
	private String mModuleId;
	private int mRoundNumber;
	private String mQuestionId;
	/**
	 * Zero-based position in the round. Index plus one equal to total marks the last question,
	 * e.g. index 4 of total 5.
	 */
	private int mQuestionIndex;
	private int mQuestionTotal;
	private boolean mCorrectQuestions;

	private WebView mContentWebView;
	private View mAdditionalLearning;
	private Button mNextButton;

	private String mBaseUrl;
	private String mQuestionExplanation;

	/**
	 * Read in onActivityCreated; onClick and NextQuestionTask read its fields, so clicks rely on
	 * it being loaded first.
	 */
	private Assignment mAssignment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Index and total default to 0 when absent, so index 0 + 1 never equals total 0 and the
		// screen is not treated as the last one.
		mParentId        = mArguments.getString("EXTRA_CURRICULUM_PARENT_ID");
		mAssignmentId    = mArguments.getString("EXTRA_ASSIGNMENT_ID");
		mModuleId        = mArguments.getString("EXTRA_MODULE_ID");
		mRoundNumber     = mArguments.getInt("EXTRA_ROUND");
		mQuestionId      = mArguments.getString("EXTRA_QUESTION_ID");
		mQuestionIndex   = mArguments.getInt("EXTRA_QUESTION_INDEX", 0);
		mQuestionTotal   = mArguments.getInt("EXTRA_QUESTION_TOTAL", 0);
		mCorrectQuestions = mArguments.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_review_question_explanation, container, false);

		mContentWebView = (WebView) root.findViewById(R.id.contentWebView);
		mAdditionalLearning = root.findViewById(R.id.additional_learning_btn);
		// Hidden by a configuration check here, and hidden again later if the loaded question has
		// no notes; the listener is still attached either way.
		if (!Constants.showAdditionalLearning(mContext)) {
			mAdditionalLearning.setVisibility(View.GONE);
		}
		mAdditionalLearning.setOnClickListener(this);
		mNextButton = (Button)root.findViewById(R.id.next_question_btn);
		mNextButton.setOnClickListener(this);
        //Changes button label if it's last question
        if(mQuestionIndex + 1 == mQuestionTotal){
       		mNextButton.setText(R.string.review_finish_review);
        }
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The assignment is read on the UI thread, while the question itself is loaded in the
		// background by the task started next.
		mAssignment = AssignmentDBUtil.get(mContext, mAssignmentId);
		LoadQuestionTask task = new LoadQuestionTask();
		task.execute(mQuestionId);
	}

	@Override
	public void onClick(View v) {
		// saves the time a user spent in this question
		Date now = new Date();
		Long nowMillis = Long.valueOf(now.getTime());
		// Written before any lookup or navigation, so the end time is stored even though the
		// button then leaves this screen. It pairs with the start timestamp that
		// ReviewQuestionFragment stores when the question loads.
		RoundQuestionDBUtil.updateEndQuestionReviewTimestamp(getActivity(), mQuestionId, nowMillis);

		// Retrieve all variables needed to tag the event
		com.telnelio.data.entity.Module module = ModuleDBUtil.get(mContext, mAssignment.moduleId);
		// Walks module to its curriculum, then to that curriculum's parent (reported as the
		// chapter) and the registration of its root, to name the event.
		Curriculum curriculum = CurriculumDBUtil.get(mContext, module.moduleId);
		Curriculum curriculumParent = CurriculumDBUtil.get(mContext, curriculum.getParentId());
		Registration registration = RegistrationDBUtil.get(mContext, curriculum.rootId);
		RoundQuestion question = RoundQuestionDBUtil.get(mContext, mQuestionId, mRoundNumber);

		// Tags the event "Reviewed Question"
		EventTracker.tagEvent(mContext, "Reviewed Question", "Assignment Type",   mAssignment.assignmentType.toString(),
				"Assigment Status", mAssignment.status.toString(),
				"Curricula Name", registration.getName(),
				"Chapter Name", curriculumParent.getName(),
				"Module Name",     module.name,
				"Round Number",    "" + mAssignment.round,
				"Question ID",     mQuestionId,
				"Question Order",   "" + mQuestionIndex,
				"Time Spent",      EventTracker.bucketAnwseredQuestion.getBucket(question.getReviewQuestionSeconds()),
				"Real Time",       String.valueOf(question.getQuestionSeconds()));

		// The event above is tagged for every click, whichever of the two buttons was pressed.
		int viewId = v.getId();
		if (viewId == R.id.additional_learning_btn) {

			// This activity is not finished here, so returning from additional learning comes back
			// to this explanation.
			Intent intent = IntentFactory.getInstance().getReviewQuestionAdditionalLearningIntent(
					mContext, null, null, mParentId, mModuleId, mAssignmentId, (long) mRoundNumber, null, mCorrectQuestions);
			startActivity(intent);

		} else if (viewId == R.id.next_question_btn) {

			NextQuestionTask task = new NextQuestionTask();
			task.execute();
		}
	}

	/**
	 * Fetches the question by id and round off the UI thread, then builds and shows the page in
	 * onPostExecute.
	 */
	@SuppressLint("NewApi")
	private class LoadQuestionTask extends AsyncTask<String, Void, RoundQuestion> {

		@Override
		protected RoundQuestion doInBackground(String... args) {
			String questionId  = args[0];
			RoundQuestion roundQuestion = null;

			// With no context the task returns null, which onPostExecute turns into an error toast
			// and a finished activity.
			if (mContext != null) {
				roundQuestion = RoundQuestionDBUtil.get(getActivity(), questionId, mRoundNumber);
			}
			return roundQuestion;
		}

		@Override
		protected void onPostExecute(RoundQuestion result) {

			if (result == null) {
				Toast.makeText(getActivity(), R.string.generic_assignment_error, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			} else {
				HtmlFormBuilder htmlFB = new HtmlFormBuilder();
				htmlFB.init();


				htmlFB.addTitle(getString(R.string.review_correct_answers));

				if (result.answers != null && result.answers.size() > 0) {
					// Only the first entry of answers is shown, so this relies on the correct
					// answer being stored first.
					String correctAnswer = result.answers.get(0).text;
					htmlFB.addAmpHeader(correctAnswer);
					htmlFB.breakLine();
				}

				try {
					// The base URL lets relative image paths in the explanation resolve against
					// the module's files. If building it throws, the explanation is left out, yet
					// close and load still run with whatever mBaseUrl holds.
					String baseURL = FileUtils.getResourceDirectory(getActivity(), mModuleId).toURI().toURL().toString();
					mBaseUrl = baseURL;
					mQuestionExplanation = result.explanation;
					htmlFB.addFreeContent(mQuestionExplanation);

					htmlFB.breakLine();
				} catch (MalformedURLException e) {
				}

				htmlFB.close();
				// hide additional learning button if notes are empty
				if (StringUtils.isNullOrEmpty(result.moreInfo)) {
					mAdditionalLearning.setVisibility(View.GONE);
				}
				String html = htmlFB.getResult();
				mContentWebView.loadDataWithBaseURL(mBaseUrl, html, "text/html", "UTF-8", null);
				// Receives the same HTML that the WebView shows.
				ImageOverlay.show(mContext, html);
			}
		}
	}

	/**
	 * Disables the button, waits 300 ms on a background thread, re-enables it, then navigates; the
	 * disabled state blocks repeat taps during the wait.
	 */
	private class NextQuestionTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mNextButton.setEnabled(false);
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
			mNextButton.setEnabled(true);
			Intent intent;
			//Checks if current question is last question if creates an intent back to the review activity
			//to show the "Finish review" activity
            if(mQuestionIndex + 1 == mQuestionTotal){
   				// Tagged only once the last question of the round is passed.
   				EventTracker.tagEvent(mContext, "Finished Round Review", "Assignment Type", mAssignment.assignmentType.toString());
        		final boolean correction = true;
        		final boolean finish = true;
            	// Returns to the round review screen instead of another question.
            	intent = IntentFactory.getInstance().getRoundReviewIntent(mContext,
    					null, null, mParentId, mModuleId, mAssignmentId, (long) mRoundNumber, mCorrectQuestions, false);
            } else {
            	// Goes on with the review of the same round.
            	intent = IntentFactory.getInstance().getReviewQuestionIntent(mContext,
    					null, null, mParentId, mModuleId, mAssignmentId, (long) mRoundNumber, mCorrectQuestions);
            }

			// Skips navigation if the fragment is detached or the activity is already finishing.
			// Finishing before starting the next screen keeps reviewed questions off the back
			// stack.
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
				startActivity(intent);
			}
		}
	}

}
