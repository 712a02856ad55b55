/*
 * Shows one course's header (title, icon, a description that expands and collapses) above a list
 * of its published composite curricula. On activity creation the list is first filled from the DB,
 * then each course curriculum stored in the DB gets its own server request, keyed by the course
 * curriculum key. Each success gets a placeholder image index from a rotating counter before it is
 * added to the adapter. A swipe refresh or the retry button first requests the course's curriculum
 * list again; its success clears the adapter and reruns the per-curriculum requests, and the
 * spinner stops when shouldStopProgress allows.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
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

import com.telnelio.R;
import com.telnelio.adapter.CurriculumAdapter;
import com.telnelio.data.manager.CourseCurriculumManager;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.CourseCurriculumResource;
import com.telnelio.data.rest.CourseCurriculumResourceList;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.robospice.listeners.CourseCurriculaListener;
import com.telnelio.robospice.listeners.CurriculaListener;
import com.telnelio.robospice.requests.CourseCurriculaRequest;
import com.telnelio.robospice.requests.CurriculaRequest;
import com.telnelio.service.ImageLoader;
import com.telnelio.utils.PlaceHoldersImages;
import com.telnelio.utils.StringUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;

/**
 * Screen showing a list of curricula for a specific course.
 */
public class CurriculaFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "CurriculaFragment";

	/**
	 * Course key from the "EXTRA_COURSE_KEY" argument; it filters the DB reads and is the request
	 * key of the course-level request.
	 */
	private String mParentKey;

	private CurriculumAdapter mAdapter;

	private ListView mListView;

	private TextView mCourseTitle;

	private TextView mCourseDescription;

	private ImageView mImageView;

	private ImageView mExpandIcon;
	
	private LinearLayout mCourseLayout;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Number of course curricula found in the DB by the last fetchCurricula; showCurricula shows
	 * the empty message only when it is zero or less.
	 */
	private int mTotalCount = 0;

	/**
	 * True while the description is shown; flipped by each click on the course header.
	 */
	private boolean expanded = false;

	protected PlaceHoldersImages pHImages = null;
	
	protected Button mRefreshButton;

	private TextView mNoCurriculaTV;
	
	//keeps track of the current curricula for default placeholder
	private int arrayCurriculaIndex;
	
	/**
	 * Grid index of the course; refreshes reset arrayCurriculaIndex to it so the placeholders
	 * start again from the same image.
	 */
	private int courseIndex;
	//keeps track of total curricula, if reaches the max modifies the default last placeholder
	private int counter;
	
	protected ImageLoader.ImageLoaderListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_curricula, container,
				false);

		// A new placeholder helper is made with each view, before onActivityCreated asks it for
		// the course icon.
		pHImages = new PlaceHoldersImages();

		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				((CurriculumAdapter) mListView.getAdapter())
						.setMustAnimate(true);
				// Turns row animation back on, since any click on the header turns it off, then
				// asks the server for the course's curriculum list.
				fetchCourseCurricula();
				// Restarting from the course's grid index makes a refresh hand out the same
				// placeholder sequence as the first load. cleanItems runs once the course
				// curricula arrive, so the old rows are not kept beside the new ones.
				arrayCurriculaIndex = courseIndex;
				counter = 0;

			}
		});

		// Starting values; onActivityCreated moves arrayCurriculaIndex to the course's grid index
		// when the course is in the DB, otherwise rotation starts at 0.
		arrayCurriculaIndex = 0;
		counter = 0;

		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mListView = (ListView) v.findViewById(R.id.pull_refresh_list);

		mCourseTitle = (TextView) v.findViewById(R.id.course_title);

		mCourseDescription = (TextView) v.findViewById(R.id.course_description);

		// Lets a long description scroll inside its own text view instead of pushing the list
		// down.
		mCourseDescription.setMovementMethod(new ScrollingMovementMethod());

		mImageView = (ImageView) v.findViewById(R.id.course_icon);

		mExpandIcon = (ImageView) v.findViewById(R.id.arrow);
		
		mCourseLayout = (LinearLayout) v.findViewById(R.id.course_layout);
		
		mRefreshButton = (Button) v.findViewById(R.id.curricula_retry_button);

		mNoCurriculaTV = (TextView) v.findViewById(R.id.no_curricula);

		mRefreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as a swipe refresh, except the adapter's animation flag is left as it
				// is; showCurricula only shows this button when there are no curricula.
				fetchCourseCurricula();
				arrayCurriculaIndex = courseIndex;
				counter = 0;

			}
		});
		
		

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is created here, after onCreateView has set mListView, so it uses mContext
		// once the activity exists.
		mAdapter = new CurriculumAdapter(mContext);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(this);
		
		mParentKey = mArguments.getString("EXTRA_COURSE_KEY");
		
		final CourseManager manager = new CourseManager(mContext);

		final CourseResource course = manager.read(mParentKey);
		
		if (course != null) {
			
			// The display name is preferred; the plain name is the fallback when it is null.
			if (course.getDisplayName() != null) {

				mCourseTitle.setText(course.getDisplayName());

			} else {

				mCourseTitle.setText(course.getName());
			}

			Typeface robotoRegular = Typeface.createFromAsset(
					mContext.getAssets(), "fonts/Roboto-Regular.ttf");

			mCourseTitle.setTypeface(robotoRegular);

			final String description = course.getDescription();
			
			// The grid placeholder shows until the image loader delivers a bitmap for this course.
			mImageView.setImageResource(pHImages.getGridPlaceholderImage(course.getGridIndex()));
			arrayCurriculaIndex = course.getGridIndex();
			
			courseIndex = course.getGridIndex();

			listener = new ImageLoader.ImageLoaderListener() {

				@Override
				public void onImageLoaded(Bitmap bitmap, String key) {

					// Bitmaps delivered for any other key are ignored, so only this course's image
					// can replace the placeholder.
					if (bitmap != null && course.getKey().equals(key)) {

						mImageView.setImageBitmap(bitmap);
						mImageView.postInvalidate();

					}

				}
			};

			ImageLoader.getInstance().getImage(mContext, course.getKey(),
					course.getImageUrl(), mImageView.getWidth(),
					mImageView.getHeight(), listener);
			
			
			// The description is offered only when it is non-empty and differs from the name;
			// otherwise the text and the arrow are hidden and the header gets no click listener.
			if (!StringUtils.isNullOrEmpty(description)
					&& !course.getName().equals(description)) {

				mCourseDescription.setTypeface(robotoRegular);

				// The click listener is attached from a runnable posted to the description view,
				// so it only takes effect once that view's queued work has run.
				mCourseDescription.post(new Runnable() {

					@Override
					public void run() {

						mCourseDescription.invalidate();

						mCourseLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								// Both branches switch row animation off, so expanding or
								// collapsing does not make the list animate; only a swipe refresh
								// turns it back on.
								if (expanded) {

									((CurriculumAdapter) mListView
											.getAdapter()).setMustAnimate(false);
									expanded = false;
									
									
									Animation fadeOut =  AnimationUtils.loadAnimation(mContext, R.anim.fadeout);									
									mCourseDescription.startAnimation(fadeOut);
									mCourseDescription
											.setVisibility(View.GONE);
									 
									setBackground(mExpandIcon, R.drawable.icon_exapand);
								} else {

									((CurriculumAdapter) mListView
											.getAdapter()).setMustAnimate(false);
									
									expanded = true;
									
									// The text is set only when expanding, so the description view
									// stays empty until the first expand.
									mCourseDescription
											.setText(description);
									
									Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fadein);									
									mCourseDescription
											.setVisibility(View.VISIBLE);
									mCourseDescription.startAnimation(fadeIn);
									
									
									setBackground(mExpandIcon, R.drawable.icon_collapse);
									
								}

							}

						});

					}
				});

			} else {

				mCourseDescription.setVisibility(View.GONE);
				mExpandIcon.setVisibility(View.INVISIBLE);

			}

		}
		
		getCurricula();
		fetchCurricula();

	}
	
	
	/**
	 * View.setBackground exists only from Jelly Bean on, so older versions fall back to
	 * setBackgroundDrawable; the version check is why the NewApi lint warning can be suppressed.
	 */
	@SuppressLint("NewApi")
	public void setBackground(ImageView v, int background) {
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackgroundDrawable(mContext.getResources()
            .getDrawable(background));
		} else {
			v.setBackground(mContext.getResources()
            .getDrawable(background));
		}
		
	}
	
	

	/**
	 * Method to retrieve data from the DB.
	 */
	public void getCurricula() {

		// Reads only Composite curricula of this course, and showCurricula(false) never shows the
		// empty message, so an empty DB still shows the list while requests run.
		PublishedCurriculumManager manager = new PublishedCurriculumManager(
				mContext);

		ArrayList<PublishedCurriculumResource> curricula = manager
				.readAll(
						mParentKey,
						DisplayCurriculumResource.CurriculumKind.Composite);

		mAdapter.setCurricula(curricula);

		showCurricula(false);

	}

	/**
	 * Requests the curricula of the course from the server.
	 */
	protected void fetchCourseCurricula() {

		// Registered under the course key, which ChildrenCourseCurriculaListener passes to
		// removeRequest when the request ends.
		addRequest(mParentKey, new RequestListenerObject(
				new CourseCurriculaRequest(null, mContext, mParentKey, false),
				new ChildrenCourseCurriculaListener(mContext, mParentKey)));
		startRequests();

	}

	/**
	 * Requests each curriculum of the course stored in the DB.
	 */
	public void fetchCurricula() {

		// A swipe has already started the indicator, so it is only started here for loads begun in
		// code.
		if (!mSwipeRefreshLayout.isRefreshing()) {
			startRefreshing(true);
		}

		CourseCurriculumManager manager = new CourseCurriculumManager(mContext);

		ArrayList<CourseCurriculumResource> courseCurricula = manager
				.readAll(mParentKey);

		mTotalCount = courseCurricula.size();

		// With nothing to request, the spinner stops and the empty message appears at once; the
		// loop below adds nothing, but startRequests is still called.
		if (courseCurricula.size() == 0) {
			startRefreshing(false);
			showCurricula(true);
		}

		for (CourseCurriculumResource courseCurriculum : courseCurricula) {
			// Each request is keyed by its course curriculum key so its listener can remove
			// exactly that entry; the batch size lets the listener wrap its counter.
			addRequest(
					courseCurriculum.getKey(),
					new RequestListenerObject(
							new CurriculaRequest(mContext, courseCurriculum
									.getCurriculumKey(), false, true),
							new ChildCurriculaListener(mContext, mParentKey,
									courseCurriculum.getKey(), courseCurricula.size())));
		}

		startRequests();

	}

	/**
	 * Starts or stops the refreshing indicator
	 * 
	 * @param isRefreshing
	 *            If true, starts a refresh.
	 */
	private void startRefreshing(boolean isRefreshing) {
		// 24 dp converted to pixels for the current screen, e.g. 48 px at density 2.0, so the
		// indicator settles that far below the top.
		int offset = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics());

		mSwipeRefreshLayout.setProgressViewOffset(false, 0, offset);

		mSwipeRefreshLayout.setRefreshing(isRefreshing);
 		// Swiping is disabled while a refresh runs, so a second refresh cannot start until the
 		// first one stops.
 		mSwipeRefreshLayout.setEnabled(!isRefreshing);
	}

	/**
	 * Shows the curricula, or a message when there are none.
	 * 
	 * @param isError
	 *            If true and there are no curricula, shows the message.
	 */
	protected void showCurricula(boolean isError) {
		
		// The message is HTML with links; LinkMovementMethod makes those links clickable inside
		// the text view.
		if (mTotalCount <= 0 && isError) {

			mSwipeRefreshLayout.setVisibility(View.GONE);
			
			mNoCurriculaTV.setText(Html.fromHtml(getString(R.string.NoCurriculaMessageText)));
			mNoCurriculaTV.setMovementMethod(LinkMovementMethod.getInstance());
			
			mNoCurriculaTV.setVisibility(View.VISIBLE);
			mRefreshButton.setVisibility(View.VISIBLE);

		} else {

			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			mNoCurriculaTV.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.GONE);

		}

	}
  
	/**
	 * Request listener for an individual curriculum.
	 */
	private class ChildCurriculaListener extends CurriculaListener {

		/**
		 * Number of curricula requested in the same batch; the listener wraps counter to 0 when it
		 * reaches this value.
		 */
		private int size;

		private String key;

		public ChildCurriculaListener(Context context, String courseKey,
				String key, int size) {
			super(context, courseKey, key);
			this.key = key;
			this.size = size;

		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			// When isSessionExpired is true, the request stays registered and the spinner is left
			// running.
			if (!isSessionExpired(spiceException)) {

				removeRequest(key);

				if (shouldStopProgress())
					startRefreshing(false);
			}
		}

		@Override
		public void onRequestSuccess(PublishedCurriculumResource result) {
			
			// Worked example: grid index 2 with three curricula gives image indexes 2, 3 and 0,
			// while counter goes 1, 2 and then wraps to 0 on the third.
			result.setImageIndex(arrayCurriculaIndex);
			arrayCurriculaIndex++;
			counter++;

			// Image indexes cycle through 0 to 3 and then start again.
			if (arrayCurriculaIndex == 4) {
				arrayCurriculaIndex = 0;
			}
			
			if (counter == size){
				counter = 0;
			}
		
			super.onRequestSuccess(result);
			
			removeRequest(key);

			if (shouldStopProgress())
				startRefreshing(false);
			
		
			// The adapter receives the counter after wrapping, so it is 0 for the last result of a
			// batch.
			mAdapter.addCurriculum(result, size, counter);
			
			// After a success mTotalCount is above zero, so this keeps the list visible and hides
			// the empty message.
			showCurricula(true);
			
		}

	}

	/**
	 * Listener for the course-level request made by a swipe refresh or by the retry button.
	 */
	private class ChildrenCourseCurriculaListener extends
			CourseCurriculaListener {

		public ChildrenCourseCurriculaListener(Context context,
				String courseKey) {
			super(context, courseKey);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On failure the adapter keeps its old rows; only the request entry is removed and the
			// spinner may stop.
			if (!isSessionExpired(spiceException)) {
				removeRequest(mParentKey);
				if (shouldStopProgress()) startRefreshing(false);
			}
		}

		@Override
		public void onRequestSuccess(CourseCurriculumResourceList result) {
			super.onRequestSuccess(result);
			
			removeRequest(mParentKey);
			
			// The old rows are dropped before fetchCurricula reads the course curricula from the
			// DB and requests each one again.
			mAdapter.cleanItems();
	        fetchCurricula();
		}      

	}
	

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row's tag must be a CurriculumHolder, because its keys are what the chapters screen
		// needs.
		CurriculumAdapter.CurriculumHolder tag = (CurriculumAdapter.CurriculumHolder) view
				.getTag();

		Intent intent = IntentFactory.getInstance().getChaptersIntent(mContext,
				tag.getParentKey(), tag.getKey());

		getActivity().startActivity(intent);

		// Finishing the activity means the back button does not return to this list.
		getActivity().finish();

	}

}
