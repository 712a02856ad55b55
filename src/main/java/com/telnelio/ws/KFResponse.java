package com.telnelio.ws;

/**
 * A response of the v1 web service: the raw body text plus the errorCode and errorMessage parsed
 * from it (see WebServiceUtil.convertStreamToString). Error code 0 means success.
 */
public class KFResponse {

    private String mRawResponse;
    private int mErrorCode;
    private String mErrorMessage;

    public String getRawResponse() {
        return mRawResponse;
    }

    public void setRawResponse(String rawResponse) {
        mRawResponse = rawResponse;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }
}
