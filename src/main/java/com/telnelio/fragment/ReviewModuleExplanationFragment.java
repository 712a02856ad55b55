/*
 * Shows the review of one question: its text, its first answer, its explanation, two progress
 * widgets, a numbered title and an optional button that opens the more-info page. onCreate reads
 * the assignment id, question id, total and zero-based position from the arguments. onCreateView
 * binds the views and wires the expand toggle and the button, and onActivityCreated starts the
 * background load whose onPostExecute fills everything in. The more-info button is made visible
 * only when the setting allows it, and it is hidden again when the loaded question has no
 * more-info text.
 */
package com.telnelio.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.data.entity.Question;
import com.telnelio.data.util.QuestionDBUtil;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.StringUtils;
import com.telnelio.view.ReviewModuleProgress;
import com.telnelio.view.RoundProgressBar;

import java.net.MalformedURLException;

public class ReviewModuleExplanationFragment extends BaseFragment implements View.OnClickListener{

	public final static String TAG = ReviewModuleExplanationFragment.class.getSimpleName();
	
	private String mAssignmentId, mQuestionId;
	/**
	 * Zero-based index of this question within the set; the title shows it as position + 1.
	 */
	private int position;
	private int totalQuestions;
	
	private RoundProgressBar mRoundProgress;
	private WebView mQuestion, mAnswer, mExplanation;
	private LinearLayout mAnswerLayout;
	private ImageView mExpandButton;
	private ReviewModuleProgress mProgress;
	private Button mAdditionLearningButton;
	private TextView questionTitle;
	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		
  		mAssignmentId = mArguments.getString("EXTRA_ASSIGNMENT_ID");
  		mQuestionId = mArguments.getString("EXTRA_QUESTION_ID");
  		totalQuestions = mArguments.getInt("EXTRA_QUESTION_TOTAL");
  		position = mArguments.getInt("EXTRA_QUESTION_POSITION");
  		
  	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = layoutInflater.inflate(R.layout.fragment_review_module_explanation, container, false);
		
		mRoundProgress = (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
		mExplanation = (WebView) view.findViewById(R.id.webView);
		questionTitle = (TextView) view.findViewById(R.id.question_number);
		mQuestion = (WebView) view.findViewById(R.id.review_assignment_questionwebview);
		mAnswer = (WebView) view.findViewById(R.id.review_assignment_answerwebview);
		mAnswerLayout = (LinearLayout) view.findViewById(R.id.answer_layout);		
		mExpandButton = (ImageView) view.findViewById(R.id.review_assignment_expandimageview);
		// A visible answer panel is collapsed and gets the down arrow; a hidden one is expanded
		// and gets the up arrow.
		mExpandButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				if(mAnswerLayout.getVisibility() == LinearLayout.VISIBLE) {
					
					mExpandButton.setImageResource(R.drawable.btn_arrow_down);
					mAnswerLayout.setVisibility(LinearLayout.GONE);
				} else {
					
					mExpandButton.setImageResource(R.drawable.btn_arrow_up);
					mAnswerLayout.setVisibility(LinearLayout.VISIBLE);
				}
			}
			
		});
		
		mProgress = (ReviewModuleProgress) view.findViewById(R.id.review_assignment_progress);
		mAdditionLearningButton = (Button)view.findViewById(R.id.additional_learning_btn);
		// The button is only ever turned visible here; its starting visibility comes from the
		// layout.
		if(Constants.showAdditionalLearning(mContext)) {
			mAdditionLearningButton.setVisibility(View.VISIBLE);
		}
		mAdditionLearningButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LoadQuestionTask task = new LoadQuestionTask();
        task.execute(mQuestionId);
	}
	
	private class LoadQuestionTask extends AsyncTask<String, Void, Question> {
	    @Override
	    protected Question doInBackground(String... arg0) {
	        return QuestionDBUtil.get(mContext, arg0[0]);
	    }
	    
	    @Override         
	    protected void onPostExecute(Question result) {
	    	
	    	// A null result with a live activity shows a toast and closes it; a null result with
	    	// no activity does nothing.
	    	if(result == null && getActivity() != null) {
	    		
	    		Toast.makeText(mContext, R.string.generic_assignment_error, Toast.LENGTH_SHORT).show();
	    		getActivity().finish();
	    	} else if(result != null && mContext != null){
	    	
	            try {
            		// Relative image paths in all three pages resolve against this file URL of the
            		// module's resource folder.
            		String base = FileUtils.getResourceDirectory(mContext, result.moduleId).toURI().toURL().toString();
            	
            		// Script that scales images down to fit the web view
            		String head = "<script type='text/javascript'>\n<!--\nfunction resizeImage(image) {\n var maxW = window.innerWidth - 20;\n var maxH = maxW * 2 - 20;\n if (image.width > maxW) {\n image.style.width = '90%';\n image.style.height = 'auto';\n }\n if (image.height > maxH) {\n image.style.width = 'auto';\n image.style.height = maxH + 'px';\n } \n }\n-->\n</script>";
            		String body = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", head, result.question);
            		mQuestion.loadDataWithBaseURL(base, body, "text/html", "UTF-8", null);
            		// The overlay receives the whole wrapped question page, script header
            		// included, not the raw question HTML.
            		ImageOverlay.show(mContext, body);
            	
            		// Only the first answer's text is shown, so get(0) requires the question to
            		// carry at least one answer.
            		body = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", head, result.answers.get(0).text);
            		mAnswer.loadDataWithBaseURL(base, body, "text/html", "UTF-8", null);
            	
            		body = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", head, result.explanation);
            		mExplanation.loadDataWithBaseURL(base, body, "text/html", "UTF-8", null);
            	} catch (MalformedURLException e) {
            		Log.e(TAG, e.getMessage());
            	}

              // These steps sit outside the try, so the progress widgets and the title are still
              // set when the base URL cannot be built.
              mRoundProgress.setProgress(totalQuestions,position);
              
              mProgress.setProgress(result.rawResultSequence);
              // For position 2 and total 10 the title reads the prefix string, then 3, then the
              // glue string, then 10.
              questionTitle.setText(mContext.getResources().getString(R.string.question_set_prefix) + 
                                    (position+1) + 
                                    mContext.getResources().getString(R.string.question_set_glue) + 
                                    totalQuestions);
              
              // This overrides the visibility set from the setting, so the button never appears
              // when there is no more-info text to open.
              if(StringUtils.isNullOrEmpty(result.moreInfo)){
            	  
            	  mAdditionLearningButton.setVisibility(View.GONE);
              }
	    	}
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.additional_learning_btn:
				// Only the assignment and question ids are passed; the three arguments before them
				// are null.
				Intent i = IntentFactory.getInstance().getReviewModuleAdditionalLearningIntent(mContext, null, null, null, mAssignmentId, mQuestionId);
				startActivity(i);
				break;
	
			default:
				break;
		}
		
	}
	
}
