/*
 * Fetches a user's courses with a GET. Besides the JSON content type, its headers carry the
 * session key and an authorization value from ConfigUtils. The constructor must store both values
 * before calling setHeaders, which reads them.
 */
package com.telnelio.robospice.requests;

import com.octo.android.robospice.persistence.DurationInMillis;
import android.content.Context;

import com.telnelio.data.rest.CoursesResourceList;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * Request courses using user key.
 */
public class CoursesRequest extends AuthenticatedRequest<CoursesResourceList> {

	private String mAuthorization;
	private String mSessionKey;

	public CoursesRequest(Object body, Context context, String userKey, String sessionKey, boolean useCache) {
		super(body, context, CoursesResourceList.class, HttpMethod.GET);
		this.mSessionKey = sessionKey;
		// Derived from the session key, so mSessionKey is assigned on the line before.
		this.mAuthorization = ConfigUtils.getAuthorization(context, mSessionKey);
		this.mApplyCache = useCache;
		this.mApplyCache = false;

		// userKey u1 gives /courses?userKey=u1, and the cache key keeps the query as
		// -courses?userKey=u1.
		mUrl = ConfigUtils.getApiV2(context) + String.format("/courses?userKey=%s", userKey);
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
		// Replaces the base headers with a new set instead of extending them; each add call
		// appends one value for its header name.
		mRequestHeaders = new HttpHeaders();
		mRequestHeaders.setContentType(MediaType.APPLICATION_JSON);
		mRequestHeaders.add("amp-session", mSessionKey);
		mRequestHeaders.add("Authorization", mAuthorization);
	}
}
