package com.telnelio.api.core;

/**
 * This is the different steps (transitions) that the
 * {@link ApiRequestInvokerManager} does when invoking a request.
 */
public enum ApiRequestState {
    /**
     * Created but not yet invoked
     */
    CREATED,
    /**
     * Waiting for data to load
     */
    RUNNING,
    /**
     * Data loaded correctly
     */
    FINISHED,
    /**
     * Something went wrong when loading
     */
    FAILED;


}
