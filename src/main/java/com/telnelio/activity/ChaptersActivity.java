package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.telnelio.R;
import com.telnelio.data.manager.CourseCurriculumManager;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.fragment.ChaptersFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;

/**
 * Requires both EXTRA_COURSE_KEY and EXTRA_CURRICULUM_KEY; without either, the screen finishes.
 */
public class ChaptersActivity extends BaseSidebarActivity {

    private String mCourseKey;
    private String mCurriculumKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the intent check, so the drawer views exist even on paths that
        // finish.
        setContentView(R.layout.activity_curricula);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle b = intent.getExtras();
        if (b != null
                && b.getString("EXTRA_COURSE_KEY") != null
                && b.getString("EXTRA_CURRICULUM_KEY") != null) {
            // Retrieve the extras
            mCourseKey = b.getString("EXTRA_COURSE_KEY");
            mCurriculumKey = b.getString("EXTRA_CURRICULUM_KEY");

            // Create sidebar
            CourseManager courseManager = new CourseManager(this);
            CourseResource course = courseManager.read(mCourseKey);
            // Only the course is passed, so the sidebar holds a single course row.
            makeSidebar(course);

            // Set up action bar
            String title = getResources().getString(R.string.ChaptersTitle);
            configureActionBarAndSidebar(title);

            // Check if chapters fragment already exists
            ChaptersFragment chaptersFragment = (ChaptersFragment) getSupportFragmentManager()
                    .findFragmentByTag(ChaptersFragment.TAG + mCurriculumKey);
            // The tag includes the curriculum key. A fragment restored after recreation is found
            // by that tag and is not added twice.
            if (chaptersFragment == null) {
                // Create fragment
                ChaptersFragment fragment = new ChaptersFragment();
                // The fragment receives the same extras bundle as this activity.
                fragment.setArguments(b);

                // Set fragment
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container, fragment,
                        ChaptersFragment.TAG + mCurriculumKey);
                transaction.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public String getScreenTag() {
        return "Chapters";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_settings_only, menu);

        // Set the feedback button visibility
        MenuItem feedbackItem = menu.findItem(R.id.feedbackButton);
        feedbackItem.setVisible(Constants.hasFeedback(this));

        return true;
    }

    @Override
    public void onBackPressed() {
        doBackAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            doBackAction();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A course with exactly one curriculum skips the curricula list and goes to Courses. Any other
     * count, including zero, opens the curricula list. This screen always finishes.
     */
    private void doBackAction() {
        // Get the number of curricula assigned to a course
        CourseCurriculumManager courseCurriculumManager = new CourseCurriculumManager(this);
        // readAll must return a non-null list.
        Integer numberOfCourseCurricula = courseCurriculumManager.readAll(mCourseKey).size();
        if (numberOfCourseCurricula != 1) {
            // A course contains more than one curriculum call curricula list view (default behavior)
            startActivity(IntentFactory.getInstance().getCurriculaIntent(this, mCourseKey));
        } else {
            // A course contains only one curriculum so bypass the curricula list view and go to the top home screen
            startActivity(IntentFactory.getInstance().getCoursesIntent(this));
        }

        finish();
    }

}
