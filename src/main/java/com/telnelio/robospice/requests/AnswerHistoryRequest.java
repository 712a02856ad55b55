/*
 * Fetches an assignment's answer history from the v2 API with session headers. Caching is off
 * after construction, so getExpiryDuration returns -1. The cache key is the URL path below the API
 * base, with slashes turned into hyphens.
 */
package com.telnelio.robospice.requests;

import android.content.Context;

import com.telnelio.data.rest.AnswerHistoryResourceList;
import com.telnelio.utils.ConfigUtils;
import com.octo.android.robospice.persistence.DurationInMillis;

import org.springframework.http.HttpMethod;

public class AnswerHistoryRequest extends
		AuthenticatedRequest<AnswerHistoryResourceList> {

	public AnswerHistoryRequest(Object body, Context context,
			String assignmentKey) {
		super(body, context, AnswerHistoryResourceList.class, HttpMethod.GET);
		mApplyCache = false;
		mUrl = ConfigUtils.getApiV2(context)
				+ String.format("/assignments/%s/answer-history",
						assignmentKey);

		setHeaders();
	}

	@Override
	public long getExpiryDuration() {
		return (mApplyCache) ? DurationInMillis.ONE_WEEK : -1;
	}

	@Override
	public String getCacheKey() {
		// Example: the base followed by "/assignments/abc/answer-history" becomes
		// "-assignments-abc-answer-history".
		return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace(
				'/', '-');
	}
}
