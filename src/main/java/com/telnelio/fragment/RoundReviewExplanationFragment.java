/*
 * Shows the explanation for one question while a round is reviewed, then moves the review on to
 * the next question. When the activity is created, it reads the round, question, assignment,
 * curriculum and course records from local managers. It builds an HTML page from the first correct
 * answer and the explanation and loads it into a WebView. Pressing next stamps the review end
 * time, saves the question locally and sends the response. On success it opens the next unreviewed
 * question or, when none remain, marks the round reviewed and opens the round review screen. The
 * click handlers read fields that onActivityCreated fills, so that method must run first.
 */
package com.telnelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.manager.PublishedLearningUnitManager;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.manager.QuestionManager;
import com.telnelio.data.manager.QuestionResponseManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.AnswerResource;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedLearningUnitResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.QuestionResponseResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.logic.IntentFactory;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.AnswerQuestionRequest;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlFormBuilder;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.StringUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.MalformedURLException;
import java.util.Date;

public class RoundReviewExplanationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "RoundReviewExplanationFragment";
    private View mAdditionalLearning;
    private WebView mAnswerWebView;
    private String mQuestionExplanation;
    /**
     * Holds the request that is currently sending this question's response. Success, failure and
     * offline cancel all set it back to null.
     */
    private AnswerQuestionRequest mAnswerQuestionRequest = null;
    protected CircularProgressButton mNextButton;

    protected RoundResource mRound;
    protected QuestionResource mRoundQuestion;
    protected String mCourseKey;
    protected String mCurriculumKey;
    protected String mModuleKey;
    protected String mAssignmentKey;
    protected Long mRoundId;
    protected Long mQuestionId;
    protected String mChapterKey;
    protected DisplayAssignmentResource mAssignment;
    protected DisplayCurriculumResource mModule;
    protected DisplayCurriculumResource mChapter;
    protected PublishedQuestionResource mModuleQuestion;
    protected PublishedCurriculumResource mCurriculum;
    protected CourseResource mCourse;
    protected String mBaseUrl;
    /**
     * Passed to getUnreviewedQuestions to choose which questions still count as unreviewed. It is
     * also forwarded into every intent, so the following screens apply the same filter.
     */
    protected boolean mCorrectQuestions;
    protected int mUnreviewedTotal;
    protected int mTotalQuestions;
    /**
     * One-based position of this question in the review, used as the question order in tracked
     * events. For example, with 10 questions and 7 still unreviewed, 10 - 7 + 1 = 4.
     */
    protected int mReviewedQuestions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle defaults apply to missing keys: the string keys come back null, the two ids 0 and
        // the flag false.
        mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
        mRoundId = mArguments.getLong("EXTRA_ROUND_ID");
        mQuestionId = mArguments.getLong("EXTRA_QUESTION_ID");
        mCorrectQuestions = mArguments.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_round_review_explanation, container, false);
        mAnswerWebView = (WebView) view.findViewById(R.id.answerWebView);
        mAdditionalLearning = view.findViewById(R.id.additional_learning_btn);
        // Hiding the button only when the setting is off; showExplanation can also hide it later
        // when the learning unit has no extra content.
        if(!Constants.showAdditionalLearning(mContext)){
            mAdditionalLearning.setVisibility(View.GONE);
        }
        mAdditionalLearning.setOnClickListener(this);
        mNextButton = (CircularProgressButton) view.findViewById(R.id.next_question_btn);
        mNextButton.setOnClickListener(this);
        // In indeterminate mode the button shows a spinner while progress is between 0 and 100.
        // Progress 0 is the idle state, onNextQuestionClick sets 50, and a failed request sets -1
        // for the error state.
        mNextButton.setIndeterminateProgressMode(true);
        mNextButton.setProgress(0);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayAssignmentManager displayAssignmentManager = new DisplayAssignmentManager(mContext);
        RoundManager roundManager = new RoundManager(mContext);
        QuestionManager roundQuestionManager = new QuestionManager(mContext);
        PublishedQuestionManager moduleQuestionManager = new PublishedQuestionManager(mContext);
        PublishedLearningUnitManager publishedLearningUnitManager = new PublishedLearningUnitManager(mContext);
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(mContext);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(mContext);
        CourseManager courseManager = new CourseManager(mContext);

        mRound = roundManager.readByRoundId(mRoundId);
        // These counts are taken before the current question's response is sent, so the unreviewed
        // total still reflects the state read at this point.
        mUnreviewedTotal = mRound.getUnreviewedQuestions(mCorrectQuestions).size();
        mTotalQuestions = mRound.getQuestionList().size();
        mReviewedQuestions = mTotalQuestions - mUnreviewedTotal + 1;

        mRoundQuestion = roundQuestionManager.readByQuestionId(mRoundId,mQuestionId);
        mRound = roundManager.readByRoundId(mRoundId);
        mAssignment = displayAssignmentManager.read(mCourseKey, mAssignmentKey);
        mModule = displayCurriculumManager.read(mCourseKey, mModuleKey);
        mChapter = displayCurriculumManager.read(mCourseKey, mChapterKey);

        mCurriculum = publishedCurriculumManager.read(mCourseKey, mCurriculumKey);
        mCourse = courseManager.read(mCourseKey);
        mModuleQuestion = moduleQuestionManager.readByPublishedQuestionUri(mRoundQuestion.getPublishedQuestionUri());
        PublishedLearningUnitResource learningUnit = publishedLearningUnitManager.readByUri(mModuleQuestion.getLearningUnitUri());
        showExplanation(learningUnit);
        // With exactly one unreviewed question left, the label changes to finish. This matches the
        // branch in nextQuestion that ends the round once nothing is left unreviewed.
        if (mRound.getUnreviewedQuestions(mCorrectQuestions).size() == 1) {
            mNextButton.setText(R.string.review_finish_review);
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.additional_learning_btn:
                // Records the event with the same context fields as the other events, including
                // this question's position among all questions in the round.
                EventTracker.tagEvent(mContext, "Opened Additional Learning",
                        "Assignment Type", mAssignment.getAssignmentType().toString(),
                        "Assigment Status", EventTracker.getEnumValue(mAssignment.getAssignmentStatus()),
                        "Course Name", mCourse.getName(),
                        "Curricula Name", mCurriculum.getName(),
                        "Chapter Name", mChapter.getName(),
                        "Module Name", mModule.getName(),
                        "Round Number", "" + mRoundId,
                        "Question Id", mModuleQuestion.getName(),
                        "Question Order", EventTracker.getQuestionOrder(mReviewedQuestions, mTotalQuestions));
                // Starts additional learning with the same keys, round id and question id. It then
                // finishes this activity, so the new screen takes its place instead of stacking on
                // top of it.
                startActivity(IntentFactory.getInstance().getReviewQuestionAdditionalLearningIntent(mContext,
                        mCourseKey, mCurriculumKey, mChapterKey,mModuleKey, mAssignmentKey, mRoundId, mQuestionId, mCorrectQuestions));
                getActivity().finish();
                break;
            case R.id.next_question_btn:
                onNextQuestionClick();
                break;
        }
    }

    protected void showExplanation(PublishedLearningUnitResource learningUnit) {

        EventTracker.tagEvent(mContext, "Read Media",
                "Assignment Type", mAssignment.getAssignmentType().toString(),
                "Course Name", mCourse.getName(),
                "Curricula Name", mCurriculum.getName(),
                "Chapter Name", mChapter.getName(),
                "Module Name", mModule.getName(),
                "Round Number", "" + mRoundId,
                "Question Id", mModuleQuestion.getName(),
                "Location", "RoundReviewExplanation");

        // The page holds the first correct answer as a header, a line break, then the explanation
        // body. Either part is skipped when its source is missing.
        HtmlFormBuilder builder = new HtmlFormBuilder();
        builder.init();
        // Only the first correct answer is shown. A null or empty list leaves the header out.
        if (mRoundQuestion.getCorrectAnswers() != null && mRoundQuestion.getCorrectAnswers().size() > 0) {
            AnswerResource correctAnswer = mRoundQuestion.getCorrectAnswers().get(0);
            builder.addAmpHeader(mModuleQuestion.getAnswerBy(correctAnswer.getPublishedAnswerUri())
                    .getAnswerParsed(mContext));
            builder.breakLine();
        }
        try {
            if (mModuleQuestion.getExplanationParsed(mContext) != null) {
                // The module's resource directory, as a file URL, becomes the base URL so relative
                // paths in the explanation resolve against it. If the explanation is null,
                // mBaseUrl stays null and the page loads with no base URL.
                mBaseUrl = FileUtils.getResourceDirectory(mContext, mModuleKey).toURI().toURL().toString();
                // If building the URL throws, the explanation and its line break are left off the
                // page.
                mQuestionExplanation = mModuleQuestion.getExplanationParsed(mContext);
                builder.addAmpBody(mQuestionExplanation);
                builder.breakLine();
            }
        } catch (MalformedURLException e) {
            // Without a base URL the explanation is left out
        }
        builder.close();
        // The additional learning button is hidden whenever the learning unit has no
        // more-information content, even if the setting allows it.
        if (StringUtils.isNullOrEmpty(learningUnit.getMoreInformationRc())) {
            mAdditionalLearning.setVisibility(View.GONE);
        }
        // The same final HTML, with its added header, goes both to the WebView and to
        // ImageOverlay.show.
        String txt = HtmlUtil.addHtmlHeader(mContext, builder.getResult());
        mAnswerWebView.loadDataWithBaseURL(mBaseUrl, txt, "text/html", "UTF-8", null);
        ImageOverlay.show(mContext, txt);
    }

    /**
     * The response and question are saved locally before the network request is sent. The recorded
     * review end time and review seconds are kept even if sending fails.
     */
    protected void onNextQuestionClick(){
        mNextButton.setProgress(50);
        QuestionResponseManager questionResponseManager = new QuestionResponseManager(mContext);
        // Looks up the response for this round and question, creating one if none exists. The end
        // date is stamped and saved before getReviewSeconds is read from it.
        QuestionResponseResource questionResponse = questionResponseManager.readOrCreate(mRoundQuestion.getRoundId(), mRoundQuestion.getQuestionId());
        questionResponse.setReviewEndRawDate(new Date());
        questionResponseManager.createOrUpdate(questionResponse);
        QuestionManager questionManager = new QuestionManager(mContext);
        mRoundQuestion.setReviewSeconds(questionResponse.getReviewSeconds());
        // prepare is called on the question before it is written back with the copied review
        // seconds.
        mRoundQuestion.prepare();
        questionManager.update(mRoundQuestion);

        mAnswerQuestionRequest = new AnswerQuestionRequest(questionResponse, mContext, mRoundId, mRoundQuestion.getQuestionId());
        // AnswerResponse handles the server result. NoInternetListener is the callback this spice
        // manager call takes for the offline case.
        mSpiceManager.authenticatedExecute(mContext, mAnswerQuestionRequest, new AnswerResponse(),
                new NoInternetListener());
    }

    /**
     * Called only after the answer request succeeds. It decides whether the review goes on to
     * another question or ends the round.
     */
    protected void nextQuestion() {
        mNextButton.setEnabled(true);
        RoundManager roundManager = new RoundManager(mContext);
        // The round is read from storage again instead of reusing the copy loaded when the
        // activity was created, so the unreviewed count comes from what is stored now.
        mRound = roundManager.readByRoundId(mRoundId);

        Intent questionIntent;
        // Any unreviewed question left sends the user back to the question screen, which picks the
        // next one.
        if (mRound.getUnreviewedQuestions(mCorrectQuestions).size() > 0) {
            questionIntent = IntentFactory.getInstance().getReviewQuestionIntent(mContext, mCourseKey,
                    mCurriculumKey,mChapterKey, mModuleKey, mAssignmentKey, mRoundId, mCorrectQuestions);
        } else {
            EventTracker.tagEvent(mContext, "Completed Round",
                    "Assignment Type", mAssignment.getAssignmentType().toString(),
                    "Assigment Status", EventTracker.getEnumValue(mAssignment.getAssignmentStatus()),
                    "Course Name", mCourse.getName(),
                    "Curricula Name", mCurriculum.getName(),
                    "Chapter Name", mChapter.getName(),
                    "Module Name", mModule.getName(),
                    "Round Number", "" + mRound.getRoundNumber());
            // The reviewed flag is saved before the round review screen opens for the same round.
            // The last intent argument is passed as false.
            mRound.setReviewed(true);
            roundManager.update(mRound);
            questionIntent = IntentFactory.getInstance().getRoundReviewIntent(mContext, mCourseKey,
                    mCurriculumKey,mChapterKey, mModuleKey, mAssignmentKey, mRoundId, mCorrectQuestions, false);
        }

        Activity activity = getActivity();
        // The callback can arrive after the fragment has detached or the activity is closing. In
        // that case no navigation happens, which avoids calling startActivity with no activity.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            startActivity(questionIntent);
        }
    }

    /**
     * Receives the result of the answer request and runs on the fragment's fields.
     */
    private class AnswerResponse implements RequestListener<QuestionResponseResource> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Shows a retry message and puts the button into its error state. The local saves made
            // before sending stay in place.
            Toast.makeText(mContext, R.string.error_try_again_message, Toast.LENGTH_SHORT).show();
            Log.e("Answer response", exception.getMessage());
            mAnswerQuestionRequest = null;
            mNextButton.setProgress(-1);
        }

        @Override
        public void onRequestSuccess(QuestionResponseResource result) {
            // Clears the request, records the review with the seconds spent (both as a bucket and
            // as the raw value), then navigates.
            mAnswerQuestionRequest = null;
            EventTracker.tagEvent(mContext, "Reviewed Question",
                    "Assignment Type", mAssignment.getAssignmentType().toString(),
                    "Assigment Status", EventTracker.getEnumValue(mAssignment.getAssignmentStatus()),
                    "Course Name", mCourse.getName(),
                    "Curricula Name", mCurriculum.getName(),
                    "Chapter Name", mChapter.getName(),
                    "Module Name", mModule.getName(),
                    "Round Number", "" + mRoundId,
                    "Question Id", mModuleQuestion.getName(),
                    "Question Order", EventTracker.getQuestionOrder(mReviewedQuestions, mTotalQuestions),
                    "Time Spent", EventTracker.bucketAnwseredQuestion.getBucket(mRoundQuestion.getReviewSeconds()),
                    "Real Time", String.valueOf(mRoundQuestion.getReviewSeconds()));
            nextQuestion();
        }
    }

    /**
     * The offline callback does nothing when a download starts. On cancel, it re-enables the next
     * button and drops the stored request.
     */
    private class NoInternetListener implements KFSpiceManager.OnNetworkOffline {
        @Override
        public void onDownloadStart() {

        }
        @Override
        public void onCancel() {
            mNextButton.setEnabled(true);
            if (mAnswerQuestionRequest != null) {
                mAnswerQuestionRequest = null;
            }
        }
    }
}
