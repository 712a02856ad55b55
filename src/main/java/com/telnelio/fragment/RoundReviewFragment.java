/*
 * Shows the outcome of one round as a count per answer category, then moves the learner on to
 * reviewing questions or to the next round. onCreate copies keys from the arguments;
 * onActivityCreated loads the assignment, chapter, curriculum and course from local managers, and
 * gets the round either from the local store or, when FORCE_REFRESH is set, from a network request
 * whose listener later runs the same calcResults, displayResults, showButtonsCheckboxes sequence.
 * Moving on marks the round reviewed, saves it and requests the next round, whose success listener
 * navigates through WorkflowManager. The next button, the correct-review button and onStop can
 * each start that request, and mustCallOnStop stops onStop from repeating one a button already
 * made. The SwipeRefreshLayout serves only as a spinner while requests run.
 */
package com.telnelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.fragment.dialog.RateUsDialog;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.NavigationResult;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.robospice.listeners.CurrentRoundListener;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.CurrentRoundRequest;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Date;

/**
 * Implements View.OnClickListener for the next button only; the correct-review button uses its own
 * anonymous listener.
 */
public class RoundReviewFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = RoundReviewFragment.class.getSimpleName();

    /**
     * Keys and flags copied from the fragment arguments in onCreate; mRoundId is the round read
     * locally when no refresh is forced, and the id handed to WorkflowManager by onClick.
     */
    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mModuleKey;
    private String mAssignmentKey;
    private Long mRoundId;
    /**
     * Passed as displayCorrectFlags to WorkflowManager; showButtonsCheckboxes forces it to true
     * once the round is reviewed or all correct.
     */
    private boolean mCorrectQuestions;
    /**
     * When true the round is fetched over the network instead of read from RoundManager.
     */
    private boolean mRefresh;

    /**
     * Entities loaded in onActivityCreated; mRound stays null until the local read or the refresh
     * request delivers it, which onStop checks before use.
     */
    private DisplayAssignmentResource mAssignment;
    private RoundResource mRound;
    private DisplayCurriculumResource mModule;
    private DisplayCurriculumResource mChapter;
    private PublishedCurriculumResource mCurriculum;
    private CourseResource mCourse;

    /**
     * Per-category tallies filled by calcResults; they are never reset, so each fragment instance
     * relies on calcResults running once.
     */
    private int mTotalCorrect;
    private int mTotalIncorrect;
    private int mTotalDontKnowYet;
    private int mTotalOneCorrect;
    private int mTotalOneAnswerPartSureCorrect;
    private int mTotalOneAnswerPartSureIncorrect;

    /**
     * Value text and check icon for each result category; the check icons appear only once the
     * round is reviewed or all correct.
     */
    private TextView mCorrect;
    private TextView mIncorrectTotal;
    private TextView mDontKnowTotal;
    private TextView mOneAnswerCorrectTotal;
    private TextView mOneAnswerPartSureCorrectTotal;
    private TextView mOneAnswerPartSureIncorrectTotal;
    private ImageView mCorrectCheck;
    private ImageView mIncorrectCheck;
    private ImageView mDontKnowCheck;
    private ImageView mOneAnswerCorrectCheck;
    private ImageView mOneAnswerPartSureCorrectCheck;
    private ImageView mOneAnswerPartSureIncorrectCheck;
    private LinearLayout resultLayout;
    private TextView mNextButtonText;
    /**
     * Paired text and check column containers per category, reweighted by resizeLayout when any
     * check is shown.
     */
    private RelativeLayout incorrectTextviewLayout;
    private RelativeLayout incorrectCheckLayout;
    private RelativeLayout dontKnowTextviewLayout;
    private RelativeLayout dontKnowCheckLayout;
    private RelativeLayout oneAnswerCorrectTextviewLayout;
    private RelativeLayout oneAnswerCorrectCheckLayout;
    private RelativeLayout correctTextviewLayout;
    private RelativeLayout correctCheckLayout;
    private RelativeLayout oneAnswerPartSureCorrectTextviewLayout;
    private RelativeLayout oneAnswerPartSureCorrectCheckLayout;
    private RelativeLayout oneAnswerPartSureIncorrectTextviewLayout;
    private RelativeLayout oneAnswerPartSureIncorrectCheckLayout;

    protected int mApiRequestId = -1;
    private View mCorrectViewBtn;

    private boolean mustCallOnStop;
    /**
     * True when every question in the round is in its correct list; it lets the learner move on
     * even with unreviewed questions left.
     */
    private boolean mAllCorrect;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The in-flight round request, cleared by ProgressListener.onCancel and by
     * RefreshRoundListener on either outcome.
     */
    private CurrentRoundRequest mCurrentRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays true until onClick or reviewCorrect has requested the next round itself.
        mustCallOnStop = true;

        // Bundle.getLong returns 0 when EXTRA_ROUND_ID is absent, and getBoolean returns false for
        // a missing flag.
        mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
        mRoundId = mArguments.getLong("EXTRA_ROUND_ID");
        mCorrectQuestions = mArguments.getBoolean("EXTRA_DISPLAY_CORRECT_FLAGS");
        mRefresh = mArguments.getBoolean("FORCE_REFRESH");
    }

    @Override
    public void onStop() {
        // Moves on automatically when the screen is left: the round must be loaded, have nothing
        // left by getUnreviewedQuestions(false) or be all correct, and not be fully mastered; when
        // the mastered count equals the total count no next round is requested.
        if (mustCallOnStop && mRound != null &&
                (mRound.getUnreviewedQuestions(false).size() == 0 || mAllCorrect) &&
                !mRound.getMasteredQuestionCount().equals(mRound.getTotalQuestionCount())) {
            RoundManager roundManager = new RoundManager(mContext);
            // The round is saved as reviewed locally before the next round is requested, the same
            // order used in onClick and reviewCorrect.
            mRound.setReviewed(true);
            roundManager.update(mRound);
            fetchNextRoundRequest(mAllCorrect);
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_round_review, container, false);

        // The two part-sure rows and their dividers are hidden when the feature preference is off;
        // their counts are still tallied and sized.
        if (!Preferences.hasOneAnswerPartSureFeature(mContext)) {
            view.findViewById(R.id.result_one_answer_part_sure_correct).setVisibility(View.GONE);
            view.findViewById(R.id.one_answer_part_sure_correct_divider).setVisibility(View.GONE);
            view.findViewById(R.id.result_one_answer_part_sure_incorrect).setVisibility(View.GONE);
            view.findViewById(R.id.one_answer_part_sure_incorrect_divider).setVisibility(View.GONE);
        }

        mNextButtonText = (TextView) view.findViewById(R.id.btn_txt);
        resultLayout = (LinearLayout) view.findViewById(R.id.result_layout);
        // Only the next button text is wired to this fragment's onClick.
        mNextButtonText.setOnClickListener(this);
        mIncorrectTotal = (TextView) view.findViewById(R.id.result_incorrect_value);
        mDontKnowTotal = (TextView) view.findViewById(R.id.result_dont_know_value);
        mOneAnswerCorrectTotal = (TextView) view.findViewById(R.id.result_one_answer_correct_value);
        mCorrect = (TextView) view.findViewById(R.id.result_correct_value);
        mOneAnswerPartSureCorrectTotal = (TextView) view.findViewById(R.id.result_one_answer_part_sure_correct_value);
        mOneAnswerPartSureIncorrectTotal = (TextView) view.findViewById(R.id.result_one_answer_part_sure_incorrect_value);
        mIncorrectCheck = (ImageView) view.findViewById(R.id.check_incorrect_icon);
        mDontKnowCheck = (ImageView) view.findViewById(R.id.check_dont_know_icon);
        mOneAnswerCorrectCheck = (ImageView) view.findViewById(R.id.check_one_answer_correct_icon);
        mCorrectCheck = (ImageView) view.findViewById(R.id.check_correct_icon);
        mOneAnswerPartSureCorrectCheck = (ImageView) view.findViewById(R.id.check_one_answer_part_sure_correct_icon);
        mOneAnswerPartSureIncorrectCheck = (ImageView) view.findViewById(R.id.check_one_answer_part_sure_incorrect_icon);

        incorrectTextviewLayout = (RelativeLayout) view.findViewById(R.id.layout_textview_incorrect);
        incorrectCheckLayout = (RelativeLayout) view.findViewById(R.id.layout_check_incorrect);
        dontKnowTextviewLayout = (RelativeLayout) view.findViewById(R.id.layout_textview_dont_know);
        dontKnowCheckLayout = (RelativeLayout) view.findViewById(R.id.layout_check_dont_know);
        oneAnswerCorrectTextviewLayout = (RelativeLayout) view.findViewById(R.id.layout_textview_one_answer_correct);
        oneAnswerCorrectCheckLayout = (RelativeLayout) view.findViewById(R.id.layout_check_one_answer_correct);
        correctTextviewLayout = (RelativeLayout) view.findViewById(R.id.layout_textview_correct);
        correctCheckLayout = (RelativeLayout) view.findViewById(R.id.layout_check_correct);
        oneAnswerPartSureCorrectTextviewLayout = (RelativeLayout) view.findViewById(R.id.layout_textview_one_answer_part_sure_correct);
        oneAnswerPartSureCorrectCheckLayout = (RelativeLayout) view.findViewById(R.id.layout_check_one_answer_part_sure_correct);
        oneAnswerPartSureIncorrectTextviewLayout = (RelativeLayout) view.findViewById(R.id.layout_textview_one_answer_part_sure_incorrect);
        oneAnswerPartSureIncorrectCheckLayout = (RelativeLayout) view.findViewById(R.id.layout_check_one_answer_part_sure_incorrect);
        mCorrectViewBtn = view.findViewById(R.id.correct_review_btn);

        // A separate listener so this button takes the reviewCorrect path rather than onClick.
        mCorrectViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewCorrect();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh is disabled; the layout only shows progress.
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Disabling the layout stops the pull gesture; the fetch methods drive the spinner through
        // setRefreshing instead.
        mSwipeRefreshLayout.setEnabled(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RoundManager roundManager = new RoundManager(mContext);
        DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(mContext);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(mContext);
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(mContext);
        CourseManager courseManager = new CourseManager(mContext);

        // Precondition: the assignment for mCourseKey and mAssignmentKey is stored locally, since
        // getModule is called on the result directly; the module comes from the assignment, not
        // from a read by mModuleKey.
        mAssignment = assignmentManager.read(mCourseKey, mAssignmentKey);
        mModule = mAssignment.getModule();
        mChapter = displayCurriculumManager.read(mCourseKey, mChapterKey);
        mCurriculum = publishedCurriculumManager.read(mCourseKey, mCurriculumKey);
        mCourse = courseManager.read(mCourseKey);

        if(mRefresh) {
            // The next button stays disabled until RefreshRoundListener.onRequestSuccess
            // re-enables it, so onClick cannot run before mRound is set.
            mNextButtonText.setEnabled(false);
            fetchCurrentRoundRequest();
        }
        else {
            // The local path renders at once, in the same order the refresh listener uses.
            mRound = roundManager.readByRoundId(mRoundId);

            calcResults();
            displayResults();
            showButtonsCheckboxes();
        }
    }

    /**
     * Shows the spinner and requests the current round for this assignment; RefreshRoundListener
     * renders the result. The offset turns 24 dp into pixels for the spinner's resting place, e.g.
     * 48 px at density 2.0.
     */
    private void fetchCurrentRoundRequest() {
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));
        mSwipeRefreshLayout.setRefreshing(true);

        mCurrentRequest = new CurrentRoundRequest(null, mContext, mAssignmentKey, true, false);
        mSpiceManager.authenticatedExecute(mContext, mCurrentRequest, new RefreshRoundListener(mContext, mModuleKey, mAssignmentKey), new ProgressListener());
    }

    /**
     * Same request as fetchCurrentRoundRequest except that the last constructor flag carries
     * reviewedAll and the result goes to NextRoundListener, which navigates onward instead of
     * rendering.
     */
    private void fetchNextRoundRequest(boolean reviewedAll) {
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));
        mSwipeRefreshLayout.setRefreshing(true);

        mCurrentRequest = new CurrentRoundRequest(null, mContext, mAssignmentKey, true, reviewedAll);
        mSpiceManager.authenticatedExecute(mContext, mCurrentRequest, new NextRoundListener(mContext, mModuleKey, mAssignmentKey), new ProgressListener());
    }

    /**
     * Handler for the correct-review button: tags the analytics event, moves the round on when
     * nothing is left by getUnreviewedQuestions(true) or all are correct, and then always opens
     * the question review with the correct flag set.
     */
    private void reviewCorrect() {
        EventTracker.tagEvent(mContext, "Round Review Started", "Assignment Type", EventTracker.getEnumValue(mAssignment.getAssignmentType()), "Assigment Status", EventTracker.getEnumValue(mAssignment.getAssignmentStatus()),
                "Course Name", mCourse.getName(), "Curricula Name", mCurriculum.getName(), "Chapter Name", mChapter.getName(), "Module Name", mModule.getName(), "Round Number", "" + mRound.getRoundNumber(), "Is Correct", "true");

        if (mRound.getUnreviewedQuestions(true).size() == 0 || mAllCorrect) {
            RoundManager roundManager = new RoundManager(mContext);
            mRound.setReviewed(true);
            roundManager.update(mRound);
            fetchNextRoundRequest(mAllCorrect);
            // Cleared after the request so onStop does not ask for the next round a second time
            // when this screen gives way to the review activity.
            mustCallOnStop = false;
        }
        // Starts even when a next-round request was just issued, so the review opens on mRoundId
        // while that request runs.
        startActivity(IntentFactory.getInstance().getReviewQuestionIntent(mContext, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId, true));
    }

    /**
     * For an incomplete assignment, unreviewed questions (with not all correct) send the learner
     * to review through WorkflowManager; otherwise the round is saved as reviewed and the next
     * round fetched, and NextRoundListener navigates once it arrives. A complete assignment always
     * goes straight to WorkflowManager. E.g. 5 questions with 3 correct and 2 unreviewed go to
     * review, while 5 of 5 correct skip it.
     */
    @Override
    public void onClick(View v) {
        if (!mAssignment.isComplete()) {
            if (mRound.getUnreviewedQuestions(false).size() != 0 && !mAllCorrect) {
                onReviewClicked(mRoundId, mCorrectQuestions);
            } else {
                RoundManager roundManager = new RoundManager(mContext);
                mRound.setReviewed(true);
                roundManager.update(mRound);
                fetchNextRoundRequest(mAllCorrect);
                mustCallOnStop = false;
            }
        } else onReviewClicked(mRoundId, mCorrectQuestions);
    }

    /**
     * Asks WorkflowManager where to go next; only when it returns a result and a context exists
     * does the fragment navigate and finish its activity, otherwise the screen stays as it is.
     */
    private void onReviewClicked(long roundId, boolean displayCorrectFlags) {
        NavigationResult result = new WorkflowManager(mContext).onReviewClicked(mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, roundId, displayCorrectFlags);
        if (result != null && mContext != null) {
            result.navigate(mContext);
            getActivity().finish();
        }
    }

    /**
     * This method takes in a RelativeLayout and a Weight, creating a new
     * LinearLayout.LayoutParams and taking the old layout's Height/Width while applying the
     * new weight argument.
     */
    private void resizeLayout(RelativeLayout layout, float weight) {
        // The new params keep width and height but none of the old margins or gravity, and the
        // weight only takes effect because the parent is a LinearLayout.
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        layout.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height, weight));
    }

    /**
     * Sorts each question into one category: Correct and Incorrect split on whether confidence is
     * OneAnswerPartSure, PartiallyCorrect counts toward mTotalOneCorrect and NoAnswerSelected
     * toward mTotalDontKnowYet; any other correctness adds to no total.
     */
    private void calcResults() {

        // Compares sizes only, so an empty question list with an empty correct list counts as all
        // correct.
        mAllCorrect = mRound.getQuestionList().size() == mRound.getCorrectQuestions().size();
        for (QuestionResource question : mRound.getQuestionList()) {
            switch (question.getQuestionCorrectness()) {
                case Correct:
                    // equals is called on the confidence, so every Correct or Incorrect question
                    // needs a non-null confidence.
                    if (question.getQuestionConfidence().equals(QuestionResource.QuestionConfidence.OneAnswerPartSure)) {
                        mTotalOneAnswerPartSureCorrect++;
                    } else {
                        mTotalCorrect++;
                    }
                    break;
                case Incorrect:
                    if (question.getQuestionConfidence().equals(QuestionResource.QuestionConfidence.OneAnswerPartSure)) {
                        mTotalOneAnswerPartSureIncorrect++;
                    } else {
                        mTotalIncorrect++;
                    }
                    break;
                case PartiallyCorrect:
                    mTotalOneCorrect++;
                    break;
                case NoAnswerSelected:
                    mTotalDontKnowYet++;
                    break;
            }
        }
    }

    private void displayResults() {
        // A reviewed round whose number is a multiple of 3 (3, 6, 9, ...) shows the rate dialog
        // each time this screen renders it.
        if (mRound.isReviewed()) {
            if (mRound.getRoundNumber() % 3 == 0) {
                RateUsDialog.showRateDialog(mContext);
            }
        }

        // Sums only the categorized questions, so it can be smaller than the round's question
        // list.
        int totalQuestionCount = mTotalCorrect + mTotalDontKnowYet + mTotalIncorrect + mTotalOneCorrect + mTotalOneAnswerPartSureCorrect + mTotalOneAnswerPartSureIncorrect;

        mIncorrectTotal.setText("" + mTotalIncorrect);
        // Scaling coefficient of text size per question.
        int maxPerQuestion = totalQuestionCount == 0 ? 0 : 52 / totalQuestionCount;
        // Integer division: with 10 questions the factor is 52 / 10 = 5, so 4 incorrect gives 4 *
        // 5 + 28 = 48. A category holding every question tops out at 28 + 52 = 80, and an empty
        // round gives a factor of 0, so every value shows at 28.
        int multiplier = mTotalIncorrect * maxPerQuestion;
        // Plus some size to start from
        int textSize = multiplier + 28;

        // setTextSize with a bare number uses scaled pixels, so the size also follows the user's
        // font scale.
        mIncorrectTotal.setTextSize(textSize);

        mDontKnowTotal.setText("" + mTotalDontKnowYet);
        multiplier = mTotalDontKnowYet * maxPerQuestion;
        textSize = multiplier + 28;
        mDontKnowTotal.setTextSize(textSize);

        mOneAnswerCorrectTotal.setText("" + mTotalOneCorrect);
        multiplier = mTotalOneCorrect * maxPerQuestion;
        textSize = multiplier + 28;
        mOneAnswerCorrectTotal.setTextSize(textSize);

        mCorrect.setText("" + mTotalCorrect);
        multiplier = mTotalCorrect * maxPerQuestion;
        textSize = multiplier + 28;
        mCorrect.setTextSize(textSize);

        mOneAnswerPartSureCorrectTotal.setText("" + mTotalOneAnswerPartSureCorrect);
        multiplier = mTotalOneAnswerPartSureCorrect * maxPerQuestion;
        textSize = multiplier + 28;
        mOneAnswerPartSureCorrectTotal.setTextSize(textSize);

        mOneAnswerPartSureIncorrectTotal.setText("" + mTotalOneAnswerPartSureIncorrect);
        multiplier = mTotalOneAnswerPartSureIncorrect * maxPerQuestion;
        textSize = multiplier + 28;
        mOneAnswerPartSureIncorrectTotal.setTextSize(textSize);

        // The result block is revealed only after all six values are set.
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the pre-review state, with no checks and a start label, and the reviewed
     * state, with a check per non-empty category; it then handles a completed assignment and
     * widens the check column when any check shows.
     */
    protected void showButtonsCheckboxes() {
        // By default, assume no results are shown.
        boolean displayResults = false;

        // Taken when the round is neither reviewed nor all correct.
        if (!(mRound.isReviewed() || mAllCorrect)) {
            mIncorrectCheck.setVisibility(View.GONE);
            mDontKnowCheck.setVisibility(View.GONE);
            mOneAnswerCorrectCheck.setVisibility(View.GONE);
            mCorrectViewBtn.setVisibility(View.GONE);
            mOneAnswerPartSureCorrectCheck.setVisibility(View.GONE);
            mOneAnswerPartSureIncorrectCheck.setVisibility(View.GONE);

            mNextButtonText.setText(R.string.review_next_screen_start);
        } else {
            // From here on onClick passes displayCorrectFlags true to WorkflowManager.
            mCorrectQuestions = true;
            if (mTotalIncorrect > 0) {
                displayResults = true;
                mIncorrectCheck.setVisibility(View.VISIBLE);
            }
            if (mTotalDontKnowYet > 0) {
                mDontKnowCheck.setVisibility(View.VISIBLE);
                displayResults = true;
            }
            if (mTotalOneCorrect > 0) {
                mOneAnswerCorrectCheck.setVisibility(View.VISIBLE);
                displayResults = true;
            }
            if (mTotalCorrect > 0) {
                // While correct questions remain unreviewed, the correct row offers the review
                // button in place of its check.
                if (mRound.getUnreviewedQuestions(true).size() > 0) {
                    mCorrectViewBtn.setVisibility(View.VISIBLE);
                    mCorrectCheck.setVisibility(View.GONE);
                } else {
                    mCorrectViewBtn.setVisibility(View.GONE);
                    mCorrectCheck.setVisibility(View.VISIBLE);
                }
                displayResults = true;
            }
            if (mTotalOneAnswerPartSureCorrect > 0) {
                mOneAnswerPartSureCorrectCheck.setVisibility(View.VISIBLE);
                displayResults = true;
            }
            if (mTotalOneAnswerPartSureIncorrect > 0) {
                mOneAnswerPartSureIncorrectCheck.setVisibility(View.VISIBLE);
                displayResults = true;
            }
            mNextButtonText.setText(R.string.question_begin_next_question_text);
        }
        // Runs on every render of a complete assignment, so the end date is rewritten and the
        // completion event logged each time this screen shows it.
        if (mAssignment.isComplete()) {
            DisplayAssignmentManager dam = new DisplayAssignmentManager(mContext);
            mAssignment.setEndAssignmentDate(new Date());
            dam.update(mAssignment);
            long assignmentMinutes = mAssignment.getAssignmentMinutes();
            EventTracker.tagEvent(mContext, "Completed Assignment", "Assignment Type", mAssignment.getAssignmentType().toString(), "Course Name", mCourse.getName(), "Curricula Name", mCurriculum.getName(), "Chapter Name", mChapter.getName(), "Module Name", mModule.getName(), "Round Number", "" + mRound.getRoundNumber(), "Time Spent", EventTracker.bucketCompleteAssignment.getBucket(assignmentMinutes), "Real Time", String.valueOf(assignmentMinutes));
            // The congratulation screen appears once per assignment key and never for Refresher
            // assignments; the flag is saved before the activity finishes.
            if (!Preferences.wasCongratulated(mContext, mAssignmentKey) && mAssignment.getAssignmentType() != DisplayAssignmentResource.AssignmentType.Refresher) {
                startActivity(IntentFactory.getInstance().getModuleCompleteIntent(mContext, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId));
                Preferences.setCongratulated(mContext, mAssignmentKey, true);
                getActivity().finish();
            }
            // Overrides either label set above.
            mNextButtonText.setText(R.string.BackToModules);
        }

        // Resize layouts to make room for the check column when results are shown
        if (displayResults) {
            // Text columns get weight 0.33 and check columns 0.25; rows with no visible check are
            // reweighted too.
            resizeLayout(incorrectTextviewLayout, 0.33f);
            resizeLayout(incorrectCheckLayout, 0.25f);

            resizeLayout(dontKnowTextviewLayout, 0.33f);
            resizeLayout(dontKnowCheckLayout, 0.25f);

            resizeLayout(oneAnswerCorrectTextviewLayout, 0.33f);
            resizeLayout(oneAnswerCorrectCheckLayout, 0.25f);

            resizeLayout(correctTextviewLayout, 0.33f);
            resizeLayout(correctCheckLayout, 0.25f);

            resizeLayout(oneAnswerPartSureCorrectTextviewLayout, 0.33f);
            resizeLayout(oneAnswerPartSureCorrectCheckLayout, 0.25f);

            resizeLayout(oneAnswerPartSureIncorrectTextviewLayout, 0.33f);
            resizeLayout(oneAnswerPartSureIncorrectCheckLayout, 0.25f);

        }
    }

    /**
     * Only cancellation matters here: it drops the stored request so mCurrentRequest no longer
     * points at it.
     */
    private class ProgressListener implements KFSpiceManager.OnNetworkOffline {

        public ProgressListener() {
        }

        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onCancel() {
            if(mCurrentRequest != null) {
                mCurrentRequest = null;
            }
        }
    }

    /**
     * Handles the FORCE_REFRESH fetch: failure hides the spinner and leaves the next button
     * disabled with no results shown, while success renders the fetched round the same way
     * onActivityCreated renders a local one.
     */
    private class RefreshRoundListener extends CurrentRoundListener {

        public RefreshRoundListener(Context context, String moduleKey, String assignmentKey) {
            super(context, moduleKey, assignmentKey);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            super.onRequestFailure(e);
            mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            mSwipeRefreshLayout.setRefreshing(false);

            mCurrentRequest = null;
        }

        @Override
        public void onRequestSuccess(RoundResource round) {
            super.onRequestSuccess(round);

            mCurrentRequest = null;

            mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            mSwipeRefreshLayout.setRefreshing(false);
            mNextButtonText.setEnabled(true);

            // The fetched round replaces mRound for onClick, reviewCorrect and onStop; mRoundId
            // still holds the argument value.
            mRound = round;
            calcResults();
            displayResults();
            showButtonsCheckboxes();
        }
    }

    /**
     * Handles the request made after a round is marked reviewed, from onClick, reviewCorrect or
     * onStop.
     */
    private class NextRoundListener extends CurrentRoundListener {

        public NextRoundListener(Context context, String moduleKey, String assignmentKey) {
            super(context, moduleKey, assignmentKey);
        }

        @Override
        public void onRequestSuccess(RoundResource round) {
            super.onRequestSuccess(round);

            mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            mSwipeRefreshLayout.setRefreshing(false);

            // Navigates with the new round's id and correct flags on, which also finishes this
            // activity when WorkflowManager returns a result.
            onReviewClicked(round.getRoundId(), true);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            super.onRequestFailure(e);

            mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            mSwipeRefreshLayout.setRefreshing(false);

            // On failure the activity is closed; the round stays saved as reviewed.
            getActivity().finish();
        }
    }
}
