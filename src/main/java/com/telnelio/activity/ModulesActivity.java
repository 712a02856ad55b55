/*
 * Lists the modules of one chapter inside the sidebar layout. onCreate needs course, curriculum
 * and chapter keys in the intent extras and finishes otherwise. It reads the course and curriculum
 * for the sidebar and passes the whole extras bundle unchanged to the modules fragment. Both the
 * hardware back key and the action bar home item open the chapters screen for the same course and
 * curriculum, and then this activity finishes.
 */
package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.fragment.ModulesFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;

/**
 * Activity for displaying a list of modules in a chapter to user.
 */
public class ModulesActivity extends BaseSidebarActivity {
    /**
     * Only these two keys are kept, since the chapters intent built in doBackAction needs nothing
     * else; the chapter key reaches the fragment through the extras.
     */
    private String mCourseKey;
    private String mCurriculumKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modules);

        // retrieve keys from intent
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null || extras.getString("EXTRA_COURSE_KEY") == null ||
                extras.getString("EXTRA_CURRICULUM_KEY") == null ||
                extras.getString("EXTRA_CHAPTER_KEY") == null) {
            finish();
            return;
        }


        // initialize perma vars for intent calls
        mCourseKey = extras.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = extras.getString("EXTRA_CURRICULUM_KEY");

        PublishedCurriculumManager mang = new PublishedCurriculumManager(this);
        CourseManager courseMang = new CourseManager(this);

        PublishedCurriculumResource curricula = mang.read(mCourseKey, mCurriculumKey);
        CourseResource course = courseMang.read(mCourseKey);

        makeSidebar(course, curricula);
        configureActionBarAndSidebar(getResources().getString(R.string.ModulesTitle));

        ModulesFragment fragment = (ModulesFragment) getSupportFragmentManager().findFragmentByTag(
                ModulesFragment.TAG);

        // The fragment is created only when none is already registered under the tag, which avoids
        // a second copy after the activity is recreated.
        if (fragment == null) {
            fragment = new ModulesFragment();
            // The fragment receives the intent extras bundle itself, so it sees the same EXTRA_
            // keys that were checked above.
            fragment.setArguments(extras);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment, ModulesFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_settings_only, menu);
        // The feedback entry is shown or hidden according to Constants.hasFeedback each time the
        // menu is built.
        menu.findItem(R.id.feedbackButton).setVisible(Constants.hasFeedback(this));
        return true;
    }

    @Override
    public void onBackPressed() {
        doBackAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button is handled like back, so it leads to the chapters screen and
        // finishes this activity.
        if(item.getItemId() == android.R.id.home) {
            doBackAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void doBackAction() {
        startActivity(IntentFactory.getInstance().getChaptersIntent(this, mCourseKey, mCurriculumKey));
        this.finish();
    }

    @Override
    public String getScreenTag() {
        return "Modules";
    }
}
