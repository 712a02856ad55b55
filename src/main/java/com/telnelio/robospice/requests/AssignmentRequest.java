/*
 * Fetches a single assignment by key from the v2 API with session headers. mApplyCache is false
 * after construction whatever applyCache is passed, so getExpiryDuration returns -1. The cache key
 * is the URL path below the API base, with slashes turned into hyphens.
 */
package com.telnelio.robospice.requests;

import android.content.Context;

import com.telnelio.data.rest.AssignmentResource;
import com.telnelio.utils.ConfigUtils;
import com.octo.android.robospice.persistence.DurationInMillis;

import org.springframework.http.HttpMethod;

public class AssignmentRequest extends
		AuthenticatedRequest<AssignmentResource> {

    public AssignmentRequest(Object body, Context context,
									String assignmentKey, boolean applyCache) {
        super(body, context, AssignmentResource.class, HttpMethod.GET);
        mApplyCache = applyCache;
		mApplyCache = false;
        mUrl = ConfigUtils.getApiV2(context)
                + String.format("/assignments/%s", assignmentKey);
        setHeaders();
    }


	@Override
	public long getExpiryDuration() {
		return (mApplyCache) ? DurationInMillis.ONE_WEEK : -1;
	}

	@Override
	public String getCacheKey() {
		// Example: assignment key "abc" gives "/assignments/abc" after the base, and the cache key
		// "-assignments-abc".
		return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace(
				'/', '-');
	}

}
