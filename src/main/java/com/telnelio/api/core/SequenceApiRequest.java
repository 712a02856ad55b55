/*
 * Chains two requests: the prerequisite request runs first, and its data is passed to the subclass
 * step, which builds this request's result.
 */
package com.telnelio.api.core;

import android.content.Context;

import java.io.Serializable;

public abstract class SequenceApiRequest<Result extends Serializable, PreviousResult extends Serializable> implements ApiRequest<Result> {
	protected ApiRequest<PreviousResult> mPreviousApiRequest;

	public SequenceApiRequest(ApiRequest<PreviousResult> previousApiRequest) {
		mPreviousApiRequest = previousApiRequest;
	}

	@Override
	public final ApiResponse<Result> execute(Context context) throws Exception {
		ApiResponse<PreviousResult> previousApiResponse = mPreviousApiRequest.execute(context);

		// Only code 0 counts as success. Any other code stops the chain before the subclass step
		// runs, and the message carries the prerequisite's string form.
		if(previousApiResponse.getCode() != 0)
			throw new PreviousApiRequestFailException("The previous api call with id " + mPreviousApiRequest + " has failed with error " + previousApiResponse.getCode());

		return execute(context, previousApiResponse.getData());
	}

	protected abstract ApiResponse<Result> execute(Context context, PreviousResult previousResult) throws Exception;
}
