/*
 * Selects one user context on the server and, when that succeeds, records it as the current one in
 * preferences. execute posts the account id, user id and token to setUserContext and copies the
 * server code into the response. On code 0 it reads the stored context for the user id. It then
 * passes that context's credential name, account id and id, together with the user id and the
 * token currently held in preferences, to Preferences.setUserId. Protocol and I/O failures give
 * code -2, and other exceptions give -1; the Boolean data is never set.
 */
package com.telnelio.api.json;

import android.content.Context;
import android.util.Log;

import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.entity.UserContext;
import com.telnelio.data.util.UserContextDBUtil;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class JsonSetUserContextApiRequest implements ApiRequest<Boolean> {

	private static final long serialVersionUID = -8072709174821532654L;
	private static final String TAG = JsonSetUserContextApiRequest.class.getSimpleName();

	private String mAccountId;
	private String mUserId;
	private String mToken;
	

	public JsonSetUserContextApiRequest(String accountId, String userId, String token) {
		mAccountId = accountId;
		mUserId = userId;
		mToken = token;
	}

	@Override
	public ApiResponse<Boolean> execute(Context context) throws Exception {
		String url = ConfigUtils.getApi(context);
		url = url + "/v1/setUserContext";

		ApiResponse<Boolean> response = new ApiResponse<Boolean>();
		try {
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/x-www-form-urlencoded");

			final KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, "accountUuid" + "=" + mAccountId + "&" + "userUuid" + "=" + mUserId + "&"
					+ "token" + "=" + mToken, headerParams, 0L), context);
			response.setCode(kfResponse.getErrorCode());
			UserContext userContext = null;
			// Preferences change only on server code 0; any other code is returned unchanged with
			// nothing stored.
			if (response.getCode() == 0) {
				// If no context is stored for this user id, this is null, and the next line throws
				// into the generic catch, which replaces the 0 with -1.
				userContext = UserContextDBUtil.get(context, mUserId);
				// Store the selected user context and the current token in preferences
				String currentToken = OldPreferences.getToken(context);
				// The token saved is the one read from OldPreferences, not the mToken sent in the
				// request body.
				Preferences.setUserId(context, userContext.credential.name, userContext.accountId, userContext.id, mUserId, currentToken);
			}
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

	@Override
	public int getId() {
		// This is the identity hash, so two requests for the same user id still get different ids.
		return hashCode();
	}

}
