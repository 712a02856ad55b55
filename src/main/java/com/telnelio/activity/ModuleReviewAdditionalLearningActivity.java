/*
 * Shows additional learning material tied to one question of a module review. onCreate sets the
 * title and requires course, curriculum, chapter and assignment keys plus EXTRA_QUESTION_ID. It
 * builds the sidebar down to the assignment and attaches the fragment with the full extras,
 * question id included. onResume rereads the assignment and finishes the screen if its module
 * status has become NotDownloaded.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.fragment.ModuleReviewAdditionalLearningFragment;
import com.telnelio.utils.Constants;

public class ModuleReviewAdditionalLearningActivity extends BaseSidebarActivity {

    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mAssignmentKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_module_review_additional_learning);

        // The title goes on before validation, so it is set even when the launch is rejected
        // below.
        configureActionBarAndSidebar(getResources().getString(R.string.title_review_additional_learning));

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        // The question id must be a string extra: Bundle.getString returns null for a value stored
        // under another type, so such a launch is rejected like a missing one.
        if (extras == null
                || extras.getString("EXTRA_COURSE_KEY") == null
                || extras.getString("EXTRA_CURRICULUM_KEY") == null
                || extras.getString("EXTRA_CHAPTER_KEY") == null
                || extras.getString("EXTRA_ASSIGNMENT_KEY") == null
                || extras.getString("EXTRA_QUESTION_ID") == null) {
            finish();
            return;
        }

        mCourseKey = extras.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
        mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");

        DisplayAssignmentManager displayAssignmentManager = new DisplayAssignmentManager(this);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(this);
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(this);
        CourseManager courseManager = new CourseManager(getApplicationContext());

        DisplayAssignmentResource assignment = displayAssignmentManager.read(mCourseKey, mAssignmentKey);
        // The module is taken from the assignment just read; no module key is required for this
        // screen.
        DisplayCurriculumResource module = assignment.getModule();
        DisplayCurriculumResource chapter = displayCurriculumManager.read(mCourseKey, mChapterKey);
        PublishedCurriculumResource curriculum = publishedCurriculumManager.read(mCourseKey, mCurriculumKey);

        makeSidebar(courseManager.read(mCourseKey), curriculum, chapter, module, assignment);

        FragmentManager manager = getSupportFragmentManager();
        // Looked up by tag first, so after recreation the restored fragment is kept and no
        // duplicate is added.
        ModuleReviewAdditionalLearningFragment fragment = (ModuleReviewAdditionalLearningFragment) manager.findFragmentByTag(ModuleReviewAdditionalLearningFragment.TAG);

        if (fragment == null) {
            fragment = new ModuleReviewAdditionalLearningFragment();
            // The fragment gets the whole bundle, which is where it finds the question id; this
            // activity never stores it.
            fragment.setArguments(extras);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, ModuleReviewAdditionalLearningFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        // The course and assignment keys are always set here, because a finish during onCreate
        // makes Android skip onResume; the assignment is read fresh on each resume.
        DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(this);
        DisplayAssignmentResource assignment = assignmentManager.read(mCourseKey, mAssignmentKey);

        // A NotDownloaded module closes the screen, but super.onResume is still called below,
        // which the framework demands.
        if (assignment.getModule().getStatus() == DisplayCurriculumResource.CurriculumStatus.NotDownloaded) {
            finish();
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Settings-only menu with the feedback item toggled by Constants.hasFeedback.
        getMenuInflater().inflate(R.menu.activity_settings_only, menu);
        menu.findItem(R.id.feedbackButton).setVisible(Constants.hasFeedback(this));
        return true;
    }

    @Override
    public String getScreenTag() {
        return "ModuleReviewAdditionalLearning";
    }
}
