package com.telnelio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.telnelio.R;
import com.telnelio.fragment.BaseFragment;
import com.telnelio.fragment.CoursesGridFragment;
import com.telnelio.fragment.CoursesListFragment;
import com.telnelio.model.UserSession;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.LogoutTask;
import com.telnelio.utils.Preferences;

/**
 * Courses screen
 */
public class CoursesActivity extends BaseSidebarActivity {

    /**
     * Either "CoursesListFragment" or "CoursesGridFragment", and persisted in preferences.
     */
    private String mViewMode;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        // Check if user is logged in
        if (!UserSession.isLoggedIn(this)) {
            // finish does not end onCreate, so return to skip the setup below.
            finish();
            return;
        }

        // Set up action bar
        String actionBarTitleString = getResources().getString(
                R.string.CoursesTitle);
        configureActionBarAndSidebar(actionBarTitleString);

        FrameLayout fragmentLayout = (FrameLayout) findViewById(R.id.fragment_container);

        // Set view mode from shared preference
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewMode = Preferences.getCoursesViewMode(this);

        fragmentLayout.setVisibility(View.VISIBLE);
        // Courses are shown in the fragment container; the pager stays hidden.
        mViewPager.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Create extra bundle for fragment
        Bundle args = new Bundle();

        // Set courses_view_mode to unchanged
        args.putBoolean("COURSES_VIEW_MODE_CHANGED", false);

        // Show courses fragment
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(args);
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }
    }

    private Fragment createFragment(Bundle args) {
        BaseFragment fragment = null;
        if (mViewMode.equals("CoursesListFragment")) {
            fragment = new CoursesListFragment();
        } else {
            fragment = new CoursesGridFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenTag() {
        return "Courses";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Verify user is still logged in
        String username = Preferences.getUsername(this);
        // A missing username means the session has ended. The event is tagged, then a logout runs.
        if (username == null) {
            EventTracker.tagEvent(this,
                    "Completed Learning Session");
            LogoutTask task = new LogoutTask(this);
            task.execute();
        }
    }

    @Override
    protected void configureSidebar(String actionBarTitleString) {
        mDrawerToggle = new CustomActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.actionbar_hamburguer, // nav menu toggle icon
                R.string.sidebar_open, R.string.sidebar_close,
                actionBarTitleString);

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the mDrawerToggle after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_courses, menu);

        // Set the feedback button visibility
        MenuItem feedbackItem = menu.findItem(R.id.feedbackButton);
        feedbackItem.setVisible(Constants.hasFeedback(this));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home icon first, so tapping it opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
        // Switch view button click
        case R.id.switchViewButton:
            try {
                // Create extra bundle for fragment
                Bundle args = new Bundle();

                // Set courses_view_mode to changed
                args.putBoolean("COURSES_VIEW_MODE_CHANGED", true);

                // The mode flips; the button shows its title, which an icon would hide on a phone.
                if (mViewMode.equals("CoursesGridFragment")) {
                    mViewMode = "CoursesListFragment";
                } else {
                    mViewMode = "CoursesGridFragment";
                }

                // Show appropriate fragment
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = createFragment(args);
                ft.replace(R.id.fragment_container, fragment);
                ft.commit();

                // Remember view mode in shared preference
                Preferences.setCoursesViewMode(this, mViewMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
