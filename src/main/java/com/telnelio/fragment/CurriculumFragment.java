/*
 * Shows a registration's name, description and image above a pull-to-refresh list of curricula
 * under mParentId. onActivityCreated sets up the adapter, fills the header from the database and
 * requests curricula from the API. The list is read from the database only in getCurriculums,
 * after a response for getCurriculumsARI. The same request is sent by the empty-state button and
 * by a pull gesture, and the pull passes true as the second argument. isRefreshing hides the
 * progress dialog during pulls, and mApiCallFinished decides whether an empty result shows the
 * empty-state message. Tapping a row opens either the modules or the chapters list.
 */
package com.telnelio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnelio.R;
import com.telnelio.adapter.CurriculumCursorAdapter;
import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiRequestFactory;
import com.telnelio.api.core.BaseApiFragment;
import com.telnelio.data.entity.Registration;
import com.telnelio.data.util.CurriculumDBUtil;
import com.telnelio.data.util.RegistrationDBUtil;
import com.telnelio.fragment.dialog.ProgressDialogFragment;
import com.telnelio.logic.IntentFactory;
import com.telnelio.service.ImageLoader;
import com.telnelio.utils.StringUtils;

@SuppressLint("ValidFragment")
public class CurriculumFragment extends BaseApiFragment
		implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	@SuppressWarnings("unused")
	public static final String TAG = CurriculumFragment.class.getSimpleName();

	private PullToRefreshListView mListView;
	private CurriculumCursorAdapter mAdapter;
	private String mParentId;
	/**
	 * Defaults to -1. The chapters screen a row opens takes no level, so it is not passed on.
	 */
	private int mLevel;
	/**
	 * True if a PTR gesture was performed.
	 */
	private boolean isRefreshing;
	private Registration registration;
	private TextView mRegistrationTitle;
	private TextView mRegistrationDescription;
	private ImageView imageView;
	protected Button mRefreshButton;
	protected TextView mNoRegistrationsTV;

	/**
	 * -1 until the first request. Each new request overwrites it, so only the latest request's
	 * response refreshes the list.
	 */
	private int getCurriculumsARI = -1;
	/**
	 * Set false in running and true on any response. It stops the empty-state message from
	 * appearing before the API has answered.
	 */
	private boolean mApiCallFinished = false;
	/**
	 * The callback compares the request identifier with the current registration id, so an image
	 * loaded for a different registration is not shown.
	 */
	private ImageLoader.ImageLoaderListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParentId = mArguments.getString("EXTRA_CURRICULUM_PARENT_ID");
		mLevel = mArguments.getInt("EXTRA_CURRICULUM_LEVEL", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_curriculum, container, false);
		mListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);

		mRegistrationTitle = (TextView) root.findViewById(R.id.registration_title);
		mRegistrationDescription = (TextView) root.findViewById(R.id.registration_description);
		// Lets a long description scroll inside its own TextView.
		mRegistrationDescription.setMovementMethod(new ScrollingMovementMethod());
		imageView = (ImageView) root.findViewById(R.id.registration_icon);

		mRefreshButton = (Button) root.findViewById(R.id.noRegistratonBtn);
		mNoRegistrationsTV = (TextView) root.findViewById(R.id.noRegistrationTV);

		listener = new ImageLoader.ImageLoaderListener() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String requestIdentifier) {
				if (bitmap != null && registration.getRegistrationId().equals(requestIdentifier)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};

		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiRequest<?> apiRequest = ApiRequestFactory.getCurriculumsApiRequest(mParentId, false);
				// The empty-state button sends the same request as the initial load, with false as
				// the second argument.
				getCurriculumsARI = invokeApiRequest(apiRequest);
			}
		});

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Creating adapter with null cursor initially
		mAdapter = new CurriculumCursorAdapter(mContext, null);
		// The adapter is set here with a null cursor; rows appear only after getCurriculums swaps
		// in a database cursor.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		getRegistration();
		ApiRequest<?> apiRequest = ApiRequestFactory.getCurriculumsApiRequest(mParentId, false);
		getCurriculumsARI = invokeApiRequest(apiRequest);
	}

	/**
	 * Loads the registration for the parent id and shows its name, description and image
	 */
	public void getRegistration() {
		// The registration is used without a null check, so it must already be in the database for
		// mParentId.
		registration = RegistrationDBUtil.get(mContext, mParentId);

		mRegistrationTitle.setText(registration.getName());

		String description = StringUtils.stripHtml(registration.getDescription());
		// The description is shown only when it is non-empty after stripping HTML and differs from
		// the name. Otherwise the TextView keeps its layout text, which avoids repeating the
		// title.
		if (!StringUtils.isNullOrEmpty(description)&&!registration.getName().equals(description)) {
			mRegistrationDescription.setText(description);
		}

		if (registration.getImageUrl() != null) {
			// If the layout is already defined then load the imageview immediately
			if (imageView.getWidth() != 0 && imageView.getHeight() != 0) {
				loadImage(imageView.getWidth(), imageView.getHeight());
			} else {
				// Else use onGlobalLayoutListener() to listen for layout. Remember to remove listener
				// after the imageview height and width have been obtained.
				imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// Removing onGlobalLayoutListener once the width and height of ImageView defined in the
						// layout has been set
						ViewTreeObserver vto = imageView.getViewTreeObserver();
						// removeGlobalOnLayoutListener was renamed to removeOnGlobalLayoutListener
						// in API 16. Removing the listener keeps later layout passes from loading
						// the image again.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
							vto.removeGlobalOnLayoutListener(this);
						} else {
							vto.removeOnGlobalLayoutListener(this);
						}
						// Once the height and width of the imageview have been obtained, loading the image with width and height params
						loadImage(imageView.getWidth(), imageView.getHeight());
					}
				});
			}
		}
	}

	/**
	 * Loads the image using the imageloader
	 *
	 * @param width  Width of the imageview
	 * @param height Height of the imageview
	 */
	private void loadImage(int width, int height) {
		ImageLoader.getInstance().getImage(mContext, registration.getRegistrationId(), registration.getImageUrl(), width, height, listener);
	}

	public void getCurriculums() {
		// Reads the curricula stored under mParentId, which the API response has just written.
		Cursor curriculumCursor = CurriculumDBUtil.getCursorForGetAll(mContext, mParentId);
		if (curriculumCursor != null) {
			// There are three cases. With rows, the list is shown and the empty state hidden. With
			// no rows after the API has finished, the empty state is shown. With no rows while a
			// request is still pending, visibility is left unchanged.
			if (curriculumCursor.getCount() > 0) {
				mListView.setVisibility(View.VISIBLE);
				mRefreshButton.setVisibility(View.GONE);
				mNoRegistrationsTV.setVisibility(View.GONE);
			} else if (mApiCallFinished) {
				mListView.setVisibility(View.GONE);
				mRefreshButton.setVisibility(View.VISIBLE);
				// The message is HTML, and LinkMovementMethod makes its links tappable.
				mNoRegistrationsTV.setText(Html.fromHtml(getString(R.string.NoCurriculumsMessageText)));
				mNoRegistrationsTV.setMovementMethod(LinkMovementMethod.getInstance());
				mNoRegistrationsTV.setVisibility(View.VISIBLE);
			}

			// swapCursor returns the previous cursor without closing it, so it is closed here to
			// release it.
			Cursor oldCursor = mAdapter.swapCursor(curriculumCursor);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CurriculumCursorAdapter.ViewHolder viewHolder = (CurriculumCursorAdapter.ViewHolder) view.getTag();
		String curriculumId = viewHolder.getId();
		// Rows without an id do nothing. Rows with assignments open the modules list, and other
		// rows open the chapters list.
		if (curriculumId != null) {
			Intent intent;
			if (viewHolder.hasAssignments()) {
				// Passes both the parent registration id and the tapped curriculum id, so the next
				// screen can query its own data.
				intent = IntentFactory.getInstance().getModulesIntent(mContext, null, mParentId, curriculumId, false);
			} else {
				intent = IntentFactory.getInstance().getChaptersIntent(mContext, mParentId, curriculumId);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onDestroyView() {
		if (mAdapter != null) {
			// Detaches the cursor before the view is destroyed so the adapter no longer holds it.
			mAdapter.changeCursor(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefreshing = true;
		// A pull sends true as the second argument, unlike the initial load and the button.
		// isRefreshing is set first so running skips the dialog.
		ApiRequest<?> apiRequest = ApiRequestFactory.getCurriculumsApiRequest(mParentId, true);
		getCurriculumsARI = invokeApiRequest(apiRequest);
	}

	@Override
	public void running(int apiRequestId) {
		mApiCallFinished = false;
		// Do not show progress dialog if it is a pull to refresh call
		if (!isRefreshing) {
			showProgressDialog(R.string.assignment_state_downloading, new ProgressDialogFragment.CancelListener() {
				@Override
				public void onCancel() {
					// Cancelling the dialog cancels only the request that opened it.
					cancelApiRequest(apiRequestId);
				}
			});
		}
	}

	@Override
	protected void handleResponse(int apiRequestId, Bundle data) {
		// Set for any request id, before the id check, so the empty-state logic treats any
		// answered request as finished.
		mApiCallFinished = true;
		if (apiRequestId == getCurriculumsARI) {
			// Ends the pull animation and clears isRefreshing so the next non-pull request shows
			// the dialog again.
			mListView.onRefreshComplete();
			isRefreshing = false;
			hideProgressDialog();
			getCurriculums();
		}
	}

	@Override
	protected void handleError(int apiRequestId, int errorCode, Bundle data) {
		// The dialog is hidden for every error, and the toast below is shown whatever the request
		// id.
		hideProgressDialog();
		if (apiRequestId == getCurriculumsARI) {
			// Only the curricula request resets the pull state, matching handleResponse.
			mListView.onRefreshComplete();
			isRefreshing = false;
		}
		Toast.makeText(mContext, R.string.pull_to_refresh_fail, Toast.LENGTH_SHORT).show();
	}
}
