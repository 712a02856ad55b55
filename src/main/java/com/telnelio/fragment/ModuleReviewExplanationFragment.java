/*
 * Shows the review of one question: the question, its correct answers and its explanation in three
 * WebViews, plus the number of recorded attempts and an optional button to extra learning
 * material. onCreate copies the keys from mArguments, and onCreateView finds the views and sets
 * the button's first visibility. onActivityCreated runs after that; it loads the question, fills
 * every view and may hide the button again. All three pages share one base URL built from the
 * module's resource directory. The button starts an activity built by IntentFactory, and every
 * time the review is shown it logs a "Read Media" analytics event.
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
import android.widget.TextView;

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
import com.telnelio.data.rest.PublishedAnswerResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedLearningUnitResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.StringUtils;

import java.net.MalformedURLException;

public class ModuleReviewExplanationFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = "ModuleReviewExplanationFragment";

    private String mCourseKey;
    private String mCurriculumKey;
    private String mModuleKey;
    private String mChapterKey;
    private String mAssignmentKey;
    /**
     * The published question URI, used for the lookup and passed on when the additional learning
     * button is pressed.
     */
    private String mQuestionId;

    private WebView mQuestion;
    private WebView mAnswer;
    private WebView mExplanation;
    private TextView mAttempts;
    private Button mAdditionLearningButton;
    private PublishedQuestionResource mModuleQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
        mQuestionId = mArguments.getString("EXTRA_QUESTION_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_module_review_explanation, container, false);

        mExplanation = (WebView) rootView.findViewById(R.id.webView);
        mQuestion = (WebView) rootView.findViewById(R.id.module_review_questionwebview);
        mAnswer = (WebView) rootView.findViewById(R.id.module_review_answerwebview);
        mAttempts = (TextView) rootView.findViewById(R.id.attempts_number);
        mAdditionLearningButton = (Button) rootView.findViewById(R.id.additional_learning_btn);
        // The button is made visible only when this setting allows it; otherwise it keeps the
        // layout's visibility. onActivityCreated may still hide it.
        if(Constants.showAdditionalLearning(mContext))
        {
            mAdditionLearningButton.setVisibility(View.VISIBLE);
        }
        // The listener is attached whatever the visibility, and onClick checks the view id.
        mAdditionLearningButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        String answerhtml;

        PublishedQuestionManager questionManager = new PublishedQuestionManager(mContext);
        mModuleQuestion = questionManager.readByPublishedQuestionUri(mQuestionId);

        // Stays null if the directory cannot be turned into a URL; all three pages are then loaded
        // with that null base.
        String base = null;
        try
        {
            base = FileUtils.getResourceDirectory(mContext, mModuleKey).toURI().toURL().toString();
        }
        catch (MalformedURLException me)
        {
            Log.e(TAG, me.getMessage());
        }
        // Correct answers are joined in list order with no separator, skipping any whose parsed
        // text is the literal "null". For example, answers parsed as "<p>A</p>", "null" and
        // "<p>B</p>" give "<p>A</p><p>B</p>". If none remain, the header is added to an empty
        // string.
        answerhtml = "";

        for (PublishedAnswerResource answerResource : mModuleQuestion.getCorrectAnswers())
        {
            if(!answerResource.getAnswerParsed(mContext).equals("null"))
            {
                answerhtml = answerhtml + answerResource.getAnswerParsed(mContext);
            }
        }

        String question = HtmlUtil.addHtmlHeader(mContext, mModuleQuestion.getQuestionParsed(mContext));
        mQuestion.loadDataWithBaseURL(base, question, "text/html", "UTF-8", null);

        String explanation = "";
        // A null explanation loads an empty page instead of passing null to the header helper.
        if (mModuleQuestion.getExplanationParsed(mContext) != null )
        {
            explanation = HtmlUtil.addHtmlHeader(mContext, mModuleQuestion.getExplanationParsed(mContext));
        }
        mExplanation.loadDataWithBaseURL(base, explanation, "text/html", "UTF-8", null);

        answerhtml = HtmlUtil.addHtmlHeader(mContext, answerhtml);
        mAnswer.loadDataWithBaseURL(base, answerhtml, "text/html", "UTF-8", null);

        // The attempts shown are the number of entries in the question's answer history; three
        // entries display "3".
        mAttempts.setText(String.valueOf(mModuleQuestion.getAnswerHistory().size()));

        PublishedLearningUnitManager learningUnitManager = new PublishedLearningUnitManager(mContext);
        PublishedLearningUnitResource learningUnit = learningUnitManager.readByUri(mModuleQuestion.getLearningUnitUri());

        // Hides the button when the learning unit has no more-information content, overriding the
        // visibility set in onCreateView.
        if(StringUtils.isNullOrEmpty(learningUnit.getMoreInformationRc()))
        {
            mAdditionLearningButton.setVisibility(View.GONE);
        }

        //We need to add assignment type, and the course and curriculum and module they are learning.
        DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(mContext);
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(mContext);
        DisplayCurriculumManager curriculumManager = new DisplayCurriculumManager(mContext);
        CourseManager courseManager = new CourseManager(mContext);

        // The assignment, chapter, curriculum and course are read only to name them in the event.
        DisplayAssignmentResource assignment = assignmentManager.read(mCourseKey, mAssignmentKey);
        DisplayCurriculumResource displayCurriculum = assignment.getModule();
        DisplayCurriculumResource chapter = curriculumManager.read(mCourseKey, mChapterKey);
        PublishedCurriculumResource curriculum = publishedCurriculumManager.read(mCourseKey, mCurriculumKey);
        CourseResource course = courseManager.read(mCourseKey);

        // The Location value tells this screen's events apart from those logged by the additional
        // learning screen.
        EventTracker.tagEvent(mContext,"Read Media",
                "Assignment Type", assignment.getAssignmentType().toString(),
                "Course Name", course.getName(),
                "Curricula Name",curriculum.getName(),
                "Chapter Name", chapter.getName(),
                "Module Name", displayCurriculum.getName(),
                "Question Id", mModuleQuestion.getName(),
                "Location", "RoundReviewExplanation");

    }

    @Override
    public void onClick(View view)
    {
        if( view.getId() == R.id.additional_learning_btn)
        {
            // The module key is not passed on; the intent carries only the course, curriculum,
            // chapter, assignment and question keys.
            Intent intent = IntentFactory.getInstance().getReviewModuleAdditionalLearningIntent(mContext, mCourseKey,
                    mCurriculumKey, mChapterKey, mAssignmentKey, mQuestionId);
            startActivity(intent);
        }
    }
}
