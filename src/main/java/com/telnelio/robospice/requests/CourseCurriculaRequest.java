/*
 * Fetches the curriculum list of one course with a GET to that course's course-curricula path
 * under the API v2 base, and derives a cache key from that path.
 */
package com.telnelio.robospice.requests;

import com.octo.android.robospice.persistence.DurationInMillis;
import android.content.Context;

import com.telnelio.data.rest.CourseCurriculumResourceList;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpMethod;

/**
 * Request course-curricula resources using course key.
 */
public class CourseCurriculaRequest extends AuthenticatedRequest<CourseCurriculumResourceList> {

	public CourseCurriculaRequest(Object body, Context context, String courseKey, boolean useCache) {
		super(body, context, CourseCurriculumResourceList.class,
				HttpMethod.GET);

		this.mApplyCache = useCache;
		this.mApplyCache = false;

		// Course key c1 gives /courses/c1/course-curricula after the base.
		mUrl = ConfigUtils.getApiV2(context) + String.format("/courses/%s/course-curricula", courseKey);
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
		// Removes the API v2 base, which replaceFirst matches as a regular expression, and turns
		// slashes into dashes, so /courses/c1/course-curricula becomes
		// -courses-c1-course-curricula.
		return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace('/', '-');
	}
}
