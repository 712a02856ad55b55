/*
 * Runs one round of questions for a module assignment, showing the first unanswered question in an
 * assessment or learn fragment chosen by the assignment type. onCreate needs five keys and a
 * nonzero round id. It loads the round, the current question and the records for the sidebar, and
 * cancels any saved download notification for the module. Fragments call back through nextQuestion
 * to swap in a fresh fragment, and through updateCurrentQuestion to reload the round and refresh
 * the subtitle counts. The custom action bar is rebuilt whenever the drawer closes. Leaving
 * through back, home or a sidebar item logs a Round Abandoned event.
 */
package com.telnelio.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.data.manager.RoundManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.fragment.BaseQuestionFragment;
import com.telnelio.fragment.QuestionAssessmentFragment;
import com.telnelio.fragment.QuestionLearnFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;

import java.util.List;

public class QuestionActivity extends BaseSidebarActivity implements BaseQuestionFragment.OnChangeQuestionListener,
        BaseQuestionFragment.CurrentQuestionUpdater {

    /**
     * The question fragment currently in the container; nextQuestion replaces it with a new one.
     */
    private BaseQuestionFragment fragment;
    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mModuleKey;
    private String mAssignmentKey;
    /**
     * The round's entry for the current question. Its published question URI is used to load
     * mModuleQuestion, whose name is logged with abandonment events.
     */
    private QuestionResource mRoundQuestion;
    private PublishedQuestionResource mModuleQuestion;
    private DisplayCurriculumResource mModule;
    private DisplayAssignmentResource mAssignment;
    private DisplayCurriculumResource mChapter;
    private PublishedCurriculumResource mCurriculum;
    private CourseResource mCourse;
    /**
     * The total question count of the round and the 1-based position of the current question. Both
     * feed the subtitle and the abandonment event.
     */
    private int mTotalQuestions;
    private int mAnsweredQuestions;
    private long mRoundId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // retrieve keys and round id from intent
        Bundle extras = intent.getExtras();
        // Bundle.getLong returns 0 for a missing key, so a round id of 0 is treated the same as an
        // absent one.
        if (extras == null || extras.getString("EXTRA_COURSE_KEY") == null ||
                extras.getString("EXTRA_CURRICULUM_KEY") == null ||
                extras.getString("EXTRA_CHAPTER_KEY") == null ||
                extras.getString("EXTRA_MODULE_KEY") == null ||
                extras.getString("EXTRA_ASSIGNMENT_KEY") == null ||
                extras.getLong("EXTRA_ROUND_ID") == 0) {
            finish();
            return;
        }

        mCourseKey = extras.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = extras.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");
        mRoundId = extras.getLong("EXTRA_ROUND_ID");

        PublishedQuestionManager questionMang = new PublishedQuestionManager(this);
        RoundManager roundMang = new RoundManager(this);
        DisplayAssignmentManager assignmentMang = new DisplayAssignmentManager(this);
        DisplayCurriculumManager chapterMang = new DisplayCurriculumManager(this);
        PublishedCurriculumManager curriculumMang = new PublishedCurriculumManager(this);
        CourseManager courseMang = new CourseManager(getApplicationContext());

        mRoundQuestion = new QuestionResource();
        mModuleQuestion = new PublishedQuestionResource();

        RoundResource round = roundMang.readByRoundId(mRoundId);
        List<QuestionResource> unansweredQuestions = round.getUnansweredQuestions();
        int numUnansweredQuestions = unansweredQuestions.size();
        mTotalQuestions = round.getQuestionList().size();
        // The current question is the first unanswered one, so its position is the answered count
        // plus one. For example, with 10 questions and 4 unanswered, 10 - 4 + 1 = 7, the seventh
        // question.
        mAnsweredQuestions = mTotalQuestions - numUnansweredQuestions + 1;

        if (unansweredQuestions == null || unansweredQuestions.isEmpty()) {
            // No unanswered question = no question available, go back
            finish();
            return;
        }

        // Only the first entry of the round's unanswered list is shown; the same rule is applied
        // again in updateCurrentQuestion.
        mRoundQuestion = unansweredQuestions.get(0);
        String questionKey = mRoundQuestion.getPublishedQuestionUri();
        mModuleQuestion = questionMang.readByPublishedQuestionUri(questionKey);

        // mModule comes from the assignment, and its name becomes the title in
        // configureActionBarAndSidebar and configureActionBar.
        mAssignment = assignmentMang.read(mCourseKey, mAssignmentKey);
        mModule = mAssignment.getModule();
        mChapter = chapterMang.read(mCourseKey, mChapterKey);
        mCurriculum = curriculumMang.read(mCourseKey, mCurriculumKey);
        mCourse = courseMang.read(mCourseKey);

        makeSidebar(mCourse, mCurriculum, mChapter, mModule, mAssignment);

        // Cancel any download notification
        int savedNotifId = Preferences.getNotificationId(mModuleKey, this);
        // -1 means no download notification was saved for this module. Otherwise the
        // notification is cancelled and its saved info removed.
        if (savedNotifId != -1) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(savedNotifId);
            Preferences.removeDownloadInfo(this, mModuleKey);
        }

        configureActionBarAndSidebar(mModule.getName());

        // The lookup uses the container id rather than a tag because either fragment type may
        // occupy it. A fragment restored after recreation is kept instead of a new one being
        // created.
        fragment = (BaseQuestionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (mAssignment.isAssessment()) {
                fragment = new QuestionAssessmentFragment();
                // Both fragment types receive the original intent extras, including the round id.
                fragment.setArguments(extras);
                transaction.add(R.id.fragment_container, fragment, QuestionAssessmentFragment.TAG);
            } else {
                fragment = new QuestionLearnFragment();
                fragment.setArguments(extras);
                transaction.add(R.id.fragment_container, fragment, QuestionLearnFragment.TAG);
            }
            transaction.commit();
        }
    }

    @Override
    public void updateCurrentQuestion() {
        RoundManager roundMang = new RoundManager(this);
        RoundResource round = roundMang.readByRoundId(mRoundId);
        List<QuestionResource> unansweredQuestions = round.getUnansweredQuestions();
        int numUnansweredQuestions = unansweredQuestions.size();
        mTotalQuestions = round.getQuestionList().size();
        mAnsweredQuestions = mTotalQuestions - numUnansweredQuestions + 1;
        // When no question is left unanswered, the current question fields keep their previous
        // values while the counts are still refreshed.
        if (!unansweredQuestions.isEmpty()) {
            mRoundQuestion = unansweredQuestions.get(0);
            mModuleQuestion = new PublishedQuestionManager(this)
                    .readByPublishedQuestionUri(mRoundQuestion.getPublishedQuestionUri());
        }

        // The subtitle is built from two string resources around the counts. For example, position
        // 7 of 10 gives the prefix, then 7, then the glue string, then 10.
        String actionBarSubTitle = getResources().getString(R.string.question_set_prefix) + mAnsweredQuestions +
                getResources().getString(R.string.question_set_glue) + mTotalQuestions;
        getActionBar().setSubtitle(actionBarSubTitle);
        // Above API 17 the custom title layout set in configureActionBar is in use, so its second
        // text view shows the same subtitle and is made visible.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextView answeredText = (TextView) findViewById(android.R.id.text2);
            answeredText.setText(actionBarSubTitle);
            answeredText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void configureActionBar(String title) {
        // This is the default target for the marquee setup below: the platform's own action bar
        // title view, looked up by name in the system resources.
        int resId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(title);
        // On API 18 and later a custom view draws the title. On exactly API 18 the up icon is
        // hidden and its parent gets a fixed width of 100; later versions turn off the home area
        // entirely.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                View up = findViewById(android.R.id.home);
                up.setVisibility(View.GONE);
                final View upIcon = (View) up.getParent();
                LinearLayout.LayoutParams upIconParams = (LinearLayout.LayoutParams) upIcon.getLayoutParams();
                upIconParams.width = 100;
                upIcon.setLayoutParams(upIconParams);
            } else {
                getActionBar().setDisplayShowHomeEnabled(false);
            }
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setCustomView(R.layout.actionbar_question_title);
            TextView main = (TextView) findViewById(android.R.id.text1);
            main.setText(mModule.getName());
            main.setHorizontallyScrolling(true);
            main.setSingleLine(true);
            // With the custom view in place, the marquee below applies to its title text instead
            // of the system title.
            resId = android.R.id.text1;
        }
        // This call comes after the custom view is set, so its text2 view exists when
        // updateCurrentQuestion writes the subtitle there.
        updateCurrentQuestion();

        // For long strings
        TextView actionTitle = (TextView) findViewById(resId);
        // Marquee scrolling runs only on a focused view, hence the focus requests; a repeat limit
        // of -1 makes it scroll without end.
        actionTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        actionTitle.setMarqueeRepeatLimit(-1);
        actionTitle.setFocusable(true);
        actionTitle.setFocusableInTouchMode(true);
        actionTitle.requestFocus();
    }

    @Override
    protected void configureSidebar(String title) {
        // Uses the question-specific toggle so that closing the drawer rebuilds this screen's
        // custom action bar.
        mDrawerToggle = new QuestionActionBarDrawerToggle(this, mDrawerLayout, R.drawable.actionbar_back,
            R.string.sidebar_open, R.string.sidebar_close, title);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onResume() {
        DisplayAssignmentManager assignmentMang = new DisplayAssignmentManager(this);
        // The assignment is re-read on every resume. If its module is no longer downloaded, the
        // questions cannot be shown, so the activity finishes. super.onResume still runs, because
        // Android requires the call.
        mAssignment = assignmentMang.read(mCourseKey, mAssignment.getAssignmentKey());
        if(mAssignment.getModule().getStatus() == DisplayCurriculumResource.CurriculumStatus.NotDownloaded) {
            this.finish();
        }
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class QuestionActionBarDrawerToggle extends BaseSidebarActivity.CustomActionBarDrawerToggle {

        public QuestionActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                             int openDrawerContentDescRes, int closeDrawerContentDescRes, String title) {
            super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes, title);
        }

        /** Called when a drawer has settled in a completely open state. */
        @Override
        public void onDrawerOpened(View drawerView) {
            // While the drawer is open, the action bar shows the application name with no
            // subtitle; on API 18 and later this means swapping in the plain title layout.
            QuestionActivity.this.getActionBar().setTitle(ConfigUtils.getApplicationName(mContext));
            QuestionActivity.this.getActionBar().setSubtitle(null);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                QuestionActivity.this.getActionBar().setCustomView(R.layout.actionbar_title);
                ((TextView) QuestionActivity.this.findViewById(android.R.id.text1))
                        .setText(ConfigUtils.getApplicationName(mContext));
            }
            QuestionActivity.this.invalidateOptionsMenu();
        }

        /** Called when a drawer has settled in a completely closed state. */
        @Override
        public void onDrawerClosed(View view) {
            // mTitle is held by the base toggle. configureActionBar restores the question layout
            // and, through updateCurrentQuestion, the subtitle.
            QuestionActivity.this.configureActionBar(mTitle);
            QuestionActivity.this.invalidateOptionsMenu();
        }
    }

    @Override
    public void onBackPressed() {
        doBackAction();
    }

    /**
     * Logs the round's course, curriculum, chapter, module and current question, with the position
     * formatted by EventTracker.getQuestionOrder. It reads fields that are set in onCreate.
     */
    public void trackRoundAbandoned(){
        EventTracker.tagEvent(this, "Round Abandoned",
                "Assignment Type",
                mAssignment.getAssignmentType().toString(),
                "Course Name", mCourse.getName(),
                "Curricula Name", mCurriculum.getName(),
                "Chapter Name", mChapter.getName(),
                "Module Name", mModule.getName(),
                "Round Number", mRoundId + "",
                "Question Id", mModuleQuestion.getName(),
                "Question Order", EventTracker.getQuestionOrder(mAnsweredQuestions, mTotalQuestions));
    }

    private void doBackAction() {
        // The event is logged before navigating, since leaving this way abandons the round.
        trackRoundAbandoned();
        startActivity(IntentFactory.getInstance().getModuleInfoIntent(this, mCourseKey, mCurriculumKey, mChapterKey,
            mModuleKey, mAssignmentKey));
        this.finish();
    }

    @Override
    public void nextQuestion() {
        // A fresh fragment of the same type replaces the old one. It again gets the original
        // extras, which carry the round id.
        if (mAssignment.isAssessment()) {
            fragment = new QuestionAssessmentFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, QuestionAssessmentFragment.TAG).commit();
        } else {
            fragment = new QuestionLearnFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, QuestionLearnFragment.TAG).commit();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Choosing a sidebar item leaves the round, so the same abandonment event is logged before
        // the base class handles the click.
        EventTracker.tagEvent(getApplicationContext(), "Round Abandoned",
                "Assignment Type",
                mAssignment.getAssignmentType().toString(),
                "Course Name", mCourse.getName(),
                "Curricula Name", mCurriculum.getName(),
                "Chapter Name", mChapter.getName(),
                "Module Name", mModule.getName(),
                "Round Number", mRoundId + "",
                "Question Id", mModuleQuestion.getName(),
                "Question Order", EventTracker.getQuestionOrder(mAnsweredQuestions, mTotalQuestions));

        super.onItemClick(parent, view, position, id);
    }

    @Override
    public String getScreenTag() {
        return "Question";
    }
}
