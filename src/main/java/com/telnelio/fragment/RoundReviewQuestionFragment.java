/*
 * Shows the review of one question from a round. Once the activity exists, it loads the round and
 * takes the first unreviewed question, filtered by the correct-flags argument. It then resolves
 * that question's published question and answers and renders them. The result is a colored header
 * plus an HTML page with the question, its correct answers and the user's selections, shown in a
 * WebView. Each render also records the review start time on the question's response record. The
 * explanation button opens the explanation screen with the same keys and ids and finishes the
 * hosting activity.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.manager.QuestionResponseManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.AnswerResource;
import com.telnelio.data.rest.PublishedAnswerResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.QuestionResponseResource;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlFormBuilder;
import com.telnelio.utils.HtmlUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;

public class RoundReviewQuestionFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "RoundReviewQuestionFragment";

    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mModuleKey;
    private String mAssignmentKey;
    private String mBaseUrl;

    private Long mRoundId;
    private Long mQuestionId;

    private PublishedQuestionResource mModuleQuestion;
    private ArrayList<PublishedAnswerResource> mModuleAnswers;
    private QuestionResource mRoundQuestion;
    /**
     * Passed both to the unreviewed-question filter and to the explanation intent, so both screens
     * work on the same set of questions.
     */
    private boolean mCorrectQuestions;

    private TextView mHeader;
    private WebView mQuestionWebView;
    private Button mExplanationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
        // Bundle.getLong yields 0 when the key is absent, so a missing round id reaches
        // RoundManager as 0 rather than null.
        mRoundId = mArguments.getLong("EXTRA_ROUND_ID");
        mCorrectQuestions = mArguments.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_round_review_question, container, false);

        mHeader = (TextView) view.findViewById(R.id.review_question_header);
        // Kept invisible until fillInWebview has chosen its color and text.
        mHeader.setVisibility(View.INVISIBLE);

        mQuestionWebView = (WebView) view.findViewById(R.id.questionwebview);

        mExplanationButton = (Button) view.findViewById(R.id.explanation_btn);
        mExplanationButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get(0) needs at least one unreviewed question for this round; an empty list throws
        // IndexOutOfBoundsException here.
        mRoundQuestion = new RoundManager(mContext).readByRoundId(mRoundId)
                .getUnreviewedQuestions(mCorrectQuestions).get(0);
        mQuestionId = mRoundQuestion.getQuestionId();
        mModuleQuestion = new PublishedQuestionManager(mContext).readByPublishedQuestionUri(mRoundQuestion.getPublishedQuestionUri());
        // This list is read by position in fillInWebview, in step with the round question's answer
        // list, so both must hold the same answers in the same order.
        mModuleAnswers = mModuleQuestion.getRoundAnswers(mRoundQuestion);
        fillInWebview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.explanation_btn: {
                startActivity(IntentFactory.getInstance().getReviewQuestionExplanation(mContext, mCourseKey, mCurriculumKey, mChapterKey,
                        mModuleKey, mAssignmentKey, mRoundId, mQuestionId, mCorrectQuestions));
                // Finishing the activity replaces this review screen with the explanation screen
                // instead of leaving it on the back stack.
                getActivity().finish();
                break;
            }
        }
    }

    private void fillInWebview() {

        HtmlFormBuilder htmlBuilder = new HtmlFormBuilder();
        htmlBuilder.init();

        int userAnswerSize = mRoundQuestion.getSelectedAnswers().size();
        int userCorrectAnswerSize = mRoundQuestion.getSelectedCorrectAnswers().size();
        int questionCorrectAnswerSize = mRoundQuestion.getCorrectAnswers().size();

        // set resourceHeader
        if (0 == userAnswerSize) {
            mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_dont_know));
            mHeader.setText(R.string.review_question_header_dont_know);
        } else if (questionCorrectAnswerSize == userCorrectAnswerSize && userAnswerSize == questionCorrectAnswerSize) {
            mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_correct));
            // An unsure pick gets its own wording in the correct and incorrect cases, but the
            // color still follows correctness.
            if (QuestionResource.QuestionConfidence.OneAnswerPartSure.equals(mRoundQuestion.getQuestionConfidence())) {
                mHeader.setText(R.string.question_answer_was_unsure_correct_text);
            } else {
                mHeader.setText(R.string.review_question_header_correct);
            }
        } else if (0 == userCorrectAnswerSize) {
            mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_incorrect));
            if (QuestionResource.QuestionConfidence.OneAnswerPartSure.equals(mRoundQuestion.getQuestionConfidence())) {
                mHeader.setText(R.string.question_answer_was_unsure_incorrect_text);
            } else {
                mHeader.setText(getResources().getQuantityText(
                        R.plurals.review_question_header_incorrect, userAnswerSize));
            }
        } else if (userCorrectAnswerSize > 0) {
            mHeader.setBackgroundColor(mContext.getResources().getColor(R.color.review_one_answer_correct));
            mHeader.setText(R.string.review_question_header_one_answer_correct);
        }
        mHeader.setVisibility(View.VISIBLE);

        // set resourceBody
        htmlBuilder.addAmpHeader(mModuleQuestion.getQuestionParsed(mContext));
        htmlBuilder.breakLine();

        htmlBuilder.addAmpBody(getString(R.string.review_correct_answers_html));
        // Index i selects the same position in mModuleAnswers, so only the correct entries of the
        // round's answer list are printed.
        for (int i = 0; i < mRoundQuestion.getAnswerList().size(); i++) {
            if (mRoundQuestion.getAnswerList().get(i).isCorrect()) {
                htmlBuilder.addAmpBody(mModuleAnswers.get(i).getAnswerParsed(mContext));
                htmlBuilder.breakLine();
            }
        }

        if (userAnswerSize > 0) {
            htmlBuilder.addAmpBody(getResources().getQuantityString(R.plurals.review_your_answers, userAnswerSize));
        } else {
            htmlBuilder.addAmpBody(getResources().getQuantityString(R.plurals.review_your_answers, 1));
            htmlBuilder.addAmpBody(getResources().getString(R.string.question_i_dont_know));
        }

        // Selected answers are looked up by their published URI rather than by position.
        for (AnswerResource answer : mRoundQuestion.getSelectedAnswers()) {
            htmlBuilder.addAmpBody(mModuleQuestion.getAnswerBy(answer.getPublishedAnswerUri()).getAnswerParsed(mContext));
        }
        htmlBuilder.breakLine();

        // The builder is closed before its result is read.
        htmlBuilder.close();
        try {
            String payload = HtmlUtil.addHtmlHeader(mContext, htmlBuilder.getResult());
            // The module's resource directory becomes the base URL, so relative references inside
            // the HTML resolve to files in that directory.
            mBaseUrl = FileUtils.getResourceDirectory(mContext, mModuleKey).toURI().toURL().toString();
            mQuestionWebView.loadDataWithBaseURL(mBaseUrl, payload, "text/html", "UTF-8", null);
            // If the URL conversion above throws, control skips both the WebView load and this
            // call.
            ImageOverlay.show(mContext, payload);
        } catch (MalformedURLException e) {
        }

        QuestionResponseManager questionResponseManager = new QuestionResponseManager(mContext);
        // readOrCreate guarantees a record for this round and question. Each render then
        // overwrites its review start time with the current time and saves it.
        QuestionResponseResource qrr = questionResponseManager.readOrCreate(mRoundQuestion.getRoundId(), mRoundQuestion.getQuestionId());
        qrr.setReviewStartRawDate(new Date());
        questionResponseManager.createOrUpdate(qrr);
    }

}
