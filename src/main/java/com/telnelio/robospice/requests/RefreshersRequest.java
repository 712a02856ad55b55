/*
 * Requests refreshers for an assignment with a POST to its refreshers path and reads the reply as
 * an AssignmentResource. Any JSON body is supplied by setBody.
 */
package com.telnelio.robospice.requests;

import com.octo.android.robospice.persistence.DurationInMillis;
import android.content.Context;

import com.telnelio.data.rest.AssignmentResource;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpMethod;

/**
 * Request refreshers using assignment key.
 */
public class RefreshersRequest extends AuthenticatedRequest<AssignmentResource> {

	public RefreshersRequest(Object body, Context context, String assignmentKey, boolean useCache) {
		super(body, context, AssignmentResource.class, HttpMethod.POST);
		this.mApplyCache = useCache;
		this.mApplyCache = false;

		// assignmentKey a1 gives /assignments/a1/refreshers, and its cache key is
		// -assignments-a1-refreshers.
		mUrl = ConfigUtils.getApiV2(context) + String.format("/assignments/%s/refreshers", assignmentKey);
		setHeaders();
	}

	@Override
	public long getExpiryDuration() {
		if (mApplyCache) {
			return DurationInMillis.ONE_WEEK;
		}
		else
			return -1;
	}

	@Override
	public String getCacheKey() {
		return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace('/', '-');
	}
}
