/*
 * Fetches the active features of an account with a GET that carries session and authorization
 * headers. The session and authorization fields are set in the constructor before setHeaders runs,
 * because setHeaders reads them.
 */
package com.telnelio.robospice.requests;

import com.octo.android.robospice.persistence.DurationInMillis;
import android.content.Context;

import com.telnelio.data.rest.FeaturesResourceList;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * Request features (active) using account key.
 */
public class FeaturesRequest extends AuthenticatedRequest<FeaturesResourceList> {

	private String mAuthorization;
	private String mSessionKey;

	public FeaturesRequest(Object body, Context context, String accountKey, String sessionKey, boolean useCache) {
		super(body, context, FeaturesResourceList.class, HttpMethod.GET);
		this.mSessionKey = sessionKey;
		// Computed from the session key, so mSessionKey must be assigned first.
		this.mAuthorization = ConfigUtils.getAuthorization(context, mSessionKey);
		this.mApplyCache = useCache;
		this.mApplyCache = false;

		// accountKey a1 gives /accounts/a1/features-active and a cache key of
		// -accounts-a1-features-active.
		mUrl = ConfigUtils.getApiV2(context) + String.format("/accounts/%s/features-active", accountKey);
		setHeaders();
	}

	@Override
	public long getExpiryDuration() {
		if (mApplyCache) {
			return DurationInMillis.ONE_DAY;
		}
		else
			return -1;
	}

	@Override
	public String getCacheKey() {
		return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace('/', '-');
	}

	@Override
	protected void setHeaders() {
		// Builds a new header set, so any headers made earlier are discarded.
		mRequestHeaders = new HttpHeaders();
		mRequestHeaders.setContentType(MediaType.APPLICATION_JSON);
		mRequestHeaders.add("amp-session", mSessionKey);
		mRequestHeaders.add("Authorization", mAuthorization);

	}
}
