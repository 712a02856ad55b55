/*
 * Refreshes the locally stored registrations from the server when they are stale or when a refresh
 * is forced. execute reads every stored registration and tests each against a cutoff one day
 * before now, and it stops at the first one that reports expired. If one is expired, none are
 * stored, or refreshData is set, it posts the token, user id and account id and, on server code 0,
 * inserts the parsed list. Otherwise it returns code 0 with no network call.
 */
package com.telnelio.api.json;

import android.app.AlarmManager;
import android.content.Context;

import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.entity.Registration;
import com.telnelio.data.util.RegistrationDBUtil;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.util.HashMap;
import java.util.List;

public class JsonGetRegistrationsApiRequest implements ApiRequest<Boolean> {
	
	private static final long serialVersionUID = -8261723380313950319L;
	private static final String TAG = JsonGetRegistrationsApiRequest.class.getSimpleName();

	private boolean mRefreshData;

	public JsonGetRegistrationsApiRequest(boolean refreshData) {
		mRefreshData = refreshData;
	}

	@Override
	public ApiResponse<Boolean> execute(Context context) throws Exception {
		final ApiResponse<Boolean> response = new ApiResponse<Boolean>();
		List<Registration> local = RegistrationDBUtil.getAll(context);
		// Starting at true means a null or empty local list always triggers a fetch.
		boolean expired = true; 
		if (local != null) {
			// The cutoff is now minus AlarmManager.INTERVAL_DAY (86,400,000 ms). For example, a
			// clock of 100,000,000 ms gives a cutoff of 13,600,000.
			long timeStamp = System.currentTimeMillis()-(AlarmManager.INTERVAL_DAY);
			for (Registration r : local) {
				// Each pass overwrites expired, and the break keeps the first true, so a single
				// expired registration is enough to fetch.
				expired = r.hasExpired(timeStamp); 
				if (expired) {
					break;
				}
			}
		}
		if (expired || mRefreshData) {
			String url = ConfigUtils.getApi(context);
			url = url + "/v1/getRegistrations";
			final HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/x-www-form-urlencoded");
	
			String mAccountId = Preferences.getAccountKey(context);
			String mToken = OldPreferences.getToken(context);
			String mUserId = Preferences.getUserId(context);
			final KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, "token=" + mToken + "&userUuid=" + mUserId + "&accountUuid=" + mAccountId,
					headerParams, 0L), context);
			response.setCode(kfResponse.getErrorCode());
			if (kfResponse.getErrorCode() == 0) {
				List<Registration> registrations = JsonUtil.parseGetRegistrationsResponseJson(kfResponse.getRawResponse());
				RegistrationDBUtil.insert(context, registrations);
			}
		}
		else {
			response.setCode(0);
		}
		
		return response;
	}

	@Override
	public int getId() {
		// This is the object's identity hash, so two separate instances get separate ids even with
		// the same flag.
		return hashCode();
	}

}
