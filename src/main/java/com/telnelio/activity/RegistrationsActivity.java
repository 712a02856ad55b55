/*
 * Shows a user's registrations. With exactly one user context they appear in a single container;
 * otherwise each context gets its own action-bar tab and ViewPager page. onCreate loads the
 * contexts for the stored credential name and picks the layout. In tab mode it also wires the
 * pager, the adapter and the tab listener, so a swipe selects the matching tab and a tab selection
 * moves the pager. The list or grid mode lives in mViewMode, which is read from and written back
 * to Preferences. The menu button flips the mode and either replaces the single fragment or asks
 * each live page fragment to switch.
 */
package com.telnelio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.api.core.BaseApiFragment;
import com.telnelio.data.entity.UserContext;
import com.telnelio.data.util.UserContextDBUtil;
import com.telnelio.fragment.RegistrationsFrameFragment;
import com.telnelio.fragment.RegistrationsGridFragment;
import com.telnelio.fragment.RegistrationsListFragment;
import com.telnelio.model.UserSession;
import com.telnelio.utils.Constants;
import com.telnelio.utils.Preferences;

import java.util.List;

public class RegistrationsActivity extends SherlockBaseActivity {

    private ViewPager mViewPager;
    private RegistrationPagerAdapter mRegistrationPagerAdapter;
    /**
     * Holds either "RegistrationsListFragment" or "RegistrationsGridFragment"; createFragment
     * treats any value other than the list name as grid.
     */
    private String mViewMode;
    private List<UserContext> mUserContexts;
    /**
     * True whenever the context count is not exactly one, including zero; with zero the pager is
     * shown with no pages and no tabs.
     */
    private boolean mMultiContextMode = false;

    private RegistrationsTabListener mTabListener;
    private int mUserContextIndex; //index of currently selected tab

    @Override
    public String getScreenTag() {
        return "Registration";
    }

    /**
     * Builds the single-context content fragment for the current mViewMode and attaches the given
     * arguments. It is used for the first display in onCreate and again when the menu button
     * replaces the fragment.
     */
    private Fragment createFragment(Bundle args) {
        BaseApiFragment fragment;

        if (mViewMode.equals("RegistrationsListFragment")) {
            fragment = new RegistrationsListFragment();
        }
        else {
            fragment = new RegistrationsGridFragment();
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Check whether user is logged
        UserSession session = new UserSession(this);

        // A session that is not logged in finishes the activity at once. super.onCreate is still
        // called because the framework requires it, and the return skips layout and data loading.
        if (!session.isLoggedIn(this)) {
            finish();
            super.onCreate(savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registrations);
        getSupportActionBar().setTitle(R.string.RegistrationsTitle);

        String credentialName = Preferences.getCredentialName(this);
        // The order of this list fixes the tab and page order, and every position used below
        // indexes into it.
        mUserContexts = UserContextDBUtil.getAll(this, credentialName, true);

        FrameLayout frame = (FrameLayout) findViewById(R.id.fragment_container);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        mViewMode = Preferences.getRegistrationViewMode(this);
        // Example: one context gives the plain container; two contexts give two tabs and two
        // pages; an empty list also takes the tab path.
        mMultiContextMode = (mUserContexts.size() != 1);

        if (!mMultiContextMode) {
            frame.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            Bundle args = new Bundle();
            // First display, so the mode has not changed. The fragment is built for the stored
            // user id and is told to initialise itself.
            args.putBoolean("REGISTRATIONS_VIEW_MODE_CHANGED", false);
            args.putString("REGISTRATIONS_USER_ID", Preferences.getUserId(this));
            args.putBoolean("REGISTRATIONS_INIT", true);

            Fragment fragment = createFragment(args);
            transaction.add(R.id.fragment_container, fragment);

            transaction.commit();
        }
        else {
            frame.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);

            final ActionBar actionBar = getSupportActionBar();
            // Specify that tabs should be displayed in the action bar.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // The adapter reads mUserContexts through the enclosing instance, so the list must
            // already be loaded at this point.
            mRegistrationPagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mRegistrationPagerAdapter);

            mTabListener = new RegistrationsTabListener(mRegistrationPagerAdapter, mViewPager);

            // Keeps the tabs in step with swipes; the tab listener covers the other direction,
            // from tab to page.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    getSupportActionBar().setSelectedNavigationItem(position);
                }
            });

            // For each of the tab add tab using the name of each UserContext
            for (UserContext userContext : mUserContexts){
                ActionBar.Tab tab = actionBar.newTab()
                        .setText(userContext.accountName)
                        .setTabListener(mTabListener);
                actionBar.addTab(tab);

                // Selecting the tab whose accountId equals the stored account key fires
                // onTabSelected, which moves the pager to that page. If no context matches, no
                // explicit selection is made here.
                if (userContext.accountId.equals(Preferences.getAccountKey(this))) {
                    actionBar.selectTab(tab);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_registrations, menu);
        // Retrieve switch button
        MenuItem switchView = menu.findItem(R.id.switchViewButton);
        // Correct button icon to current view mode
        if (mViewMode.equals("RegistrationsGridFragment")) {
            switchView.setIcon(R.drawable.ic_registrations_list);
        }
        else {
            switchView.setIcon(R.drawable.ic_registrations_grid);
        }

        // Show/hide feedback menu item based on configuration
        MenuItem item = menu.findItem(R.id.feedbackButton);
        item.setVisible(Constants.hasFeedback(this));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        if (itemId == R.id.switchViewButton) {

            // In case of tabs mode we need to switch each visible frame separately; otherwise we replace the whole fragment
            Bundle args = new Bundle();
            args.putString("REGISTRATIONS_USER_ID", Preferences.getUserId(this));
            // Flagged as a mode change, unlike the first display in onCreate, which passes false.
            args.putBoolean("REGISTRATIONS_VIEW_MODE_CHANGED", true);
            args.putBoolean("REGISTRATIONS_INIT", true);

            // Generate new view mode ID and new switch button icon
            if (mViewMode.equals("RegistrationsGridFragment")) {
                mViewMode = "RegistrationsListFragment";
                item.setIcon(R.drawable.ic_registrations_grid);
            }
            else {
                mViewMode = "RegistrationsGridFragment";
                item.setIcon(R.drawable.ic_registrations_list);
            }

            // With a single context the old fragment is replaced outright by a new one of the new
            // type.
            if (!mMultiContextMode) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                Fragment fragment = createFragment(args);
                transaction.replace(R.id.fragment_container, fragment);

                transaction.commit();
            }
            else {
                // Switch each frame
                for (int i=0; i < mRegistrationPagerAdapter.getCount(); i++) {
                    UserContext userContext = mUserContexts.get(i);
                    Boolean current = (Preferences.getAccountKey(this).equals(userContext.accountId));
                    Fragment fragment = mRegistrationPagerAdapter.getRegisteredFragment(i);
                    if (fragment != null) {
                        ((RegistrationsFrameFragment)fragment).switchView(mViewMode, current);
                    }
                }
            }

            // Saved after the switch so the next onCreate and menu build start in the chosen mode.
            Preferences.setRegistrationViewMode(this, mViewMode);
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Creates one RegistrationsFrameFragment per user context, indexed by position, and tracks
     * which of them the pager has instantiated.
     */
    private class RegistrationPagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps position to live fragment. It is filled in instantiateItem and cleared in
         * destroyItem, so it only holds pages the pager currently has.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public RegistrationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            UserContext userContext = mUserContexts.get(position);
            // Example: with contexts A and B and the account key equal to B's accountId, page 0
            // gets REGISTRATIONS_INIT false and page 1 gets true. Each page receives its own
            // context's userId.
            Boolean current = (Preferences.getAccountKey(RegistrationsActivity.this).equals(userContext.accountId));
            Bundle args = new Bundle();
            args.putString("REGISTRATIONS_USER_ID", userContext.userId);
            args.putBoolean("REGISTRATIONS_INIT", current);
            Fragment fragment = new RegistrationsFrameFragment(position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return mUserContexts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the fragment manager already holds instead of
            // calling getItem, so recording it here covers both new and reused fragments.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass detaches the page, so the map never hands out a
            // detached fragment.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

    private class RegistrationsTabListener implements ActionBar.TabListener {

        private ViewPager mViewPager;
        private RegistrationPagerAdapter mRegistrationsPagerAdapter;

        public RegistrationsTabListener(RegistrationPagerAdapter registrationsPagerAdapter, ViewPager viewPager) {
            mRegistrationsPagerAdapter = registrationsPagerAdapter;
            mViewPager = viewPager;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            // The tab position equals the page position because tabs are added in the same order
            // as mUserContexts.
            mUserContextIndex = tab.getPosition();
            mViewPager.setCurrentItem(mUserContextIndex);

            Fragment fragment = mRegistrationsPagerAdapter.getRegisteredFragment(mUserContextIndex);

            // The fragment is null when the pager has not instantiated that page yet, and init is
            // then skipped.
            if (fragment != null) {
                ((RegistrationsFrameFragment) fragment).init(false, true);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }
    }
}
