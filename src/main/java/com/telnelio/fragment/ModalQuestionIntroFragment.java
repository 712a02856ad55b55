/*
 * Shows, in a modal screen, the introduction of the first unanswered question of a round, with a
 * button that opens that question. onCreate reads the course, curriculum, chapter, module,
 * assignment and round keys from the arguments. onActivityCreated reads the round from the DB,
 * finds the question's published version, and builds the introduction HTML, with intro images
 * hidden if the question asks for it. It then loads that HTML with the module's resource folder as
 * base URL and passes it to ImageOverlay. The button opens the question screen with the same keys
 * and finishes this activity.
 */
package com.telnelio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.telnelio.R;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlUtil;

import java.net.MalformedURLException;

/**
 * Screen showing a question introduction in a modal window.
 */
public class ModalQuestionIntroFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "ModalQuestionIntroFragment";

	private String mModuleKey;

	private String mCourseKey;
	
	private String mCurriculumKey;
	
	private String mChapterKey;
	
	private String mAssignmentKey;

	private Long mRoundId;
	
	private int mRoundNo;

	private WebView mModalIntro;

	private Button mViewQuestionBtn;
	
	private QuestionResource mRoundQuestion;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
		// getLong returns 0 when the key is absent, so mRoundId is never null here.
		mRoundId = mArguments.getLong("EXTRA_ROUND_ID");
		mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
		mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
		mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
		mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
		mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
		mRoundId = mArguments.getLong("EXTRA_ROUND_ID");

		Log.d("ROUND", TAG + "()" + String.valueOf(mRoundNo));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_modal_question_intro,
				container, false);

		mModalIntro = (WebView) v.findViewById(R.id.modal_intro_webview);
		mViewQuestionBtn = (Button) v.findViewById(R.id.view_question_btn);
		
		/**
		 * When pressing the button, the user goes to the question.
		 */
		mViewQuestionBtn.setOnClickListener(this);

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		RoundManager roundManager = new RoundManager(mContext);

		// The round must exist and have at least one unanswered question; get(0) throws on an
		// empty list.
		mRoundQuestion = roundManager.readByRoundId(mRoundId)
				.getUnansweredQuestions().get(0);
		
		PublishedQuestionManager manager = new PublishedQuestionManager(mContext);

		PublishedQuestionResource publishedQuestion = manager
				.readByPublishedQuestionUri(mRoundQuestion
						.getPublishedQuestionUri());
		
		// Starts empty, so the += in the hiding branch gives the same result as plain assignment.
		String description = "";
		
		if (mRoundQuestion.isHideQuestionIntroImages()) {
			description += HtmlUtil.hideIntroImage(publishedQuestion.getIntroductionParsed(mContext));
		} else {
			description = publishedQuestion.getIntroductionParsed(mContext);
		}

		try {

			description = HtmlUtil.addHtmlHeader(mContext, description);

			String folder;
			// The module's resource folder as a file URL becomes the base URL, so relative image
			// paths in the introduction resolve against it.
			folder = FileUtils.getResourceDirectory(mContext, mModuleKey)
					.toURI().toURL().toString();

			mModalIntro.loadDataWithBaseURL(folder, description,
					"text/html", "UTF-8", null);

			// ImageOverlay receives the same HTML, header included, that the web view loads.
			ImageOverlay.show(mContext, description);

		} catch (MalformedURLException e) {
			// If the folder cannot become a URL, nothing is loaded and only the error is logged.
			Log.e(TAG, e.getMessage());
		}
		
	}

	public void onClick(View v) {
		
		// The same keys and round id received in the arguments are passed on to the question
		// screen.
		Intent intent = IntentFactory.getInstance().getQuestionIntent(mContext, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId, true);
		
		startActivity(intent);
		// Finishing this activity means going back from the question does not return to the
		// introduction.
		getActivity().finish();
		
	}
	
	
	
	

}
