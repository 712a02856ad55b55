/*
 * Loads the signed-in user's courses for every active user context and shows them in a grid or as
 * a no-courses message, and starts curriculum fetches when a course is picked. fillCourses first
 * draws locally stored courses through getCourses, then, unless a view-mode change is served from
 * cache, getUserContexts walks the stored authentication's contexts: known contexts go straight to
 * fetchCourses, and new ones are logged in first by AuthenticationListener, which then calls
 * fetchCourses. Requests are queued by a string key with addRequest, started with startRequests
 * and dropped by their listeners with removeRequest, while shouldStopProgress decides when the
 * spinner stops. CoursesListener stores results and assigns placeholder indices, and on an expired
 * session hands off to ReloginListener, which retries as an existing user. Subclasses render the
 * list through setItems.
 */
package com.telnelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.manager.CourseCurriculumManager;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.manager.UserContextManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.data.rest.CourseCurriculumResource;
import com.telnelio.data.rest.CourseCurriculumResourceList;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.CoursesResourceList;
import com.telnelio.data.rest.CustomizationResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.UserContextResource;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.model.UserSession;
import com.telnelio.robospice.listeners.CourseCurriculaListener;
import com.telnelio.robospice.listeners.CurriculaListener;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.AuthenticationRequest;
import com.telnelio.robospice.requests.CourseCurriculaRequest;
import com.telnelio.robospice.requests.CoursesRequest;
import com.telnelio.robospice.requests.CurriculaRequest;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Preferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCoursesFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Accumulates courses from every context's response; replaced with a new list by fillCourses,
	 * getCourses and the refresh button before a reload, and appended to by CoursesListener.
	 */
	protected ArrayList<CourseResource> mCourses;

	// View Types
	protected boolean mViewModeChanged = false;

	// Views
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	protected GridView mGridView;
	protected Button mRefreshButton;
	protected TextView mNoCoursesTV;

	// User
	protected String mUsername;
	/**
	 * Counts session-expired course fetches whose relogin has not succeeded yet:
	 * CoursesListener.onRequestFailure increments it and ReloginListener.onRequestSuccess
	 * decrements it. Courses from newly logged-in contexts are shown only while it is zero.
	 */
	protected int mGetCoursesFailures;

	// Lists
	protected int arrayPlaceholdersIndexGrid;
	/**
	 * Together with the grid counter above, holds the next placeholder index, cycling 0 to 3 in
	 * CoursesListener; both are reset to 0 before each full reload so numbering starts again.
	 */
	protected int arrayPlaceholdersIndexList;

	private String courseAccountKey;
	/**
	 * Grid index of the last course processed by CoursesListener or of the course picked in
	 * fetchCourseCurricula; ParentCurriculaListener copies it into the fetched curriculum as its
	 * image index.
	 */
	protected int courseIndex;
	/**
	 * True from a course click until the next context reload; while true, results for existing
	 * contexts neither redraw the list nor stop the spinner.
	 */
	private boolean fetchCourseClicked = false;

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// True when the fragment is recreated only to switch the view mode; fillCourses then keeps
		// the stored list instead of refetching when cache is allowed.
		mViewModeChanged = mArguments.getBoolean("COURSES_VIEW_MODE_CHANGED");
		mUsername = Preferences.getUsername(mContext);

		// With no stored username the login screen is shown, but the method still goes on to reset
		// the counters.
		if(mUsername == null) {
			showLoginScreen();
		}

		arrayPlaceholdersIndexList = 0;
		arrayPlaceholdersIndexGrid = 0;
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
	}

	/*
	 * Get User Contexts
	 */
	protected void getUserContexts(boolean applyCache) {
		// Clears a pending course click so CoursesListener shows results from existing contexts
		// again.
		fetchCourseClicked = false;
		AuthenticationManager authenticationManager = new AuthenticationManager(mContext);
		//TODO: If the external authentication not the same as in accounts specify which account.
		AuthenticationResource authenticationResource =
				  authenticationManager.read(ConfigUtils.getAccountKey(mContext),
				  mUsername,
				  ConfigUtils.isExternalAuthentication(mContext));

		// Get the current user contexts and start the getUserCourses (single and multiple users)
		UserContextManager contextManager = new UserContextManager(mContext);
		// The subaccount's external-authentication flag is written before the lookups below, which
		// all read it back from Preferences.
		Preferences.setExternalAuthentication(mContext, ConfigUtils.isSubaccountExternalAuthentication(mContext));
		// With no stored authentication for this account and user, nothing is queued and the
		// spinner is not started.
		if(authenticationResource != null) {
			for(UserContextResource userContext : authenticationResource.getUserContexts()) {

				// getUserKey() because it is unique to the context
				UserContextResource existingUserContext = contextManager.readActive(userContext.getUserKey(), Preferences.isExternalAuthentication(mContext));

				// A context already active locally reuses the session stored for its parent
				// account, so no login round trip is needed; it is marked existing so its courses
				// appear as soon as they arrive.
				if(existingUserContext != null) {
					AuthenticationResource authentication = authenticationManager.read(existingUserContext.getParentAccountKey(), Preferences.getUsername(mContext), Preferences.isExternalAuthentication(mContext));

					fetchCourses(userContext.getUserKey(), authentication.getSessionKey(), applyCache, true);
				}
				else {
					String accountKey = userContext.getAccountKey();

					/*
					 * This is new user context AuthenticationResource, so
 					 * we need to login before we can create the context
					 * and retrieve the user's courses.
					 * First get the ParentActiveContext sesionKey by execute Authentication
					 * then execute getCourse after that successfull.
 					 */
					AuthenticationRequest request = new AuthenticationRequest(null, mContext, accountKey, mUsername, Preferences.getPassword(mContext), Preferences.isExternalAuthentication(mContext));
					// applyCache is false here, so the courses fetch made after this login passes
					// showNoCourse false to CoursesRequest.
					AuthenticationListener listener = new AuthenticationListener(accountKey, false);
					// Keyed by account key so AuthenticationListener removes this same entry when
					// it finishes.
					addRequest(accountKey, new RequestListenerObject(request, listener));
				}
			}
			// All requests queued in the loop are started together.
			startRequests();
			if(!mSwipeRefreshLayout.isRefreshing()) {
				startRefreshing(true);
			}
		}
	}

	/*
	 * Fill Courses
	 */
	protected void fillCourses(boolean applyCache) {
		// Stored courses are drawn first so the screen is filled while the network refresh runs;
		// the no-courses message is allowed here only after a view-mode change.
		getCourses(mViewModeChanged);

		arrayPlaceholdersIndexGrid = 0;
		arrayPlaceholdersIndexList = 0;

		mGetCoursesFailures = 0;

		// Only a view-mode change with cache allowed skips the network: fillCourses(true) after a
		// mode switch just redraws stored courses, while fillCourses(false) always refetches.
		if(!mViewModeChanged || !applyCache) {
			mCourses = new ArrayList<CourseResource>();
			getUserContexts(applyCache);
		}
	}

	protected void getCourses(boolean showNoCourse) {
		mCourses = new ArrayList<CourseResource>();

		// Fetch courses from the local database
		CourseManager manager = new CourseManager(mContext);

		// Courses are read per active context of the stored username and concatenated in context
		// order.
		List<UserContextResource> userContexts = (new UserContextManager(mContext)).readAllActiveByUsername(Preferences.getUsername(mContext));
		for(UserContextResource userContext : userContexts) {
			mCourses.addAll(manager.readAll(userContext.getUserKey()));
			// The view is redrawn after each context adds its courses, so it shows the running
			// total; with no active contexts showCourses is not called.
			showCourses(mCourses, showNoCourse);
		}
	}

	/*
	 * Fetch Course Curricula
	 */
	protected void fetchCourseCurricula(String courseKey) {
		// Holds back course-list redraws from CoursesListener, and queued requests are stopped and
		// removed before the curricula request is added.
		fetchCourseClicked = true;
		mSwipeRefreshLayout.setRefreshing(true);
		stopAndRemoveRequests();
		CourseManager coursesManager = new CourseManager(mContext);
		CourseResource course = coursesManager.readForAllUsers(courseKey);

        // Courses are read across all users, so the session is switched to the context that owns
        // this course.
        UserSession.switchAccount(mContext, course.getUserKey());
		courseIndex = course.getGridIndex();

		// Fetch from the server only when no course curricula are stored locally
		List<CourseCurriculumResource> curricula = new CourseCurriculumManager(mContext).readAll(courseKey);

		// The server is asked only when nothing is stored locally; otherwise the spinner stops and
		// navigation happens at once.
		if(curricula.size() == 0) {

			// Fetch course curricula from the server
			CourseCurriculaRequest request = new CourseCurriculaRequest(null, mContext, courseKey, true);
			ParentCourseCurriculaListener listener = new ParentCourseCurriculaListener(mContext, courseKey);
			addRequest(courseKey, new RequestListenerObject(request, listener));
			startRequests();
			if(!mSwipeRefreshLayout.isRefreshing()) {
				startRefreshing(true);
			}
		}
		else {
			startRefreshing(false);
			new WorkflowManager(mContext).onCourseSelected(courseKey).navigate(mContext);
		}
	}

	protected void fetchCurricula(String courseKey, String curriculumKey) {
		CurriculaRequest request = new CurriculaRequest(mContext, curriculumKey, false, true);
		ParentCurriculaListener listener = new ParentCurriculaListener(mContext, courseKey, curriculumKey);
		// Keyed by curriculum key, matching removeRequest(mCurriculumKey) in
		// ParentCurriculaListener.
		addRequest(curriculumKey, new RequestListenerObject(request, listener));
		startRequests();
		if(!mSwipeRefreshLayout.isRefreshing()) {
			startRefreshing(true);
		}
	}

	/*
	 * Show Courses
	 */
	protected void showCourses(ArrayList<CourseResource> courses, boolean showNoCourse) {
		// The message appears only for an empty list with showNoCourse set; an empty list with
		// showNoCourse false takes the else branch, hiding the message and passing the empty list
		// to setItems.
		if(courses.size() <= 0 && showNoCourse) {
			// The message is HTML, and LinkMovementMethod makes its links tappable.
			mNoCoursesTV.setText(Html.fromHtml(getString(R.string.NoCoursesMessageText)));
			mNoCoursesTV.setMovementMethod(LinkMovementMethod.getInstance());
			mNoCoursesTV.setVisibility(View.VISIBLE);
			mRefreshButton.setVisibility(View.VISIBLE);
			mRefreshButton.setOnClickListener(new NoCourses());
			mGridView.setVisibility(View.GONE);
		} else {
			mNoCoursesTV.setVisibility(View.GONE);
			mRefreshButton.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);

			setItems(courses);
		}
	}

	/**
	 * Subclasses bind the courses to their view; called only from the branch that shows the grid.
	 */
	protected abstract void setItems(ArrayList<CourseResource> courses);

	/*
	 *  No Courses
	 */
	private class NoCourses implements View.OnClickListener
	{
		@Override public void onClick(View view)
		{
			// Resets the same state as fillCourses, then reloads from the network without cache.
			mCourses = new ArrayList<CourseResource>();
			arrayPlaceholdersIndexGrid = 0;
			arrayPlaceholdersIndexList = 0;
			getUserContexts(false);
		}
	}

	/*
	 * Start Refreshing
	 */
	private void startRefreshing(boolean startRefreshing)
	{
		// Places the spinner 24dp from the top, converted to pixels for the screen density.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources().getDisplayMetrics()));
		// Pull-to-refresh is disabled while refreshing so a swipe cannot start a second load.
		mSwipeRefreshLayout.setEnabled(!startRefreshing);
		mSwipeRefreshLayout.setRefreshing(startRefreshing);
	}

	/*
	 * Fetch Courses
	 */
	protected void fetchCourses(String key, String sessionKey, boolean showNoCourse, boolean existingUser) {
		CoursesRequest request = new CoursesRequest(null, mContext, key, sessionKey, showNoCourse);
		CoursesListener listener = new CoursesListener(key,existingUser);
		addRequest(key, new RequestListenerObject(request, listener));
		startRequests();
	}

	/*
	 * =======================
	 * CoursesListener
	 * =======================
	 */
	private class CoursesListener implements RequestListener<CoursesResourceList>
	{
		/**
		 * The context's user key, also used as the request key for removeRequest.
		 */
		private String mUserKey;
		private boolean mExistingUser;

		public CoursesListener(String userKey,boolean existingUser)
		{
			this.mUserKey = userKey;
			this.mExistingUser = existingUser;
		}

		@Override public void onRequestSuccess(CoursesResourceList coursesResourceList)
		{
			// Added to the shared list first, so mCourses holds the courses from every context
			// that has answered so far.
			mCourses.addAll(coursesResourceList.getItems());

			CourseManager courseManager = new CourseManager(mContext);

			// Clean up courses that are not in the new list from the webservice
			courseManager.removeIfNotInList(mUserKey, coursesResourceList.getItems());

			for(CourseResource courseResource : coursesResourceList.getItems()) {
				courseResource.setUserKey(mUserKey);

				/*
				 *  Assign placeholder indices to courses that have none,
				 *  cycling through four placeholders.
				 */
				if(courseResource.getGridIndex() == -1) {
					courseResource.setGridIndex(arrayPlaceholdersIndexGrid);
				}
				if(courseResource.getListIndex() == -1) {
					courseResource.setListIndex(arrayPlaceholdersIndexList);
				}

				// After the loop this holds the grid index of the last course in the response.
				courseIndex = courseResource.getGridIndex();

				// Counters advance for every course, even ones keeping their own index, and wrap
				// at 4: five new courses get grid indices 0, 1, 2, 3, 0. They carry across
				// contexts until the next reset.
				arrayPlaceholdersIndexGrid++;
				arrayPlaceholdersIndexList++;

				if(arrayPlaceholdersIndexGrid == 4) {
					arrayPlaceholdersIndexGrid = 0;
				}
				if(arrayPlaceholdersIndexList == 4) {
					arrayPlaceholdersIndexList = 0;
				}

				// The last customization carrying an account key wins.
				String courseAccountKey = null;

				if(courseResource.getCustomizations() != null) {
					for(int index = 0; index < courseResource.getCustomizations().size() ; index++) {
						CustomizationResource customization = courseResource.getCustomizations().get(index);

						if (customization.getAccountKey() != null) {
							courseAccountKey = customization.getAccountKey();
						}
						// A failure while reading one customization, such as a null resource type,
						// is printed and the loop moves on to the next one.
						try {
							if(customization.getName() != null && customization.getImageUri() != null) {
								// Only a customization named mobile-course-image with type Image
								// replaces the course image; a later match overrides an earlier
								// one.
								if(customization.getName().equals("mobile-course-image") && customization.getResourceType().equals("Image")) {
									// Use the customization image as the course image
									courseResource.setImageUrl(customization.getImageUri());
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(courseAccountKey != null)
					courseResource.setCourseAccountKey(courseAccountKey);


				// Persisted only after the user key, indices and account key are set.
				courseManager.create(courseResource);
			}
			// Removed before the progress checks below.
			removeRequest(mUserKey);
			// Courses for a newly logged-in context are shown only when every queued request has
			// finished and no relogin is still pending. For existing contexts they are shown as
			// they come, unless a course click is waiting on curricula.
			if(!mExistingUser) {
				if(shouldStopProgress() && mGetCoursesFailures == 0) {
					startRefreshing(false);
					showCourses(mCourses, true);
				}
			} else if(!fetchCourseClicked){
				startRefreshing(false);
				showCourses(mCourses, true);
			}
		}

		@Override public void onRequestFailure(SpiceException spiceException)
		{
			// An expired session counts a failure, drops this request and re-authenticates the
			// context's account with the stored credentials; that call goes to mSpiceManager
			// directly rather than through the keyed queue, and ReloginListener runs the retry.
			if(KFSpiceManager.isSessionExpired(mContext, spiceException)) {
				mGetCoursesFailures++;
				removeRequest(mUserKey);
				UserContextManager manager = new UserContextManager(mContext);
				UserContextResource contextResource = manager.readActive(mUserKey, Preferences.isExternalAuthentication(mContext));

				AuthenticationRequest request = new AuthenticationRequest(null, mContext, contextResource.getAccountKey(), Preferences.getUsername(mContext),
						Preferences.getPassword(mContext), Preferences.isExternalAuthentication(mContext));
				ReloginListener listener = new ReloginListener();
				mSpiceManager.execute(request, listener);
			} else {
				mNoCoursesTV.setText(Html.fromHtml(getString(R.string.NoCoursesMessageText)));
				mNoCoursesTV.setVisibility(View.VISIBLE);
				mRefreshButton.setVisibility(View.VISIBLE);
				mRefreshButton.setOnClickListener(new NoCourses());
				mGridView.setVisibility(View.GONE);
				removeRequest(mUserKey);
				// The spinner stops only once shouldStopProgress agrees.
				if(shouldStopProgress()) {
					startRefreshing(false);
				}
			}
		}
	}

	/*
	 * =======================
	 * Re-LoginListener
	 * =======================
	 */
	private class ReloginListener implements RequestListener<AuthenticationResource>
	{
		@Override public void onRequestFailure(SpiceException spiceException)
		{
			// A failed relogin sends the user to the login screen.
			showLoginScreen();
		}

		@Override public void onRequestSuccess(AuthenticationResource authenticationResource)
		{
			// Balances the increment made in CoursesListener.onRequestFailure.
			mGetCoursesFailures--;
			String sessionKey = authenticationResource.getSessionKey();

			UserContextResource activeContext = authenticationResource.getActiveUserContext();

			AuthenticationManager manager = new AuthenticationManager(mContext);
			// The new session key is saved on the authentication stored for
			// ConfigUtils.getAccountKey.
			AuthenticationResource authentication = manager.read(ConfigUtils.getAccountKey(mContext), Preferences.getUsername(mContext), Preferences.isExternalAuthentication(mContext));
			authentication.setSessionKey(sessionKey);
			manager.update(authentication);

			// The retry is treated as an existing user.
			fetchCourses(activeContext.getUserKey(), sessionKey, false, true);
		}
	}

	/*
	 * =======================
	 * AuthenticationListener
	 * =======================
	 */
	private class AuthenticationListener implements RequestListener<AuthenticationResource>
	{
		/**
		 * Also the key this login request was queued under.
		 */
		private String mAccountKey;
		private boolean mApplyCache;

		public AuthenticationListener(String accountKey, boolean applyCache)
		{
			mAccountKey = accountKey;
			this.mApplyCache = applyCache;
		}

		@Override public void onRequestSuccess(AuthenticationResource authenticationResource)
		{
			// Removed first, whether or not the login reported an error.
			removeRequest(mAccountKey);
			// A response carrying an error message is not stored and fetches nothing.
			if(authenticationResource.getErrorMessage() == null) {
				AuthenticationManager manager = new AuthenticationManager(mContext);
				authenticationResource.setAccountKey(mAccountKey);
				authenticationResource.setUsername(mUsername);
				authenticationResource.setExternal(Preferences.isExternalAuthentication(mContext));
				manager.createOrUpdate(authenticationResource);

				String sessionKey = authenticationResource.getSessionKey();
				// The session key is saved in preferences both as the session key and as the
				// authorization value.
				Preferences.setSessionKey(mContext, sessionKey);
				Preferences.setAuthorization(mContext, sessionKey);

				UserContextResource activeContext = authenticationResource.getActiveUserContext();
				if(activeContext != null) {
					// Marked as not existing, so its courses wait until shouldStopProgress holds
					// and no relogin is pending.
					fetchCourses(activeContext.getUserKey(), authenticationResource.getSessionKey(), this.mApplyCache, false);
				}
			}
			// Checked even after a failed login, so the list is drawn when this was the last
			// request standing.
			if(shouldStopProgress() && mGetCoursesFailures == 0) {
				startRefreshing(false);
				showCourses(mCourses, true);
			}
		}

		@Override public void onRequestFailure(SpiceException spiceException)
		{
			// Session-expired failures leave the request queued and the spinner unchanged.
			if(!isSessionExpired(spiceException)) {
				removeRequest(mAccountKey);
				if(shouldStopProgress()) {
					startRefreshing(false);
				}
			}
		}
	}

	/*
	 * =======================
	 * ParentCurriculaListener
	 * =======================
	 */
	private class ParentCurriculaListener extends CurriculaListener
	{
		public ParentCurriculaListener(Context context, String courseKey, String curriculumKey)
		{
			super(context, courseKey, curriculumKey);
		}

		@Override public void onRequestSuccess(PublishedCurriculumResource publishedCurriculumResource)
		{
			// Tags the curriculum with the picked course's grid index before the base listener
			// handles it.
			publishedCurriculumResource.setImageIndex(courseIndex);
			super.onRequestSuccess(publishedCurriculumResource);
			removeRequest(mCurriculumKey);

			if(shouldStopProgress()) {
				startRefreshing(false);
			}
			// Navigation happens whether or not the spinner stopped.
			new WorkflowManager(mContext).onCourseSelected(mCourseKey).navigate(mContext);
		}

		@Override public void onRequestFailure(SpiceException spiceException)
		{
			if(!isSessionExpired(spiceException)) {
				removeRequest(mCurriculumKey);
				if(shouldStopProgress()) {
					startRefreshing(false);
				}
			}
		}
	}

	/*
	 * =======================
	 * ParentCourseCurriculaListener
	 * =======================
	 */
	private class ParentCourseCurriculaListener extends CourseCurriculaListener
	{
		/**
		 * The course key, also used as the request key.
		 */
		private String key;
		public ParentCourseCurriculaListener(Context context, String key)
		{
			super(context, key);
			this.key = key;
		}

		@Override public void onRequestSuccess(CourseCurriculumResourceList courseCurriculumResourceList)
		{
			super.onRequestSuccess(courseCurriculumResourceList);
			removeRequest(key);

			// With exactly one curriculum it is fetched first and ParentCurriculaListener
			// navigates afterwards; with none or several, navigation happens here.
			if(courseCurriculumResourceList.getItems().size() == 1) {
				CourseCurriculumResource curriculumResource = courseCurriculumResourceList.getItems().get(0);
				fetchCurricula(key, curriculumResource.getCurriculumKey());
			}
			else {
				if(shouldStopProgress()) {
					startRefreshing(false);
				}

				new WorkflowManager(mContext).onCourseSelected(key).navigate(mContext);
			}
		}

		@Override public void onRequestFailure(SpiceException spiceException)
		{
			if(!isSessionExpired(spiceException)) {
				removeRequest(key);
				if(shouldStopProgress()) {
					startRefreshing(false);
				}
			}
		}
	}
}
