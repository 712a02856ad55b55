package com.telnelio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.manager.QuestionManager;
import com.telnelio.data.manager.QuestionResponseManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.AnswerResource;
import com.telnelio.data.rest.AnswerResponseResource;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedAnswerResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.QuestionResponseResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.fragment.dialog.ImageOverlay;
import com.telnelio.logic.IntentFactory;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.AnswerQuestionRequest;
import com.telnelio.utils.ApplicoInternetConnectionUtils;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.StringUtils;
import com.telnelio.view.RoundProgressBar;
import com.telnelio.view.TransparentBackgroundWebView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * {@link Fragment} to show and answer a question
 */
public abstract class BaseQuestionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The {@link String} used to identify logs from this class
     */
    public static final String TAG = BaseQuestionFragment.class.getName();
    /**
     * A special value used for identifier the "don't know" answer. The special
     * answer does not actually exist but we need an ID for reference.
     */
    protected static final long DONT_KNOW_ID = -1;

    /**
     * A special value used to indicate that the "don't know" answer was chosen.
     */
    protected static final String DONT_KNOW_URI = "";

    /**
     * Value indicating whether the modal introduction of the question has already been shown.
     */
    private static boolean mHasShownIntroduction;

    /**
     * The {@link WebView} for displaying the question's text
     */
    private TransparentBackgroundWebView mQuestionWebview;

    /**
     * The HTML text for the question
     */
    private String mQuestionHtml;

    /**
     * The {@link View} containing the answers {@link View}s
     */
    protected LinearLayout mAnswersContainer;

    /**
     * {@link List} containing the {@link View}s for the answers
     */
    protected List<View> mAnswerViews;

    /**
     * {@link LinearLayout} containing the complete question
     */
    private LinearLayout mQuestionContainer;

    /**
     * The displayed footer
     */
    private View mFooter;

    /**
     * The progress button
     */
    protected CircularProgressButton mBtnAction;

    /**
     * Round progress bar to show the progress of previous questions plus current question
     */
    private RoundProgressBar mRoundProgressBar;

    /**
     * Reference to the selected {@link AnswerViewHolder}s for each question
     */
    protected List<AnswerViewHolder> selectedHolders;

    /**
     * Boolean value indicating if any answer was already selected by the student in this round
     */
    protected boolean mSubmitted = false;

    /**
     * Text view indicating the certainty selected by the user.
     */
    protected TextView mTxtCertainty;

    /**
     * {@link QuestionResource} containing the data of the question
     */
    protected QuestionResource mRoundQuestion;

    /**
     * {@link PublishedQuestionResource} containing the data of the question as posted by the creator
     */
    private PublishedQuestionResource mModuleQuestion;

    /**
     * {@link List} containing the {@link PublishedAnswerResource}s with data for the question's answers
     */
    private List<PublishedAnswerResource> mModuleAnswers;

    /**
     * {@link QuestionResponseResource} used for the answer response
     */
    private QuestionResponseResource mQuestionResponse;

    /**
     * Callback used for moving to the next question
     */
    private OnChangeQuestionListener mActivityCallback;

    /**
     * First answer the user selected
     */
    private String mFirstSelectedAnswerId;

    /**
     * Second answer the user selected
     */
    private String mSecondSelectedAnswerId;

    /**
     * {@link Date} to record the start time of the answer request
     */
    private long mResponseStartTime;

    /**
     * {@link Date} to record the end time of the answer request
     */
    private long mResponseEndTime;

    /**
     * The curriculum module's key
     */
    private String mModuleKey;

    /**
     * The curriculum chapter's key
     */
    private String mChapterKey;

    /**
     * The curricula's key
     */
    private String mCurriculumKey;

    /**
     * The assignment's key
     */
    private String mAssignmentKey;

    /**
     * The key of the course the module belongs to
     */
    private String mCourseKey;

    /**
     * The id of the current quiz round
     */
    private long mRoundId;

    /**
     * Boolean indicating whether this is the last question in the quiz
     */
    private boolean mIsLastQuestion;
    private AnswerQuestionRequest mAnswerQuestionRequest = null;

    private int mTotalQuestions;
    private int mAnsweredQuestions;
    protected DisplayAssignmentResource mAssignment;
    private DisplayCurriculumResource mModule;
    private DisplayCurriculumResource mChapter;
    private PublishedCurriculumResource mCurriculum;
    private CourseResource mCourse;

    /**
     * Callback used to update the current question
     */
    public interface CurrentQuestionUpdater {
        /**
         * Method to update the question.
         */
        public void updateCurrentQuestion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // variables from main activity
        mHasShownIntroduction = mArguments.getBoolean("EXTRA_HAS_SHOWN_MODAL_INTRODUCTION_KEY");
        mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = mArguments.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = mArguments.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = mArguments.getString("EXTRA_ASSIGNMENT_KEY");
        mRoundId = mArguments.getLong("EXTRA_ROUND_ID");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);

        mAnswersContainer = (LinearLayout) rootView.findViewById(R.id.list_answers);
        mQuestionContainer = (LinearLayout) rootView.findViewById(R.id.question_layout);

        // inflate question web view
        mQuestionWebview = (TransparentBackgroundWebView) inflater.inflate(R.layout.webview_header, mQuestionContainer, false);
        // The keys are handed to the web view before any content is loaded into it.
        mQuestionWebview.setValues(mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey);

        // get round round progress bar
        mRoundProgressBar = (RoundProgressBar) rootView.findViewById(R.id.round_progress_bar);

        // get footer
        mFooter = rootView.findViewById(R.id.footer);

        mTxtCertainty = (TextView) rootView.findViewById(R.id.txtCertainty);

        // create action button
        mBtnAction = (CircularProgressButton) rootView.findViewById(R.id.btn_question_action);
        mBtnAction.setOnClickListener(this);
        // The action button stays disabled until an answer is clicked. Subclasses enable it from
        // onAnswerClick.
        mBtnAction.setEnabled(false);
        mBtnAction.morphEnabledDisabled();
        mBtnAction.setIndeterminateProgressMode(true);


        DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(mContext);
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(mContext);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(mContext);
        CourseManager courseManager = new CourseManager(mContext);
        // These records are read once here. The analytics events use them to tag the question
        // asked, the answer submitted and the response received.
        mAssignment = assignmentManager.read(mCourseKey, mAssignmentKey);
        mModule = displayCurriculumManager.read(mCourseKey, mModuleKey);
        mChapter = displayCurriculumManager.read(mCourseKey, mChapterKey);
        mCurriculum = publishedCurriculumManager.read(mCourseKey, mCurriculumKey);
        mCourse = courseManager.read(mCourseKey);


        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The selection list is created before getQuestion() builds the answer views, because
        // subclasses fill it from answer clicks.
        selectedHolders = new ArrayList<AnswerViewHolder>();
        getQuestion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // if activity implements callback use it as reference
        try {
            // The host activity must implement OnChangeQuestionListener. getQuestion() also casts
            // the activity to CurrentQuestionUpdater.
            mActivityCallback = (OnChangeQuestionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(Activity.class.getName() + " must implement " + OnChangeQuestionListener.class.getName());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Only the action button submits. The answer rows and the "don't know" row share this
        // listener and fall through to onAnswerClick.
        if (v.getId() == R.id.btn_question_action) {
            PublishedQuestionManager manager = new PublishedQuestionManager(mContext);
            manager.update(mModuleQuestion);
            submitAnswer();
        } else {
            onAnswerClick(v);
            mBtnAction.morphEnabledDisabled();
        }
    }

    /**
     * Method to load the current question of the round from the {@link RoundManager}
     */
    private void getQuestion() {

        RoundManager roundManager = new RoundManager(mContext);
        RoundResource round = roundManager.readByRoundId(mRoundId);

        List<QuestionResource> questions = round.getUnansweredQuestions();
        int questionsLeft = questions.size();

        mTotalQuestions = round.getQuestionList().size();
        // This is the one-based position of the question about to be shown. For example, 10
        // questions with 7 unanswered gives 10 - 7 + 1 = 4. It feeds the "Question Order" value of
        // every event.
        mAnsweredQuestions = mTotalQuestions - questionsLeft + 1;


        // The bar shows only the questions already answered, without the +1. For example, 10
        // questions with 7 unanswered fills 3 of 10. The host's action bar is then told to
        // refresh.
        mRoundProgressBar.setProgress(round.getQuestionList().size(), mTotalQuestions - questionsLeft);

        // update progress bar in action bar
        ((CurrentQuestionUpdater) getActivity()).updateCurrentQuestion();

        // When no unanswered questions remain, no views are built. WorkflowManager decides where
        // to go next and this activity is closed.
        if (questions.isEmpty()) {

            WorkflowManager workflowManager = new WorkflowManager(mContext);
            // navigate if necessary
            workflowManager.onQuestionAnswered(mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId)
                    .navigate(mContext);

            // finish activity
            getActivity().finish();

        } else {
            // check if question is last
            mIsLastQuestion = questionsLeft == 1;

            // get next question
            mRoundQuestion = questions.get(0);

            // get the published version of the question

            PublishedQuestionManager manager = new PublishedQuestionManager(mContext);
            mModuleQuestion = manager.readByPublishedQuestionUri(mRoundQuestion.getPublishedQuestionUri());
            // The introduction is shown as a separate modal activity only when the question asks
            // for it, it has not been shown yet, and its parsed text is not empty.
            if (mModuleQuestion.isHasModalIntroduction() && !mHasShownIntroduction && !StringUtils.isNullOrEmpty(mModuleQuestion.getIntroductionParsed(mContext))) {
                Intent modalQuestionIntroIntent = IntentFactory.getInstance().getModalQuestionIntroIntent(mContext, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId);
                startActivity(modalQuestionIntroIntent);
                getActivity().finish();
                return;
            }
            // The answers are the published answers selected for this round's question. Their
            // order must match mRoundQuestion.getAnswerList(), because createAnswerViews pairs
            // them by index.
            mModuleAnswers = mModuleQuestion.getRoundAnswers(mRoundQuestion);

            // show the question
            createQuestionViews();

            // show the question's answers
            createAnswerViews();

            // Create a new question response for this particular question
            mQuestionResponse = new QuestionResponseResource();
            // The question time is stamped when the question is displayed. The answer time is
            // stamped at submission.
            mQuestionResponse.setQuestionRawDate(new Date());

            EventTracker.tagEvent(mContext, "Asked Question",
                    "Assignment Type",
                    mAssignment.getAssignmentType().toString(),

                    "Assigment Status",
                    EventTracker.getEnumValue(mAssignment.getAssignmentStatus()),


                    "Course Name",
                    mCourse.getName(),

                    "Curricula Name",
                    mCurriculum.getName(),


                    "Chapter Name",
                    mChapter.getName(),


                    "Module Name",
                    mModule.getName(),

                    "Round Number",
                    mRoundId + "",

                    "Question Id",
                    mModuleQuestion.getName(),

                    "Question Order",
                    EventTracker.getQuestionOrder(mAnsweredQuestions, mTotalQuestions));

        }
    }

    /**
     * Method for creating the question's views
     */
    private void createQuestionViews() {

        mQuestionHtml = "";
        // An introduction is placed inline above the question only when it is not shown as a
        // modal. A margin div separates it from the question text.
        if(!mModuleQuestion.isHasModalIntroduction() && !StringUtils.isNullOrEmpty(mModuleQuestion.getIntroductionParsed(mContext))) {
            if (mRoundQuestion.isHideQuestionIntroImages()) {
                mQuestionHtml = HtmlUtil.hideIntroImage(mModuleQuestion.getIntroductionParsed(mContext)) + "<div style='margin: 20px 0px 20px 0px;' />";
            } else {
                mQuestionHtml = mModuleQuestion.getIntroductionParsed(mContext) + "<div style='margin: 20px 0px 20px 0px;' />";
            }
        }
        
        // The question text is always appended, with or without an introduction.
        mQuestionHtml += mModuleQuestion.getQuestionParsed(mContext);

        // create text to show on the web view
        try {
            mQuestionHtml = HtmlUtil.addHtmlHeader(mContext, mQuestionHtml);
            // The base URL is the module's resource directory, so relative image paths in the HTML
            // resolve to files stored for that module.
            String baseUrl = FileUtils.getResourceDirectory(mContext, mModuleKey).toURI().toURL().toString();
            mQuestionWebview.loadDataWithBaseURL(baseUrl, mQuestionHtml, "text/html", "utf-8", null);

        } catch (MalformedURLException e) {
            // error shouldn't happen
            Log.e(TAG, e.getMessage());
        }

        // The overlay receives the complete document, including the header added above.
        ImageOverlay.show(mContext, mQuestionHtml);

        // add webview to the layout
        mQuestionContainer.addView(mQuestionWebview);

        // show the footer
        mFooter.setVisibility(View.VISIBLE);

    }

    /**
     * Method for creating the question's answers views
     */
    private void createAnswerViews() {

        mAnswerViews = new ArrayList<View>();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < mModuleAnswers.size(); i++) {
            PublishedAnswerResource answer = mModuleAnswers.get(i);


            QuestionResource question = mRoundQuestion;

            // The round answer at the same index is taken as the counterpart of the published
            // answer. The round's answer list must be at least as long as mModuleAnswers.
            AnswerResource answerResource = question.getAnswerList().get(i);

            int answerLayout = R.layout.answer_item;
            View view = inflater.inflate(answerLayout, mAnswersContainer, false);

            view.setOnClickListener(this);
            // bind answer's data to the views
            if (answerResource.isCorrect() && Preferences.getDevMode(mContext) && Preferences.getCheatMode(mContext)) {
                RelativeLayout container = (RelativeLayout) view.findViewById(R.id.relativelayout);
                container.setBackgroundColor(mContext.getResources().getColor(R.color.review_correct));
            }
            // bindView stores an AnswerViewHolder as the view's tag. setSelectedViews and the
            // subclasses rely on that tag.
            bindView(view, mContext, answer, answerResource);

            mAnswersContainer.addView(view);
            mAnswerViews.add(view);
        }

        // The "don't know" row is added after all real answers, so it is always last in the
        // container.
        addDontKnowAnswer(inflater);

    }

    /**
     * Method to configure the "Don't know" answer adds it to the view
     *
     * @param inflater
     */
    protected abstract void addDontKnowAnswer(LayoutInflater inflater);

    /**
     * Method to called when a user clicks on an answer
     *
     * @param v
     */
    protected abstract void onAnswerClick(View v);

    /**
     * Method to update the selected views.
     */
    protected void setSelectedViews() {
        for (View v : mAnswerViews) {
            AnswerViewHolder holder = (AnswerViewHolder) v.getTag();


            if (selectedHolders.contains(holder)) {
                // Every selected row is drawn with the certainty of the first selected holder. The
                // value 100 shows the sure icon, 50 the not-sure icon, and any other value clears
                // the row.
                int answerCertainty = selectedHolders.get(0).certainty;

                switch (answerCertainty) {
                    case 100:
                        holder.check.setBackgroundResource(R.drawable.btn_radio_sure);
                        break;
                    case 50:
                        holder.check.setBackgroundResource(R.drawable.btn_radio_notsure);
                        break;
                    default:
                        holder.container.setSelected(false);
                        holder.check.setBackgroundResource(R.drawable.btn_radio_empty);
                        break;
                }
            } else {
                holder.container.setSelected(false);
                holder.check.setBackgroundResource(R.drawable.btn_radio_empty);
            }
        }
    }

    /**
     * Method to initiate the answer submission process
     */
    private void submitAnswer() {

        // Without a connection nothing is changed or sent. The dialog's retry button calls this
        // method again, and that recheck runs the same connection test.
        if (ApplicoInternetConnectionUtils.isInternetConnected(mContext)) {

            EventTracker.tagEvent(mContext, "Submitted Answer",
                    "Assignment Type",
                    mAssignment.getAssignmentType().toString(),

                    "Course Name",
                    mCourse.getName(),

                    "Curricula Name",
                    mCurriculum.getName(),


                    "Chapter Name",
                    mChapter.getName(),


                    "Module Name",
                    mModule.getName(),

                    "Round Number",
                    mRoundId + "",

                    "Question Id",
                    mModuleQuestion.getName(),

                    "Question Order",
                    EventTracker.getQuestionOrder(mAnsweredQuestions, mTotalQuestions)


            );

            // The question is flagged as answered before the request is sent. The flag is written
            // to storage only in onRequestSuccess.
            mRoundQuestion.setAnswered(true);

            // Update the user's response


            // Submitted time
            mQuestionResponse.setAnswerRawDate(new Date());

            // No review time is recorded for the response.
            mQuestionResponse.setReviewSeconds(0);

            // mSubmitted is set before the request and reset only by a failure.
            mSubmitted = true;

            // With indeterminate mode on, any progress between 1 and 99 shows the spinning state.
            // A value of 0 returns the button to idle, 100 shows complete and -1 shows error.
            mBtnAction.setProgress(50);

            // answer list
            ArrayList<AnswerResponseResource> answerList = new ArrayList<AnswerResponseResource>();
            // This requires at least one selected holder. If the first holder is the "don't know"
            // entry, the answer list sent is empty.
            if (selectedHolders.get(0).answerId != DONT_KNOW_ID) { // empty list when "don't know" was pressed

                for (AnswerViewHolder holder : selectedHolders) {
                    AnswerResponseResource answerResponse = new AnswerResponseResource();
                    answerResponse.setUserKey(Preferences.getUserKey(mContext));
                    answerResponse.setAnswerId(holder.answerId);
                    answerResponse.setConfidence(holder.certainty);

                    answerList.add(answerResponse);
                }

            }
            mQuestionResponse.setAnswerList(answerList);

            // Update the answers views
            showAnswerResult();

            // The start time is taken just before the request is executed, so the "Response
            // Request" event measures the round trip.
            mResponseStartTime = new Date().getTime();
            mAnswerQuestionRequest = new AnswerQuestionRequest(mQuestionResponse, mContext, mRoundId, mRoundQuestion.getQuestionId());
            mSpiceManager.authenticatedExecute(mContext, mAnswerQuestionRequest, new AnswerResponse(), new NoInternetListener());
        } else {
            // Returns the button to its idle state while the connection dialog is shown.
            mBtnAction.setProgress(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.connection_error_title)).setMessage(mContext.getString(R.string.connection_error_message))
                    .setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface di, int i) {
                            submitAnswer();

                        }
                    }).setNeutralButton(R.string.setting_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mContext.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Method to bind an answer's data to its {@link View}
     *
     * @param view           the answer's {@link View}
     * @param context        the {@link Context} used for resources
     * @param answer         the published data of the answer
     * @param answerResource the round data of the answer
     */
    protected void bindView(View view, Context context, PublishedAnswerResource answer, AnswerResource answerResource) {
        AnswerViewHolder holder = new AnswerViewHolder();
        holder.title = (WebView) view.findViewById(R.id.answer_text);

        // let touches go through to the answer's view
        holder.title.setClickable(false);
        holder.title.setFocusable(false);
        holder.title.setFocusableInTouchMode(false);
        holder.title.setLongClickable(false);

        holder.check = (ImageView) view.findViewById(R.id.answer_check);
        holder.container = view.findViewById(R.id.answer_text_container);
        view.setTag(holder);

        holder.title.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        // create text to show on the web view
        try {
            // A bad URL leaves the answer's web view empty, and binding continues.
            String answerHtml = HtmlUtil.addHtmlHeader(mContext, answer.getAnswerParsed(mContext));
            String baseUrl = FileUtils.getResourceDirectory(mContext, mModuleKey).toURI().toURL().toString();
            holder.title.loadDataWithBaseURL(baseUrl, answerHtml, "text/html", "UTF-8", null);
        } catch (MalformedURLException e) {
            // error shouldn't happen
        }

        // The holder keeps the round answer's ID, not the published answer's URI.
        holder.answerId = answerResource.getAnswerId();

        // A row is preselected when its published URI matches either stored selection. Two stored
        // selections mean "not sure", one means "sure".
        if (!answer.getSelf().equals(mFirstSelectedAnswerId) && !answer.getSelf().equals(mSecondSelectedAnswerId)) {
            holder.container.setSelected(false);
            holder.check.setBackgroundResource(R.drawable.btn_radio_empty);
        } else {
            holder.container.setSelected(true);
            // two selected answers mean the user is not sure
            if (mFirstSelectedAnswerId != null && mSecondSelectedAnswerId != null) {
                holder.check.setBackgroundResource(R.drawable.btn_radio_notsure);
            } else {
                holder.check.setBackgroundResource(R.drawable.btn_radio_sure);
            }
        }

        view.setTag(holder);
    }

    /**
     * {@link RequestListener} for the answer request
     */
    private class AnswerResponse implements RequestListener<QuestionResponseResource> {
        @Override
        public void onRequestFailure(SpiceException e) {
            // A failure clears the pending request and re-enables the button. It also resets
            // mSubmitted and shows the error state, so the same answer can be submitted again.
            mAnswerQuestionRequest = null;
            mBtnAction.setEnabled(true);
            mSubmitted = false;
            mBtnAction.setProgress(-1);
            Toast.makeText(mContext, R.string.error_try_again_message, Toast.LENGTH_SHORT).show();
            Log.e("Answer response", e.getMessage());
        }

        @Override
        public void onRequestSuccess(QuestionResponseResource response) {
            mAnswerQuestionRequest = null;
            int timeSpent = response.getQuestionSeconds();
            DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(mContext);
            QuestionManager questionManager = new QuestionManager(mContext);
            QuestionResponseManager questionResponseManager = new QuestionResponseManager(mContext);


            // The "Answered Question" event is sent and the response is stored locally only when
            // the server reports a correctness.
            if (response.getQuestionCorrectness() != null) {
                EventTracker.tagEvent(mContext, "Answered Question",
                        "Assignment Type",
                        mAssignment.getAssignmentType().toString(),

                        "Course Name",
                        mCourse.getName(),

                        "Curricula Name",
                        mCurriculum.getName(),


                        "Chapter Name",
                        mChapter.getName(),


                        "Module Name",
                        mModule.getName(),

                        "Round Number",
                        mRoundId + "",

                        "Question Id",
                        mModuleQuestion.getName(),

                        "Question Order",
                        EventTracker.getQuestionOrder(mAnsweredQuestions, mTotalQuestions),

                        "Result",
                        response.getQuestionCorrectness().toString(),

                        "Time Spent",
                        EventTracker.bucketAnwseredQuestion.getBucket(timeSpent),

                        "Real Time",
                        timeSpent + ""
                );
                questionResponseManager.createOrUpdate(response);
            }

            if (response.isModuleComplete()) {
                mAssignment.setAssignmentStatus(DisplayAssignmentResource.AssignmentStatus.COMPLETED);
            }
            // The assignment and the question are stored on every successful response. The
            // assignment is marked completed only when the module is complete.
            assignmentManager.update(mAssignment);
            questionManager.update(mRoundQuestion);

            // If an earlier success already switched the idle text to "next question", this
            // response moves straight on to the next question.
            if (mBtnAction.getIdleText().equals(getString(R.string.question_next_question_text))) {
                mActivityCallback.nextQuestion();
            } else {
                if (!mIsLastQuestion) {
                    mBtnAction.setText(R.string.question_next_question_text);
                    mBtnAction.setIdleText(getString(R.string.question_next_question_text));
                } else {
                    mBtnAction.setText(R.string.question_finish_round);
                    mBtnAction.setIdleText(getString(R.string.question_finish_round));
                    mBtnAction.setCompleteText(getString(R.string.question_finish_round));
                }

                // enable the button to catch it on next question and transition
                mBtnAction.setEnabled(true);
                mBtnAction.setProgress(100);
                // This replaces the fragment as the button's click listener. From now on a click
                // advances instead of submitting again.
                mBtnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivityCallback.nextQuestion();
                    }
                });
            }

            mResponseEndTime = new Date().getTime();
            // The round trip is measured in milliseconds and narrowed to int for the event value.
            int roundTripTime = (int) (mResponseEndTime - mResponseStartTime);
            EventTracker.tagEvent(mContext, "Response Request",
                    "Assignment Type",
                    mAssignment.getAssignmentType().toString(),

                    "Course Name",
                    mCourse.getName(),

                    "Curricula Name",
                    mCurriculum.getName(),


                    "Chapter Name",
                    mChapter.getName(),


                    "Module Name",
                    mModule.getName(),

                    "Round Number",
                    mRoundId + "",

                    "Question Id",
                    mModuleQuestion.getName(),

                    "Question Order",
                    EventTracker.getQuestionOrder(mAnsweredQuestions, mTotalQuestions),

                    "Real Time",
                    roundTripTime + "");

            // if first answer display dialog
            String modalMessage = "\n" +
                    "\t\t\t\t<div class=\"amplifire-avatar-text-ct\"> \n" +
                    "\t\t\t\tAfter you have answered a question \"I am Sure\" and correctly twice, the question is mastered.  <i>You won't see that question again.</i>" +
                    "<br><b>Congratulations, you just mastered your first question!</b>\n" +
                    "\t\t\t\t</div>\n" +
                    "\t\t\t";
            String avatarMessage = response.getAvatarMessage();
            // The mastered screen opens only when the avatar message matches this text exactly,
            // including its whitespace.
            if (modalMessage.equals(avatarMessage)) {
                Intent intent = IntentFactory.getInstance().getQuestionMasteredIntent(mContext, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey, mRoundId, mIsLastQuestion);
                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Method to signal that the answer was selected.
     */
    protected abstract void showAnswerResult();

    /**
     * Method to show information for the question, should be used for example when the correct answers
     * are selected a modal explaining more about the question or information about how to select the
     * certainty for an answer.
     */
    protected abstract void showQuestionOverlay();

    /**
     * {@link KFSpiceManager.OnNetworkOffline} listener for canceled requests
     */
    private class NoInternetListener implements KFSpiceManager.OnNetworkOffline {
        @Override
        public void onCancel() {
            // After a cancelled offline request the button is re-enabled and the pending request
            // is dropped.
            mBtnAction.setEnabled(true);
            if (mAnswerQuestionRequest != null) {
                mAnswerQuestionRequest = null;
            }
        }

        @Override
        public void onDownloadStart() {

        }
    }

    /**
     * View Holder useful to reference the grouping of {@link ImageView} and {@link TextView}
     * for every answer
     */
    protected class AnswerViewHolder {
        /**
         * The {@link View} containing the answer title and the answer's check icon
         */
        public View container;

        /**
         * The {@link ImageView} with a check depending if the user selected the
         * answer, is not sure about it, or a green check
         */
        public ImageView check;

        /**
         * The {@link WebView} with the answer's title
         */
        public WebView title;

        /**
         * The id of the answer this holder is referencing
         */
        public long answerId;

        /**
         * The certainty selected for this particular answer
         */
        public int certainty;

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object o) {
            // Holders are equal when their answer IDs match. This lets selectedHolders.contains()
            // find the holder of any view bound to the same answer.
            return answerId == ((AnswerViewHolder) o).answerId;
        }
    }

    /**
     * Listener used by an activity or dialog hosting this fragments that
     * receives notifications from this fragment as defined by this interface.
     */
    public interface OnChangeQuestionListener {

        /**
         * Notifies listening activities that the user has finished answering a question.
         */
        public void nextQuestion();
    }


}
