package com.telnelio.api.core;

/**
 * Response of each {@link ApiRequest} can be the status code that it received
 * and can also be some data with generic type
 */

public class ApiResponse<T> {

    private int mCode;
    private T mData;


    public ApiResponse() {
        // -1 until setCode is called; ApiService forwards this code, and anything other than 0
        // counts as a failure.
        mCode = -1;
    }


    public void setCode(int code) {
        mCode = code;
    }


    public void setData(T data) {
        mData = data;
    }


    public int getCode() {

        return mCode;
    }


    public T getData() {

        return mData;
    }
}
