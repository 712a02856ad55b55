/*
 * Sends a PUT that submits a response to one question of a round, addressed by numeric round and
 * question ids. The body is serialized to JSON with Gson, keeping only fields marked @Expose, and
 * that JSON text is also what toString returns.
 */
package com.telnelio.robospice.requests;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.telnelio.data.rest.QuestionResponseResource;
import com.telnelio.utils.ConfigUtils;

import org.springframework.http.HttpMethod;

public class AnswerQuestionRequest extends
		AuthenticatedRequest<QuestionResponseResource> {

	public AnswerQuestionRequest(Object body, Context context, long roundId,
			long questionId) {
		super(body, context, QuestionResponseResource.class, HttpMethod.PUT);
		setHeaders();
		setBody(body);
		// Example: round 12 and question 7 give "/rounds/12/questions/7/response" after the API
		// base, and the cache key "-rounds-12-questions-7-response".
		mUrl = ConfigUtils.getApiV2(context)
				+ String.format("/rounds/%d/questions/%d/response", roundId,
						questionId);
	}

	@Override
	public void setBody(Object body) {
		// Fields without @Expose are left out of the JSON, and a new Gson instance is built on
		// each call.
		mBody = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create().toJson(body);
	}

	@Override
	public String getCacheKey() {
		return mUrl.replaceFirst(ConfigUtils.getApiV2(mContext), "").replace(
				'/', '-');
	}

	@Override
	public String toString() {
		return mBody;
	}

}
