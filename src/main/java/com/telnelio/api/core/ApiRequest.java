package com.telnelio.api.core;

import android.content.Context;

import java.io.Serializable;

/**
 * This is the base interface that MUST extend any new ApiRequest class. The
 * generic is the type of the response.
 */
public interface ApiRequest<T extends Serializable> extends Serializable {

    public ApiResponse<T> execute(Context context) throws Exception;

    /**
     * The id keys the invoker map, so requests with equal ids share one run.
     */
    public int getId();

}
