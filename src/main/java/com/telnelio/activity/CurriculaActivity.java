/*
 * Reads the course key from the launching intent's extras, then loads that course and the count of
 * its stored curricula through the local managers to build the sidebar and the action bar title.
 * It then adds a CurriculaFragment that receives the same extras as its arguments. Back and the
 * home button both start the courses screen and finish this one, rather than popping the back
 * stack.
 */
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
import com.telnelio.fragment.CurriculaFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.ActionBarTitleHelper;
import com.telnelio.utils.Constants;

/**
 * Lists the curricula of a course. Requires EXTRA_COURSE_KEY; without it, the screen finishes.
 */
public class CurriculaActivity extends BaseSidebarActivity {

    private String mCourseKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curricula);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // getString is called twice, once as the presence check and once to keep the value; a
        // missing bundle or a null key both end in finish below.
        Bundle b = intent.getExtras();
        if (b != null && b.getString("EXTRA_COURSE_KEY") != null) {
            mCourseKey = b.getString("EXTRA_COURSE_KEY");

            CourseResource course = new CourseManager(this).read(mCourseKey);
            makeSidebar(course);

            // Only the number of stored curricula is used here, to pick the title text; for
            // example, 3 stored curricula gives ActionBarTitleHelper.getCurriculumTitle(this, 3).
            int numberOfCourseCurricula = new CourseCurriculumManager(this).readAll(mCourseKey).size();
            configureActionBarAndSidebar(ActionBarTitleHelper.getCurriculumTitle(this, numberOfCourseCurricula));

            // After a configuration change the fragment manager restores the existing fragment
            // under this tag, so a new one is added only when none is found.
            if (getSupportFragmentManager().findFragmentByTag(CurriculaFragment.TAG) == null) {
                CurriculaFragment fragment = new CurriculaFragment();
                // The fragment gets the whole extras bundle, course key included, as its
                // arguments.
                fragment.setArguments(b);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container, fragment, CurriculaFragment.TAG);
                transaction.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public String getScreenTag() {
        return "Curricula";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_settings_only, menu);
        // The feedback item is always inflated but shown only when Constants.hasFeedback allows
        // it.
        menu.findItem(R.id.feedbackButton).setVisible(Constants.hasFeedback(this));
        return true;
    }

    @Override
    public void onBackPressed() {
        doBackAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by hardware Back and the action bar home button so both lead to the courses list;
     * finish removes this screen so it is not returned to.
     */
    private void doBackAction() {
        startActivity(IntentFactory.getInstance().getCoursesIntent(this));
        finish();
    }
}
