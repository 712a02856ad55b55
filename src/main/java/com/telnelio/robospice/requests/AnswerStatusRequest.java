/*
 * Fetches the answer status of an assignment from the v2 API with session headers. mApplyCache is
 * false after construction whatever applyCache is passed, so getExpiryDuration returns -1. The
 * cache key is the URL path below the API base, with slashes turned into hyphens.
 */
package com.telnelio.robospice.requests;

import android.content.Context;

import com.telnelio.data.rest.AnswerStatusResource;
import com.telnelio.utils.ConfigUtils;
import com.octo.android.robospice.persistence.DurationInMillis;

import org.springframework.http.HttpMethod;

public class AnswerStatusRequest extends
		AuthenticatedRequest<AnswerStatusResource> {

	public AnswerStatusRequest(Object body, Context context,
			String assignmentKey, boolean applyCache) {
		super(body, context, AnswerStatusResource.class, HttpMethod.GET);
		mApplyCache = applyCache;
		mApplyCache = false;
		mUrl = ConfigUtils.getApiV2(context)
				+ String.format("/assignments/%s/answer-status", assignmentKey);
		setHeaders();
	}

	@Override
	public long getExpiryDuration() {
		return (mApplyCache) ? DurationInMillis.ONE_WEEK : -1;
	}

	@Override
	public String getCacheKey() {
		// Example: assignment key "abc" gives the cache key "-assignments-abc-answer-status".
		return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace(
				'/', '-');
	}

}
