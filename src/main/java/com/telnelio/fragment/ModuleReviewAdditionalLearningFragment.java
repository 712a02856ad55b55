/*
 * Shows extra learning material for one reviewed question, with the question text above the
 * learning unit's more-information text in one WebView, and logs a "Read Media" analytics event.
 * onCreate copies the keys from mArguments, onCreateView finds the WebView, and onActivityCreated
 * does all the loading after both. The question is found by its URI, and its learning unit by the
 * URI the question carries. No module key is passed in; the module comes from the assignment, and
 * its resource directory becomes the base URL.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.manager.PublishedLearningUnitManager;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedLearningUnitResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlFormBuilder;
import com.telnelio.utils.HtmlUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class ModuleReviewAdditionalLearningFragment  extends BaseFragment
{

	public static final String TAG = "ModuleReviewAdditionalLearningFragment";

	private String mAssignmentKey;
	private String mChapterKey;
	private String mCourseKey;
	private String mCurriculumKey;
	/**
	 * Despite the name, this holds the published question URI given to readByPublishedQuestionUri.
	 */
	private String mQuestionId;
	private WebView mExplanation;
	/**
	 * Kept as a field so the analytics event below can use the question's name.
	 */
	private PublishedQuestionResource mModuleQuestion;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
		mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
		mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
		mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
		mQuestionId = mArguments.getString("EXTRA_QUESTION_ID");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_module_review_additional_learning, container, false);
		mExplanation = (WebView) rootView.findViewById(R.id.module_review_additional_learning_webview);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		PublishedQuestionManager questionManager = new PublishedQuestionManager(mContext);
		mModuleQuestion = questionManager.readByPublishedQuestionUri(mQuestionId);
		
		PublishedLearningUnitManager learnUnitManager = new PublishedLearningUnitManager(mContext);
		// The learning unit is found through the URI stored on the question, so the question must
		// be read first.
		PublishedLearningUnitResource learnUnit = learnUnitManager.readByUri(mModuleQuestion.getLearningUnitUri());
		
		// Builds the page in order: the question as header, a line break, the more-information
		// text as body, another break, then close. getResult is read only after close.
		HtmlFormBuilder htmlBuilder = new HtmlFormBuilder();
		htmlBuilder.init();
		htmlBuilder.addAmpHeader(mModuleQuestion.getQuestionParsed(mContext));
		htmlBuilder.breakLine();
		htmlBuilder.addAmpBody(learnUnit.getMoreInformationParsed(mContext));
		htmlBuilder.breakLine();
		htmlBuilder.close();
		
		try
		{
			String explanationdata = htmlBuilder.getResult();
			// Adds the shared HTML header around the built markup.
			explanationdata = HtmlUtil.addHtmlHeader(mContext, explanationdata);
            DisplayAssignmentResource assignment =  new DisplayAssignmentManager(mContext).read(mCourseKey, mAssignmentKey);
			// The base URL is the file URL of the resource directory for the assignment's module
			// curriculum key, so relative references in the HTML resolve to that module's local
			// files.
			URL base = FileUtils.getResourceDirectory(mContext, assignment.getModule().getCurricKey()).toURI().toURL();

			mExplanation.loadDataWithBaseURL(base.toString(), explanationdata, "text/html", "UTF-8", null);
            // The same header-wrapped HTML is also handed to ImageOverlay.
            ImageOverlay.show(mContext, explanationdata);
		}
		catch ( MalformedURLException e)
		{
			// On a bad URL only a log entry is written and the WebView stays empty; the analytics
			// code below still runs.
			Log.e(TAG, e.getMessage());
		}

		DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(mContext);
		PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(mContext);
		DisplayCurriculumManager curriculumManager = new DisplayCurriculumManager(mContext);
		CourseManager courseManager = new CourseManager(mContext);

		// Reads the same assignment again, here for its type and module name in the event.
		DisplayAssignmentResource assignment = assignmentManager.read(mCourseKey, mAssignmentKey);
		DisplayCurriculumResource displayCurriculum = assignment.getModule();
		DisplayCurriculumResource chapter = curriculumManager.read(mCourseKey, mChapterKey);
		// The curriculum, chapter and course are read only to supply their names to the event.
		PublishedCurriculumResource curriculum = publishedCurriculumManager.read(mCourseKey, mCurriculumKey);
		CourseResource course = courseManager.read(mCourseKey);

		//We need to add assignment type, and the course and curriculum and module they are learning.
		EventTracker.tagEvent(mContext,"Read Media",
				"Assignment Type", assignment.getAssignmentType().toString(),
				"Course Name", course.getName(),
				"Curricula Name",curriculum.getName(),
				"Chapter Name", chapter.getName(),
				"Module Name", displayCurriculum.getName(),
				"Question Id", mModuleQuestion.getName(),
				"Location", "ModuleReviewAdditionalLearning");
		
	}
	
	
}
