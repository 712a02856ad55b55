package com.telnelio.exception;

/**
 * Thrown by WebServiceUtil when the server answers with an HTTP status of 300 or above. It keeps
 * the status and the body text the server sent with it.
 */
public class WebServiceHttpResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;
    private final String mResponseBody;

    public WebServiceHttpResponseException(int statusCode, String responseBody) {
        super("HTTP " + statusCode + ": " + responseBody);
        mStatusCode = statusCode;
        mResponseBody = responseBody;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getResponseBody() {
        return mResponseBody;
    }
}
