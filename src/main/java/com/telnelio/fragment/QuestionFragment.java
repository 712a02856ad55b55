/*
 * Shows one question of a learning round and grades the learner's choice and certainty. onCreate
 * reads the module, assignment, round and question index from the arguments. onActivityCreated
 * loads the assignment and calls getRound, which either renders the stored question through
 * getRoundQuestions or, when the round isn't stored, downloads it and re-enters getRound from
 * handleResponse. Taps on answer rows move two selection slots in onAnswerClick. The footer button
 * calls submitAnswer, which first grades and stores the answer, and on a later press asks
 * WorkflowManager where to go and finishes the activity. The two slots, mStatus and mSubmitted are
 * the state these steps share.
 */
package com.telnelio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.entity.Answer;
import com.telnelio.data.entity.AnswerChoice;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.entity.Registration;
import com.telnelio.data.entity.Round;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.util.AnswerChoiceDBUtil;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.CurriculumDBUtil;
import com.telnelio.data.util.ModuleDBUtil;
import com.telnelio.data.util.RegistrationDBUtil;
import com.telnelio.data.util.RoundDBUtil;
import com.telnelio.data.util.RoundQuestionDBUtil;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.fragment.dialog.ProgressDialogFragment;
import com.telnelio.logic.NavigationResult;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.utils.ApplicoInternetConnectionUtils;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.Preferences;
import com.telnelio.view.RoundProgressBar;
import com.telnelio.view.TransparentBackgroundWebView;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.holoeverywhere.app.Dialog;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleHtmlSerializer;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class QuestionFragment extends RoundBaseFragment implements View.OnClickListener {

	
	//Listener for pie chart toggle in the activity
	public interface PieChartToggler {
		
		/**
		 * Implemented by the host activity, which onAttach enforces; handleResponse calls it with
		 * the reloaded assignment's hasChartData flag after a round download.
		 */
		public void togglePieChartMenu(boolean shown);
				
	}
	/**
	 * Used as the prefix of the ROUND debug log messages.
	 */
	public static final String TAG = QuestionFragment.class.getName();

	//Script put in the head of every html page so that images fit the screen width
	private static final String RESIZE_IMAGE_SCRIPT = "<script type='text/javascript'>\n<!--\nfunction resizeImage(image) {\n var maxW = window.innerWidth - 20;\n var maxH = maxW * 2 - 20;\n if (image.width > maxW) {\n image.style.width = '90%';\n image.style.height = 'auto';\n }\n if (image.height > maxH) {\n image.style.width = 'auto';\n image.style.height = maxH + 'px';\n } \n }\n-->\n</script>";

	/**
	 * Drives the footer button: BLANK keeps it disabled, ANSWERED makes the next press grade and
	 * store the answer, and CONFIRMED makes the next press leave the question.
	 */
	public enum QuestionStatus {
		BLANK, //not answered yet
		ANSWERED, //just answered - but not confirmed yet
		/**
		 * An 'i dont know' selection skips ANSWERED and goes straight to CONFIRMED in
		 * onAnswerClick.
		 */
		CONFIRMED //confirmed - the button is in "next question" state
	}
	
	/**
	 * Info needed for the view
	 */
	private RoundProgressBar mRoundProgressBar;
	/**
	 * Made visible by getRoundQuestions once the question ids are known.
	 */
	private View footer;

	private TextView question_title;

	private Assignment mAssignment;
	
	/**
	 * Round question params
	 */
	private String mModuleId;

	private String mAssignmentId;
	/** round no (index 1) */
	private int mRoundNo;
	/** question index (index 0) */
	private int mQuestionIndex = 0; //The index of the question
	/**
	 * The round's question ids in order, read from the database; null until the round is stored
	 * locally, and mQuestionIndex indexes into it.
	 */
	private String[] mQuestionIds; //The current ids of the question
	/** question status */
	private boolean mSubmitted = false;

	/**
	 * Set while a round download is pending, so a repeated getRound call can't start a second
	 * request; handleResponse clears it before calling getRound again.
	 */
	private boolean mCallingGetCurrentRound = false;

	/**
	 * Data needed for the question view
	 */
	
	private String mQuestionHtml;
	/**
	 * Kept out of the layout until createAnswerViews adds it, which makes it the first child above
	 * the answer rows.
	 */
	private TransparentBackgroundWebView question_webview;
	private Button btn_right;
	private LayoutInflater mInflater;

	/**
	 * Shows the certainty text while the learner chooses, and the correctness verdict after
	 * grading.
	 */
	private TextView txtCertainty;
	
	//The current status of the question
	private QuestionStatus mStatus = QuestionStatus.BLANK;
	
	//The current selected answer
	private String mFirstSelectedAnswerId;
	/**
	 * Together with mFirstSelectedAnswerId this forms the selection: both null is blank, one set
	 * is an incomplete pick, the same id in both means sure, and two different ids mean partially
	 * sure. An 'i dont know' answer, recognised by its id suffix, is stored in both slots.
	 */
	private String mSecondSelectedAnswerId;
	
	//The collection of answers
	private List<AnswerChoice> mAnswers;
	/**
	 * Rows in the same order as mAnswers; setSelectedViews walks them to redraw the highlights
	 * after each tap.
	 */
	private List<View> mAnswerViews;
	private LinearLayout mAnswersContainer;
	/**
	 * Host activity, cast in onAttach, used to show or hide the pie chart menu.
	 */
	private PieChartToggler mActivityCallback;
	
	
	/**
	 * Reads the arguments before any view exists; mQuestionIndex is provisional, because
	 * getRoundQuestions replaces it with the index stored in the database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModuleId = mArguments.getString("EXTRA_MODULE_ID");
		mAssignmentId = mArguments.getString("EXTRA_ASSIGNMENT_ID");
		mRoundNo = mArguments.getInt("EXTRA_ROUND");
		mQuestionIndex = mArguments.getInt("EXTRA_QUESTION_INDEX");
		Log.d("ROUND", TAG + "()" + String.valueOf(mRoundNo));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_question, container, false);		
		
		mAnswersContainer = (LinearLayout) view.findViewById(R.id.list_answers);
		question_title = (TextView) view.findViewById(R.id.question_title);
		// Inflated with mAnswersContainer as parent but not attached, so it gets that container's
		// layout params without being added yet.
		question_webview = (TransparentBackgroundWebView) inflater.inflate(R.layout.webview_header, mAnswersContainer, false);
		mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
		footer = view.findViewById(R.id.footer);
		
		txtCertainty = (TextView) view.findViewById(R.id.txtCertainty);
		btn_right = (Button) view.findViewById(R.id.btn_question_right);
		btn_right.setOnClickListener(this);
		// Stays disabled until onAnswerClick sees a choice that can be submitted.
		btn_right.setEnabled(false);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		// getRound needs the assignment for the server request and for the analytics event
		// properties.
		mAssignment = AssignmentDBUtil.get(mContext, mAssignmentId);
		getRound();
	}


	/**
	 * With no stored ids it starts the download when online, or leaves the screen when offline.
	 * With stored ids it renders the question, stamps the question's start time and logs an 'Asked
	 * Question' event. For question 0 of round 1 it also stamps the assignment start once.
	 */
	private void getRound() {

		/** do nothing if we are currently waiting for a call to getCurrentRound to finish */
		if (mCallingGetCurrentRound || mContext == null) { return; }
		
		// A null result means the round isn't stored yet.
		mQuestionIds = RoundDBUtil.getRoundQuestionIds(mContext, mAssignmentId, mRoundNo);
		if (mQuestionIds == null) {
			/** current round (questions) not in db - trying to get it from server */
			if (ApplicoInternetConnectionUtils.isInternetConnected(mContext)) {

				Log.d("ROUND", TAG + "onloadfinished" + String.valueOf(mRoundNo));
				mCallingGetCurrentRound = true;
				getCurrentRound(mAssignment, true);   /* This goes to the handleResponse! */
			}
			else {
				// Without a connection there is no way to get the questions, so the fragment backs
				// out.
				getActivity().onBackPressed();
			}
		}
		else {
			
			// Runs first because it re-reads mQuestionIds and replaces mQuestionIndex with the
			// stored current index, which the steps below use. It may also navigate away when
			// every question is already answered.
			getRoundQuestions(mQuestionIds);
			// Stays the literal text 'null' in the event when the index is past the end, that is,
			// when the round is finished.
			String questionId = "null";
			
			if (mQuestionIndex < mQuestionIds.length) {
				questionId = mQuestionIds[mQuestionIndex];
				
				Date questionStartTimestamp = new Date();
				Long questionStartTimestampMilliseconds = questionStartTimestamp.getTime();
				// Records when this question was shown; submitAnswer later records the end time
				// for the same id.
				RoundQuestionDBUtil.updateStartQuestionTimestamp(getActivity(), mQuestionIds[mQuestionIndex], questionStartTimestampMilliseconds);
			}
			
			// Module, parent chapter and root registration are looked up only to name them in the
			// event.
			com.telnelio.data.entity.Module currentModule = ModuleDBUtil.get(mContext, mAssignment.moduleId);
			Curriculum cModule = CurriculumDBUtil.get(mContext, currentModule.moduleId);
			Curriculum cChapter = CurriculumDBUtil.get(mContext, cModule.getParentId());
			Registration cCurriculum = RegistrationDBUtil.get(mContext, cModule.rootId);
			EventTracker.tagEvent(mContext, "Asked Question", 
					"Assignment Type", mAssignment.assignmentType.toString(),
					"Assigment Status", mAssignment.status.toString(),
					"Curricula Name", cCurriculum.getName(),
					"Chapter Name", cChapter.getName(),
					"Module Name", currentModule.name,
					"Round Number", "" + mAssignment.round,
					"Question ID", questionId, 
					"Question Order", "" + mQuestionIndex);
			
			// Reads the assignment again instead of using mAssignment. A zero start timestamp
			// means none is recorded yet, so the start is written only on question 0 of round 1
			// and only once.
			if (AssignmentDBUtil.get(mContext, mAssignmentId).start_assignment_timestamp == 0 && mQuestionIndex == 0 && mRoundNo == 1) {
				Date assignmentTimestamp = new Date();
				Long assignmentTimestampMilliseconds = assignmentTimestamp.getTime();
				AssignmentDBUtil.updateStartAssignmentTimestamp(mContext, mAssignmentId, assignmentTimestampMilliseconds);
			}
		}
	}


	/**
	 * Moves the two selection slots for the tapped row, then redraws the rows and sets the status,
	 * certainty text and button. Example with answers A, B and C: tapping A gives first=A, an
	 * incomplete pick with the button disabled; tapping A again gives second=A, which is sure;
	 * tapping B then gives first=A, second=B, which is partially sure; tapping C shifts to
	 * first=B, second=C.
	 */
	private void onAnswerClick(View v) {
		
		// Selections are frozen once the answer has been graded.
		if (mSubmitted) {
			return;
		}
			
		// bindView sets the row's tag, which carries the answer id.
		ViewHolder holder = (ViewHolder) v.getTag();
		String answerId = holder.answerId;
		
		// Shown on every tap until the overlay's confirm button clears the preference.
		if (Preferences.isFirstAnsweredQuestion(mContext)) {
			showQuestionOverlay();
		}
		
		//I don't know button
		if (answerId.endsWith("i dont know")) {
			// Tapping 'i dont know' while it is selected clears the selection; otherwise it
			// replaces any selection in both slots.
			if (mFirstSelectedAnswerId != null && mFirstSelectedAnswerId.endsWith(answerId)) {
				mFirstSelectedAnswerId = mSecondSelectedAnswerId = null;				
			} else {
				mFirstSelectedAnswerId = mSecondSelectedAnswerId = answerId;
			}
		}
		//A normal answer button (single or multiple)
		else {
			//The clicked answer is the first selection
			if (mFirstSelectedAnswerId != null && mFirstSelectedAnswerId.equals(answerId)) {
				if (mSecondSelectedAnswerId != null) {
					// Both slots already hold this id (sure), so this tap clears it. The reference
					// comparison matches because both slots were filled from the same tapped id
					// string.
					if (mSecondSelectedAnswerId == answerId) {
						mFirstSelectedAnswerId = mSecondSelectedAnswerId = null;
					} else {
						// Second held a different answer; copying first into it makes the pick
						// sure for this answer.
						mSecondSelectedAnswerId = mFirstSelectedAnswerId;
					}
				} else {
					// A second tap on the only selected answer makes it sure.
					mSecondSelectedAnswerId = answerId;
				}
			}			
			//The clicked answer is the second selection, so it becomes the first one too
			else if (mSecondSelectedAnswerId != null && mSecondSelectedAnswerId.equals(answerId)) {
				// Tapping the second of two different answers makes it sure in both slots.
				mFirstSelectedAnswerId = answerId;
			} 
			//Both are selected, so we make the first the second one, and the second this one
			else if (mFirstSelectedAnswerId != null && mSecondSelectedAnswerId != null) {
				// An 'i dont know' pair is replaced outright by the tapped answer.
				if (mFirstSelectedAnswerId.endsWith("i dont know")) {
					mFirstSelectedAnswerId = answerId;
					mSecondSelectedAnswerId = null;
				} else {
					// The oldest pick drops out: first takes the previous second and the tap
					// becomes second, so at most two answers stay selected.
					mFirstSelectedAnswerId = mSecondSelectedAnswerId;
					mSecondSelectedAnswerId = answerId;
				}
			} 
			//No answers are selected, so this one becomes the first
			else if (mFirstSelectedAnswerId == null) {
				mFirstSelectedAnswerId = answerId;
			} 
			//One is selected, so this one becomes the second
			else if (mSecondSelectedAnswerId == null) {
				// A lone 'i dont know' in first is replaced rather than paired with a real answer.
				if (mFirstSelectedAnswerId.endsWith("i dont know")) {
					mFirstSelectedAnswerId = answerId;
				} else {
					mSecondSelectedAnswerId = answerId;
				}
			}			
		}
		
		// The highlights are redrawn before the status below is derived from the new slots.
		this.setSelectedViews();
		
		//When one answer is picked - so either the first or the second is null, but not both
		if ((mFirstSelectedAnswerId != null && mSecondSelectedAnswerId == null) || (mFirstSelectedAnswerId == null && mSecondSelectedAnswerId != null)) {
			mStatus = QuestionStatus.ANSWERED;
			txtCertainty.setText(R.string.question_i_am_partially_sure_text);
			btn_right.setText(R.string.question_submit_text);
			// A single pick can't be submitted; the learner must tap it again for sure or pick a
			// second answer for partially sure.
			btn_right.setEnabled(false);
			btn_right.setBackgroundResource(R.color.submit_disabled);
		}
		//When 2 answers are picked
		else if (mFirstSelectedAnswerId != null && mSecondSelectedAnswerId != null) {
			//The same answer is picked twice (sure, or I dont know)
			if (mFirstSelectedAnswerId == mSecondSelectedAnswerId) {				
				if (mFirstSelectedAnswerId.endsWith("i dont know")) {
					txtCertainty.setText(R.string.question_i_dont_know);
					// 'i dont know' needs no grading step, so the status jumps to CONFIRMED and
					// the button already offers moving on.
					mStatus = QuestionStatus.CONFIRMED;
					
					// On the last index the button offers finishing the round; for example, with 5
					// ids that is index 4.
					if (mQuestionIndex == mQuestionIds.length - 1) {
						btn_right.setText(R.string.question_finish_round);
					} else {
						btn_right.setText(R.string.question_next_question_text);
					}
				} else {
					mStatus = QuestionStatus.ANSWERED;
					txtCertainty.setText(R.string.question_i_am_sure_text);
					btn_right.setText(R.string.question_submit_text);
				}
				
				btn_right.setEnabled(true);
				btn_right.setBackgroundResource(R.drawable.submit_answer_was_correct_backgroundselector);
			}
			else {
				// Two different answers are partially sure and can be submitted.
				mStatus = QuestionStatus.ANSWERED;
				txtCertainty.setText(R.string.question_i_am_partially_sure_text);
				btn_right.setEnabled(true);
				btn_right.setBackgroundResource(R.drawable.submit_answer_was_correct_backgroundselector);
			}
		}
		
		else if (mFirstSelectedAnswerId == null && mSecondSelectedAnswerId == null) {
			mStatus = QuestionStatus.BLANK;
			txtCertainty.setText(R.string.question_select_the_answer_text);
			btn_right.setEnabled(false);
			btn_right.setBackgroundResource(R.color.submit_disabled);
		}
	}
	
	//This is called when the user clicks the submit button
	private void submitAnswer() {
	
		// With status ANSWERED this grades the selection, stores the choices and the result, shows
		// the verdict and switches to CONFIRMED. With status CONFIRMED (after grading, or right
		// after an 'i dont know' pick) it asks WorkflowManager for the next step and finishes the
		// activity.
		Assignment currentAssignment = AssignmentDBUtil.get(mContext, mAssignmentId);
		// Captured before grading sets mSubmitted, so the events and the end timestamp happen only
		// on the first press.
		boolean wasSubmitted = mSubmitted;
		com.telnelio.data.entity.Module currentModule = ModuleDBUtil.get(mContext, currentAssignment.moduleId);
		Curriculum cModule = CurriculumDBUtil.get(mContext, currentModule.moduleId);
		Curriculum cChapter = CurriculumDBUtil.get(mContext, cModule.getParentId());
		Registration cCurriculum = RegistrationDBUtil.get(mContext, cModule.rootId);
		if (!wasSubmitted) EventTracker.tagEvent(mContext, "Submitted Answer", 
				"Assignment Type", mAssignment.assignmentType.toString(),
				"Assigment Status", mAssignment.status.toString(),
				"Curricula Name", cCurriculum.getName(),
				"Chapter Name", cChapter.getName(),
				"Module Name", currentModule.name,
				"Round Number", "" + mAssignment.round,
				"Question ID", "" + mQuestionIds[mQuestionIndex], 
				"Question Order", "" + mQuestionIndex);
		
		Date questionEndTimestamp = new Date();
		Long questionEndTimestampMilliseconds = questionEndTimestamp.getTime();
		// The end time is written only once, so a later press to move on doesn't lengthen the
		// question's recorded time.
		if (!wasSubmitted)
		RoundQuestionDBUtil.updateEndQuestionTimestamp(getActivity(), mQuestionIds[mQuestionIndex], questionEndTimestampMilliseconds);		
		
		// Replaces the 'SURE' that onClick set when both slots are filled: the same id gives SURE
		// and different ids give PART_SURE. An 'i dont know' pick is changed to NOT_SURE after the
		// loop.
		if (mFirstSelectedAnswerId != null && mSecondSelectedAnswerId != null) {
			if (mFirstSelectedAnswerId == mSecondSelectedAnswerId) {
				confidence = "SURE";
			}
			else {
				confidence = "PART_SURE";				
			}
		}
		String firstSurveyAnswer = "c_2_DONT_KNOW";
		
		// Counted over the stored answers: correct answers in the question, selected answers that
		// are correct, and selected answers. A sure pick fills both slots but counts once.
		int numberOfPossibleCorrectAnswers = 0;
		int numberOfCorrectAnswers = 0;
		int numberOfAnswers = 0;
		
		String questionId = mQuestionIds[mQuestionIndex];
		
		RoundQuestion q = RoundQuestionDBUtil.get(mContext, questionId, mRoundNo);
		boolean dontknowedAnswer = false;
		for (Answer answer : q.answers) {
			
			boolean correct = answer.isCorrect; 
			
			//The answer was selected
			if (answer.answerId.equals(mFirstSelectedAnswerId) || answer.answerId.equals(mSecondSelectedAnswerId)) {
				//The answer is the I dont know - stop here, the correctness does not count
				if (answer.answerId.endsWith("i dont know")) {					
					// Leaving the loop here means choices after this one aren't written back.
					dontknowedAnswer = true;
					break;
				}						
				else {
					//Mark the answer as selected
					AnswerChoiceDBUtil.update(mContext, mRoundNo, answer.answerId, 1);
					numberOfAnswers++;

					if (correct) {
						numberOfPossibleCorrectAnswers++;
						numberOfCorrectAnswers++;
					}
				}
			}
			//The answer was not selected								
			else {
				//Mark the answer as deselected
				if (correct) {
					numberOfPossibleCorrectAnswers++;
				}				
				AnswerChoiceDBUtil.update(mContext, mRoundNo, answer.answerId, 0);				
			}
		}
		
		if (dontknowedAnswer) {
			firstSurveyAnswer = "c_2_DONT_KNOW";
			confidence = "NOT_SURE";
		}
		else if (numberOfPossibleCorrectAnswers == numberOfCorrectAnswers && numberOfAnswers == numberOfPossibleCorrectAnswers) {
			// All correct answers are chosen and nothing else. Example with correct A and B: picks
			// A and B give possible 2, correct 2, answers 2. Picks A and C give 2, 1, 2 and fall
			// through to b_3_ONE_ANSWER_CORRECT. A sure pick of A alone gives 2, 1, 1, which is
			// also b_3.
			firstSurveyAnswer = "z_4_CORRECT";
		}
		else if (numberOfCorrectAnswers == 0) {
			// No chosen answer is correct, whether one or two were picked.
			firstSurveyAnswer = "a_1_INCORRECT";
		}
		else if (numberOfAnswers == 0) {
			firstSurveyAnswer = "c_2_DONT_KNOW";
		}
		else if (numberOfCorrectAnswers > 0) {
			firstSurveyAnswer = "b_3_ONE_ANSWER_CORRECT";
		}
		
		//Choose the correctness bar
		if (mStatus == QuestionStatus.ANSWERED && !dontknowedAnswer) {			
			// Locks the selection, since onAnswerClick returns early, and marks later presses as
			// repeats.
			mSubmitted = true;
			if (firstSurveyAnswer.equals("z_4_CORRECT")) {
				txtCertainty.setText(R.string.question_answer_was_correct_text);
				txtCertainty.setTextColor(getResources().getColor(R.color.review_correct));
			}
			else if (firstSurveyAnswer.equals("c_2_DONT_KNOW")) {
				txtCertainty.setText("");
				txtCertainty.setTextColor(getResources().getColor(R.color.review_dont_know));
			}
			else if (firstSurveyAnswer.equals("a_1_INCORRECT")) {
				// The plural form is chosen by how many answers were picked, one or two.
				txtCertainty.setText(mContext.getResources().getQuantityText(R.plurals.question_answer_incorrect, numberOfAnswers));
				txtCertainty.setTextColor(getResources().getColor(R.color.review_incorrect));
			}
			else if (firstSurveyAnswer.equals("b_3_ONE_ANSWER_CORRECT")) {
				txtCertainty.setText(R.string.question_one_answer_was_correct_text);
				txtCertainty.setTextColor(getResources().getColor(R.color.review_one_answer_correct));
			}
		}
		
		// The grade and confidence are stored on the grading press or for 'i dont know'. A later
		// CONFIRMED press after grading skips this, because the status is no longer ANSWERED.
		if (mStatus == QuestionStatus.ANSWERED || dontknowedAnswer) {	
			if (!dontknowedAnswer) {
				btn_right.setText(R.string.question_submit_text);	
			}
			RoundQuestionDBUtil.update(mContext, questionId, 1, firstSurveyAnswer, confidence);
		}
		
		// get next workflow question or complete round
		if (mStatus == QuestionStatus.CONFIRMED) {
			// Reached on the press after grading, or on the first press for 'i dont know'. The
			// workflow decides the next question or the end of the round, and this activity
			// closes.
			WorkflowManager wfController = new WorkflowManager(mContext);
			NavigationResult result = wfController.onQuestionAnswered(mModuleId, mAssignmentId, mRoundNo, mParentId, mQuestionIndex);
			result.navigate(mContext);
			getActivity().finish();			
		}

		//After saving and updating the DB, updates the button!
		if (!dontknowedAnswer) {
			// After grading, the next press takes the CONFIRMED branch above.
			mStatus = QuestionStatus.CONFIRMED;
			if (mQuestionIndex == mQuestionIds.length - 1) {	
				btn_right.setText(R.string.question_finish_round);
				btn_right.setBackgroundResource(R.color.i_am_sure_regular);
			}
			else {	
				btn_right.setText(R.string.question_next_question_text);	
				btn_right.setBackgroundResource(R.color.i_am_sure_regular);
			}
		} 
		
		// Time spent is sent both bucketed and raw, from the question's stored seconds.
		if (!wasSubmitted) EventTracker.tagEvent(mContext, "Answered Question", 
				"Assignment Type", mAssignment.assignmentType.toString(),
				"Assigment Status", mAssignment.status.toString(),
				"Curricula Name", cCurriculum.getName(),
				"Chapter Name", cChapter.getName(),
				"Module Name", currentModule.name,
				"Round Number", "" + mAssignment.round,
				"Question ID", questionId, 
				"Question Order", "" + mQuestionIndex,
				"Is First Time Answer", "Not applicable yet", 
				"Answer Correctness", firstSurveyAnswer,
				"Time Spent", EventTracker.bucketAnwseredQuestion.getBucket(q.getQuestionSeconds()),
				"Real Time", String.valueOf(q.getQuestionSeconds()));

	}
	
	
	@Override
	public void onClick (View v) {
		if (v.getId() == R.id.btn_question_right) {
			// Default confidence, which submitAnswer refines from the selection.
			confidence = "SURE";
			this.submitAnswer();
		} 
		else {
			this.onAnswerClick(v);
		}
	}

	/**
	 * Confidence text stored with the grade: SURE, PART_SURE or NOT_SURE.
	 */
	private String confidence;
	
	/**
	 * Rereads the ids and the stored current index, updates the 'n of total' label and progress
	 * bar, loads the question HTML and builds the answer rows. When the index is past the end it
	 * hands over to WorkflowManager and finishes. Example: index 2 of 5 ids shows prefix, 3, glue,
	 * 5.
	 */
	public void getRoundQuestions(String[] questionIds) {
			
		// A round download may have left the progress dialog open.
		hideProgressDialog();
		question_title.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
		
		// Ids are re-read from the database here; the passed array is used only for the
		// correctness check below.
		mQuestionIds = RoundDBUtil.getRoundQuestionIds(mContext, mAssignmentId, mRoundNo);
			
		// The stored index can equal the number of ids, which means every question has been
		// answered.
		mQuestionIndex = RoundDBUtil.getCurrentQuestionIndex(mContext, mAssignmentId, mRoundNo, mQuestionIds);
		
		String questionLabel = mContext.getResources().getString(R.string.question_set_prefix) + (mQuestionIndex + 1) + mContext.getResources().getString(R.string.question_set_glue) + mQuestionIds.length;		
		question_title.setText(questionLabel);
		mRoundProgressBar.setProgress(mQuestionIds.length, mQuestionIndex);
		
		if (mQuestionIndex < mQuestionIds.length) { /** current question */
						
			RoundQuestion currentQuestion = RoundQuestionDBUtil.getRoundQuestion(mContext, mAssignmentId,mRoundNo, mQuestionIds[mQuestionIndex]);
			
			boolean hideQuestionIntroImages = currentQuestion.hide_question_intro_images;

			try {
				String mQuestionIntro = currentQuestion.introduction;
				if (hideQuestionIntroImages) {
					// Intro images are hidden only when the question's flag is set and
					// checkCorrectness reports true for it.
					boolean isQuestionAlreadyAnswered = RoundQuestionDBUtil.checkCorrectness(mContext, mAssignmentId, questionIds[mQuestionIndex]);
					if (isQuestionAlreadyAnswered) {
						// The intro is parsed into a node tree so HtmlUtil.hideIntroImage can work
						// on it, then serialized back without an XML declaration.
						TagNode node = new HtmlCleaner().clean(String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", RESIZE_IMAGE_SCRIPT, mQuestionIntro));
						try {
							node = HtmlUtil.hideIntroImage(node);
							CleanerProperties prop = new CleanerProperties();
							prop.setOmitXmlDeclaration(true);
							SimpleHtmlSerializer serializer = new SimpleHtmlSerializer(prop);
							mQuestionIntro = serializer.getAsString(node);
						} catch (XPatherException e) {
							e.printStackTrace();				
						}
					}
				}
				// An intro that is null or the text 'null' is left out; each part is followed by a
				// spacer div with 20px vertical margins.
				mQuestionHtml = ((mQuestionIntro != null && !mQuestionIntro.equals("null")) ? (mQuestionIntro+"<div style='margin: 20px 0px 20px 0px;' />") : "") + currentQuestion.question + "<div style='margin: 20px 0px 20px 0px;' />";
	
				// The base URL is the module's resource directory, so relative image paths in the
				// HTML load from local files.
				String str_url = FileUtils.getResourceDirectory(mContext, mModuleId).toURI().toURL().toString();						
				// The head script defines resizeImage: in a 400px-wide window maxW is 380 and maxH
				// is 760, so a wider image gets 90% width and a taller one a 760px height.
				String html = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", RESIZE_IMAGE_SCRIPT, mQuestionHtml);
				question_webview.loadDataWithBaseURL(str_url, html, "text/html", "utf-8", null);

				// The overlay gets the question HTML without the page wrapper.
				ImageOverlay.show(mContext, mQuestionHtml);
				
			}
			catch (MalformedURLException e) {}
			// Answer rows are still built when building the URL fails, since that exception is
			// caught above.
			mAnswers = currentQuestion.answerChoices;
			

			createAnswerViews();
			
		} 
		else {
			
			//All questions of the round are answered
			WorkflowManager wfController = new WorkflowManager(mContext);
			// Every question is answered: the workflow picks what comes next and this activity
			// closes.
			NavigationResult result = wfController.onQuestionAnswered(mModuleId, mAssignmentId, mRoundNo, mParentId, mQuestionIndex);
			result.navigate(mContext);
			getActivity().finish();
		}
	}	
	
	/**
	 * Adds the question web view, then one row per answer choice in mAnswers order. Each row gets
	 * this fragment as click listener, so onClick routes row taps to onAnswerClick.
	 */
	private void createAnswerViews() {
		
		mAnswersContainer.addView(question_webview);
		
		//Reset the list of the answer views
		mAnswerViews = new ArrayList<View>();
		
		//Inflate the views
		for (AnswerChoice item : mAnswers) {
			
			View view = mInflater.inflate(R.layout.answer_item, mAnswersContainer, false);			
			view.setOnClickListener(this);
			
			// Correct answers are tinted only when both the developer and the cheat preferences
			// are on.
			if (item.isCorrect && Preferences.getDevMode(mContext) && Preferences.getCheatMode(mContext)) {
				RelativeLayout relativelayout = (RelativeLayout) view.findViewById(R.id.relativelayout);
				relativelayout.setBackgroundColor(mContext.getResources().getColor(R.color.review_correct));
			}			
			bindView(view, mContext, item);	
			mAnswersContainer.addView(view);
			mAnswerViews.add(view);
		}
	}
	
	/**
	 * Fills a row from one answer choice, attaches its ViewHolder as the tag and sets the initial
	 * highlight from the current slots.
	 */
	private void bindView(View view, Context context, AnswerChoice item) {		

		//Add a view holder to the view and add the data to it
		ViewHolder holder = new ViewHolder();
		holder.title = (WebView) view.findViewById(R.id.answer_text);
		// The WebView is made non-clickable and non-focusable so the row, whose tag carries the
		// answer, stays the clicked view.
		holder.title.setClickable(false);
		holder.title.setFocusable(false);
		holder.title.setFocusableInTouchMode(false);
		holder.title.setLongClickable(false);
		holder.check = (ImageView) view.findViewById(R.id.answer_check);
		holder.container = view.findViewById(R.id.answer_text_container);

		view.setTag(holder);
			
		holder.title.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		
		try {
			
			String html = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", RESIZE_IMAGE_SCRIPT, item.text);
			holder.title.loadDataWithBaseURL(FileUtils.getResourceDirectory(mContext, mModuleId).toURI().toURL().toString(), html, "text/html", "UTF-8", null);
		
		} catch (MalformedURLException e) {}
		
		// onAnswerClick and setSelectedViews match rows to the slots through this id.
		holder.answerId = item.answerId;
		
		//Highlight the button as selected
		if (item.answerId.equals(mFirstSelectedAnswerId) || item.answerId.equals(mSecondSelectedAnswerId)) {
			holder.container.setSelected(true);
			if (mFirstSelectedAnswerId != null && mSecondSelectedAnswerId != null) {
				holder.check.setBackgroundResource(R.drawable.answer_circle_half);
			} else {
				holder.check.setBackgroundResource(R.drawable.btn_radio_selected);
			}
		} else {
			holder.container.setSelected(false);
			holder.check.setBackgroundResource(R.drawable.btn_radio_empty);
		}
		view.setTag(holder);
	}
	
	/**
	 * Redraws every row from the two slots. An answer in both slots gets the full selected mark; a
	 * lone pick, or either of two different picks, gets the half circle; every other row gets the
	 * empty mark.
	 */
	private void setSelectedViews() {
		
		for (View view : mAnswerViews) {
			ViewHolder holder = (ViewHolder) view.getTag();
						
			//Highlight the button as selected
			if (holder.answerId.equals(mFirstSelectedAnswerId) || holder.answerId.equals(mSecondSelectedAnswerId)) {
				holder.container.setSelected(true);
				
				if (mFirstSelectedAnswerId != null && mSecondSelectedAnswerId != null) {
					if (mFirstSelectedAnswerId == mSecondSelectedAnswerId) {
						holder.check.setBackgroundResource(R.drawable.btn_radio_selected);
					}
					else {
						holder.check.setBackgroundResource(R.drawable.answer_circle_half);
					}
				} else {
					holder.check.setBackgroundResource(R.drawable.answer_circle_half);
				}
			} else {
				holder.container.setSelected(false);
				holder.check.setBackgroundResource(R.drawable.btn_radio_empty);
			}
		}
	}
	
	/**
	 * Per-row data stored as the row's tag; answerId links a tapped row back to its choice.
	 */
	public class ViewHolder {
		public WebView title;
		public String answerId;
		public View container;
		public ImageView check;
	}
	
	/**
	 * Overlay for Module question
	 */

	public void showQuestionOverlay() {
		
	    // Builds a transparent, untitled, cancelable dialog about answering. Cancelling it leaves
	    // the first-answer preference set, so it shows again on the next tap; only the confirm
	    // button clears it.
	    final Dialog overlayInfo = new Dialog(mContext);
	    overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);      
	    overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));      
	    overlayInfo.setCancelable(true);      
	    overlayInfo.setContentView(R.layout.dialog_fragment_overlay_question);
	         
	    TextView overlay_question_title = (TextView) overlayInfo.findViewById(R.id.overlay_question_title);
	    TextView overlay_question_sure = (TextView) overlayInfo.findViewById(R.id.overlay_question_sure);
	    TextView overlay_question_unsure = (TextView) overlayInfo.findViewById(R.id.overlay_question_unsure);
	    TextView overlay_module_actions_got_it = (TextView) overlayInfo.findViewById(R.id.overlay_module_actions_got_it);	    
	     
	    // The font is loaded from assets each time the overlay is built.
	    Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/edo.ttf");
	         
	    overlay_question_title.setTypeface(typeFace);
	    overlay_question_sure.setTypeface(typeFace);
	    overlay_question_unsure.setTypeface(typeFace);
	    overlay_module_actions_got_it.setTypeface(typeFace);
	     
	    overlay_module_actions_got_it.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		            Preferences.setFirstAnsweredQuestion(mContext, false);
		            overlayInfo.dismiss();
		     }
	    });
	   
	     overlayInfo.show();
	}

	/**
	 * API requests handling
	 */

	@Override
	public void running(final int apiRequestId) {
		// Shows a cancelable progress dialog while the round request runs; cancelling aborts that
		// request and backs out if the activity is still alive.
		showProgressDialog(R.string.assignment_state_downloading, new ProgressDialogFragment.CancelListener() {
			@Override
			public void onCancel() {
				cancelApiRequest(apiRequestId);
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					activity.onBackPressed();
				}
			}
		});
	}
	
	@Override
	protected void handleResponse(int apiRequestId, Bundle data) {
				
		/** rounds overview request */
		if (!getActivity().isFinishing()) {
			// The downloaded round is read back from the database rather than from the bundle.
			hideProgressDialog();
		
			Assignment newAssignment = AssignmentDBUtil.get(mContext, mAssignmentId);
			Round round = RoundDBUtil.getCurrentRound(mContext, mAssignmentId);
			// mRoundNo is replaced by the current round's number, which may differ from the round
			// passed in the arguments.
			mRoundNo = round.roundNumber;
			Log.d("ROUND", TAG + "handleresponse" + String.valueOf(mRoundNo));
			// Must be cleared before getRound, which returns at once while the flag is set.
			mCallingGetCurrentRound = false;

			// The action bar title shows the round number just loaded.
			getSherlockActivity().getSupportActionBar().setTitle(getResources().getString(R.string.question_title_prefix) + mRoundNo);
		
			getRound();
		
			// The pie chart menu follows the reloaded assignment's hasChartData.
			mActivityCallback.togglePieChartMenu(newAssignment.hasChartData);
		}
	}

	/**
	 * Any request error closes the progress dialog and leaves the screen.
	 */
	@Override
	protected void handleError(int apiRequestId, int errorCode, Bundle data) {
		hideProgressDialog();
		getActivity().onBackPressed();
	}
	
	//Connect parents
			
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time when the host doesn't implement PieChartToggler, naming the
		// interface in the message.
		try {
			mActivityCallback = (PieChartToggler) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + PieChartToggler.class.getName());
		}
	}

	

			

	
}
