/*
 * Lists the user/account contexts stored for the credential named in the arguments, and switches
 * to the one tapped. The list is filled from a database cursor in onActivityCreated and detached
 * in onDestroyView. A tap sends a set-context API request built from the row's account id, the
 * row's user id and the credential's token. running shows a non-cancelable dialog. A response logs
 * a session event and opens the courses screen; an error shows a toast and closes the activity.
 */
package com.telnelio.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telnelio.R;
import com.telnelio.adapter.UserContextAdapter;
import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiRequestFactory;
import com.telnelio.api.core.BaseApiFragment;
import com.telnelio.data.entity.Credential;
import com.telnelio.data.util.CredentialDBUtil;
import com.telnelio.data.util.UserContextDBUtil;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.EventTracker;

/**
 * A fragment that shows a list of <User, Account> contexts the current <User, Credential>
 * can switch to.
 */
public class ChooseContextFragment extends BaseApiFragment implements AdapterView.OnItemClickListener {

	@SuppressWarnings("unused")
	public static final String TAG = ChooseContextFragment.class.getSimpleName();

	private ListView mListView;
	private UserContextAdapter mAdapter;

	private String mCredentialName;
	/**
	 * Created on demand in running and reused only while it is still showing.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCredentialName = mArguments.getString("EXTRA_CREDENTIAL_NAME");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_choose_context, container, false);
		mListView = (ListView) root.findViewById(R.id.choose_account_list);
		// Starts with a null cursor so the list can be attached before the database query in
		// onActivityCreated.
		mAdapter = new UserContextAdapter(mContext, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Cursor userContextCursor = UserContextDBUtil.getCursorForGetAll(mContext, mCredentialName, true);
		// A null cursor leaves the list empty instead of passing null to the adapter.
		if (userContextCursor != null) {
			mAdapter.swapCursor(userContextCursor);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's tag is the adapter's ViewHolder, which carries the account and user ids for
		// that row.
		UserContextAdapter.ViewHolder viewHolder = (UserContextAdapter.ViewHolder) view.getTag();
		// The credential is read from the database on each tap, so its current token is sent.
		Credential credential = CredentialDBUtil.get(mContext, mCredentialName);
		ApiRequest<?> apiRequest = ApiRequestFactory.getSetUserContextApiRequest(viewHolder.getAccountId(), viewHolder.getUserId(), credential.token);
		invokeApiRequest(apiRequest);
	}

	@Override
	public void running(int apiRequestId) {
		// A new dialog is built only when none is showing, so repeated running calls do not stack
		// dialogs.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(mContext);
			// Not cancelable, so the user cannot leave the chooser while the context switch is in
			// flight.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.login_progress));
			mProgressDialog.show();
		}
	}

	@Override
	protected void handleResponse(int apiRequestId, Bundle data) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		//Tracking login event
		EventTracker.tagEvent(mContext, "Started Session");

		// Finishing first keeps this chooser out of the back stack behind the courses screen.
		this.getActivity().finish();
		Intent intent = IntentFactory.getInstance().getCoursesIntent(mContext);
		startActivity(intent);
	}

	@Override
	protected void handleError(int apiRequestId, int errorCode, Bundle data) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Toast.makeText(mContext, R.string.error_try_again_message, Toast.LENGTH_SHORT).show();
		// Any error closes the chooser instead of letting the user pick again.
		getActivity().finish();
	}
}
