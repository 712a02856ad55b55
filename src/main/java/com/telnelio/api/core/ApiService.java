package com.telnelio.api.core;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.Serializable;

/**
 * IntentService handles intents one at a time on a worker thread, so requests run sequentially,
 * never in parallel.
 */
public class ApiService extends IntentService {

    public static final String EXTRA_API_REQUEST = "api_request";
    public static final String EXTRA_RECEIVER = "receiver";

    private static final String SERVICE_NAME = "API_SERVICE";
    private static final String TAG = ApiService.class.getSimpleName();


    public ApiService() {
        super(SERVICE_NAME);
    }


    /**
     * Runs on the worker thread; any exception propagates to onHandleIntent, which reports code
     * -1.
     */
    protected void execute(ApiRequest<Serializable> apiRequest,
            Bundle resultData, ResultReceiver receiver) throws Exception {
        // First execute the API method, then pick the reponse
        ApiResponse<Serializable> apiResponse = apiRequest.execute(this);

        // The data is stored under EXTRA_DATA even when it is null.
        resultData.putSerializable(ApiResponseListener.EXTRA_DATA,
                apiResponse.getData());
        // The receiver will treat the received code either as an ERROR or as a
        // SUCCESS
        receiver.send(apiResponse.getCode(), resultData);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Retrieve the ResultReceiver that will be attached to all
        // ApiRequestInvoker
        ResultReceiver receiver = intent
                .getParcelableExtra(EXTRA_RECEIVER);

        // Without a receiver nobody could be told the result, so the request is not executed at
        // all.
        if (receiver == null) {
            Log.wtf(TAG, "The receiver cannot be null, therefore this API request wont be executed");
            return;
        }

        @SuppressWarnings("unchecked")
        // The ApiRequest is not a class variable because this kind of
        // "work pool" will only be done here
        // TODO Change SuppressWarnings this should be a closed set
        // of type <? extends ApiRequest<T>>
        ApiRequest<Serializable> apiRequest = (ApiRequest<Serializable>) intent
                .getSerializableExtra(EXTRA_API_REQUEST);

        if (apiRequest == null) {
            Log.wtf(TAG,
                    "The apiRequest cannot be null, finish current execution "
                            + "because there is nothing to execute");
            return;
        }

        Bundle resultData = new Bundle();

        // Any exception is reported as code -1, which the invoker turns into FAILED.
        try {
            execute(apiRequest, resultData, receiver);
        } catch (Exception e) {
            // XXX Here we should map each error to an standard error number
            // and then either retry of call to the receiver.send() method

            receiver.send(-1, resultData);
        }
    }
}
