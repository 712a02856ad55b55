/*
 * Fetches a published curriculum with a GET whose query always asks for the answer key. One
 * constructor fixes deep to false and the other takes it as an argument. Both pass a null body and
 * set the headers before building the URL.
 */
package com.telnelio.robospice.requests;

import com.octo.android.robospice.persistence.DurationInMillis;
import android.content.Context;

import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpMethod;

/**
 * Request curricula using curriculum key.
 */
public class CurriculaRequest extends AuthenticatedRequest<PublishedCurriculumResource> {

    /**
     * Keeps useCache as given, so getExpiryDuration returns one day when it is true.
     */
    public CurriculaRequest(Context context, String curricKey, boolean useCache) {
        super(null, context, PublishedCurriculumResource.class, HttpMethod.GET);
        this.mApplyCache = useCache;
        setHeaders();

        // curricKey k1 gives /curricula/k1?deep=false&answerKey=true.
        mUrl = ConfigUtils.getApiV2(context) + String.format("/curricula/%s?deep=%b&answerKey=true", curricKey, false);
    }

    public CurriculaRequest(Context context, String curricKey, boolean isDeep, boolean useCache) {
        super(null, context, PublishedCurriculumResource.class, HttpMethod.GET);
        this.mApplyCache = useCache;
        this.mApplyCache = false;
        setHeaders();

        // The isDeep flag is printed by %b, so true gives /curricula/k1?deep=true&answerKey=true.
        mUrl = ConfigUtils.getApiV2(context) + String.format("/curricula/%s?deep=%b&answerKey=true", curricKey, isDeep);
    }

    @Override
    public long getExpiryDuration() {
        if (mApplyCache) {
            return DurationInMillis.ONE_DAY;
        } else
            return -1;
    }

    @Override
    public String getCacheKey() {
        // The query string stays in the key, so deep and shallow fetches of one curriculum get
        // different keys, such as -curricula-k1?deep=true&answerKey=true.
        return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace('/', '-');
    }
}
