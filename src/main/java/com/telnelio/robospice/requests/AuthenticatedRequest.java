/*
 * Base class for requests that need a session. On top of the base headers it adds the stored
 * session key as "amp-session" and the stored authorization value as "Authorization". updateHeader
 * replaces both with fresh values read from preferences and does not read its token argument, so
 * callers must save the new values first, as the relogin path does.
 */
package com.telnelio.robospice.requests;

import android.content.Context;

import com.telnelio.utils.Preferences;

import org.springframework.http.HttpMethod;

public abstract class AuthenticatedRequest<T> extends BaseRequest<T> {

	public AuthenticatedRequest(Object body, Context context, Class<T> clazz,
			HttpMethod method) {
		super(body, context, clazz, method);
	}

	@Override
	protected void setHeaders() {
		super.setHeaders();
		// add appends a value for the header name. updateHeader uses set instead, so a replayed
		// request carries one session value, not two.
		mRequestHeaders.add("amp-session", Preferences.getSessionKey(mContext));
		mRequestHeaders.add("Authorization",
				Preferences.getAuthorization(mContext));
	}

	@Override
	public void updateHeader(String token) {
		mRequestHeaders.set("amp-session", Preferences.getSessionKey(mContext));
		mRequestHeaders.set("Authorization",
				Preferences.getAuthorization(mContext));
	}

}
