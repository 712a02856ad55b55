/*
 * Runs a fragment's network requests through a spice manager and recovers when a session expires
 * or the connection is lost. Subclasses register named request/listener pairs with addRequest, and
 * a counter of distinct names lets shouldStopProgress report when none are left. startRequests
 * executes each entry not already flagged as running, or shows a retry dialog when the device is
 * offline. When a failure counts as a session expiry, isSessionExpired flags every request stopped
 * and sends an authentication request. On success, ReloginListener stores the new key, updates
 * each request's header and starts them again. Lifecycle hooks start and stop the manager with the
 * fragment and apply a changed app language by relaunching the activity.
 */
package com.telnelio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.telnelio.R;
import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.logic.IntentFactory;
import com.telnelio.model.UserSession;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.AuthenticationRequest;
import com.telnelio.robospice.requests.BaseRequest;
import com.telnelio.robospice.service.KFSpiceService;
import com.telnelio.utils.ApplicoInternetConnectionUtils;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Preferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements
        KFSpiceManager.OnSessionExpired {

    /**
     * Started against the activity in onStart and asked to stop in onStop, so requests can only be
     * executed between those two calls.
     */
    protected KFSpiceManager mSpiceManager = new KFSpiceManager(
            KFSpiceService.class);
    protected Bundle mArguments;
    protected Context mContext;
    protected boolean mRunning;
    protected String mRequestName;

    /**
     * Number of distinct names in mRequests, as counted by addRequest and removeRequest;
     * shouldStopProgress reports true when it is zero.
     */
    private int mCount;

    /**
     * Window in seconds after the last relogin attempt during which further session-expiry errors
     * start no new relogin.
     */
    private final int REQUEST_LIFESPAN = 30;

    /**
     * Keyed by request name, so registering an existing name replaces its entry rather than adding
     * a second one.
     */
    private Map<String, RequestListenerObject> mRequests = new HashMap<String, RequestListenerObject>();
    /**
     * Language code captured in onActivityCreated; checkForLanguageChanges compares the current
     * default language against it.
     */
    protected String mLanguage = null;

    /**
     * Class encapsulating a request and the listener the request is associated
     * with
     */
    public class RequestListenerObject {
        /**
         * Set by start and cleared by stop; startRequests skips entries with this flag set, so an
         * entry is not executed again while flagged.
         */
        private boolean running;
        private BaseRequest mRequest;
        private RequestListener mListener;

        public RequestListenerObject(BaseRequest request, RequestListener listener) {
            mRequest = request;
            mListener = listener;
        }

        public BaseRequest getRequest() {
            return mRequest;
        }

        public RequestListener getListener() {
            return mListener;
        }

        public boolean isRunning() {
            return running;
        }

        public void start() {
            this.running = true;
        }

        public void stop() {
            this.running = false;
        }
    }

    /**
     * Interface triggered when the user cancels the "no internet connection"
     * dialog.
     */
    public interface OnCancelRequest {
        public void onCancel();
    }

    /**
     * Relaunches the hosting activity with its own intent and finishes the current instance, so
     * every view is rebuilt with the new resources.
     */
    protected void refresh() {
        startActivity(getActivity().getIntent());
        getActivity().finish();
    }

    /**
     * Returns false when the default language still equals mLanguage and the stored app language
     * is absent or the same. Otherwise it applies the stored language, or the system one when none
     * is stored, as the default locale and resource configuration, then returns true. Example:
     * mLanguage "en", default "en", stored "fr" gives a French locale and true.
     */
    protected boolean checkForLanguageChanges() {

        String systemLanguage = java.util.Locale.getDefault().getLanguage();
        String appLanguage = Preferences.getLocale(mContext);

        if(systemLanguage.equals(mLanguage) && (appLanguage == null || appLanguage.equals(systemLanguage))){
            return false;
        }
        Locale locale = new Locale(appLanguage != null ? appLanguage : systemLanguage);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
        return true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mArguments = getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because the language is recorded just before the check, this first comparison depends
        // only on the stored app language; the result is ignored, so the locale is applied without
        // a restart.
        mLanguage = java.util.Locale.getDefault().getLanguage();
        checkForLanguageChanges();
    }

    @Override
    public void onResume() {
        // Checked before super.onResume so that a changed language restarts the activity through
        // refresh instead of resuming with stale strings.
        boolean configChanged = checkForLanguageChanges();
        if(configChanged){
            refresh();
        }
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Also set here because onAttach runs before onCreate, so mContext is available as early
        // as possible.
        mContext = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
        // Registered on every start so expiry callbacks from the manager reach this fragment's
        // showLoginScreen.
        mSpiceManager.setOnSessionExpired(this);
        // Restores the flag that onStop saves under mRequestName, so it carries across a stop and
        // a later start.
        mRunning = Preferences.getRequestRunning(mContext, mRequestName);
    }

    @Override
    public void onStop() {
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
        Preferences.setRequestRunning(mContext, mRequestName, mRunning);
        super.onStop();
    }

    /**
     * Triggered when the relogin fails and we cannot get a session key. Goes to
     * login screen.
     */
    @Override
    public void showLoginScreen() {
        // The session is cleared before the login screen opens and the current activity is
        // finished.
        UserSession.logout(mContext);
        Intent intent = IntentFactory.getInstance().getLoginIntent(mContext);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Cancels all the requests.
     * @param callback OnCancelRequest
     */
    private void cancelRequests(OnCancelRequest callback) {
        // The callback runs first; each request is then cancelled and its entry removed through
        // the iterator, which allows removal while looping.
        if (callback != null) {
            callback.onCancel();
        }
        for (Iterator<Map.Entry<String, RequestListenerObject>> iterator = mRequests
                .entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, RequestListenerObject> entry = iterator.next();
            entry.getValue().getRequest().cancel();
            iterator.remove();
        }

    }

    /**
     * Dialog displayed asking the user to retry once internet
     * connection is restored.
     * @param callback OnCancelRequest
     * @return AlertDialog
     */
    private <T> AlertDialog buildNoInternetDialog(
            final OnCancelRequest callback) {
        // Every entry is flagged stopped, so that Retry's call to startRequests executes all of
        // them again.
        stopRequests();

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                mContext);
        builder.setTitle(mContext.getString(R.string.connection_error_title))
                .setMessage(mContext.getString(R.string.connection_error_message))
                .setPositiveButton(R.string.retry_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Retries with no callback; if the device is still offline,
                                // startRequests shows another copy of this dialog.
                                startRequests();
                            }
                        })
                .setNeutralButton(R.string.setting_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Opens the device settings while the requests stay stopped until
                                // the user presses Retry.
                                mContext.startActivity(new Intent(
                                        Settings.ACTION_SETTINGS));
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The Cancel button and dismissing the dialog both cancel and drop
                                // every registered request.
                                cancelRequests(callback);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelRequests(callback);
                    }
                });

        return builder.create();
    }

    /**
     * Returns whether the progress bar calling this method should be stopped.
     * @return boolean true if the requests are finished
     */
    public synchronized boolean shouldStopProgress() {
        return mCount == 0;
    }

    /**
     * Removes the specified request and, if it was in the map, decrements the counter.
     * @param name name
     */
    public synchronized void removeRequest(String name) {
        // Only a name actually present lowers the count, so removing the same name twice cannot
        // push it below zero.
        if (mRequests.remove(name) != null) {
            mCount--;
        }
    }

    /**
     * Adds the specified request and, if its name was not in the map yet, increments the counter.
     * @param name name
     * @param requestObject requestObject
     */
    public synchronized void addRequest(String name,
            RequestListenerObject requestObject) {
        // put returns the previous value, so only a new name raises the count; re-adding a name
        // only swaps its entry.
        if (mRequests.put(name, requestObject) == null) {
            mCount++;
        }
    }

    /**
     * Stops and removes all the request in the map.
     */
    public synchronized void stopAndRemoveRequests() {
        // Flags are cleared before the map is emptied and the counter reset; the requests
        // themselves are not cancelled here.
        for (Map.Entry<String, RequestListenerObject> entry : mRequests
                .entrySet()) {
            entry.getValue().stop();
        }
        mRequests.clear();
        mCount = 0;
    }

    /**
     * Calls {@link #startRequests(BaseFragment.OnCancelRequest)} with callback
     * as null
     */
    public synchronized void startRequests() {
        startRequests(null);
    }

    /**
     * Start requests, supplying the specified callback in case the no Internet
     * dialog is bought up.
     * @param callback OnCancelRequest
     */
    public synchronized void startRequests(OnCancelRequest callback) {
        // Connectivity is checked for each entry. The first offline result shows the dialog and
        // ends the loop, leaving later entries unstarted; an empty map checks nothing and shows no
        // dialog.
        for (Map.Entry<String, RequestListenerObject> entry : mRequests
                .entrySet()) {
            if (!ApplicoInternetConnectionUtils.isInternetConnected(
                    getActivity().getApplicationContext())) {
                AlertDialog builder = buildNoInternetDialog(callback);
                builder.show();
                break;
            } else if (!entry.getValue().isRunning()) {
                // The flag is set before execute, so a second call during the same run skips this
                // entry.
                entry.getValue().start();
                mSpiceManager.execute(entry.getValue().getRequest(), entry.getValue()
                        .getListener());
            }
        }
    }

    /**
     * Stops all the requests.
     */
    public synchronized void stopRequests() {
        for (Map.Entry<String, RequestListenerObject> entry : mRequests
                .entrySet()) {
            entry.getValue().stop();
        }
    }

    /**
     * Returns whether the session expired in the specified exception and
     * relogins the user and restarts the requests, unless the user was
     * relogged in within the request lifespan.
     * @param e SpiceException
     * @return boolean
     */
    public synchronized boolean isSessionExpired(SpiceException e) {
        boolean expired = false;

        // Detection is left to KFSpiceManager; the timestamp check below limits relogins. Example:
        // last check at time t gives t+30s, so an error at t+20s returns false and one at t+31s
        // starts a relogin.
        if (KFSpiceManager.isSessionExpired(mContext, e)) {

            Date lastExpiredCheck = Preferences.getSessionExpiredCheck(mContext);
            Calendar c = Calendar.getInstance();
            c.setTime(lastExpiredCheck);
            c.add(Calendar.SECOND, REQUEST_LIFESPAN);
            Date lastExpiredCheckPlusLifespan = c.getTime();
            Date now = new Date();

            // do not relogin the user if it is within the request lifespan
            // of the last relogin
            if (now.after(lastExpiredCheckPlusLifespan)) {
                expired = true;
                // Entries are flagged stopped so the startRequests call after a successful relogin
                // executes them again.
                stopRequests();

                // Stored before the request runs, so expiry errors from other requests during the
                // relogin fall inside the window and return false.
                Preferences.setSessionExpiredCheck(mContext, now);

                AuthenticationRequest request = new AuthenticationRequest(null,
                        mContext,
                        Preferences.getAccountKey(mContext),
                        Preferences.getUsername(mContext),
                        Preferences.getPassword(mContext),
                        Preferences.isExternalAuthentication(mContext));
                ReloginListener listener = new ReloginListener();
                mSpiceManager.execute(request, listener);
            }
        }

        return expired;
    }

    /**
     * Listener for the relogin request.
     */
    private class ReloginListener implements
            RequestListener<AuthenticationResource> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed relogin ends the session and sends the user to the login screen.
            showLoginScreen();
        }

        @Override
        public void onRequestSuccess(AuthenticationResource result) {

            String sessionKey = result.getSessionKey();

            // The new key is saved both as the session key and as the authorization value.
            Preferences.setSessionKey(mContext, sessionKey);
            Preferences.setAuthorization(mContext, sessionKey);

            AuthenticationManager manager = new AuthenticationManager(mContext);
            AuthenticationResource existing = manager.read(
                    ConfigUtils.getAccountKey(mContext),
                    Preferences.getUsername(mContext),
                    Preferences.isExternalAuthentication(mContext));

            // The locally stored account record, found by account key, username and authentication
            // type, is given the new key and saved.
            existing.setSessionKey(sessionKey);
            manager.update(existing);

            // Headers are refreshed before the restart, so the retried requests carry the new key.
            updateRequest(sessionKey);
            startRequests();
        }
    }

    /**
     * Update all the requests with the new session key.
     * @param sessionKey string
     */
    public void updateRequest(String sessionKey) {
        // Every registered entry gets the new key through updateHeader, whether it is flagged
        // running or stopped.
        for (Map.Entry<String, RequestListenerObject> entry : mRequests
                .entrySet()) {
            entry.getValue().getRequest().updateHeader(sessionKey);
        }
    }
}
