/*
 * Wraps each subclass layout inside a drawer that holds a breadcrumb list of sidebar items and a
 * fixed menu of home, feedback, settings and storage links. setContentView must run first, because
 * it inflates the drawer and looks up every view the other methods use. makeSidebar then fills the
 * list from up to five resources. configureSidebar, or configureActionBarAndSidebar, installs the
 * drawer toggle that onConfigurationChanged later relies on. Menu clicks are routed by view id in
 * onClick, and list row clicks are handed to the SidebarItem held in the row's view holder.
 */
package com.telnelio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.adapter.SidebarAdapter;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.Constants;
import com.telnelio.view.ChapterSidebarItem;
import com.telnelio.view.CourseSidebarItem;
import com.telnelio.view.CurriculumSidebarItem;
import com.telnelio.view.ModuleSidebarItem;
import com.telnelio.view.SidebarItem;

import java.util.ArrayList;

import net.hockeyapp.android.FeedbackManager;

/**
 * Base activity for all activities that use a sidebar
 */
public abstract class BaseSidebarActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root of the whole screen, created in setContentView; it stays null until then, so every
     * other method here needs setContentView to have run.
     */
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Rebuilt on each makeSidebar call, replacing any earlier list.
     */
    protected ListAdapter mSidebarAdapter;

    // Menu options
    private LinearLayout mMenuHome;
    private LinearLayout mMenuFeedback;
    private LinearLayout mMenuSettings;
    private LinearLayout mMenuStorage;

    // Menu option labels
    private TextView mTextViewHome;
    private TextView mTextViewSettings;
    private TextView mTextViewStorage;
    private TextView mTextViewFeedback;

    // Menu drawer
    private LinearLayout mDrawerMenu;

    /**
     * Subclasses pass only their own layout. It is inflated into the content_frame of the drawer
     * layout, and the drawer becomes the activity's real content view.
     */
    @Override
    @SuppressLint("InflateParams")
    public void setContentView(int layoutResID){
        // Set the layout
        mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_sidebar_menu, null);
        FrameLayout activityContainer = (FrameLayout) mDrawerLayout.findViewById(R.id.content_frame);
        // attachToRoot true places the subclass views straight into the frame, so no extra addView
        // call is needed.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        // The findViewById lookups below only succeed after this call sets the drawer as content.
        super.setContentView(mDrawerLayout);

        // Load typeface
        Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // Set the sidebar
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Set the menu container
        mDrawerMenu = (LinearLayout) findViewById(R.id.drawer_menu);

        // Set sidebar home link
        mMenuHome = (LinearLayout) findViewById(R.id.sidebar_home);
        mMenuHome.setOnClickListener(this);

        // Set sidebar feedback link
        mMenuFeedback = (LinearLayout) findViewById(R.id.sidebar_feedback);
        mMenuFeedback.setOnClickListener(this);

        // Hide feedback button if Hockey App is not needed
        if (!Constants.showHockeyApp(this)) {
            mMenuFeedback.setVisibility(View.GONE);
        }

        // Set sidebar settings link
        mMenuSettings = (LinearLayout) findViewById(R.id.sidebar_settings);
        mMenuSettings.setOnClickListener(this);

        // Set sidebar storage link
        mMenuStorage = (LinearLayout) findViewById(R.id.sidebar_storage);
        mMenuStorage.setOnClickListener(this);

        // Configure labels
        mTextViewHome = (TextView) findViewById(R.id.text_home);
        mTextViewHome.setTypeface(roboto);

        mTextViewFeedback = (TextView) findViewById(R.id.text_feedback);
        mTextViewFeedback.setTypeface(roboto);

        mTextViewSettings = (TextView) findViewById(R.id.text_settings);
        mTextViewSettings.setTypeface(roboto);

        mTextViewStorage = (TextView) findViewById(R.id.text_storage);
        mTextViewStorage.setTypeface(roboto);
    }

    /**
     * Each branch compares the clicked id with one menu field, so the four menu ids must differ or
     * more than one branch would run. Every branch closes the drawer before acting.
     */
    @Override
    public void onClick(View v) {
        // Set the menu option
        if (v.getId() == mMenuHome.getId()) {
            mDrawerLayout.closeDrawer(mDrawerMenu);
            // Home does nothing on the courses screen. On the four round screens it first records
            // the round as abandoned; each cast relies on that screen tag belonging to the
            // matching activity class.
            if (!getScreenTag().equals("Courses")) {
                if (getScreenTag().equals("Question")) {
                    ((QuestionActivity) this).trackRoundAbandoned();
                } else if (getScreenTag().equals("RoundReviewQuestion")) {
                    ((RoundReviewQuestionActivity) this).trackRoundAbandoned();
                } else if (getScreenTag().equals("RoundReviewExplanation")) {
                    ((RoundReviewExplanationActivity) this).trackRoundAbandoned();
                } else if (getScreenTag().equals("RoundReviewAdditionalLearning")) {
                    ((RoundReviewAdditionalLearningActivity) this).trackRoundAbandoned();
                }
                startActivity(IntentFactory.getInstance().getCoursesIntent(this));
                // Finishing removes this screen, so pressing back from the courses list does not
                // return to it.
                finish();
            }
        }

        // Set the feedback menu option
        if (v.getId() == mMenuFeedback.getId()) {
            mDrawerLayout.closeDrawer(mDrawerMenu);

            // The feedback manager is registered with the configured app id before its screen is
            // shown.
            FeedbackManager.register(this, Constants.getHockeyAppId(this), null);
            FeedbackManager.showFeedbackActivity(this);
        }

        // Set the settings menu option
        if (v.getId() == mMenuSettings.getId()) {
            mDrawerLayout.closeDrawer(mDrawerMenu);
            // Settings and storage are opened on top without finishing, so back returns here; a
            // click on the screen already shown only closes the drawer.
            if (!getScreenTag().equals("Settings")) {
                startActivity(IntentFactory.getInstance().getSettingsIntent(this));
            }
        }

        // Set the storage menu option
        if (v.getId() == mMenuStorage.getId()) {
            mDrawerLayout.closeDrawer(mDrawerMenu);
            if (!getScreenTag().equals("StorageManager")) {
                startActivity(IntentFactory.getInstance().getStorageIntent(this));
            }
        }
    }

    /**
     * Items are positional: course, published curriculum, chapter, module, assignment. A level is
     * added only when the level before it produced an item, and that earlier item is then marked
     * as a branch. Passing one course gives one row. Passing all five non-null values gives four
     * rows, the last combining module and assignment. Passing a course and a null curriculum gives
     * a single course row marked as a branch. A wrong type in any slot throws ClassCastException.
     */
    public void makeSidebar(Object... items) {
        // Add sidebar items
        ArrayList<SidebarItem> sidebarItems = new ArrayList<>();

        CourseResource course = null;
        CourseSidebarItem courseSidebarItem = null;
        if (items.length > 0) {
            course = (CourseResource) items[0];
            // Falls back to the plain name when no display name is set.
            if (course.getDisplayName() != null) {
                courseSidebarItem = new CourseSidebarItem(this, course, course.getDisplayName());
            } else {
                courseSidebarItem = new CourseSidebarItem(this, course, course.getName());
            }
            sidebarItems.add(courseSidebarItem);
        }

        PublishedCurriculumResource curriculum = null;
        CurriculumSidebarItem curriculumSidebarItem = null;
        if (items.length > 1) {
            courseSidebarItem.showAsBranch();
            curriculum = (PublishedCurriculumResource) items[1];
            if (curriculum != null) {
                curriculumSidebarItem = new CurriculumSidebarItem(this, course, curriculum);
                sidebarItems.add(curriculumSidebarItem);
            }
        }

        DisplayCurriculumResource chapter = null;
        ChapterSidebarItem chapterSidebarItem = null;
        if (items.length > 2 && curriculumSidebarItem != null) {
            curriculumSidebarItem.showAsBranch();
            chapter = (DisplayCurriculumResource) items[2];
            if (chapter != null) {
                chapterSidebarItem = new ChapterSidebarItem(this, course, curriculum, chapter);
                sidebarItems.add(chapterSidebarItem);
            }
        }

        // Module and assignment are needed together. A call with exactly four items adds nothing
        // at this level, and neither does a null module or assignment.
        if (items.length > 4 && chapterSidebarItem != null) {
            chapterSidebarItem.showAsBranch();
            DisplayCurriculumResource module = (DisplayCurriculumResource) items[3];
            DisplayAssignmentResource assignment = (DisplayAssignmentResource) items[4];
            if (module != null && assignment != null) {
                ModuleSidebarItem moduleSidebarItem = new ModuleSidebarItem(this, course, curriculum, chapter, module, assignment);
                sidebarItems.add(moduleSidebarItem);
            }
        }

        mSidebarAdapter = new SidebarAdapter(this, sidebarItems);
        mDrawerList.setAdapter(mSidebarAdapter);
        mDrawerList.setOnItemClickListener(this);
    }

    /**
     * The current screen is finished first. The clicked row's SidebarItem then handles the click
     * with this activity as context. The holder comes from the row view's tag, so it relies on
     * SidebarAdapter having set that tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        finish();
        SidebarAdapter.SidebarViewHolder viewHolder = ((SidebarAdapter.SidebarViewHolder) view.getTag());
        viewHolder.getItem().onClick(this);
    }

    /**
     * The default toggle shows the back-arrow icon. Subclasses can override this method to use
     * another icon, as the courses screen does.
     */
    protected void configureSidebar(String actionBarTitleString) {
        mDrawerToggle = new CustomActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.actionbar_back,
                R.string.sidebar_open,
                R.string.sidebar_close,
                actionBarTitleString);

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Configures the action bar and the drawer toggle with the same title, so that closing the
     * drawer restores the title shown at start.
     */
    protected void configureActionBarAndSidebar(String actionBarTitleString) {
        configureActionBar(actionBarTitleString);
        configureSidebar(actionBarTitleString);
    }

    /**
     * mDrawerToggle is set only by configureSidebar, so a configuration change reaching this
     * method before that call would fail.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the screen title so onDrawerClosed can put it back after onDrawerOpened has replaced
     * it with the app label.
     */
    protected class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

        protected Context mContext;
        protected String mTitle;

        public CustomActionBarDrawerToggle(Activity mActivity, DrawerLayout mDrawerLayout,
                int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes,
                String actionBarTitleString) {
            super(mActivity, mDrawerLayout, drawerImageRes, openDrawerContentDescRes,
                    closeDrawerContentDescRes);
            this.mContext = mActivity;
            this.mTitle = actionBarTitleString;
        }

        @SuppressLint({ "InlinedApi", "NewApi" })
        public void onDrawerOpened(View drawerView) {
            // The app label is read from the package manager so the open drawer shows the app
            // name, not the screen title.
            String appName = getApplicationInfo().loadLabel(getPackageManager())
                    .toString();
            getActionBar().setTitle(appName);

            // On API levels above JELLY_BEAN_MR1 the same text is also written into the view with
            // id android.R.id.text1, which is cast to TextView.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                TextView t1 = (TextView) findViewById(android.R.id.text1);
                t1.setText(appName);
            }

            invalidateOptionsMenu(); // creates call to
                                     // onPrepareOptionsMenu()
        }

        @SuppressLint({ "InlinedApi", "NewApi" })
        public void onDrawerClosed(View view) {
            getActionBar().setTitle(mTitle);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                TextView t1 = (TextView) findViewById(android.R.id.text1);
                t1.setText(mTitle);
            }

            invalidateOptionsMenu(); // creates call to
                                     // onPrepareOptionsMenu()
        }

    }
}
