/*
 * Shows a curriculum header (title, image and collapsible description) above a list of its
 * chapters, first from local storage and then from the server. On activity creation it reads the
 * curriculum, course and course-curriculum key locally, shows stored chapters, and sends a
 * user-association request; pull-to-refresh and the retry button send the same request. On success
 * the returned display curriculum replaces the stored one and its children are shown, and an empty
 * result swaps the list for a message and retry button. mUserAssociationRequest is non-null only
 * while a fetch is pending, which blocks overlapping fetches. Tapping a chapter that has a key
 * opens its modules and finishes the activity.
 */
package com.telnelio.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.adapter.ChapterAdapter;
import com.telnelio.data.manager.CourseCurriculumManager;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.DisplayCurriculumManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.UserAssociationResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.UserAssociationRequest;
import com.telnelio.service.ImageLoader;
import com.telnelio.utils.PlaceHoldersImages;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.StringUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

/**
 * Displays the chapters of a curriculum to the user, allowing them to refresh
 * the chapters.
 */
public class ChaptersFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener {

    public static final String TAG = ChaptersFragment.class.getSimpleName();
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private ChapterAdapter mAdapter;
    private String mCurriculumKey;
    private String mCourseKey;
    private String mCourseCurriculumKey;
    private LinearLayout mParentLayout;
    private PublishedCurriculumResource mCurriculum;
    private ImageView mImageView;
    private ImageView mExpandIcon;
    private PlaceHoldersImages pHImages;
    /**
     * Whether the description is currently shown; flipped by the header click listener set up in
     * getCurriculum.
     */
    private boolean expanded = false;
    private TextView mParentTitle;
    private TextView mParentDescription;
    protected TextView mNoChaptersTV;
    protected Button mRefreshButton;
    protected ImageLoader.ImageLoaderListener listener;
    /**
     * The pending fetch, or null when none is running; success, failure and cancel all reset it to
     * null so a new fetch can start.
     */
    private UserAssociationRequest mUserAssociationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be in the fragment arguments; they locate the curriculum, course and
        // course-curriculum records in getCurriculum.
        mCourseKey = mArguments.getString("EXTRA_COURSE_KEY");
        mCurriculumKey = mArguments.getString("EXTRA_CURRICULUM_KEY");
        pHImages = new PlaceHoldersImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapters, container, false);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh enables row animation before fetching, whereas header expand and
                // collapse disable it.
                final ChapterAdapter adapter = (ChapterAdapter) mListView
                        .getAdapter();
                adapter.setMustAnimate(true);
                fetchChapters();
            }

        });

        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mListView = (ListView) view.findViewById(R.id.pull_refresh_list);
        mParentTitle = (TextView) view.findViewById(R.id.curriculum_title);
        mParentDescription = (TextView) view
                .findViewById(R.id.curriculum_description);
        // A scrolling movement method lets a long description scroll inside its own view.
        mParentDescription.setMovementMethod(new ScrollingMovementMethod());
        mImageView = (ImageView) view.findViewById(R.id.curriculum_icon);
        mExpandIcon = (ImageView) view.findViewById(R.id.arrow);
        mParentLayout = (LinearLayout) view.findViewById(R.id.curriculum_layout);

        mRefreshButton = (Button) view.findViewById(R.id.chapters_retry_button);
        mNoChaptersTV = (TextView) view.findViewById(R.id.no_chapters);

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same path as pull-to-refresh but leaves the adapter's animation
                // setting as it is.
                fetchChapters();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: getChapters and fetchChapters both use mCourseCurriculumKey, which
        // getCurriculum sets, and showChapters needs mAdapter to exist.
        mAdapter = new ChapterAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        getCurriculum();
        getChapters();
        fetchChapters();
    }

    /**
     * Reads the curriculum and its course locally and shows their info.
     */
    public void getCurriculum() {

        PublishedCurriculumManager manager = new PublishedCurriculumManager(
                mContext);
        CourseCurriculumManager cm = new CourseCurriculumManager(mContext);
        // This key is what both the local chapter read and the server request use to identify the
        // course curriculum.
        mCourseCurriculumKey = cm.readByCurriculumKey(mCurriculumKey, mCourseKey).getKey();
        mCurriculum = manager.read(mCourseKey, mCurriculumKey);
        CourseResource course = new CourseManager(mContext).read(mCourseKey);
        if (mCurriculum != null) {

            Typeface face = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/Roboto-Regular.ttf");
            mParentTitle.setText(mCurriculum.getName());
            mParentTitle.setTypeface(face);
            // The course's server image is used when present; otherwise a placeholder is chosen by
            // the curriculum's image index.
            if (course.getServerImage() == null) {
                mImageView.setImageResource(pHImages.getGridPlaceholderImage(
                        mCurriculum.getImageIndex()));
            } else {
                mImageView.setImageBitmap(course.getServerImage());
            }

            // The description and expand arrow are hidden when the text is empty after stripping
            // HTML or matches the title exactly.
            final String description = StringUtils.stripHtml(mCurriculum.getDescriptionRc());
            if (StringUtils.isNullOrEmpty(description) || mCurriculum.getName()
                    .equals(description)) {
                mParentDescription.setVisibility(View.GONE);
                mExpandIcon.setVisibility(View.INVISIBLE);
            } else {
                mParentDescription.setTypeface(face);
                // The click listener is attached inside a posted runnable, so it is installed only
                // after the description view handles its pending work on the UI thread.
                mParentDescription.post(new Runnable() {
                    @Override
                    public void run() {
                        mParentDescription.invalidate();
                        mParentLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Collapsing fades the description out and hides it; expanding
                                // sets its text, shows it and fades it in. Both turn off adapter
                                // animation so the rows do not animate on a header toggle.
                                if (expanded) {
                                    final ChapterAdapter adapter = (ChapterAdapter) mListView
                                            .getAdapter();
                                    adapter.setMustAnimate(false);
                                    expanded = false;
                                    Animation fadeOutAnimation = AnimationUtils
                                            .loadAnimation(mContext, R.anim.fadeout);
                                    mParentDescription.startAnimation(fadeOutAnimation);
                                    mParentDescription.setVisibility(View.GONE);
                                    mExpandIcon.setImageResource(R.drawable.icon_exapand);
                                } else {
                                    final ChapterAdapter adapter = (ChapterAdapter) mListView
                                            .getAdapter();
                                    adapter.setMustAnimate(false);
                                    expanded = true;
                                    mParentDescription.setText(description);
                                    mParentDescription.setVisibility(View.VISIBLE);
                                    Animation fadeInAnimation = AnimationUtils
                                            .loadAnimation(mContext, R.anim.fadein);
                                    mParentDescription.startAnimation(fadeInAnimation);
                                    mExpandIcon.setImageResource(R.drawable.icon_collapse);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Gets the chapters from the server side.
     */
    public void fetchChapters() {

        // A pull or retry while a request is pending does nothing, so at most one fetch is in
        // flight.
        if (mUserAssociationRequest == null) {
            mUserAssociationRequest = new UserAssociationRequest(null,
                    mContext,
                    Preferences.getUserKey(mContext),
                    mCourseCurriculumKey,
                    false);
            // CurriculaNoInternet is passed as the offline handler, and it controls the refresh
            // spinner during the download and on cancel.
            mSpiceManager.authenticatedExecute(mContext,
                    mUserAssociationRequest,
                    new UserAssociationListener(),
                    new CurriculaNoInternet());
        }
    }

    /**
     * Gets the local chapters and shows them.
     */
    public void getChapters() {
        DisplayCurriculumManager manager = new DisplayCurriculumManager(mContext);
        // Reads the stored Composite-kind records for this course curriculum; the chapters are the
        // children of the first one. When none is stored, the empty list itself is shown, without
        // the no-chapters message.
        ArrayList<DisplayCurriculumResource> curricula = manager.readAll(mCourseCurriculumKey, DisplayCurriculumResource.CurriculumKind.Composite);
        if (!curricula.isEmpty()) {
            showChapters(curricula.get(0).getChildren(), false);
        } else {
            showChapters(curricula, false);
        }
    }

    /**
     * Shows the chapters.
     * @param curricula ArrayList<DisplayCurriculumResource>
     * @param blockIfEmpty boolean
     */
    public void showChapters(ArrayList<DisplayCurriculumResource> curricula, boolean blockIfEmpty) {

        // The message and retry button replace the list only when the list is empty and
        // blockIfEmpty is set; local reads pass false, server results pass true.
        if (curricula.size() <= 0 && blockIfEmpty) {
            mSwipeLayout.setVisibility(View.GONE);
            // The message is HTML with a link movement method, so any links in it can be tapped.
            mNoChaptersTV.setText(Html.fromHtml(getString(R.string.NoChaptersMessageText)));
            mNoChaptersTV.setMovementMethod(LinkMovementMethod.getInstance());
            mNoChaptersTV.setVisibility(View.VISIBLE);
            mRefreshButton.setVisibility(View.VISIBLE);

        } else {
            mNoChaptersTV.setVisibility(View.GONE);
            mRefreshButton.setVisibility(View.GONE);
            mSwipeLayout.setVisibility(View.VISIBLE);
            mAdapter.setCurricula(curricula);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The chapter key comes from the row's view holder; rows without a curriculum key ignore
        // the tap.
        ChapterAdapter.ChapterViewHolder holder = (ChapterAdapter.ChapterViewHolder) view
                .getTag();
        String key = holder.getCurricKey();
        if (key != null) {
            startActivity(IntentFactory.getInstance().getModulesIntent(mContext,
                    mCourseKey, holder.getParentKey(), key, false));
            getActivity().finish();
        }
    }

    private class CurriculaNoInternet implements KFSpiceManager.OnNetworkOffline {
        @Override
        public void onDownloadStart() {
            // The spinner offset is 24dp converted to pixels with the display density, for example
            // 48px at density 2.0; refreshing is switched on only if it is not already on.
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            if (!mSwipeLayout.isRefreshing()) {
                mSwipeLayout.setRefreshing(true);
            }
        }


        @Override
        public void onCancel() {
            // Cancels and clears the pending request, so the next pull or retry can start a new
            // fetch.
            if (mUserAssociationRequest != null) {
                mUserAssociationRequest.cancel();
                mUserAssociationRequest = null;
            }
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            mSwipeLayout.setRefreshing(false);
        }

    }

    /**
     * Listener for the UserAssociation request used to fetch the chapters.
     */
    private class UserAssociationListener  implements
            RequestListener<UserAssociationResource> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // Cleared first so a later pull or retry is no longer blocked by the guard in
            // fetchChapters.
            mUserAssociationRequest = null;
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            mSwipeLayout.setRefreshing(false);
            Toast.makeText(mContext, R.string.pull_to_refresh_fail, Toast.LENGTH_SHORT)
                    .show();
            Log.e("error cvs", e.getMessage());
        }

        @Override
        public void onRequestSuccess(UserAssociationResource result) {
            mUserAssociationRequest = null;
            DisplayCurriculumResource curric = result.getDisplayCurriculum();
            DisplayCurriculumManager manager = new DisplayCurriculumManager(mContext);
            // The parent and course keys are set before deleteAndCreate, so the stored record can
            // be found by the key getChapters reads with.
            curric.setParentKey(mCourseCurriculumKey);
            curric.setCourseKey(mCourseKey);
            manager.deleteAndCreate(curric);
            mSwipeLayout.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            mSwipeLayout.setRefreshing(false);
            // blockIfEmpty is true here, so a server result with no chapters shows the message and
            // retry button instead of an empty list.
            showChapters(curric.getChildren(), true);


        }

    }
}
