/*
 * Base for the grid and list screens that show a user's registrations from a database cursor and
 * react to API callbacks. init picks the first step. It either switches the server-side user
 * context when this page is current and belongs to another user, downloads registrations, or,
 * after a view-mode switch, reads the local database only. handleResponse chains requests by
 * comparing the returned id with the stored ARI fields: setting the context starts a download, a
 * finished download reloads the cursor, and finished curricula start CheckCurriculums for
 * navigation. Subclasses must assign mGridView, mAdapter, mRefreshButton and mNoRegistrationsTV
 * before init runs.
 */
package com.telnelio.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telnelio.R;
import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiRequestFactory;
import com.telnelio.api.core.BaseApiFragment;
import com.telnelio.data.entity.Credential;
import com.telnelio.data.entity.UserContext;
import com.telnelio.data.util.CredentialDBUtil;
import com.telnelio.data.util.RegistrationDBUtil;
import com.telnelio.data.util.UserContextDBUtil;
import com.telnelio.fragment.dialog.ProgressDialogFragment;
import com.telnelio.logic.NavigationResult;
import com.telnelio.logic.WorkflowManager;
import com.telnelio.utils.Preferences;
import com.telnelio.view.RegistrationItem;

/**
 * Fragment that displays registrations of user (either List view or Grid view)
 */
public abstract class RegistrationsFragment extends BaseApiFragment implements PullToRefreshBase.OnRefreshListener<GridView>,
        AdapterView.OnItemClickListener {

    protected String mUserId;
    protected PullToRefreshGridView mGridView;
    protected CursorAdapter mAdapter;
    protected Button mRefreshButton;
    protected TextView mNoRegistrationsTV;
    protected String mParentId;

    /**
     * Ids returned by invokeApiRequest, with -1 meaning none was started. Each new request
     * overwrites the stored id of its kind, so only the latest one is matched in handleResponse.
     */
    protected int setUserContexARI = -1;
    protected int getRegistrationsARI = -1;
    protected int getCurriculumsARI = -1;
    /**
     * True while a pull-to-refresh is running; running() then skips the progress dialog because
     * the pull widget already shows activity.
     */
    protected boolean isRefreshing = false;
    protected boolean mViewModeChanged = false;
    protected boolean mCurrent = false;

    public boolean isCurrent() {
        return mCurrent;
    }

    public void setCurrent(boolean value) {
        mCurrent = value;
    }

    public void init() {
        // Set user context (if different)
        if (mCurrent && !Preferences.getUserId(mContext).equals(mUserId)) {
            UserContext userContext = UserContextDBUtil.get(mContext, mUserId);
            String credentialName = Preferences.getCredentialName(mContext);
            Credential credential = CredentialDBUtil.get(mContext, credentialName);

            // The token comes from the credential whose name is kept in preferences.
            ApiRequest<?> getSetUserContextApiRequest = ApiRequestFactory.getSetUserContextApiRequest(
                    userContext.accountId, userContext.userId, credential.token);
            setUserContexARI = invokeApiRequest(getSetUserContextApiRequest);
        } else {
            if (!mViewModeChanged) {
                // Download registrations
                ApiRequest<?> getRegistrationsApiRequest = ApiRequestFactory.getRegistrationsApiRequest(false);
                getRegistrationsARI = invokeApiRequest(getRegistrationsApiRequest);
            } else {
                // The view mode was changed by the user: show the locally
                // stored registrations instead of downloading them again
                getRegistrations();
            }
        }
    }

    /**
     * The flags are stored first because the no-argument init reads them.
     */
    public void init(boolean viewModeChanged, boolean current) {
        mCurrent = current;
        mViewModeChanged = viewModeChanged;
        init();
    }

    /**
     * Loads the user context by user id and queries registrations by that context's local id.
     */
    public void getRegistrations() {
        UserContext userContext = UserContextDBUtil.get(mContext, mUserId);
        Cursor cursor = RegistrationDBUtil.getCursorforGetAll(mContext, userContext.id);

        // A null cursor leaves the views and the adapter unchanged.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                mNoRegistrationsTV.setVisibility(TextView.GONE);
                mRefreshButton.setVisibility(View.GONE);
                mGridView.setVisibility(PullToRefreshGridView.VISIBLE);
            } else {
                // The message is HTML, and LinkMovementMethod makes the links in it tappable.
                mNoRegistrationsTV.setText(Html.fromHtml(getString(R.string.NoRegistrationsMessageText)));
                mNoRegistrationsTV.setMovementMethod(LinkMovementMethod.getInstance());
                mNoRegistrationsTV.setVisibility(TextView.VISIBLE);
                mRefreshButton.setVisibility(View.VISIBLE);
                mRefreshButton.setOnClickListener(new NoItemsRefresh());
                mGridView.setVisibility(PullToRefreshGridView.GONE);
            }

            // changeCursor closes the previously held cursor, so repeated reloads do not leave old
            // cursors open.
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get user id and view state from the arguments
        Bundle bundle = getArguments();
        // Only reads arguments; subclasses call init after this returns, so these values are
        // already in place.
        mUserId = bundle.getString("REGISTRATIONS_USER_ID");
        mViewModeChanged = bundle.getBoolean("REGISTRATIONS_VIEW_MODE_CHANGED");
        mCurrent = bundle.getBoolean("REGISTRATIONS_INIT");
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // Detaching closes the current cursor when the view goes away.
            mAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // Set before the request starts so that the running() callback for this request sees it.
        isRefreshing = true;

        // Download registrations
        ApiRequest<?> getRegistrationsApiRequest = ApiRequestFactory.getRegistrationsApiRequest(true);
        getRegistrationsARI = invokeApiRequest(getRegistrationsApiRequest);
    }

    @Override
    public void running(final int apiRequestId) {
        if (!isRefreshing) {
            showProgressDialog(R.string.assignment_state_downloading, new ProgressDialogFragment.CancelListener() {

                public void onCancel() {
                    // Cancels the exact request whose id was passed to running().
                    cancelApiRequest(apiRequestId);
                }

            });
        }
    }

    @Override
    protected void handleResponse(int apiRequestId, Bundle resultData) {
        if (apiRequestId == setUserContexARI) {
            // Download registrations
            ApiRequest<?> getRegistrationsApiRequest = ApiRequestFactory.getRegistrationsApiRequest(false);
            getRegistrationsARI = invokeApiRequest(getRegistrationsApiRequest);
        } else if (apiRequestId == getRegistrationsARI) {
            // Refresh view
            mGridView.onRefreshComplete();
            // Cleared before getRegistrations, so a later request started by the empty-state
            // button shows the dialog again.
            isRefreshing = false;
            hideProgressDialog();
            getRegistrations();
        } else if (apiRequestId == getCurriculumsARI) {
            CheckCurriculums checkCurriculums = new CheckCurriculums();
            checkCurriculums.execute(new String[] { mParentId });
        }
    }

    @Override
    protected void handleError(int apiRequestId, int errorCode, Bundle data) {
        // Every error hides the dialog and shows the toast, but only a failed registrations
        // download ends the pull-to-refresh state.
        hideProgressDialog();

        if (apiRequestId == getRegistrationsARI) {
            mGridView.onRefreshComplete();
            isRefreshing = false;
        }

        Toast.makeText(mContext, R.string.pull_to_refresh_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Download curricula of the selected registration
        RegistrationItem item = (RegistrationItem) view;

        // Clicks on items without a registration or registration id start nothing.
        if (item.getRegistration() != null) {
            mParentId = item.getRegistration().getRegistrationId();

            if (mParentId != null) {
                ApiRequest<?> getCurriculumsApiRequest = ApiRequestFactory.getCurriculumsApiRequest(mParentId, false);
                getCurriculumsARI = invokeApiRequest(getCurriculumsApiRequest);
            }
        }
    }

    private class NoItemsRefresh implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Left false because no pull gesture is active, so running() shows the progress dialog
            // for this request.
            isRefreshing = false;

            ApiRequest<?> getRegistrationsApiRequest = ApiRequestFactory.getRegistrationsApiRequest(true);
            getRegistrationsARI = invokeApiRequest(getRegistrationsApiRequest);
        }

    }

    private class CheckCurriculums extends AsyncTask<String, Void, NavigationResult> {

        @Override
        protected NavigationResult doInBackground(String... params) {
            // Runs off the main thread with the hosting activity and returns where to go for the
            // selected registration id.
            WorkflowManager workflowController = new WorkflowManager(getActivity());
            return workflowController.onCourseSelected(params[0], false);
        }

        @Override
        protected void onPostExecute(NavigationResult result) {
            super.onPostExecute(result);

            // Closes the dialog opened while curricula were downloading and navigates only when
            // the result reports a move.
            hideProgressDialog();

            if (result.isMoving()) {
                result.navigate(getActivity());
            }
        }

    }

}
