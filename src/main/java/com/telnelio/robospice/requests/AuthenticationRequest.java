/*
 * Logs in with an account key, username, password and external-auth flag by sending a POST to the
 * v2 authenticate endpoint, with the credentials carried as amp-* headers. The constructor appends
 * query parameters that describe the client: environment, platform, OS release, app name, app
 * version and a language code. The language code prefers the saved display locale over the device
 * default.
 */
package com.telnelio.robospice.requests;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Preferences;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AuthenticationRequest extends
		BaseRequest<AuthenticationResource> {

	private Boolean mExternalAuth;
	private String mAccountKey;
	private String mPassword;
	private String mUsername;

	/**
	 * Appends "key=value", adding "?" when the URL has no query yet and "&" otherwise, unless the
	 * URL already ends with "&". Values are appended as they are. Example: "/authenticate" with
	 * environment=MOBILE becomes "/authenticate?environment=MOBILE", and adding platform gives
	 * "/authenticate?environment=MOBILE&platform=ANDROID".
	 */
	private String addUrlParam(String url, String key, String value) {
		if (!url.contains("?")) {
			url += "?";
		} else if (!url.endsWith("&")) {
			url += "&";
		}
		url += key + "=" + value;
		return url;
	}

	public AuthenticationRequest(Object body, Context context,
			String accountKey, String userName, String password,
			boolean externalAuth) {
		super(body, context, AuthenticationResource.class, HttpMethod.POST);

		mUrl = ConfigUtils.getApiV2(context) + "/authenticate";
		mAccountKey = accountKey;
		mUsername = userName;
		mPassword = password;
		mExternalAuth = externalAuth;
		// The device default language is used unless a display locale has been saved in
		// preferences.
		String language = Locale.getDefault().getLanguage();
		String displayLanguage = Preferences.getLocale(context);
		if (displayLanguage != null) {
			language = displayLanguage;
		}
		mUrl = addUrlParam(mUrl, "environment", "MOBILE");
		mUrl = addUrlParam(mUrl, "platform", "ANDROID");
		mUrl = addUrlParam(mUrl, "platformVersion",
				Build.VERSION.RELEASE);
		mUrl = addUrlParam(mUrl, "appName",
				ConfigUtils.getApplicationName(context));
		// If the package lookup fails, the appVersion parameter is left out and the request still
		// goes ahead.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			mUrl = addUrlParam(mUrl, "appVersion", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		mUrl = addUrlParam(mUrl, "isoLanguageCode", language);

        // The credential fields must be assigned before this call, because the override reads them
        // and mExternalAuth.toString() needs a non-null value.
        setHeaders();
	}

    /**
     * This class extends BaseRequest directly, so the login request starts without session headers
     * and only gets them through updateHeader.
     */
    @Override
    public void setHeaders() {
        super.setHeaders();
        mRequestHeaders.set("amp-account", mAccountKey);
        mRequestHeaders.set("amp-username", mUsername);
        mRequestHeaders.set("amp-password", mPassword);
        // The external flag is sent as the text "true" or "false".
        mRequestHeaders.set("amp-external", mExternalAuth.toString());
    }

    @Override
    public void updateHeader(String token) {
        // As in AuthenticatedRequest, the session headers are read from preferences and the token
        // argument is not used.
        mRequestHeaders.set("amp-session", Preferences.getSessionKey(mContext));
        mRequestHeaders.set("Authorization",
                Preferences.getAuthorization(mContext));
    }

}
