/*
 * Shows one assignment's module in a web-view fragment, with a sidebar built from the course,
 * curriculum, chapter, module and assignment records. onCreate needs five keys in the intent
 * extras and finishes at once if any is absent. It then reads each record through its manager and
 * hands them to makeSidebar before adding the fragment. The keys kept in fields are used again by
 * back navigation, which always replaces this screen with the module info screen.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.telnelio.fragment.ModuleWebViewFragment;
import com.telnelio.logic.IntentFactory;

/**
 * Activity to display module in a web view.
 */
public class ModuleWebViewActivity extends BaseSidebarActivity {
    /**
     * Keys copied from the launching intent. Besides feeding the fragment, the course, curriculum,
     * chapter, module and assignment keys are needed again by doBackAction.
     */
    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mAssignmentKey;
    private String mModuleKey;
    /**
     * This key is not among the required extras checked in onCreate, so it may be null and is
     * passed to the fragment as is.
     */
    private String mAssignmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_review);
        Intent intent = getIntent();
        if(intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if(extras == null || extras.getString("EXTRA_COURSE_KEY") == null ||
                extras.getString("EXTRA_CURRICULUM_KEY") == null ||
                extras.getString("EXTRA_CHAPTER_KEY") == null ||
                extras.getString("EXTRA_ASSIGNMENT_KEY") == null ||
                extras.getString("EXTRA_MODULE_KEY") == null) {
            finish();
            return;
        }

        mCourseKey = extras.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
        mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");
        mAssignmentType = extras.getString("EXTRA_ASSIGNMENT_TYPE");
        mModuleKey = extras.getString("EXTRA_MODULE_KEY");
        // getBoolean yields false when EXTRA_RESULTS is absent, so the flag defaults to false when
        // the caller omits it.
        Boolean showAns = extras.getBoolean("EXTRA_RESULTS");

        DisplayAssignmentManager assignmentMang = new DisplayAssignmentManager(this);
        DisplayCurriculumManager chapterMang = new DisplayCurriculumManager(this);
        PublishedCurriculumManager curriculumMang = new PublishedCurriculumManager(this);
        CourseManager courseMang = new CourseManager(getApplicationContext());

        DisplayAssignmentResource assignment = assignmentMang.read(mCourseKey, mAssignmentKey);
        // The module record, and the title taken from it, come from the assignment itself rather
        // than from a lookup by mModuleKey.
        DisplayCurriculumResource module = assignment.getModule();
        DisplayCurriculumResource chapter = chapterMang.read(mCourseKey, mChapterKey);
        PublishedCurriculumResource curricula = curriculumMang.read(mCourseKey, mCurriculumKey);
        CourseResource course = courseMang.read(mCourseKey);

        makeSidebar(course, curricula, chapter, module, assignment);

        // After a recreation the fragment manager restores the earlier fragment under this tag. A
        // new one is therefore created and added only when none is found; adding it
        // unconditionally would put a second copy in the container.
        ModuleWebViewFragment fragment =
                (ModuleWebViewFragment) getSupportFragmentManager().findFragmentByTag(ModuleWebViewFragment.TAG);
        if (fragment == null) {
            fragment = new ModuleWebViewFragment();
            // The fragment gets its own argument names, so the intent extras are re-keyed here
            // instead of being passed through.
            Bundle arg = new Bundle();
            arg.putString("CourseKey", mCourseKey);
            arg.putString("AssignmentKey", mAssignmentKey);
            arg.putString("ModuleKey", mModuleKey);
            arg.putString("AssignmentType", mAssignmentType);
            arg.putBoolean("EXTRA_RESULTS", showAns);
            fragment.setArguments(arg);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment, ModuleWebViewFragment.TAG);
            transaction.commit();
        }

        configureActionBarAndSidebar(module.getName());
    }

    @Override
    public void onBackPressed() {
        // Back does not simply return to the previous activity; it routes through doBackAction to
        // the module info screen.
        doBackAction();
    }

    /**
     * Opens the module info screen and closes this activity.
     */
    private void doBackAction() {
        startActivity(IntentFactory.getInstance().
                getModuleInfoIntent(this, mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey));
        this.finish();
    }

    @Override
    public String getScreenTag() {
        return "ModulesWebView";
    }
}
