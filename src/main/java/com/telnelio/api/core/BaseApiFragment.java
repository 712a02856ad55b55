package com.telnelio.api.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telnelio.R;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.ApplicoInternetConnectionUtils;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of its own requests and attaches to or detaches from the manager in step with
 * onResume and onPause.
 */
public abstract class BaseApiFragment extends BaseFragment implements
        ApiResponseListener {

    /**
     * Map to keep all the ApiRequetsIds alive.
     */
    private SparseArray<ApiRequest<?>> mApiRequests = new SparseArray<ApiRequest<?>>();

    /**
     * Handles the response on each api request success
     */
    protected abstract void handleResponse(int apiRequestId,
            android.os.Bundle data);

    /**
     * Handle the response on each api request error
     */
    protected abstract void handleError(int apiRequestId, int resultCode,
            android.os.Bundle data);

    @Override
    public final void onSuccess(int apiRequestId, Bundle data) {

        // The subclass handles the data before the ack; a missing EXTRA_ERROR_CODE reads as 0.
        handleResponse(apiRequestId, data);

        onResponse(apiRequestId, data.getInt("EXTRA_ERROR_CODE"));
    }

    @Override
    public final void onError(int apiRequestId, int errorCode, Bundle data) {
        // With no context the error is dropped and the request is not acked, so it stays in
        // mApiRequests.
        if (mContext != null) {
            // Error code 2 means the session has expired
            if (errorCode == 2) {
                // TODO If the Refresh_Token is working properly then an
                // increase in the apiRequestId will be done.

                // As authentication error (Recoverable) re-execute
                // JsonGetUserContextRequest
                onSessionExpired(apiRequestId);
            }else{
                // Every error code except 2 reaches the subclass and is then acked.
                handleError(apiRequestId, errorCode, data);

                onResponse(apiRequestId, errorCode);
            }
        }
    }

    /**
     * Does nothing without an attached activity; otherwise it logs out, opens the login screen
     * and finishes the current activity.
     */
    protected synchronized void login() {
        Activity currentActivity = getActivity();
        if (currentActivity == null) {
            return;
        }
        // If the JsonGetUserContextsApiRequest raised an error then it is not
        // possible to continue executing without doing a "User" login again.
        Preferences.logout(currentActivity);
        Intent intent = IntentFactory.getInstance().getLoginIntent(
                currentActivity);
        startActivity(intent);
        currentActivity.finish();
    }

    private synchronized void onSessionExpired(int originalApiRequestId) {
        // With remember-me on, the stored credentials are used for a silent relogin; otherwise the
        // user must log in again.
        if (OldPreferences.getRememberMeStatus(mContext) == true) {
            relogin(originalApiRequestId);
        } else {
            EventTracker.tagEvent(mContext, "Expired Session");
            login();
        }
    }

    private synchronized void relogin(int originalApiRequestId) {
        String accountId = ConfigUtils.getAccountKey(mContext);
        String userName = Preferences.getCredentialName(mContext);
        String password = Preferences.getCredentialPassword(mContext);

        // The relogin goes through ReloginListener rather than this fragment, so its result never
        // reaches handleResponse.
        ApiRequest<?> getUserContextsRequest = ApiRequestFactory
                .getUserContextsApiRequest(accountId, userName, password);

        ApiResponseListener listener = new ReloginListener(this,
                originalApiRequestId);

        ApiRequestInvokerManager.getInstance().invoke(getActivity(),
                getUserContextsRequest, listener);
    }

    /**
     * Gets current apiRequestIds of this fragment. Useful for
     * attach/detach/ack
     */
    protected List<Integer> getApiRequestIds() {
        // Copying the keys lets callers iterate while mApiRequests is modified by callbacks.
        List<Integer> apiRequestIds = new ArrayList<Integer>();
        for (int i = 0; i < mApiRequests.size(); i++) {
            apiRequestIds.add(mApiRequests.keyAt(i));
        }
        return apiRequestIds;
    }

    private synchronized void onResponse(int apiRequestId, int errorCode) {
        // Now that we are completely done with the response,
        // remove it from the list of pending operations
        ApiRequestInvokerManager.getInstance().ack(apiRequestId, this);
        // Once removed here, the id is no longer reattached in onResume.
        mApiRequests.remove(apiRequestId);
    }

    protected synchronized int invokeApiRequest(ApiRequest<?> apiRequest) {

        // When offline the request is neither stored nor invoked, yet its id is still returned.
        if (!ApplicoInternetConnectionUtils.isInternetConnected(mContext)) {
            final ApiRequest<?> refusedApiRequest = apiRequest;
            //get the internet connection error dialog
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View dialogview = inflater.inflate(
                    R.layout.connection_error_dialog, null);
            builder.setTitle(getResources().getString(R.string.connection_error_title));
            builder.setMessage(
                    getResources().getString(R.string.connection_error_message))
                    .setView(dialogview);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog's views only exist after show(), so the lookups must follow it.
            Button settings = (Button) dialog.findViewById(R.id.btn_settings);
            settings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// go to the internet setting page
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS),
                            0);
                }
            });
            Button submit = (Button) dialog.findViewById(R.id.btn_retry);
            submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // This re-enters invokeApiRequest, so if the device is still offline a new
                    // dialog appears.
                    invokeApiRequest(refusedApiRequest);
                }
            });
        } else {
            int apiRequestId = apiRequest.getId();

            // Stored before invoke, because invoke may reply synchronously with a stored result
            // and onResponse then removes this entry; in the reverse order a stale entry would
            // remain.
            mApiRequests.put(apiRequestId, apiRequest);

            ApiRequestInvokerManager.getInstance().invoke(mContext,
                    apiRequest, this);
        }
        return apiRequest.getId();
    }


    /**
     * Only detaches; the service keeps running and the invoker keeps its result for any other
     * listener.
     */
    public synchronized void cancelApiRequest(int apiRequestId) {
        ApiRequestInvokerManager invoker = ApiRequestInvokerManager
                .getInstance();

        // There is nothing to notify if this request is cancel
        invoker.detachFromApiRequest(apiRequestId, this);

        mApiRequests.remove(apiRequestId);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // When the user comes back to this fragment reattach the
        // listener
        ApiRequestInvokerManager invoker = ApiRequestInvokerManager
                .getInstance();

        // Go through all the requests that this activity has registered
        for (int apiRequestId : getApiRequestIds()) {
            // If the request finished while paused, attach replays its result here at once.
            invoker.attachToApiRequest(apiRequestId, this);
        }
        
        // The notification is shown once and then cleared.
        if (Preferences.getShowNotification(mContext) != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle(R.string.question_tip);
			alert.setMessage(Preferences.getShowNotification(mContext));
			alert.setPositiveButton(R.string.question_tip_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			alert.show();
			Preferences.setShowNotification(mContext, null);
		}
        

    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        // When user leaves this fragment must not reach the listener
        ApiRequestInvokerManager invoker = ApiRequestInvokerManager
                .getInstance();

        // Go through all the requests that this activity has registered
        for (int apiRequestId : getApiRequestIds()) {
            // Results that arrive while paused stay in the invoker and are replayed on resume.
            invoker.detachFromApiRequest(apiRequestId, this);
        }

    }

    /**
     * Chain: get user contexts, then set the user context, then retry the original request.
     */
    private class ReloginListener implements ApiResponseListener {

        private ApiResponseListener mListener;
        private int mOriginalApiRequestId;

        public ReloginListener(ApiResponseListener listener,
                int originalApiRequestId) {
            mListener = listener;
            // TODO This is the OriginalApiRequestId but we can executed it
            // again.
            mOriginalApiRequestId = originalApiRequestId;
        }

        @Override
        public void running(int apiRequestId) {
            // Nothing to process here, maybe add a popup, but then it may not
            // be seamless
        }

        @Override
        public void onError(int apiRequestId, int errorCode, Bundle data) {
            // This is the last try, is unusual to get this far if errorCode ==
            // Invalid Password
            login();
        }

        // TODO check that the apiRequestId argument is the one to use
        @Override
        public void onSuccess(int apiRequestId, Bundle data) {
            if (getActivity() == null) {
                return;
            }
            // Read from Preferences once the user contexts request has succeeded.
            String accountId = Preferences.getAccountKey(mContext);
            String userId = Preferences.getUserId(mContext);
            String token = OldPreferences.getToken(mContext);

            ApiRequest<?> setUserContextRequest = ApiRequestFactory
                    .getSetUserContextApiRequest(accountId, userId, token);

            ApiRequestInvokerManager.getInstance().invoke(getActivity(), setUserContextRequest, new ApiResponseListener() {

                @Override
                public void running(int apiRequestId) {
                    // NOTHING TO DO here either
                }

                @Override
                public void onSuccess(int someApiRequestId, Bundle data) {
                    // Context is re-read because the fragment may have been detached during the
                    // relogin; the retry is skipped if it was.
                    mContext = getActivity();
                    if (mContext != null) {
                        // When the reponse to the retry comes back
                        // Your handlers HAVE to handle the response
                        ApiRequest<?> apiRequest = mApiRequests
                                .get(mOriginalApiRequestId);
                        // Does nothing if the original request is no longer in mApiRequests,
                        // because retry ignores null.
                        ApiRequestInvokerManager.getInstance().retry(mContext,
                                apiRequest, mListener);
                    }
                }

                @Override
                public void onError(int apiRequestId, int errorCode, Bundle data) {
                    // If setting the user context fails, a full login is forced.
                    login();
                }
            });

        }

    }

}
