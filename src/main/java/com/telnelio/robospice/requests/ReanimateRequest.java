/*
 * Builds a POST request for a String response, aimed at the configured v2 API base plus /reanimate
 * with the auth token as a query parameter. It sends a JSON content type and an Authorization
 * header taken from preferences.
 */
package com.telnelio.robospice.requests;

import android.content.Context;

import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Preferences;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

public class ReanimateRequest extends BaseRequest<String>{

	public ReanimateRequest(Context context, String authToken) {
		super(null,context, String.class, HttpMethod.POST);
		setHeaders();
		String urlFormat = "/reanimate?auth_token=%s";
		String urlParams = "";
		// The token is inserted exactly as given, with no URL encoding: the token abc gives
		// "/reanimate?auth_token=abc", which is appended to ConfigUtils.getApiV2(context).
		urlParams = String.format(urlFormat, authToken);
		mUrl = ConfigUtils.getApiV2(context) + urlParams;
	}

	@Override
	protected void setHeaders() {
		mRequestHeaders = new HttpHeaders();
		mRequestHeaders.setContentType(MediaType.APPLICATION_JSON);
		mRequestHeaders.add("Authorization", Preferences.getAuthorization(mContext));
	}

	/**
	 * Re-reads the Authorization header from preferences after a new login, like
	 * AuthenticatedRequest.
	 */
	@Override
	public void updateHeader(String authToken) {
		mRequestHeaders.set("Authorization", Preferences.getAuthorization(mContext));
	}

}
