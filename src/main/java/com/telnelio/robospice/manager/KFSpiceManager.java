/*
 * A SpiceManager that checks connectivity before each request and recovers from expired sessions.
 * When the device is online, a request is queued on the base manager with its own cache key and
 * expiry, and the caller's OnNetworkOffline is told that the download started. When offline, a
 * dialog offers retry, settings or cancel. Authenticated requests go through a SessionListener: on
 * a 401 it either logs in again with stored credentials, after which a ReloginListener saves the
 * new session key, refreshes the request headers and replays the request, or it asks
 * OnSessionExpired to show the login screen.
 */
package com.telnelio.robospice.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telnelio.R;
import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.robospice.requests.AuthenticatedRequest;
import com.telnelio.robospice.requests.AuthenticationRequest;
import com.telnelio.robospice.requests.BaseRequest;
import com.telnelio.utils.ApplicoInternetConnectionUtils;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * 
 * This class extends the spice manager and handles authenticated request for
 * android.
 * 
 * 
 */
public class KFSpiceManager extends SpiceManager {

	/**
	 * This callback is optional. When it is null, logOut does nothing, and the caller's listener
	 * is not notified on that path either.
	 */
	private OnSessionExpired mOnSessionExpired;

	public interface OnSessionExpired {
		void showLoginScreen();
	}

	public KFSpiceManager(
			Class<? extends SpiceService> spiceServiceClass) {
		super(spiceServiceClass);
	}

	public OnSessionExpired getOnSessionExpired() {
		return mOnSessionExpired;
	}

	public void setOnSessionExpired(OnSessionExpired onSessionExpired) {
		mOnSessionExpired = onSessionExpired;
	}

	/**
	 * Executes a request that needs a session, logging in again when the
	 * session has expired. Shows a retry dialog when offline.
	 */
	public <T> void authenticatedExecute(Context application,
			AuthenticatedRequest<T> request,
			RequestListener<T> requestListener, OnNetworkOffline network) {

		// The caller's listener is wrapped so that a 401 is handled before the caller sees a
		// failure, while other results are forwarded to the caller.
		SessionListener<T> sessionListener = new SessionListener<T>(
				application, request, requestListener, network);

		boolean isInternetAvailable = ApplicoInternetConnectionUtils
				.isInternetConnected(application);
		if (isInternetAvailable) {
			super.execute(request, request.getCacheKey(),
					request.getExpiryDuration(), sessionListener);
            // onDownloadStart is called right after the request is queued, so network must not be
            // null here.
            network.onDownloadStart();
		} else {
			// When offline nothing is queued yet. The dialog's buttons call the plain execute with
			// the wrapping SessionListener, so a retried request still gets relogin handling.
			AlertDialog ad = buildAlertDialog(application, request,
                    sessionListener, network);
			ad.show();
		}

	}


    /**
     * Executes a request, or shows a retry dialog when offline.
     */
    public <T> void execute(Context application,
                                           BaseRequest<T> request,
                                           RequestListener<T> requestListener, OnNetworkOffline network) {

        boolean isInternetAvailable = ApplicoInternetConnectionUtils
                .isInternetConnected(application);
        if (isInternetAvailable) {
            super.execute(request, request.getCacheKey(),
                    request.getExpiryDuration(), requestListener);
            network.onDownloadStart();
        } else {
            AlertDialog ad = buildAlertDialog(application, request,
                    requestListener, network);
            ad.show();
        }

    }

	/**
	 * Builds the dialog offering retry, settings and cancel when there is no
	 * connection.
	 */
	private <T> AlertDialog buildAlertDialog(final Context context,
            final BaseRequest<T> request, final RequestListener<T> listener,
            final OnNetworkOffline netOffline) {
		// The three buttons and the cancel listener together cover every way the user can leave
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.connection_error_title))
				.setMessage(context
						.getString(R.string.connection_error_message))

						.setPositiveButton(R.string.retry_button,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Retry goes back through execute, which checks
										// connectivity again, so a device that is still offline
										// gets a new dialog.
										execute(context,
                                                request, listener, netOffline);
									}
								})

						.setNeutralButton(R.string.setting_button,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The retry runs straight away rather than when the user
										// returns from settings, so if the device is still offline
										// another dialog appears.
										context.startActivity(new Intent(
												android.provider.Settings.ACTION_SETTINGS));
										execute(context,
                                                request, listener, netOffline);
									}
								})

						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The negative button dismisses the dialog without
										// cancelling it, so this call and the cancel listener
										// below report onCancel once either way.
										netOffline.onCancel();
									}
								})

						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// This fires when the dialog is cancelled by back or by a
										// touch outside it.
										netOffline.onCancel();
									}
								});

		return builder.create();
	}

	/**
	 * These callbacks belong to the caller. onDownloadStart fires when a request is queued online,
	 * and onCancel fires when the user abandons the offline dialog.
	 */
	public interface OnNetworkOffline {
		void onCancel();

		void onDownloadStart();
	}

	/**
	 * RestTemplate throws an HttpClientErrorException for non 2xx responses;
	 * the session counts as expired when that exception carries HTTP 401
	 * Unauthorized.
	 */
	public static boolean isSessionExpired(Context context,
			SpiceException exception) {
		// Only a 401 client error counts as expiry. Other 4xx codes, server errors and failures
		// without an HTTP response all yield false.
		boolean isSessionExpired = false;

		if (exception.getCause() instanceof HttpClientErrorException) {
			HttpStatus status = ((HttpClientErrorException) exception
					.getCause()).getStatusCode();
			if (status.equals(HttpStatus.UNAUTHORIZED)) {
				isSessionExpired = true;
			}
		}

		return isSessionExpired;
	}

	/**
	 * This only hands off to the registered callback; no stored session or credential values are
	 * cleared here.
	 */
	private void logOut(Context context) {
		if (mOnSessionExpired != null) {
			mOnSessionExpired.showLoginScreen();
		}
	}

	/**
	 * Receives the result of the background login started after a 401. It keeps the original
	 * request, the caller's listener and the offline callbacks so the request can be replayed.
	 */
	private class ReloginListener implements
			RequestListener<AuthenticationResource> {

		private Context mContext;
		private AuthenticatedRequest mRequest;
		private RequestListener mRequestListener;
        private OnNetworkOffline mNetOffline;

		public ReloginListener(Context context,
                               AuthenticatedRequest request, RequestListener requestListener, OnNetworkOffline netOffline) {
			mContext = context;
			mRequest = request;
			mRequestListener = requestListener;
            mNetOffline = netOffline;
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			// A 401 on the login itself goes to the login screen rather than to another login
			// attempt. Other login errors reach the caller's listener as if the original request
			// had failed.
			if (isSessionExpired(mContext, exception)) {
				logOut(mContext);
			} else {
				mRequestListener.onRequestFailure(exception);
			}
		}

		@Override
		public void onRequestSuccess(AuthenticationResource result) {
			// The key is saved as both the session key and the authorization value, because
			// AuthenticatedRequest.updateHeader reads both back from preferences rather than from
			// its token argument.
			String sessionKey = result.getSessionKey();
			Preferences.setSessionKey(mContext, sessionKey);
			Preferences.setAuthorization(mContext, sessionKey);
			AuthenticationManager mgr = new AuthenticationManager(mContext);
			// The stored authentication record is looked up by account key, username and external
			// flag, then updated with the new session key.
			AuthenticationResource auth = mgr.read(ConfigUtils.getAccountKey(mContext),
					Preferences.getUsername(mContext),
					Preferences.isExternalAuthentication(mContext));
			auth.setSessionKey(sessionKey);
			mgr.update(auth);
			// update session headers of request
			mRequest.updateHeader(sessionKey);
			// The replay goes through the plain execute. Another 401 therefore reaches the caller
			// instead of starting another login.
			execute(mContext, mRequest, mRequestListener, mNetOffline);
		}
	}

	/**
	 * Wraps the caller's listener for authenticated requests and steps in only for session-expiry
	 * failures. Successes are forwarded unchanged.
	 */
	private class SessionListener<T> implements RequestListener<T> {
		private Context mContext;
		private AuthenticatedRequest<T> mRequest;
		private RequestListener<T> mRequestListener;
        private OnNetworkOffline mNetOffline;
		public SessionListener(Context context,
                               AuthenticatedRequest<T> request,
                               RequestListener<T> requestListener, OnNetworkOffline netOffline) {
			mContext = context;
			mRequest = request;
			mRequestListener = requestListener;
            mNetOffline = netOffline;
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			if (isSessionExpired(mContext, exception)) {
				// The expiry is recorded as an analytics event before any recovery is chosen.
				EventTracker.tagEvent(mContext,
						"Expired Learning Session");
				// When a password is remembered, the stored account key, username and password are
				// used to log in again in the background. Otherwise the login screen is requested.
				if (Constants.rememberPassword(mContext)) {
					AuthenticationRequest request = new AuthenticationRequest(
							null, mContext,
							Preferences.getAccountKey(mContext),
							Preferences.getUsername(mContext),
							Preferences.getPassword(mContext),
							ConfigUtils.isExternalAuthentication(mContext));
					ReloginListener listener = new ReloginListener(mContext,
							mRequest, mRequestListener, mNetOffline);
					// This is the inherited two-argument execute, so the login skips the
					// connectivity check and the dialog, and onDownloadStart is not reported for
					// it.
					execute(request, listener);
				} else {
					logOut(mContext);
				}
			} else {
				// Failures other than a 401 reach the caller unchanged.
				mRequestListener.onRequestFailure(exception);
			}
		}

		@Override
		public void onRequestSuccess(T result) {
			mRequestListener.onRequestSuccess(result);
		}
	}

}
