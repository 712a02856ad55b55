/*
 * Fetches the current round of an assignment with a GET, passing two boolean flags in the query
 * string.
 */
package com.telnelio.robospice.requests;

import android.content.Context;

import com.telnelio.data.rest.RoundResource;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpMethod;

/**
 * Request current round.
 */
public class CurrentRoundRequest extends AuthenticatedRequest<RoundResource> {

	public CurrentRoundRequest(Object body, Context context, String assignmentKey, boolean showCorrectAnswers,
			boolean skipReview) {
		super(body, context, RoundResource.class, HttpMethod.GET);
		setHeaders();
		// %b prints booleans as true or false, so key a1 with flags true and false gives
		// /assignments/a1/current-round?showcorrect=true&skipreview=false.
		mUrl = ConfigUtils.getApiV2(context)
				+ String.format("/assignments/%s/current-round?showcorrect=%b&skipreview=%b", assignmentKey,
						showCorrectAnswers, skipReview);
	}
}
