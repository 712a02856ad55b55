/*
 * Shows a question's additional learning content in a WebView during round review, with a button
 * that moves on to the next question. It extends RoundReviewExplanationFragment and uses its
 * inherited fields and onNextQuestionClick. It overrides showExplanation to render the learning
 * unit's more-information content, logging a Read Media event each time.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dd.CircularProgressButton;
import com.telnelio.R;
import com.telnelio.data.rest.PublishedLearningUnitResource;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlUtil;

import java.net.MalformedURLException;

public class RoundReviewAdditionalLearningFragment extends RoundReviewExplanationFragment implements View.OnClickListener {

    public static final String TAG = RoundReviewAdditionalLearningFragment.class.getSimpleName();

    private WebView mExplanation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_round_review_additional_learning, container, false);
        mExplanation = (WebView) v.findViewById(R.id.explanation_webview);
        // The button is bound to this fragment and also stored in the inherited mNextButton field.
        v.findViewById(R.id.next_question_btn).setOnClickListener(this);
        mNextButton = (CircularProgressButton) v.findViewById(R.id.next_question_btn);
        mNextButton.setOnClickListener(this);
        return v;
    }

    @Override
    protected void showExplanation(PublishedLearningUnitResource learningUnitResource) {
        // here we have to use the more information content
        EventTracker.tagEvent(mContext, "Read Media", "Assignment Type", mAssignment.getAssignmentType().toString(),
                "Course Name", mCourse.getName(), "Curricula Name", mCurriculum.getName(),
                "Chapter Name", mChapter.getName(), "Module Name", mModule.getName(),
                "Round Number", "" + mRoundId,
                "Question Id", mModuleQuestion.getName(),
                "Location", "RoundReviewAdditionalLearning");
        try {
            // Uses the more-information part of the learning unit and wraps it in the app's HTML
            // header.
            String content = learningUnitResource.getMoreInformationParsed(mContext);
            content = HtmlUtil.addHtmlHeader(mContext, content);

            // The module's resource directory, as a URL, becomes the base, so relative paths in
            // the content resolve to files stored for mModuleKey.
            mBaseUrl = FileUtils.getResourceDirectory(mContext, mModuleKey).toURI().toURL().toString();

            mExplanation.loadDataWithBaseURL(mBaseUrl, content, "text/html", "UTF-8", null);

            // ImageOverlay receives the same HTML string as the WebView.
            ImageOverlay.show(mContext, content);


        } catch (MalformedURLException e) {
            // A bad directory URL leaves the WebView unloaded; only a debug log records it.
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the next button is handled; other ids are ignored.
        if (view.getId() == R.id.next_question_btn) {
            onNextQuestionClick();
        }
    }
}
