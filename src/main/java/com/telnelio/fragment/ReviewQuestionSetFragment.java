/*
 * Shows the results of one question round as four proportionally sized bars (incorrect, don't know
 * yet, one answer correct, correct) and decides where the next button leads. onActivityCreated
 * starts LoadAssignmentTask, which loads the assignment, builds its breadcrumb, counts the round's
 * questions per bucket and sets mTotalQuestions. Its onPostExecute turns the counts into layout
 * weights through results, spaces and totalZero, fills the bars, and, when correct questions are
 * shown or nothing is left to review, sends a put-current-round API request. handleResponse then
 * sets the check icons, buttons and tip dialog and may mark the round reviewed, while onClick
 * hands navigation to WorkflowManager using mTotalQuestions and mCorrectQuestions.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiRequestFactory;
import com.telnelio.api.core.BaseApiFragment;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.entity.Round;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.CurriculumDBUtil;
import com.telnelio.data.util.RoundDBUtil;
import com.telnelio.fragment.dialog.ProgressDialogFragment;
import com.telnelio.fragment.dialog.RateUsDialog;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.NavigationResult;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.utils.Constants;
import com.telnelio.utils.Preferences;
import com.telnelio.view.ResultsTextView;

import java.util.List;

@SuppressLint("ValidFragment")
public class ReviewQuestionSetFragment extends BaseApiFragment implements View.OnClickListener	{
	public static final String TAG = ReviewQuestionSetFragment.class.getSimpleName();

	/**
	 * Stays -1 until onPostExecute stores the id returned by invokeApiRequest; the progress
	 * dialog's cancel listener reads it at cancel time.
	 */
	protected int mApiRequestId = -1;
	private boolean mCongratulated;
	private String mParentId;
	private String mAssignmentId;
	private int mRoundNumber;
	private Assignment mAssignment;
	private View mNextButton;
	private TextView mNextButtonText;
	private ResultsTextView mIncorrectTotal;
	private ResultsTextView mDontKnowTotal;
	private ResultsTextView mOneAnswerCorrectTotal;
	private ResultsTextView mCorrect;
	/**
	 * When true, mTotalQuestions counts correct questions instead of those still to review, and
	 * handleResponse sets it true once the round has been put.
	 */
	private boolean mCorrectQuestions;
	private ImageView mCorrectCheck;
	private ImageView mIncorrectCheck;
	private ImageView mDontKnowCheck;
	private ImageView mOneAnswerCorrectCheck;
	/**
	 * Set by LoadAssignmentTask; stays 0 when the round has no question list, which sends the
	 * fragment down the put-current-round path.
	 */
	private int mTotalQuestions;
	/**
	 * One count per bucket in the order incorrect, don't know yet, one answer correct, correct;
	 * Integer.MAX_VALUE marks a bucket that is empty or has already been given its space.
	 */
	private int[] results;
	/**
	 * Layout weights per bucket, same order as results; entries for empty buckets stay 0 and are
	 * never applied.
	 */
	private float[] spaces;
	/**
	 * Number of empty buckets; each one takes 0.12 out of the weight shared by the visible bars.
	 */
	private int totalZero;
	private LinearLayout resultIncorrect;
	private LinearLayout resultDontKnow;
	private LinearLayout resultOneAnswerCorrect;
	private LinearLayout resultCorrect;
	private RelativeLayout incorrectIconLayout;
	private RelativeLayout incorrectTextLayout;
	private RelativeLayout incorrectCheckLayout;

	private RelativeLayout dontKnowTextLayout;
	private RelativeLayout dontKnowIconLayout;
	private RelativeLayout dontKnowCheckLayout;
	
	private RelativeLayout oneAnswerCorrectTextLayout;
	private RelativeLayout oneAnswerCorrectIconLayout;
	private RelativeLayout oneAnswerCorrectCheckLayout;
	
	private RelativeLayout correctTextLayout;
	private RelativeLayout correctIconLayout;
	private RelativeLayout correctCheckLayout;
	private boolean mReviewCorrectQuestions;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing keys yield null, 0 or false, the Bundle defaults.
		mParentId = mArguments.getString("EXTRA_CURRICULUM_PARENT_ID");

		mAssignmentId = mArguments.getString("EXTRA_ASSIGNMENT_ID");
		mRoundNumber = mArguments.getInt("EXTRA_ROUND");
		mCorrectQuestions = mArguments.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");
		mReviewCorrectQuestions = mArguments.getBoolean("EXTRA_REVIEW_CORRECT_QUESTIONS");
		mCongratulated = mArguments.getBoolean("EXTRA_CONGRATULATED");
		// Both arrays hold four slots, one per result bucket.
		results = new int[4];
		spaces = new float[4];
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_review, container, false);
		mNextButton = root.findViewById(R.id.next_screen_btn);
		mNextButtonText = (TextView) root.findViewById(R.id.btn_txt);
		mNextButton.setOnClickListener(this);
		resultIncorrect=(LinearLayout)root.findViewById(R.id.result_incorrect);
		resultDontKnow=(LinearLayout)root.findViewById(R.id.result_dont_know);
		resultOneAnswerCorrect=(LinearLayout)root.findViewById(R.id.result_one_answer_correct);
		resultCorrect=(LinearLayout)root.findViewById(R.id.result_correct);
		mIncorrectTotal = (ResultsTextView) root.findViewById(R.id.result_incorrect_value);
		mDontKnowTotal = (ResultsTextView) root.findViewById(R.id.result_dont_know_value);
		mOneAnswerCorrectTotal = (ResultsTextView) root.findViewById(R.id.result_one_answer_correct_value);
		mCorrect = (ResultsTextView) root.findViewById(R.id.result_correct_value);
		mIncorrectCheck  = (ImageView)root.findViewById(R.id.check_incorrect_icon);
		mDontKnowCheck  = (ImageView)root.findViewById(R.id.check_dont_know_icon);
		mOneAnswerCorrectCheck  = (ImageView)root.findViewById(R.id.check_one_answer_correct_icon);
		mCorrectCheck = (ImageView)root.findViewById(R.id.check_correct_icon);
		incorrectIconLayout=(RelativeLayout)root.findViewById(R.id.layout_icon_incorrect);
		incorrectTextLayout=(RelativeLayout)root.findViewById(R.id.layout_text_incorrect);
		incorrectCheckLayout=(RelativeLayout)root.findViewById(R.id.layout_check_incorrect);
		
		dontKnowIconLayout=(RelativeLayout)root.findViewById(R.id.layout_icon_dont_know);
		dontKnowTextLayout=(RelativeLayout)root.findViewById(R.id.layout_text_dont_know);
		dontKnowCheckLayout=(RelativeLayout)root.findViewById(R.id.layout_check_dont_know);
		
		oneAnswerCorrectIconLayout=(RelativeLayout)root.findViewById(R.id.layout_icon_one_answer_correct);
		oneAnswerCorrectTextLayout=(RelativeLayout)root.findViewById(R.id.layout_text_one_answer_correct);
		oneAnswerCorrectCheckLayout=(RelativeLayout)root.findViewById(R.id.layout_check_one_answer_correct);
		
		correctIconLayout=(RelativeLayout)root.findViewById(R.id.layout_icon_correct);
		correctTextLayout=(RelativeLayout)root.findViewById(R.id.layout_text_correct);
		correctCheckLayout=(RelativeLayout)root.findViewById(R.id.layout_check_correct);
		
		View correctViewBtn = root.findViewById(R.id.correct_review_btn);
		// Reads mAssignment, which is null until LoadAssignmentTask has finished; the final true
		// asks for the correct questions to be reviewed.
		correctViewBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = IntentFactory.getInstance().getReviewQuestionIntent(mContext, null, null,
						mAssignment.curriculumParentId, mAssignment.moduleId, mAssignment.assignmentId, (long) mRoundNumber, true);
				startActivity(intent);
				
			}
		});
		
		return root;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Counting and weighting run off the main thread; everything that needs the counts waits
		// for onPostExecute.
		final LoadAssignmentTask task = new LoadAssignmentTask();
		task.execute(mAssignmentId);
	}

	@Override
	public void running(final int apiRequestId) {

	}

	@Override
	protected void handleResponse(final int apiRequestId, final Bundle data) {
		// Handles the reply to the put-current-round request, the only API request this fragment
		// invokes, so the progress dialog shown before it is closed first.
		hideProgressDialog();
		boolean resize = false;

		// Read again from the database for the completion check, while the per-bucket counts still
		// come from mAssignment.
		Assignment assignment = AssignmentDBUtil.getFromView(mContext, mAssignmentId);
		
		// The tip is offered only on the put-round path, not when reviewing correct questions, and
		// only until the user ticks the checkbox in showTipDialog.
		if ((mCorrectQuestions || mTotalQuestions == 0) && Constants.showPutRoundDialog(mContext) && !mReviewCorrectQuestions) {
			boolean tipDismissed = Preferences.getTipPutRoundStatus(mContext, false);
			if (!tipDismissed) {
				showTipDialog(R.string.question_tip_put_round, new OnTipDismissedListener() {

					@Override
					public void onDismiss() {
						Preferences.setTipPutRoundStatus(mContext, true);
					}
				});
			}
		}

		// Exactly one of three branches runs: assignment complete, put-round path, or plain review
		// of the remaining questions.
		if (assignment.isComplete()) {
			// Refresher assignments and screens already marked congratulated skip the
			// module-complete screen, so it opens at most once per flow.
			if (!mCongratulated && !assignment.getAssignmentType().equals(Assignment.AssignmentType.REFRESHER)) {
				Intent intent = IntentFactory.getInstance().getModuleCompleteIntent(mContext, null, null,
						mAssignment.curriculumParentId, mAssignment.moduleId, mAssignmentId, (long) mRoundNumber);
				startActivity(intent);
			}

			mNextButtonText.setText(R.string.BackToModules);
			if (!mReviewCorrectQuestions) {
				getView().findViewById(R.id.correct_review_btn).setVisibility(View.VISIBLE);
				resize = true;
			}
		} else if (mCorrectQuestions || mTotalQuestions == 0) {
			// Update mTotalQuestions and correct
			mTotalQuestions = mAssignment.totalCorrect;
			// Switching to correct mode here makes the next onClick pass mCorrectQuestions true to
			// WorkflowManager; UpdateRoundTask marks the round reviewed in the background.
			mCorrectQuestions = true;
			final UpdateRoundTask task = new UpdateRoundTask();
			task.execute(mAssignmentId, mRoundNumber);
			if (mAssignment.totalIncorrect > 0){
				mIncorrectCheck.setVisibility(View.VISIBLE);
				resize = true;
			}
			if (mAssignment.totalDontKnowYet > 0){
				mDontKnowCheck.setVisibility(View.VISIBLE);
				resize = true;
			}
			if (mAssignment.totalOneAnswerCorrect > 0){
				mOneAnswerCorrectCheck.setVisibility(View.VISIBLE);
				resize = true;
			}
			if (mAssignment.totalCorrect > 0){
				getView().findViewById(R.id.correct_review_btn).setVisibility(View.VISIBLE);
				resize = true;
			}
			mNextButtonText.setText(R.string.question_begin_next_question_text);
		} else {
			mIncorrectCheck.setVisibility(View.GONE);
			mDontKnowCheck.setVisibility(View.GONE);
			mOneAnswerCorrectCheck.setVisibility(View.GONE);
			getView().findViewById(R.id.correct_review_btn).setVisibility(View.GONE);
			mNextButtonText.setText(R.string.review_next_screen_start);
		}
		
		// Reviewing correct questions always hides the review button but keeps its space
		// (INVISIBLE, not GONE) and shows the correct check.
		if (mReviewCorrectQuestions) {
			getView().findViewById(R.id.correct_review_btn).setVisibility(View.INVISIBLE);
			mCorrectCheck.setVisibility(View.VISIBLE);
			resize = true;
		}
		
		// Once any check icon or the review button is visible, every row's icon, text and check
		// columns get equal weight through resizeLayout.
		if (resize) {
			resizeLayout(incorrectIconLayout);
			resizeLayout(incorrectTextLayout);
			resizeLayout(incorrectCheckLayout);
			resizeLayout(dontKnowIconLayout);
			resizeLayout(dontKnowTextLayout);
			resizeLayout(dontKnowCheckLayout);
			resizeLayout(oneAnswerCorrectIconLayout);
			resizeLayout(oneAnswerCorrectTextLayout);
			resizeLayout(oneAnswerCorrectCheckLayout);
			resizeLayout(correctIconLayout);
			resizeLayout(correctTextLayout);
			resizeLayout(correctCheckLayout);
		}
	}

	@Override
	protected void handleError(final int apiRequestId, final int errorCode, final Bundle data) {
		hideProgressDialog();

		// Error code 3 with extra data "round number" closes the screen with a sync error; any
		// other failure only disables the next button so the flow cannot advance.
		if (errorCode == 3) {
			if (data.getString("extra_data").equals("round number")) {
				Toast.makeText(mContext, R.string.error_sync, Toast.LENGTH_LONG).show();
				getActivity().finish();
			} else {
				Toast.makeText(mContext, R.string.error_generic, Toast.LENGTH_SHORT).show();
				mNextButton.setEnabled(false);
			}
		} else {
			Toast.makeText(mContext, R.string.error_generic, Toast.LENGTH_SHORT).show();
			mNextButton.setEnabled(false);
		}
	}

	/**
	 * Returns null when the context is gone or any step throws, and onPostExecute treats null as
	 * an assignment error.
	 */
	private class LoadAssignmentTask extends AsyncTask<String, Void, Assignment> {

		@Override
		protected Assignment doInBackground(final String... params) {
			Assignment assignment;

			try {
				final String id = params[0];
				if (mContext == null) {
					return null;
				}

				assignment = AssignmentDBUtil.getFromView(mContext, id);

				// For round 2 the breadcrumb starts as the question set label, a space and 2; the
				// loop below prefixes the separator and the curriculum name.
				assignment.breadcrumb = mContext.getResources().getString(R.string.question_set_label)
						+ " " + mRoundNumber;
				String parentId = assignment.curriculumParentId;
				final int LIMIT = 1;
				// With LIMIT 1 the loop runs at most once, prefixing one curriculum level, for
				// example curriculum name, separator, label and round.
				for (int count = 0; (parentId != null) && (count < LIMIT); count++) {

					assignment.breadcrumb = mContext.getResources().getString(R.string.breadcrumb_separator)
							+ assignment.breadcrumb;
					Curriculum curriculum = CurriculumDBUtil.get(mContext, assignment.curriculumParentId);

					if (curriculum != null) {
						assignment.breadcrumb = curriculum.name + assignment.breadcrumb;
						parentId = curriculum.parentId;
						// A curriculum that lists itself as its parent stops the walk.
						if ((parentId != null) && (parentId.equals(curriculum.curriculumId))) {
							parentId = null;
						}
					} else {
						parentId = null;
					}
				}

				// Uses the fragment's mAssignmentId and mRoundNumber, not the id passed to the
				// task.
				List<RoundQuestion> questions = RoundDBUtil.getRoundQuestions(mContext, mAssignmentId, mRoundNumber);
				if (questions != null) {
					
					for (RoundQuestion question : questions) {
						String correctness = question.correctness;
						// Each question falls into at most one bucket; any other correctness value
						// is ignored, and a null value throws and ends in a null result.
						if (correctness.equals("z_4_CORRECT")){
							assignment.totalCorrect++;
							continue;
						}
						
						if (correctness.equals("c_2_DONT_KNOW")){
							assignment.totalDontKnowYet++;
							continue;
						}
						
						if (correctness.equals("a_1_INCORRECT")){
							assignment.totalIncorrect++;
							continue;
						}
						
						if (correctness.equals("b_3_ONE_ANSWER_CORRECT")){
							assignment.totalOneAnswerCorrect++;
						}
					}
					
					// For counts 2 incorrect, 1 don't know, 0 one-answer and 5 correct, this gives
					// 5 in correct mode and 3 otherwise.
					if (mCorrectQuestions) {
						mTotalQuestions = assignment.totalCorrect;
					} else {
						mTotalQuestions = assignment.totalDontKnowYet + assignment.totalIncorrect + assignment.totalOneAnswerCorrect;
					}
				}
			} catch (Exception e) {
				// Any exception, including a missing assignment, becomes a null result.
				assignment = null;
			}

			return assignment;
		}
		

		/**
		 * Each visible bucket gets at least 0.23, and the extra weight goes to the smallest counts
		 * first, each tie group taking half its even share while the last group takes all that is
		 * left. Counts 2, 0, 5, 2 give totalSpace 0.88 and extra 0.19; the two 2s take about 0.262
		 * each and the 5 takes about 0.357, summing to 0.88.
		 */
		private void assignSpace(Assignment assignment) {
			
			// With all four buckets empty, elements is 0 and no weights are assigned.
			double totalSpace = 1.0 - (0.12 * totalZero);
			int elements = 4 - totalZero;
			float extraSpace = (float) (totalSpace - (0.23 * elements));
			
			while (elements > 0) {
				int []positions = getMinResults(); 
				float extra;
				// When the group left is the whole remainder, it takes all the remaining extra, so
				// the weights always add up to totalSpace.
				if (elements == positions[0]) {
					extra = extraSpace / positions[0];
				} else {
					extra = (extraSpace / elements) / 2;
				}
				
				float space = (float) (0.23 + extra);
				int cont = 1;
				
				// Every index in the tie group gets the same weight, and elements drops once per
				// index so the outer loop ends after the largest group.
				while (cont <= positions[0]) {
					spaces[positions[cont]] = space;
					totalSpace = totalSpace - space;
					cont++;
					elements--;
					extraSpace = extraSpace - extra;
				}
			}
		}
		
		/**
		 * Returns the indexes holding the smallest count, with slot 0 holding how many there are
		 * and slots 1 onward the indexes, so five slots fit a four-way tie. It also sets those
		 * entries to Integer.MAX_VALUE, so each call moves on to the next larger count.
		 */
		public int[] getMinResults() {
			int min = Integer.MAX_VALUE;
			int[] positions = new int[5]; 
			int pos = 1;
			for (int i = 0 ; i < results.length ; i++) {
				if (results[i] < min) {
					min = results[i];
					positions = new int[5];
					pos = 1;
					positions[pos] = i;
					positions[0] = 1;
					pos ++;
				} else if (results[i] == min && min != Integer.MAX_VALUE) {				
					positions[pos] = i;
					positions[0]++;
					pos ++;
				}
			}
			// This write to results is what lets assignSpace move through the groups; calling this
			// method outside that loop changes the arrays it relies on.
			for (int i = 0 ; i < results.length ; i++) {
				if (results[i] == min) {
					results[i] = Integer.MAX_VALUE;
				}
			}
			
			return positions;
		}
		
		@Override
		protected void onPostExecute(final Assignment assignment) {
			// Stored before the checks, so mAssignment can become null here.
			mAssignment = assignment;
			if (mContext == null) {
				return;
			}

			// A failed load shows a toast and closes the activity instead of showing empty
			// results.
			if (assignment == null) {
				Toast.makeText(mContext, R.string.generic_assignment_error, Toast.LENGTH_SHORT).show();
				getActivity().finish();
				return;
			}
			
				// Empty buckets are counted in totalZero and excluded from the weighting by
				// marking them Integer.MAX_VALUE.
				if ( assignment.totalIncorrect == 0) {
					totalZero++;
					results[0] = Integer.MAX_VALUE;
				} else {
					results[0] = assignment.totalIncorrect;
				}
				
				if ( assignment.totalDontKnowYet == 0) {
					totalZero++;
					results[1] = Integer.MAX_VALUE;
				} else {
					results[1] = assignment.totalDontKnowYet;
				}
				
				if ( assignment.totalOneAnswerCorrect == 0) {
					totalZero++;
					results[2] = Integer.MAX_VALUE;
				} else {
					results[2] = assignment.totalOneAnswerCorrect;
				}
				
				if ( assignment.totalCorrect == 0) {
					totalZero++;
					results[3] = Integer.MAX_VALUE;
				} else {
					results[3] = assignment.totalCorrect;
				}
				
				// Fills spaces, which the bar layout below applies.
				assignSpace(assignment);
			
			// handle rating
			if (mTotalQuestions > 0 && assignment.round % 3 == 0 && !mCorrectQuestions) {
				// Shown after rounds whose number is a multiple of 3, such as 3 or 6, when
				// questions remain to review.
				RateUsDialog.showRateDialog(mContext);
			}

			// Only nonzero buckets get a new weight; an empty bucket shows 0 and keeps the weight
			// from its layout.
			if ( assignment.totalIncorrect != 0) {
				ViewGroup.LayoutParams oldParams = resultIncorrect.getLayoutParams();
				LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(oldParams.width, oldParams.height,spaces[0]);
				resultIncorrect.setLayoutParams(newParams);
				mIncorrectTotal.setResult(String.valueOf(assignment.totalIncorrect));
			}
			else {
				mIncorrectTotal.setResult("0");
			}
			resultIncorrect.setVisibility(View.VISIBLE);
			
			if ( assignment.totalDontKnowYet != 0) {
				ViewGroup.LayoutParams oldParams = resultDontKnow.getLayoutParams();
				LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(oldParams.width, oldParams.height,spaces[1]);
				resultDontKnow.setLayoutParams(newParams);
				mDontKnowTotal.setResult(String.valueOf(assignment.totalDontKnowYet));
			}
			else {
				mDontKnowTotal.setResult("0");
			}
			resultDontKnow.setVisibility(View.VISIBLE);
			
			if ( assignment.totalOneAnswerCorrect != 0) {
				ViewGroup.LayoutParams oldParams = resultOneAnswerCorrect.getLayoutParams();
				LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(oldParams.width, oldParams.height,spaces[2]);
				resultOneAnswerCorrect.setLayoutParams(newParams);
				mOneAnswerCorrectTotal.setResult(String.valueOf(assignment.totalOneAnswerCorrect));
			}
			else {
				mOneAnswerCorrectTotal.setResult("0");
			}
			resultOneAnswerCorrect.setVisibility(View.VISIBLE);
			
			if ( assignment.totalCorrect != 0) {
				ViewGroup.LayoutParams oldParams = resultCorrect.getLayoutParams();
				LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(oldParams.width, oldParams.height,spaces[3]);
				resultCorrect.setLayoutParams(newParams);
				mCorrect.setResult(String.valueOf(assignment.totalCorrect));
			}
			else {
				mCorrect.setResult("0");
			}
			resultCorrect.setVisibility(View.VISIBLE);
			
			

			// put the current round when no questions are left to review or the correct ones are shown
			if (mCorrectQuestions || mTotalQuestions == 0) {
				// Cancelling the progress dialog cancels the pending request and closes the
				// activity unless it is already finishing.
				showProgressDialog(R.string.put_current_round, new ProgressDialogFragment.CancelListener() {
					@Override
					public void onCancel() {
						cancelApiRequest(mApiRequestId);
						final Activity activity = getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.finish();
						}
					}
				});

				// The reply arrives in handleResponse or handleError.
				final ApiRequest<?> apiRequest = ApiRequestFactory.putCurrentRoundApiRequest(mParentId, mAssignmentId,
						mRoundNumber);
				mApiRequestId = invokeApiRequest(apiRequest);
			}
		}

	}

	/**
	 * Reloads the assignment on each tap, and navigates only when WorkflowManager returns a result
	 * and the context is still attached.
	 */
	@Override
	public void onClick(final View v) {
		final Assignment assignment = AssignmentDBUtil.getFromView(mContext, mAssignmentId);
		final WorkflowManager wm = new WorkflowManager(mContext);
		final NavigationResult nr = wm.onReviewClicked(assignment, mParentId, mTotalQuestions, mCorrectQuestions);
		if ((nr != null) && (mContext != null)) {
			nr.navigate(mContext);
		}

	}

	/**
	 * A simple callback that is used when the dialog for a first-time tip is dismissed.
	 */
	private static interface OnTipDismissedListener {

		/**
		 * Called when the tip has been dismissed.
		 */
		public void onDismiss();
	}

	/**
	 * The listener runs only when OK is pressed with the checkbox ticked, so the tip returns on
	 * later rounds until then.
	 */
	private void showTipDialog(final int messageId, final OnTipDismissedListener listener) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		alert.setTitle(R.string.question_tip);
		alert.setMessage(messageId);

		final CheckBox input = new CheckBox(mContext);
		input.setText(R.string.question_do_not_show_again_message);
		alert.setView(input);

		alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				if (input.isChecked()) {
					listener.onDismiss();
				}
			}
		});

		alert.show();
	}
	
	
	/**
	 * Expects the assignment id as a String and the round number as an Integer, and marks that
	 * round reviewed in the database.
	 */
	private class UpdateRoundTask extends AsyncTask<Object, Void, Round> {

		@Override
		protected Round doInBackground(final Object... params) {
			Round currentRound;

			try {
				final String assignmentId = (String) params[0];
				final int roundNo = (Integer) params[1];
				if (mContext == null) {
					return null;
				}

				currentRound = RoundDBUtil.getRound(mContext, assignmentId, roundNo);
				// A missing round throws here and the task returns null.
				currentRound.reviewed = true;

				RoundDBUtil.update(mContext, currentRound);

			} catch (Exception e) {
				currentRound = null;
			}

			return currentRound;
		}

		/**
		 * The result is not used; the update happens entirely in the background.
		 */
		@Override
		protected void onPostExecute(final Round round) {

		}
	}
	
	/**
	 * Weight 0.33 gives each of the three columns in a row one third of its width.
	 */
	private void resizeLayout(RelativeLayout layout){ 
		ViewGroup.LayoutParams oldParams = layout.getLayoutParams();
		LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(oldParams.width, oldParams.height,0.33f);
		layout.setLayoutParams(newParams);
	}
}
