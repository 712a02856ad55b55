/*
 * Shows the description screen for one module assignment. onCreate closes the screen unless all
 * five keys are in the launch extras. It then loads the assignment for all users and switches the
 * session to the assignment's user. Next it builds the sidebar and attaches a ModuleInfoFragment
 * that gets the same extras. The title is chosen last, from whether the assignment is a completed
 * assessment. Home and back both open the modules list for the same course, curriculum and chapter
 * and then close this screen.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.fragment.ModuleInfoFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.model.UserSession;
import com.telnelio.utils.Constants;
import com.telnelio.utils.ModuleStatusListener;

public class ModuleInfoActivity extends BaseSidebarActivity implements ModuleStatusListener {
    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mAssignmentKey;
    private DisplayAssignmentResource mAssignment;
    /**
     * Set in onCreate from the assignment and afterwards only by onModuleStatusChanged, which
     * writes it on the UI thread.
     */
    private DisplayCurriculumResource mModule;
    /**
     * Found by ModuleInfoFragment.TAG before one is created, so a fragment the FragmentManager
     * restored after recreation is reused instead of being added a second time.
     */
    private Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        // A missing key closes the screen. EXTRA_MODULE_KEY is not stored in a field here, but it
        // travels on inside the extras handed to the fragment.
        if (extras == null || extras.getString("EXTRA_COURSE_KEY") == null
                || extras.getString("EXTRA_CURRICULUM_KEY") == null
                || extras.getString("EXTRA_CHAPTER_KEY") == null
                || extras.getString("EXTRA_ASSIGNMENT_KEY") == null
                || extras.getString("EXTRA_MODULE_KEY") == null) {
            finish();
            return;
        }

        // Generic title applied first; the end of onCreate overwrites it once the assignment is
        // known.
        configureActionBarAndSidebar(getResources().getString(R.string.ModuleTitle));
        mCourseKey = extras.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
        mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");

        DisplayCurriculumManager displayCurriculumManager = new DisplayCurriculumManager(this);
        DisplayAssignmentManager displayAssignmentManager = new DisplayAssignmentManager(this);
        PublishedCurriculumManager publishedCurriculumManager = new PublishedCurriculumManager(this);
        CourseManager courseManager = new CourseManager(getApplicationContext());

        // The assignment is read across all users before the account switch, because the switch
        // takes its user key from this assignment, so this read has to come first.
        mAssignment = displayAssignmentManager.readForAllUsers(mCourseKey, mAssignmentKey);
        mModule = mAssignment.getModule();
        UserSession.switchAccount(this, mAssignment.getUserKey());

        // Three-argument form: course, published curriculum and chapter only, unlike the other
        // module screens, which also pass module and assignment.
        makeSidebar(courseManager.read(mCourseKey),
                publishedCurriculumManager.read(mCourseKey, mCurriculumKey),
                displayCurriculumManager.read(mCourseKey, mChapterKey));

        FragmentManager fragmentManager = getSupportFragmentManager();
        mFragment = (ModuleInfoFragment) fragmentManager.findFragmentByTag(ModuleInfoFragment.TAG);

        if (mFragment == null) {

            mFragment = new ModuleInfoFragment();
            // The fragment receives the whole intent bundle, module key included.
            mFragment.setArguments(extras);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, mFragment, ModuleInfoFragment.TAG);
            transaction.commit();
        }

        // This second read uses read rather than readForAllUsers and happens after the account
        // switch; only its module's name is used, for the title.
        DisplayCurriculumResource module = displayAssignmentManager.read(mCourseKey, mAssignmentKey).getModule();
        // Only an assessment that is also complete gets the review title; an unfinished assessment
        // or any other assignment shows the module name.
        if (mAssignment.isAssessment() && mAssignment.isComplete()) {

            configureActionBarAndSidebar(getResources().getString(R.string.assessment_review_title));

        } else {
            configureActionBarAndSidebar(module.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button takes the same route as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            doBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_module_info, menu);
        menu.findItem(R.id.feedbackButton).setVisible(Constants.hasFeedback(this));
        return true;
    }

    @Override
    public void onBackPressed() {
        doBackAction();
    }

    /**
     * Opens the modules list for the stored course, curriculum and chapter, passing false as the
     * last argument, then finishes so this screen is not left beneath it.
     */
    private void doBackAction() {
        Intent intentToModules = IntentFactory.getInstance().getModulesIntent(this, mCourseKey,
                mCurriculumKey, mChapterKey, false);
        startActivity(intentToModules);
        finish();
    }

    @Override
    public void onModuleStatusChanged(final DisplayCurriculumResource module) {
        // runOnUiThread runs the write at once when already on the main thread and posts it
        // otherwise, so mModule is only ever assigned on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mModule = module;

            }
        });
    }

    @Override
    public String getScreenTag() {
        return "ModuleDescription";
    }
}
