/*
 * Loads one question of a review round off the main thread and renders its more-info HTML; its
 * Next button decides which screen follows. onCreate copies the ids, the round number, the
 * question index and total, and the flag for showing correct answers from the arguments.
 * onActivityCreated loads the assignment directly and then starts the task. mAssignment is read
 * only when Next is pressed on the last question. onClick compares the index with the total to
 * open either the round review or the next question screen.
 */
package com.telnelio.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.RoundQuestionDBUtil;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;

import java.net.MalformedURLException;

/**
 * Shows the more-info HTML of one question in a review round; Next steps through the round's
 * questions and ends on the round review.
 */
public class ReviewQuestionAdditionalLearningFragment extends BaseFragment implements View.OnClickListener {
	
	public final static String TAG = ReviewQuestionAdditionalLearningFragment.class.getSimpleName();
	private String mParentId, mAssignmentId, mModuleId;
	private int mRoundNumber, mQuestionIndex, mQuestionTotal;
	private String mQuestionId;
	
	private WebView mExplanation;
	
	private String mBaseUrl;
	
	private boolean mCorrectQuestions;
	private Assignment mAssignment;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mParentId = mArguments.getString("EXTRA_CURRICULUM_PARENT_ID");
		mAssignmentId = mArguments.getString("EXTRA_ASSIGNMENT_ID");	
		mModuleId = mArguments.getString("EXTRA_MODULE_ID");
		mRoundNumber = mArguments.getInt("EXTRA_ROUND");
		mQuestionId = mArguments.getString("EXTRA_QUESTION_ID");
		// Index and total default to 0 when absent; with both at 0 the check index + 1 == total
		// fails, so Next opens the next question screen rather than the round review.
		mQuestionIndex = mArguments.getInt("EXTRA_QUESTION_INDEX", 0);
		mQuestionTotal = mArguments.getInt("EXTRA_QUESTION_TOTAL", 0);
		mCorrectQuestions = mArguments.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_review_question_additional_learning, container, false);
		
		mExplanation = (WebView) v.findViewById(R.id.explanation_webview);
		v.findViewById(R.id.next_question_btn).setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs on the main thread, so this lookup runs there before the question
		// task starts.
		mAssignment = AssignmentDBUtil.get(mContext, mAssignmentId);
		LoadQuestionTask task = new LoadQuestionTask();
		task.execute(mQuestionId);
	}
	
	private class LoadQuestionTask extends AsyncTask<String, Void, RoundQuestion> {
	    @Override
	    protected RoundQuestion doInBackground(String... arg0) {
	        // The question is looked up by its id together with the round number from the
	        // arguments.
	        return RoundQuestionDBUtil.get(mContext, arg0[0], mRoundNumber);
	    }
	    
	    @Override         
	    protected void onPostExecute(RoundQuestion result) {
	    	// The toast is shown even when the activity is already gone; only the finish call
	    	// depends on the activity.
	    	if (result == null) {
	    		Toast.makeText(mContext, R.string.generic_assignment_error, Toast.LENGTH_SHORT).show();
	    		if (getActivity() != null) {
	    			getActivity().finish();
	    		}
	    	} else {
	    		try {
	    			// The base URL is built from the module id argument, not from the loaded
	    			// question, and is kept in mBaseUrl.
	    			mBaseUrl = FileUtils.getResourceDirectory(mContext, mModuleId).toURI().toURL().toString();
	    			
	    			// Script that scales images down to fit the web view
	    			String head = "<script type='text/javascript'>\n<!--\nfunction resizeImage(image) {\n var maxW = window.innerWidth - 20;\n var maxH = maxW * 2 - 20;\n if (image.width > maxW) {\n image.style.width = '90%';\n image.style.height = 'auto';\n }\n if (image.height > maxH) {\n image.style.width = 'auto';\n image.style.height = maxH + 'px';\n } \n }\n-->\n</script>";
	    			String body = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", head, result.moreInfo);
	    			mExplanation.loadDataWithBaseURL(mBaseUrl, body, "text/html", "UTF-8", null);
	    			ImageOverlay.show(mContext, result.moreInfo);
	    		
	    		} catch (MalformedURLException e) {
	    			// The explanation stays empty when the resource URL cannot be built
	    		}
	    	}
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.next_question_btn:
				Intent next;
				// The last question is reached when index + 1 equals the total, e.g. index 9 of
				// 10; then the round review is logged and the round review opens.
				if ((mQuestionIndex + 1) == mQuestionTotal) {
					// Calls toString on mAssignment.assignmentType, so both must be non-null when
					// the last question's Next is pressed.
					EventTracker.tagEvent(mContext, "Finished Round Review", "Assignment Type", mAssignment.assignmentType.toString());
					// The round number is widened to long for the intent factory; the
					// correct-flags value is passed on and the final argument is false.
					next = IntentFactory.getInstance().getRoundReviewIntent(mContext, null, null, mParentId, mModuleId, mAssignmentId, (long) mRoundNumber, mCorrectQuestions, false);
					
				} else {
					// Otherwise the review of the same round continues with the same flags.
					next = IntentFactory.getInstance().getReviewQuestionIntent(mContext, null, null, mParentId, mModuleId, mAssignmentId, (long) mRoundNumber, mCorrectQuestions);
					
				}
				startActivity(next);
				break;
		}
	}
}
