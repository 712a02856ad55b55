/*
 * Keeps the local copy of a curriculum tree current. If nothing is stored for the id, the stored
 * copy has expired, or refresh is forced, it posts to getCurriculum in English. It then rewrites
 * each returned curriculum with a fresh timestamp and this id as root, and deletes stored ids the
 * server no longer returns. Otherwise it returns code 0 with no network call. The response carries
 * only the code.
 */
package com.telnelio.api.json;

import android.content.Context;

import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.util.CurriculumDBUtil;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.util.HashMap;

public class JsonGetCurriculumsApiRequest implements ApiRequest<Boolean> {
	private static final long serialVersionUID = 2443119171939139276L;
	private final static String GET_CURRICULUMS_API_REQUEST = "getCurriculumsApiRequest";
	private String mCurriculumId;
	private boolean mRefresh;
	private String mLanguage;

	public JsonGetCurriculumsApiRequest(String curriculumId, boolean refresh) {
		mCurriculumId = curriculumId;
		// The language is fixed to English, and it is also part of the request id.
		mLanguage = "en";
		mRefresh = refresh;
	}

	@Override
	public ApiResponse<Boolean> execute(Context context) throws Exception {
		ApiResponse<Boolean> response = new ApiResponse<Boolean>();
		Curriculum storedCurriculum = CurriculumDBUtil.get(context, mCurriculumId);
		// Stored curriculums older than one day are refreshed
		long expirationTime = System.currentTimeMillis() - 86400000L;

		// The null check comes first, so hasExpired is only called on a stored row.
		if (storedCurriculum == null || storedCurriculum.hasExpired(expirationTime) || mRefresh) {
			String url = ConfigUtils.getApi(context);
			url += "/v1/getCurriculum";

			String body;
			String mToken = OldPreferences.getToken(context);
			String mAccountId = Preferences.getAccountKey(context);
			String mUserId = Preferences.getUserId(context);
			body = "token" + "=" + mToken
					+ "&" + "curriculumComponentId" + "=" + mCurriculumId
					+ "&" + "isoLanguageCode" + "=" + mLanguage
					+ "&" + "accountUuid" + "=" + mAccountId
					+ "&" + "userUuid" + "=" + mUserId;

			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/x-www-form-urlencoded");

			KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, body, headerParams, 0), context);
			response.setCode(kfResponse.getErrorCode());

			if (kfResponse.getErrorCode() == 0) {
				Curriculum[] curriculums = JsonUtil.parseCurriculumJson(kfResponse.getRawResponse());
				// A null parse result leaves the stored rows untouched, while the response still
				// reports the service's code 0.
				if (curriculums != null) {
					// Get list of curriculums already stored in database
					String[] ids = CurriculumDBUtil.getAllIds(context, mCurriculumId);
					// One timestamp is used for the whole batch, so all rows from this response
					// expire together.
					long lastUpdate = System.currentTimeMillis();

					for (Curriculum c : curriculums) {
						// Every returned curriculum gets the same timestamp and root. Ids already
						// stored are replaced by the returned rows; the others are inserted.
						c.lastUpdate = lastUpdate;
						c.rootId = mCurriculumId;
						boolean found = false;

						// Matching is a linear scan in both directions, so the cost grows with the
						// number of returned curriculums times the number of stored ids.
						for (String id : ids) {
							if (c.curriculumId.equals(id)) {
								found = true;
								break;
							}
						}

						if (found) {
							CurriculumDBUtil.delete(context, c.curriculumId);
						}
						// Existing rows are deleted and re-inserted instead of updated, so each
						// returned curriculum ends up as a freshly inserted row.
						CurriculumDBUtil.insert(context, c);
					}

					// Remove from local database curriculums that are no longer available.
					for (String id : ids) {
						boolean found = false;
						for (Curriculum c : curriculums) {
							if (c.curriculumId.equals(id)) {
								found = true;
								break;
							}
						}

						// For example, with stored {a,b} and returned {b,c}, a is deleted here, b
						// was replaced above and c was inserted above.
						if (!found) {
							CurriculumDBUtil.delete(context, id);
						}
					}
				}
			}
		} else {
			response.setCode(0);
		}

		return response;
	}

	@Override
	public int getId() {
		// Includes the language, so the same curriculum requested in another language would get a
		// different id.
		return (GET_CURRICULUMS_API_REQUEST + mCurriculumId + mLanguage).hashCode();
	}
}
