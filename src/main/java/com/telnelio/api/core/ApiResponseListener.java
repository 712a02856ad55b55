package com.telnelio.api.core;

import android.os.Bundle;

/**
 * This is the interface that extends {@link BaseApiFragment} must implement to
 * do a call to the web and then process the results.
 * 
 */
public interface ApiResponseListener {

    /**
     * This should be keyword to use to extract the serializable object from the
     * bundle
     */
    // XXX Maybe change for the name of the Api Request
    String EXTRA_DATA = "extra_data";

    /**
     * The transition of {@link ApiRequestInvoker} is in {@link ApiRequestState}
     * .RUNNING
     */
    void running(int apiRequestId);

    /**
     * The transition of {@link ApiRequestInvoker} is in
     * {@link ApiRequestState}.FINISHED
     */
    void onSuccess(int apiRequestId, Bundle resultData);

    /**
     * The transition of {@link ApiRequestInvoker} is in
     * {@link ApiRequestState}.FAILED
     */
    void onError(int apiRequestId, int resultCode, Bundle resultData);
}
