/*
 * Shows a module's introduction once, before its assignment questions. onCreate reads the module,
 * assignment, round and parent ids from the fragment arguments. onActivityCreated loads the
 * module's published curriculum and renders its parsed introduction in a WebView. If the
 * introduction was already seen or is the text "null", it opens the question screen directly and
 * finishes. Tapping continue records the intro as shown for the module key and follows the
 * workflow manager's next destination.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telnelio.R;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.NavigationResult;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.Preferences;

import java.net.MalformedURLException;

public class ModuleIntroductionAssessmentFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = ModuleIntroductionAssessmentFragment.class.getSimpleName();
	private String mParentId;
	private String mModuleKey;
	private long mRoundId;
	private String mAssignmentId;
	private String mAssignmentKey;
	private View moduleintroview;
	private WebView mWebView;
	/**
	 * Whether the intro for mModuleKey was already marked as shown; it is read from preferences in
	 * onActivityCreated.
	 */
	private boolean mModuleIntroStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read here so onActivityCreated and onClick can use them; a missing round
		// id reads as 0.
		mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
		mAssignmentId=mArguments.getString("EXTRA_ASSIGNMENT_ID");
		mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
		mRoundId = mArguments.getLong("EXTRA_ROUND_ID");
		mParentId = mArguments.getString("EXTRA_CURRICULUM_PARENT_ID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		moduleintroview=inflater.inflate(R.layout.fragment_module_introduction, container,false);
		mWebView = (WebView) moduleintroview.findViewById(R.id.module_introduction);
		moduleintroview.findViewById(R.id.continue_assignment).setOnClickListener(this);
		return moduleintroview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PublishedCurriculumManager manager = new PublishedCurriculumManager(mContext);
		PublishedCurriculumResource resource = manager.read(mModuleKey);
		mModuleIntroStatus = Preferences.getModuleIntroStatus(mContext, mModuleKey);
		// The intro is rendered only when it has not been seen and its content is not the literal
		// text "null"; otherwise the user goes straight to the questions.
		if(!mModuleIntroStatus && !resource.getIntroductionRc().equals("null")) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// File access lets the page load files relative to the module's resource directory,
			// which is used as the base URL below.
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent)); //render background transparent
			try {
				// The script defines resizeImage, which shrinks an image wider than the window
				// minus 20 px to 90% width and caps its height at twice that limit minus 20; a 400
				// px window gives maxW 380 and maxH 740.
				final String js = "<script type='text/javascript'>\n"
						+ "<!--\n"
						+ "function resizeImage(image) {\n"
						+ " var maxW = window.innerWidth - 20;\n"
						+ " var maxH = maxW * 2 - 20;\n"
						+ " if (image.width > maxW) {\n"
						+ " image.style.width = '90%';\n"
						+ " image.style.height = 'auto';\n"
						+ " }\n"
						+ " if (image.height > maxH) {\n"
						+ " image.style.width = 'auto';\n"
						+ " image.style.height = maxH + 'px';\n"
						+ " } \n"
						+ " }\n"
						+ "-->\n"
						+ "</script>";
				// Construct HTML + Javascript
				String html = String.format("<html><head>%s</head><body style='margin: 0px;'>%s</body></html>", js, resource.getIntroductionParsed(mContext));
				// The module's resource directory, turned into a file URL, becomes the base URL so
				// relative references in the intro resolve to local files.
				String mBaseUrl = FileUtils.getResourceDirectory(mContext, mModuleKey).toURI().toURL().toString();
				// Load data
				mWebView.loadDataWithBaseURL(mBaseUrl, html, "text/html", "UTF-8", null);
			} catch (MalformedURLException e) {}
		} else {
			// Finishing after starting the question screen keeps this activity off the back stack.
			Intent intent = IntentFactory.getInstance().getQuestionIntent(mContext, null, null, mParentId, mModuleKey, mAssignmentKey, mRoundId, false);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if ( viewId == R.id.continue_assignment) {
			// Mark that the introduction was shown.
			if(!mModuleIntroStatus) {
				// Set before navigating so a later visit to this module skips the intro through
				// the check in onActivityCreated.
				Preferences.setModuleIntroStatus(mContext, mModuleKey, true);
			}
			// Go to the next Workflow destination
			WorkflowManager wm = new WorkflowManager(mContext);
			// The activity finishes before navigate runs, and navigate starts the next screen from
			// mContext.
			NavigationResult nr = wm.onLearnClicked(mAssignmentId, -1, mParentId, mModuleKey, mAssignmentKey, mRoundId);
			getActivity().finish();
			nr.navigate(mContext);
		}
	}
}
