/*
 * Shows a module's introduction and keeps it open only while the module is not NotDownloaded.
 * onCreate needs five string keys and a nonzero round id. It loads course, published curriculum,
 * chapter and assignment to build the full sidebar. It then attaches the fragment given by
 * createFragment under getFragmentTag, passing the launch extras. Every onResume rereads the
 * assignment and finishes the screen when its module status is NotDownloaded.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.fragment.ModuleIntroductionFragment;

public class ModuleIntroductionActivity extends BaseSidebarActivity {
    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mAssignmentKey;
    /**
     * Filled only in onResume, from a fresh read each time.
     */
    private DisplayAssignmentResource mAssignment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_module_introduction);

        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        // getLong yields 0 when EXTRA_ROUND_ID is absent, so a missing round id and an explicit 0
        // are rejected alike.
        if (extras == null
                || extras.getString("EXTRA_COURSE_KEY") == null
                || extras.getString("EXTRA_CURRICULUM_KEY") == null
                || extras.getString("EXTRA_CHAPTER_KEY") == null
                || extras.getString("EXTRA_MODULE_KEY") == null
                || extras.getString("EXTRA_ASSIGNMENT_KEY") == null
                || extras.getLong("EXTRA_ROUND_ID") == 0) {
            finish();
            return;
        }


        mCourseKey = extras.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
        mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");

        CourseManager courseManager = new CourseManager(getApplicationContext());
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(this);
        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(this);
        DisplayAssignmentManager displayAssignmentManager = new DisplayAssignmentManager(this);

        CourseResource course = courseManager.read(mCourseKey);
        PublishedCurriculumResource publishedCurriculum = publishedCurriculumManager.read(mCourseKey, mCurriculumKey);
        DisplayCurriculumResource chapter = displayCurriculumManager.read(mCourseKey, mChapterKey);
        DisplayAssignmentResource assignment = displayAssignmentManager.read(mCourseKey, mAssignmentKey);

        // Five-argument sidebar; the module comes from the assignment just read, not from a
        // separate lookup by module key.
        makeSidebar(course, publishedCurriculum, chapter, assignment.getModule(), assignment);

        FragmentManager manager = getSupportFragmentManager();
        // Looked up by the hook's tag, so a fragment restored after recreation is kept instead of
        // a duplicate being added.
        Fragment fragment = manager.findFragmentByTag(getFragmentTag());

        if (fragment == null) {
            fragment = createFragment();
            fragment.setArguments(extras);

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, getFragmentTag());
            transaction.commit();
        }

        configureActionBarAndSidebar(getResources().getString(R.string.ModuleIntroduction));
    }

    @Override
    public void onResume() {
        // Relies on the keys from onCreate; when onCreate finishes early, Android skips onResume
        // and goes straight to onDestroy, so these fields are set whenever this runs. The manager
        // is queried afresh rather than reusing an earlier result.
        DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(this);
        mAssignment = assignmentManager.read(mCourseKey, mAssignmentKey);


        // On NotDownloaded the screen finishes, yet super.onResume still runs below, as the
        // framework requires of every onResume.
        if (mAssignment.getModule().getStatus() == DisplayCurriculumResource.CurriculumStatus.NotDownloaded) {
            finish();
        }
        super.onResume();

    }

    /**
     * Protected hooks let a subclass supply another fragment and tag while keeping onCreate's
     * checks, sidebar and transaction. The tag is used for both lookup and add, so the two must
     * match.
     */
    protected Fragment createFragment() {
        return new ModuleIntroductionFragment();
    }

    protected String getFragmentTag() {
        return ModuleIntroductionFragment.TAG;
    }

    @Override
    public String getScreenTag() {
        return "ModuleIntro";
    }
}
