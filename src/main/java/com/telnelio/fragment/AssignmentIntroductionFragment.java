/*
 * Shows a round's introduction text in a WebView before the question screen opens.
 * onActivityCreated loads the assignment from the database and calls the inherited
 * getCurrentRound. When a response arrives for currentRoundApiRequestId, the current round is read
 * from the database and LearnPathTask fetches its introduction text off the UI thread. If there is
 * no text, the task opens the question screen at once. Otherwise it fills the WebView and labels
 * the button by round number, and a click opens the question screen for mRoundNumber.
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
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.Round;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.RoundDBUtil;
import com.telnelio.fragment.dialog.ProgressDialogFragment;
import com.telnelio.logic.IntentFactory;

/**
 * The intro screen that shows before every round of questions.
 */
public class AssignmentIntroductionFragment extends RoundBaseFragment
		implements View.OnClickListener {
	@SuppressWarnings("unused")
	public static final String TAG = AssignmentIntroductionFragment.class.getSimpleName();


	// Button to move onto question UI
	protected Button mContinueButton;

	// Webview for content
	protected WebView mContentWebview;

    /*
    * Resource Ids 
    */
	// Id of the text we'd like to display on the webview
	protected Integer mContent;
	// Id of the text we'd like to display on the continue button
	protected Integer mContinueButtonText;

	private String mModuleId;
	private String mAssignmentId;
	/**
	 * Written by LearnPathTask.doInBackground and read by onPostExecute and onClick. It stays 0
	 * until the task has run, so 0 is the round passed if the button is clicked sooner.
	 */
	private int mRoundNumber;

	private Assignment mAssignment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Module and assignment ids come from the fragment arguments and are passed unchanged to
		// the question intent.
		mModuleId = mArguments.getString("EXTRA_MODULE_ID");
		mAssignmentId = mArguments.getString("EXTRA_ASSIGNMENT_ID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_learning_girl, container, false);

		mContinueButton = (Button) root.findViewById(R.id.learning_girl_continue);
		mContentWebview = (WebView) root.findViewById(R.id.contentWebview);

		// Either resource id may be null; the Integer overloads then leave the view as inflated.
		// LearnPathTask later replaces both.
		setContent(mContent);
		setContinueButtonText(mContinueButtonText);

		mContinueButton.setOnClickListener(this);

		this.getActivity().setTitle(R.string.module_introduction_text);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAssignment = AssignmentDBUtil.get(mContext, mAssignmentId);
		getCurrentRound(mAssignment, true);
	}

	@Override
	public void onClick(View v) {
		// The null arguments and the false flag are the same as in the task's auto-start path, so
		// both routes open the question screen alike.
		Intent intent = IntentFactory.getInstance().
				getQuestionIntent(mContext, null, null, mParentId, mModuleId, mAssignmentId, (long) mRoundNumber, false);
		startActivity(intent);
		// Finishing removes the intro from the back stack, so Back from the questions does not
		// return here.
		this.getActivity().finish();
	}

	@Override
	public void running(int apiRequestId) {
		// Cancelling while the round is being fetched closes the whole activity, because there is
		// nothing to show without a round.
		showProgressDialog(R.string.getting_round_question, new ProgressDialogFragment.CancelListener() {
			@Override
			public void onCancel() {
				getActivity().finish();
			}
		});
	}

	@Override
	protected void handleResponse(int apiRequestId, Bundle data) {
		hideProgressDialog();
		// Responses for other request ids are ignored apart from hiding the dialog.
		if (apiRequestId == currentRoundApiRequestId) {
			Round currentRound = RoundDBUtil.getCurrentRound(mContext, mAssignmentId);
			LearnPathTask learnPathTask = new LearnPathTask();
			learnPathTask.execute(currentRound);
		}
	}

	@Override
	protected void handleError(int apiRequestId, int errorCode, Bundle data) {
		hideProgressDialog();
		if (apiRequestId == currentRoundApiRequestId) {
			Toast.makeText(mContext, R.string.error_download, Toast.LENGTH_SHORT).show();
		}
	}

	protected class LearnPathTask extends AsyncTask<Round, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute, so the
			// WebView and button text are not updated.
			showProgressDialog(R.string.getting_round_question, new ProgressDialogFragment.CancelListener() {
				@Override
				public void onCancel() {
					cancel(true);
				}
			});
		}

		@Override
		protected String doInBackground(Round... params) {
			Round currentRound = params[0];
			// The round number is stored in the shared field from the background thread, before
			// the intro lookup, so the auto-start path below can use it.
			mRoundNumber = currentRound.roundNumber;

			String assignmentIntro = RoundDBUtil.getAssignmentIntroduction(mContext, mAssignmentId, mRoundNumber);

			// If there is no assignment introduction text just start the question activity
			if (assignmentIntro == null || assignmentIntro.equals("null") || assignmentIntro.equals("")) {
				// No intro means the question screen opens straight from the background thread and
				// this activity finishes.
				Intent intent = IntentFactory.getInstance().
						getQuestionIntent(mContext, null, null, mParentId, mModuleId, mAssignmentId, (long) mRoundNumber, false);

				startActivity(intent);
				getActivity().finish();
				assignmentIntro = null;
			}

			return assignmentIntro;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			setContent(result);

			// Rounds 0 and 1 get the first-set label; round 2 and above get the next-set label.
			if (mRoundNumber < 2) {
				setContinueButtonText(R.string.begin_first_question_set);
			} else {
				setContinueButtonText(R.string.begin_next_question_set);
			}


			hideProgressDialog();

			if (isCancelled()) {
				return;
			}
		}
	}

	/**
	 * Wraps the content in an HTML page whose head defines resizeImage. The function only takes
	 * effect where the content calls it on an image. For example, with window.innerWidth 360, maxW
	 * is 340 and maxH is 660. An image wider than 340 becomes 90% wide, and one taller than 660 is
	 * capped at 660px.
	 */
	private void setContent(String content) {
        // JavaScript injected into the html to resize images to fit within the width/height of the webview
        String mImageResize = "<script type='text/javascript'>\n" +
                "<!--\n" +
                "function resizeImage(image) {\n" +
                " var maxW = window.innerWidth - 20;\n" +
                " var maxH = maxW * 2 - 20;\n" +
                " if (image.width > maxW) {\n" +
                " image.style.width = '90%';\n" +
                " image.style.height = 'auto';\n" +
                " }\n" +
                " if (image.height > maxH) {\n" +
                " image.style.width = 'auto';\n" +
                " image.style.height = maxH + 'px';\n" +
                " } \n" +
                " }\n" +
                "-->\n" +
                "</script>";


        // The content is a format argument, not the format string, so any '%' in it is kept
        // literally. The zero body margin lets the content use the full WebView width.
        String html = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", mImageResize, content);

        mContentWebview.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
	}

	private void setContent(Integer textResId) {
		if (textResId != null) {
			String text = mContext.getResources().getString(textResId);
			setContent(text);
		}
	}

	private void setContinueButtonText(Integer textResId) {
		if (textResId != null) {
			String text = mContext.getResources().getString(textResId);
			mContinueButton.setText(text);
		}
	}

}
