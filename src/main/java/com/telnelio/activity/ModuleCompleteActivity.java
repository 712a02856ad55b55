/*
 * Hosts a ModuleCompleteFragment in the sidebar layout. onCreate needs the course, curriculum,
 * chapter and assignment keys from the intent extras. It loads the matching course, published
 * curriculum, display curriculum and assignment records to build the sidebar, and adds the
 * fragment once. Back leaves for the round review screen, built from the stored keys and round id.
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
import com.telnelio.fragment.ModuleCompleteFragment;
import com.telnelio.logic.IntentFactory;

/**
 * Activity that shows when the module is mastered
 */
public class ModuleCompleteActivity extends BaseSidebarActivity {

    private String mCurriculumKey;

    private String mCourseKey;

    private String mModuleKey;

    private String mChapterKey;

    private String mAssignmentKey;

    /**
     * Read with Bundle.getLong, so an absent EXTRA_ROUND_ID gives 0. It is used only when building
     * the round review intent.
     */
    private long mRoundId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_complete);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        // The module key is not among the required extras. mModuleKey may therefore be null, and
        // it is then passed on as null to the round review intent.
        if (extras == null
                || extras.getString("EXTRA_COURSE_KEY") == null
                || extras.getString("EXTRA_CURRICULUM_KEY") == null
                || extras.getString("EXTRA_CHAPTER_KEY") == null
                || extras.getString("EXTRA_ASSIGNMENT_KEY") == null) {
            finish();
            return;
        }

        mCourseKey = extras.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");
        mChapterKey = extras.getString("EXTRA_CHAPTER_KEY");
        mModuleKey = extras.getString("EXTRA_MODULE_KEY");
        mAssignmentKey = extras.getString("EXTRA_ASSIGNMENT_KEY");
        // Only the keys checked above are guaranteed. The module key and round id fall back to
        // null and 0.
        mRoundId = extras.getLong("EXTRA_ROUND_ID");

        CourseManager courseManager = new CourseManager(getApplicationContext());
        PublishedCurriculumManager curriculumManager = new PublishedCurriculumManager(this);
        DisplayCurriculumManager chapterManager = new DisplayCurriculumManager(this);
        DisplayAssignmentManager assignmentsManager = new DisplayAssignmentManager(this);

        CourseResource course = courseManager.read(mCourseKey);
        PublishedCurriculumResource curriculum = curriculumManager.read(mCourseKey, mCurriculumKey);
        // The chapter key selects the display curriculum, while the curriculum key selects the
        // published one.
        DisplayCurriculumResource chapter = chapterManager.read(mCourseKey, mChapterKey);
        DisplayAssignmentResource assignment = assignmentsManager.read(mCourseKey,
        		mAssignmentKey);
        // The module shown in the sidebar is taken from the assignment record rather than looked
        // up by mModuleKey.
        makeSidebar(course, curriculum, chapter,
        		assignment.getModule(), assignment);

        ModuleCompleteFragment frag =
                (ModuleCompleteFragment) getSupportFragmentManager()
                .findFragmentByTag(ModuleCompleteFragment.TAG);

        // The tag lookup stops a recreated activity from adding a second fragment. Unlike the
        // question intro screen, no arguments are given to it.
        if (frag == null) {
            frag = new ModuleCompleteFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, frag, ModuleCompleteFragment.TAG);
            ft.commit();
        }
        
        configureActionBarAndSidebar(getResources().getString(R.string.module_complete_actionbar));
	}

    @Override
    public void onBackPressed() {
        doBackAction();
    }

    /**
     * Starts the round review screen with all stored keys, the round id and two fixed flags, then
     * finishes so this screen does not stay beneath it.
     */
    private void doBackAction() {
        Intent intent =
                IntentFactory.getInstance().getRoundReviewIntent(this,
                        mCourseKey, mCurriculumKey, mChapterKey, mModuleKey,
                        mAssignmentKey, mRoundId, true, false);
        startActivity(intent);
        finish();
    }

	@Override
	public String getScreenTag() {
		return "ModuleMastered";
	}
}
