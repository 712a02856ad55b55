/*
 * Shows a full-screen web view fragment inside the sidebar frame, titled from the intent extras.
 * The web view title extra is required; without it, or with no extras, the activity finishes. When
 * an assignment key is present, the course, curriculum, chapter and assignment are read from local
 * storage and passed, with the assignment's module, to makeSidebar as the full breadcrumb. Without
 * that key the sidebar list is never filled. The fragment receives the whole extras bundle, and it
 * is looked up by tag so that a recreated activity reuses it instead of adding a second copy.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayAssignmentManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.fragment.FullscreenWebviewFragment;

public class FullscreenWebviewActivity extends BaseSidebarActivity {

    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mAssignmentKey;

    private CourseResource mCourse;
    private PublishedCurriculumResource mCurriculum;
    private DisplayCurriculumResource mChapter;
    private DisplayCurriculumResource mModule;
    private DisplayAssignmentResource mAssignment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// A window feature has to be requested before any content is set, and setContentView below
    	// adds content, so this call must stay first.
    	getWindow().requestFeature(Window.FEATURE_PROGRESS);  
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_fullscreen_webview);
    	 // Retrieve the extras
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle b = intent.getExtras();
        if (b != null &&
                b.getString("EXTRA_WEBVIEW_TITLE_KEY") != null) {
        	// Store keys
        	mCourseKey = b.getString("EXTRA_COURSE_KEY");
        	mCurriculumKey = b.getString("EXTRA_CURRICULUM_KEY");
        	mChapterKey = b.getString("EXTRA_CHAPTER_KEY");
        	// Only the assignment key decides whether the sidebar is built; the other keys may be
        	// null when it is absent.
        	mAssignmentKey = b.getString("EXTRA_ASSIGNMENT_KEY");

            // Create sidebar
            if (mAssignmentKey != null) {
                DisplayAssignmentManager assignmentManager = new DisplayAssignmentManager(this);
                DisplayCurriculumManager chapterManager = new DisplayCurriculumManager(this);
                PublishedCurriculumManager curriculumManager = new PublishedCurriculumManager(this);

                // Load data from database
                CourseManager courseManager = new CourseManager(getApplicationContext());
                mCourse = courseManager.read(mCourseKey);
                mCurriculum = curriculumManager.read(mCourseKey, mCurriculumKey);
                mChapter = chapterManager.read(mCourseKey, mChapterKey);
                mAssignment = assignmentManager.read(mCourseKey, mAssignmentKey);
                // The module comes from the stored assignment, not from an intent extra.
                mModule = mAssignment.getModule();

                makeSidebar(mCourse, mCurriculum, mChapter, mModule, mAssignment);
            }

            // Set up action bar
            String title = getIntent().getStringExtra("EXTRA_WEBVIEW_TITLE_KEY");
            if (title == null) {
                title = "";
            }

            configureActionBarAndSidebar(title);

            // Check if webview fragment already exists
            FullscreenWebviewFragment fullscreenWebviewFragment =
                    (FullscreenWebviewFragment) getSupportFragmentManager()
                    .findFragmentByTag(FullscreenWebviewFragment.TAG);
            // After recreation the fragment manager restores the earlier fragment, so a new one is
            // added only on the first creation.
            if (fullscreenWebviewFragment == null) {
                // Create fragment
                FullscreenWebviewFragment fragment = new FullscreenWebviewFragment();
                // The fragment gets the same extras bundle, including the title and the keys read
                // above.
                fragment.setArguments(b);

                // Set fragment
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container, fragment, FullscreenWebviewFragment.TAG);
                transaction.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public String getScreenTag() {
        return "Webview";
    }
}
