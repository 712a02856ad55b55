/*
 * Shows the questions of one assignment's module, each with the current user's answer history, in
 * a list that is filled by a single server request. onCreate reads the keys from the arguments,
 * and onCreateView inflates the list and a swipe layout that serves only as a progress spinner.
 * onActivityCreated installs an empty adapter and starts an authenticated answer-history request.
 * On success each returned question is matched to its stored published question, given its answers
 * stamped with the user key, saved back and shown in a new adapter, and then an analytics event is
 * tagged from locally read records. Failure or an offline cancel only stops the spinner and clears
 * the pending request.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnelio.R;
import com.telnelio.adapter.ModuleReviewAdapter;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.rest.AnswerHistoryResource;
import com.telnelio.data.rest.AnswerHistoryResourceList;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.data.rest.QuestionHistoryResource;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.AnswerHistoryRequest;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class ModuleReviewFragment extends BaseFragment {
    public static final String TAG = ModuleReviewFragment.class.getSimpleName();

    /**
     * These keys come unchanged from the arguments and are passed to every adapter this fragment
     * builds; a missing extra leaves its key null.
     */
    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mModuleKey;

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private ModuleReviewAdapter mAdapter;

    private String mAssignmentKey;

    /**
     * Holds the request while it is in flight so the offline cancel can stop it; success, failure
     * and cancel all set it back to null.
     */
    private AnswerHistoryRequest mAnserHistoryRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_module_review, container, false);

        mListView = (ListView) v.findViewById(R.id.list_module_review);

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Swiping is disabled so the user cannot start a refresh; the code alone turns the spinner
        // on and off.
        mSwipeLayout.setEnabled(false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with an empty list so the ListView has an adapter before any results arrive;
        // onRequestSuccess replaces it.
        mAdapter = new ModuleReviewAdapter(mContext, mCourseKey, mCurriculumKey, mChapterKey,
                mModuleKey, mAssignmentKey, new ArrayList<PublishedQuestionResource>());
        mListView.setAdapter(mAdapter);

        // The spinner's end offset is 24dp converted to pixels, e.g. 48px at a density of 2.0;
        // every callback below repeats this before it toggles the spinner.
        mSwipeLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                        getResources().getDisplayMetrics()));
        mSwipeLayout.setRefreshing(true);

        // Started here, after onCreateView, because the callbacks touch mSwipeLayout and
        // mListView, which must already exist.
        mAnserHistoryRequest = new AnswerHistoryRequest(null, mContext, mAssignmentKey);
        mSpiceManager.authenticatedExecute(mContext, mAnserHistoryRequest,
                new AnswerHistoryListener(), new AnswerHistoryNoInternet());
    }

    private class AnswerHistoryNoInternet implements KFSpiceManager.OnNetworkOffline {

        @Override
        public void onDownloadStart() {
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                            getResources().getDisplayMetrics()));
            mSwipeLayout.setRefreshing(true);
        }

        @Override
        public void onCancel() {
            // The field is null once the request has finished or been cancelled, so only a pending
            // request is cancelled.
            if (mAnserHistoryRequest != null) {
                mAnserHistoryRequest.cancel();
                mAnserHistoryRequest = null;
            }
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                            getResources().getDisplayMetrics()));
            mSwipeLayout.setRefreshing(false);
        }

    }

    private class AnswerHistoryListener implements RequestListener<AnswerHistoryResourceList>
    {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                            getResources().getDisplayMetrics()));
            mSwipeLayout.setRefreshing(false);
            // Cleared so a later offline cancel does not try to cancel a request that has already
            // ended.
            mAnserHistoryRequest = null;
        }

        @Override
        public void onRequestSuccess(AnswerHistoryResourceList resultList) {
            mAnserHistoryRequest = null;

            ArrayList<PublishedQuestionResource> questions = new ArrayList<PublishedQuestionResource>();
            PublishedQuestionManager publishedQuestionManager = new PublishedQuestionManager(
                    mContext);
            // A null result keeps the empty adapter, but the spinner is still stopped and the
            // event still tagged below.
            if (resultList != null) {
                for (QuestionHistoryResource question : resultList.getItems()) {
                    // Each server item is matched to the locally stored question through its
                    // published-question URI.
                    PublishedQuestionResource questionResource = publishedQuestionManager
                            .readByPublishedQuestionUri(question.getPublishedQuestionUri());
                    for (AnswerHistoryResource resultChoice : question.getAnswerHistory()) {
                        // Every answer is stamped with the signed-in user's key before it is
                        // attached and stored.
                        resultChoice.setUserKey(Preferences.getUserKey(mContext));
                    }

                    questionResource.setAnswerHistory(question.getAnswerHistory());
                    // Saved so the local question record carries the fetched answer history.
                    publishedQuestionManager.update(questionResource);

                    questions.add(questionResource);
                }

                // A new adapter is built over the filled list instead of the first one being
                // changed.
                mAdapter = new ModuleReviewAdapter(mContext, mCourseKey, mCurriculumKey,
                        mChapterKey, mModuleKey, mAssignmentKey, questions);
                mListView.setAdapter(mAdapter);
            }
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                            getResources().getDisplayMetrics()));
            mSwipeLayout.setRefreshing(false);

            DisplayAssignmentManager displayAssignmentManager = new DisplayAssignmentManager(
                    mContext);
            PublishedCurriculumManager curriculumManager = new PublishedCurriculumManager(mContext);
            DisplayCurriculumManager chapterManager = new DisplayCurriculumManager(mContext);
            CourseManager courseManager = new CourseManager(mContext);

            DisplayAssignmentResource assignmentResource = displayAssignmentManager.read(mCourseKey,
                    mAssignmentKey);
            // The module name is taken from the assignment record rather than looked up by
            // mModuleKey.
            DisplayCurriculumResource moduleResource = assignmentResource.getModule();
            DisplayCurriculumResource chapterResource = chapterManager.read(mCourseKey,
                    mChapterKey);
            PublishedCurriculumResource publishedCurriculum = curriculumManager.read(mCourseKey,
                    mCurriculumKey);
            CourseResource courseResource = courseManager.read(mCourseKey);

            // Arguments after the event name are label and value pairs, one pair for each
            // property.
            EventTracker.tagEvent(mContext, "Reviewed Module",
                    "Assignment Type", assignmentResource.getAssignmentType().toString(),
                    "Assigment Status", EventTracker.getEnumValue(assignmentResource
                            .getAssignmentStatus()),
                    "Course Name", courseResource.getName(),
                    "Curricula Name", publishedCurriculum.getName(),
                    "Chapter Name", chapterResource.getName(),
                    "Module Name", moduleResource.getName());
        }
    }

}
