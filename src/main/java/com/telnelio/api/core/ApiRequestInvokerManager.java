package com.telnelio.api.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes all Request for {@link BaseApiFragment} An
 * {@link ApiService} is started and an internal generated
 * apiRequestId. When the ApiService pushes data then relays it one or
 * more {@link BaseApiFragment} that registered using the same
 * apiRequestId. There can also be attached {@link ApiResponseListener}s
 * to already running apis, in this case no new ApiService is started but
 * when finished all listeners are notified of the result.
 * 
 */
public class ApiRequestInvokerManager {

    // Singleton Pattern
    // ----------------------------------------------------------------
    // ----------------------------------------------------------------
    private static ApiRequestInvokerManager mInstance;

    static {
        // Created eagerly at class load, so getInstance never returns null and needs no locking.
        mInstance = new ApiRequestInvokerManager();
    }

    public static ApiRequestInvokerManager getInstance() {
        return mInstance;
    }

    private ApiRequestInvokerManager() {
        // Nothing to do
    }

    // SparseArray for an higher performace that HashMap<String, ApiRequestInv>
    private SparseArray<ApiRequestInvoker> mInvokers = new SparseArray<ApiRequestInvoker>();


    // Public methods
    // ----------------------------------------------------------------
    // ----------------------------------------------------------------

    public synchronized void attachToApiRequest(int apiRequestId,
            ApiResponseListener apiResponseListener) {
        // With no invoker for the id, for example after ack removed it, attaching is silently a
        // no-op.
        ApiRequestInvoker apiRI = mInvokers.get(apiRequestId);
        if (apiRI != null) {
            apiRI.attach(apiResponseListener);
        }
    }

    public synchronized void detachFromApiRequest(int apiRequestId,
            ApiResponseListener apiResponseListener) {
        ApiRequestInvoker apiRI = mInvokers.get(apiRequestId);
        if (apiRI != null) {
            apiRI.detach(apiResponseListener);
        }
    }

    /**
     * Detach runs first so that, if this was the last listener, the invoker is removed; a later
     * invoke with the same id then starts a fresh service run instead of replaying the stored
     * result.
     */
    public synchronized void ack(int apiRequestId,
            ApiResponseListener apiResponseListener) {
        detachFromApiRequest(apiRequestId, apiResponseListener);
        ApiRequestInvoker apiRI = mInvokers.get(apiRequestId);
        if (apiRI != null && !apiRI.hasListenersAttached()) {
            // Remove if there are no listeners
            // Once removed this request can be used again (it can be
            // inavoked)
            mInvokers.remove(apiRequestId);
        }
    }

    public synchronized void invoke(Context context, ApiRequest<?> apiRequest,
            ApiResponseListener apiResponseListener) {
        // One invoker per request id; a second invoke while running or after completion only
        // attaches the listener and starts no second service.
        ApiRequestInvoker apiRI = mInvokers.get(apiRequest.getId());
        if (apiRI == null) {
            apiRI = new ApiRequestInvoker();

            mInvokers.put(apiRequest.getId(), apiRI);
        }
        apiRI.invoke(context, apiRequest, apiResponseListener);
    }

    /**
     * If other listeners still hold the invoker, ack does not remove it, so the attach and invoke
     * below replay the stored result rather than rerunning the request.
     */
    public synchronized void retry(Context context, ApiRequest<?> apiRequest,
            ApiResponseListener apiResponseListener) {
        if (apiRequest != null) {
            // To retry, we must remove the current data, then attach then
            // attach
            // the listener again, and finally finvoke the request
            ack(apiRequest.getId(), apiResponseListener);
            attachToApiRequest(apiRequest.getId(), apiResponseListener);
            invoke(context, apiRequest, apiResponseListener);
        }
    }

    // Manager -> one invoker
    // ----------------------------------------------------------------
    // ----------------------------------------------------------------
    private class ApiRequestInvoker extends ResultReceiver {

        private ApiRequestState mCurrentState;
        private int mApiRequestId;
        private List<ApiResponseListener> mListeners;
        private int mResultCode;
        private Bundle mResultData;


        public ApiRequestInvoker() {
            // Bound to the main looper, so onReceiveResult and every listener callback run on the
            // UI thread.
            super(new Handler(Looper.getMainLooper()));
            mCurrentState = ApiRequestState.CREATED;
            mListeners = new ArrayList<ApiResponseListener>();
        }

        public synchronized boolean hasListenersAttached() {

            return mListeners.size() > 0;
        }

        /**
         * Helper method that will transition the objects data and state and
         * call.
         * 
         * @param listener
         */
        public synchronized void attach(ApiResponseListener listener) {
            // Depending on the current transition add the listener onto the
            // list
            // of listeners (RUNNING) or take the data and immediatellely call
            // the corresponding listener (FAILED | FINISHED)
            switch (mCurrentState) {
                // The listener is added at most once, but running() is called on every attach.
                case RUNNING:
                    if (!mListeners.contains(listener)) {
                        mListeners.add(listener);
                    }
                    listener.running(mApiRequestId);
                    break;
                // A finished or failed request replays its stored result straight away without
                // keeping the listener, so a late listener gets the outcome exactly once.
                case FINISHED:
                    listener.onSuccess(mApiRequestId, mResultData);
                    break;
                case FAILED:
                    listener.onError(mApiRequestId, mResultCode, mResultData);
                    break;
                // CREATED keeps no listener; invoke switches to RUNNING before attaching, so it
                // never lands here.
                default:
                    break;
            }
        }

        public synchronized void detach(ApiResponseListener listener) {
            mListeners.remove(listener);
        }

        public synchronized void invoke(Context context,
                ApiRequest<?> apiRequest, ApiResponseListener listener) {
            // If the state is created
            // Then start an ApiService to treat this ApiRequest
            // In any other case, the request has already been done.
            if (mCurrentState == ApiRequestState.CREATED) {
                mResultData = null;
                // Stays -1 until the service reports back.
                mResultCode = -1;
                mApiRequestId = apiRequest.getId();

                // Set before the attach below so the listener is stored in the RUNNING branch.
                mCurrentState = ApiRequestState.RUNNING;

                Intent serviceIntent = new Intent(context, ApiService.class);
                serviceIntent.putExtra(ApiService.EXTRA_API_REQUEST,
                        apiRequest);
                // The invoker itself is parceled as the ResultReceiver, so the service's send()
                // comes back to this object.
                serviceIntent.putExtra(ApiService.EXTRA_RECEIVER, this);

                context.startService(serviceIntent);
            }

            attach(listener);
        }

        private synchronized List<ApiResponseListener> getListeners() {

            return mListeners;
        }

        /**
         * Code 0 means success; any other code, including the -1 the service sends on an
         * exception, becomes FAILED.
         */
        private synchronized void process(int resultCode, Bundle resultData) {
            mResultData = resultData;
            mResultCode = resultCode;

            // If resultCode == 0, then it was a success,
            // Otherwise is not
            boolean success = resultCode == 0 ? true : false;
            // Update the transition
            mCurrentState = success ? ApiRequestState.FINISHED
                    : ApiRequestState.FAILED;

            // Now notify each listener of the results
            for (ApiResponseListener apiListener : getListeners()) {
                if (success) {
                    apiListener.onSuccess(mApiRequestId, resultData);
                } else {
                    apiListener.onError(mApiRequestId, resultCode, resultData);
                }
            }

            // Now remove each original listener
            // They have to re-attach themselves if they require the data
            mListeners.clear();
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Runs on the main-looper handler given to the constructor.
            process(resultCode, resultData);
        }
    }
}
