/*
 * Logs in with a credential name and password, then syncs the user contexts the server returns for
 * it. execute sends the account id, the form-encoded username and password, the platform, the OS
 * release, the app name and version, and a language code to getUserContexts. On server code 0 it
 * saves the credential with the returned token, inserting or updating by name. It then writes
 * every returned context as active and marks stored contexts missing from the reply as inactive.
 * The server error message becomes the response data. Protocol and I/O failures give code -2, and
 * any other exception gives -1.
 */
package com.telnelio.api.json;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.entity.Credential;
import com.telnelio.data.entity.UserContext;
import com.telnelio.data.util.CredentialDBUtil;
import com.telnelio.data.util.UserContextDBUtil;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

public class JsonGetUserContextsApiRequest implements ApiRequest<String> {

	private static final long serialVersionUID = -8246459435094656960L;
	private static final String TAG = JsonGetUserContextsApiRequest.class.getSimpleName();

	private String mAccountId;
	private String mCredentialName;
	private String mCredentialPassword;

	public JsonGetUserContextsApiRequest(String accountId, String credentialName, String credentialPassword) {
		mAccountId = accountId;
		mCredentialName = credentialName;
		mCredentialPassword = credentialPassword;
	}

	@Override
	public ApiResponse<String> execute(Context context) throws Exception {
		String url = ConfigUtils.getApi(context);
		url = url + "/v1/getUserContexts";
		
		String systemLanguage = Locale.getDefault().getLanguage();
		String appLanguage = Preferences.getLocale(context);
		// The language preference saved in the app wins; the device's default language is used
		// only when that preference is null.
		String currentLocale = appLanguage != null ? appLanguage : systemLanguage;

		ApiResponse<String> response = new ApiResponse<String>();
		try {
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/x-www-form-urlencoded");
			String platform = "ANDROID";
			String platformVersion = Build.VERSION.RELEASE;
			String appName = ConfigUtils.getApplicationName(context);
			// If the package lookup fails, its exception falls to the generic catch and the
			// response gets code -1.
			String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

			// Only the username and password pass through encode; every other value is
			// concatenated into the body as it is.
			final KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, "accountUuid" + "=" + mAccountId + "&" + "username" + "="
					+ encode(mCredentialName) + "&" + "password" + "=" + encode(mCredentialPassword) + "&" + "platform" + "=" + platform + "&"
					+ "platformVersion" + "=" + platformVersion + "&" + "appName" + "=" + appName + "&" + "appVersion"
					+ "=" + appVersion + "&" + "isoLanguageCode" + "=" + currentLocale, headerParams, 0L), context);
			response.setCode(kfResponse.getErrorCode());
			if (kfResponse.getErrorCode() == 0) {
				Credential credential = new Credential();
				credential.name = mCredentialName;
				credential.password = mCredentialPassword;
				credential.token = JsonUtil.parseToken(kfResponse.getRawResponse());
				// The credential is matched by name, so logging in again with the same name
				// updates the row and stores the new token.
				Credential existingCredential = CredentialDBUtil.get(context, mCredentialName);
				if (existingCredential == null) {
					CredentialDBUtil.insert(context, credential);
				} else {
					CredentialDBUtil.update(context, credential);
				}
				List<UserContext> userContexts = JsonUtil.parseGetUserContextsResponseJson(kfResponse.getRawResponse());
				// This list holds what was stored for the credential before the sync. The loop
				// below removes each match from it, so only contexts the server no longer returns
				// are left.
				List<UserContext> existingUserContexts = UserContextDBUtil.getAll(context, credential.name, false);

				for (UserContext userContext : userContexts) {
					userContext.credential = credential;
					userContext.active = true;
					// Both contains and remove compare with UserContext.equals, so whether a
					// context counts as existing depends on that method.
					if (existingUserContexts.contains(userContext)) {
						UserContextDBUtil.update(context, userContext);
						// remove it so that it is not marked inactive below
						existingUserContexts.remove(userContext);
					} else {
						UserContextDBUtil.insert(context, userContext);
					}
				}
				// Contexts missing from the reply are kept and flagged inactive rather than
				// deleted.
				for (UserContext userContext : existingUserContexts) {
					userContext.active = false;
					UserContextDBUtil.update(context, userContext);
				}
			} else {
				Log.d(TAG, "ERROR CODE: " + kfResponse.getErrorCode());
			}
			// The error message is set on both the success path and the error path, so callers get
			// whatever text the server sent.
			response.setData(kfResponse.getErrorMessage());
		} catch (ClientProtocolException e) {
			response.setCode(-2);
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (IOException e) {
			response.setCode(-2);
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
			response.setCode(-1);
		}
		return response;
	}

	// Form-encodes a value for the request body; null is passed through unchanged
	private static String encode(String value) throws UnsupportedEncodingException {
		// Uses UTF-8 form encoding. For example, "a b&c" becomes "a+b%26c", so an & or = in a
		// password cannot split the form fields.
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	@Override
	public int getId() {
		// This is the identity hash, so each login attempt gets its own id.
		return hashCode();
	}
}
