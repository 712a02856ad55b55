/*
 * Fetches the association between a user and a course curriculum with a GET that puts both keys in
 * the query string.
 */
package com.telnelio.robospice.requests;

import com.octo.android.robospice.persistence.DurationInMillis;
import android.content.Context;

import com.telnelio.data.rest.UserAssociationResource;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpMethod;

/**
 * Request user-associations using user key and course-curr key.
 */
public class UserAssociationRequest extends AuthenticatedRequest<UserAssociationResource> {

	public UserAssociationRequest(Object body, Context context, String userKey, String courseCurriculumKey,
			boolean useCache) {
		super(body, context, UserAssociationResource.class, HttpMethod.GET);
		this.mApplyCache = useCache;
		this.mApplyCache = false;

		// userKey u1 and courseCurriculumKey cc1 give
		// /user-associations?userKey=u1&courseCurricKey=cc1.
		mUrl = ConfigUtils.getApiV2(context)
				+ String.format("/user-associations?userKey=%s&courseCurricKey=%s", userKey, courseCurriculumKey);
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
		// Only slashes become dashes, so the ? and & of the query stay in the key, giving
		// -user-associations?userKey=u1&courseCurricKey=cc1.
		return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace('/', '-');
	}
}
