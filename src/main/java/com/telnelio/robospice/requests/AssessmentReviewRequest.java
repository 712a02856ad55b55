/*
 * Fetches an assignment's assessment review from the v2 API with session headers. The expiry
 * duration is fixed at 0. The cache key is the URL path below the API base with slashes turned
 * into hyphens, for example "-assignments-abc-assessment-review".
 */
package com.telnelio.robospice.requests;

import android.content.Context;

import com.telnelio.data.rest.AssessmentReviewResource;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpMethod;

public class AssessmentReviewRequest extends AuthenticatedRequest<AssessmentReviewResource> {

    public AssessmentReviewRequest(Context context, String assignmentKey) {
        super(null, context, AssessmentReviewResource.class, HttpMethod.GET);

        setHeaders();

        mUrl = ConfigUtils.getApiV2(context)
                + String.format("/assignments/%s/assessment-review",
                assignmentKey, false);
    }

    @Override
    public String getCacheKey() {
        return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace(
                '/', '-');
    }

    @Override
    public long getExpiryDuration() {
        return 0;
    }
}
