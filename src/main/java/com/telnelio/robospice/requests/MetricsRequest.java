/*
 * Fetches the metrics of one curriculum with a GET. When caching is on, its cache lifetime is one
 * week, not one day.
 */
package com.telnelio.robospice.requests;

import com.octo.android.robospice.persistence.DurationInMillis;
import android.content.Context;

import com.telnelio.data.rest.MetricsResource;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpMethod;

/**
 * Request metrics using curricula key.
 */
public class MetricsRequest extends AuthenticatedRequest<MetricsResource> {

	public MetricsRequest(Object body, Context context, String curricKey, boolean useCache) {
		super(body, context, MetricsResource.class, HttpMethod.GET);
		this.mApplyCache = useCache;
		this.mApplyCache = false;

		// curricKey k1 gives /curricula/k1/metrics, and its cache key is -curricula-k1-metrics.
		mUrl = ConfigUtils.getApiV2(context) + String.format("/curricula/%s/metrics", curricKey);
		setHeaders();
	}

	@Override
	public long getExpiryDuration() {
		if (mApplyCache) {
			// DurationInMillis.ONE_WEEK is seven days in milliseconds.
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
