package com.telnelio.api.core;

/**
 * @description this is the exception thrown when executing a ApiRequest which
 *              depends on another ApiRequest which failed to execute.
 * 
 */
public class PreviousApiRequestFailException extends RuntimeException {

    private static final long serialVersionUID = 4542827075318688726L;

    /**
     * Unchecked; thrown inside a request's execute, ApiService catches it like any exception and
     * reports code -1.
     */
    public PreviousApiRequestFailException(String message) {
        super(message);
    }
}
