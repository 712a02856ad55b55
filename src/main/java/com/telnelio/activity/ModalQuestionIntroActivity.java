/*
 * Shows an intro screen in the sidebar layout before a module's questions. onCreate needs five
 * keys from the starting intent, reads the course, published curriculum, display curriculum and
 * assignment from local managers to build the sidebar, and hosts a ModalQuestionIntroFragment that
 * gets the same extras. Back, by hardware key or the action bar home item, opens the module info
 * screen built from the stored keys. Each resume closes the screen if the assignment's module is
 * NotDownloaded.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.fragment.ModalQuestionIntroFragment;
import com.telnelio.logic.IntentFactory;

public class ModalQuestionIntroActivity extends BaseSidebarActivity {

    /**
     * The five keys are set in onCreate and read again by doBackAction and onResume, which build
     * their intent or lookup from them.
     */
    private String mCourseKey;

    private String mCurriculumKey;

    private String mChapterKey;

    private String mModuleKey;

    private String mAssignmentKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal_question_intro);

        Intent startingIntent = getIntent();

        if (startingIntent == null) {
            finish();
            return;
        }

        Bundle extras = startingIntent.getExtras();

        // All five extras must be present. If one is missing, the activity ends before any manager
        // reads with a null key.
        if (extras == null || extras.getString("EXTRA_COURSE_KEY") == null
                || extras.getString("EXTRA_CURRICULUM_KEY") == null
                || extras.getString("EXTRA_CHAPTER_KEY") == null
                || extras.getString("EXTRA_MODULE_KEY") == null
                || extras.getString("EXTRA_ASSIGNMENT_KEY") == null) {
            finish();
            return;
        }

        mCourseKey = extras.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
        mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");
        mModuleKey = extras.getString("EXTRA_MODULE_KEY");

        DisplayAssignmentManager displayAssignmentsManager = new DisplayAssignmentManager(this);
        DisplayCurriculumManager displayChapterManager = new DisplayCurriculumManager(this);
        PublishedCurriculumManager publishedManager =
                new PublishedCurriculumManager(this);
        CourseManager courseManager = new CourseManager(getApplicationContext());

        // The chapter key, not the curriculum key, selects the display curriculum. The curriculum
        // key selects the published one.
        DisplayCurriculumResource curriculumResource =
                displayChapterManager.read(mCourseKey, mChapterKey);
        PublishedCurriculumResource publishedResource =
                publishedManager.read(mCourseKey, mCurriculumKey);
        CourseResource course = courseManager.read(mCourseKey);

        DisplayAssignmentResource assignment =
                displayAssignmentsManager.read(mCourseKey, mAssignmentKey);

        // The sidebar's module comes from the assignment record, not from a read by mModuleKey.
        makeSidebar(course, publishedResource,
                curriculumResource,
                assignment.getModule(), assignment);

        ModalQuestionIntroFragment modalFragment =
                (ModalQuestionIntroFragment) getSupportFragmentManager().
                        findFragmentByTag(ModalQuestionIntroFragment.TAG);

        // Looking the fragment up by tag first means a recreated activity keeps the fragment its
        // manager restored instead of adding a second copy.
        if (modalFragment == null) {
            modalFragment = new ModalQuestionIntroFragment();
            // The whole extras bundle becomes the fragment's arguments, so it sees the same keys
            // this activity checked.
            modalFragment.setArguments(extras);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, modalFragment, ModalQuestionIntroFragment.TAG);
            ft.commit();
        }

        configureActionBarAndSidebar(getResources().getString(R.string.modal_intro_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            doBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never simply pops this activity. It always goes through
        // doBackAction.
        doBackAction();
    }

    /**
     * Builds the module info intent from the five stored keys, then finishes this screen so it
     * does not stay under the new one.
     */
    private void doBackAction() {
        Intent intent = IntentFactory.getInstance().
                getModuleInfoIntent(this, mCourseKey,
                        mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey);
        startActivity(intent);
        finish();
    }


    @Override
    public void onResume() {
        DisplayAssignmentManager displayAssignmentsManager = new DisplayAssignmentManager(this);
        // The assignment is read again on every resume. A module status of NotDownloaded, set
        // while this screen was in the background, closes it on return.
        DisplayAssignmentResource assignment = displayAssignmentsManager.read(mCourseKey,
                mAssignmentKey);
        if (assignment.getModule().getStatus()
                == DisplayCurriculumResource.CurriculumStatus.NotDownloaded) {
            this.finish();
        }
        super.onResume();
    }

    @Override
    public String getScreenTag() {
        return "ModalQuestionIntro";
    }
}
