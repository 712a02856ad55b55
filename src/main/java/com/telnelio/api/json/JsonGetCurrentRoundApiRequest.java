/*
 * Makes sure an assignment's current round is stored locally, after the module request succeeds. A
 * stored round is reused unless refresh was requested. Otherwise the request posts to
 * getCurrentRound, inserts a round whose number is not yet stored and updates the assignment's
 * round number. On both paths a LEARN action is saved under this request's id and the assignment
 * id is returned as data. Only ClientProtocolException is caught; other exceptions reach the
 * caller.
 */
package com.telnelio.api.json;

import android.content.Context;
import android.util.Log;

import com.telnelio.api.core.ApiResponse;
import com.telnelio.api.core.SequenceApiRequest;
import com.telnelio.data.entity.Round;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.RoundDBUtil;
import com.telnelio.fragment.ModuleInfoFragment;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class JsonGetCurrentRoundApiRequest extends SequenceApiRequest<String, Boolean> {
	private static final String TAG = "GetCurrentRoundApiRequest";
	private static final long serialVersionUID = -313585892648999498L;
	private String mAssignmentId;
    private boolean mRefreshData;

	public JsonGetCurrentRoundApiRequest(String assignmentId, String moduleId, boolean refreshData) {
		super(new JsonGetModule(moduleId, assignmentId));
		mAssignmentId = assignmentId;
        mRefreshData = refreshData;
	}

	@Override
	public int getId() {
		// Depends only on the assignment id, so the module and the refresh flag do not change it.
		return ("GetCurrentRound_" + mAssignmentId).hashCode();
	}

	@Override
	protected ApiResponse<String> execute(Context context, Boolean previousResult) throws Exception {
		String url = ConfigUtils.getApi(context);
		url += "/v1/getCurrentRound";

		// Replaced by the parsed round when the server is called; on the cached path it is never
		// used.
		Round round = new Round();
		ApiResponse<String> response = new ApiResponse<String>();

		Round currentRound = RoundDBUtil.getCurrentRound(context, mAssignmentId);

		try {
			// A stored round with refresh off gives code 0 without any network call.
			if (currentRound != null && !mRefreshData) {
                response.setCode(0);
            } else {
				HashMap<String, String> headerParams = new HashMap<String, String>();
				headerParams.put("Content-Type","application/x-www-form-urlencoded");

				KFResponse kfResponse;
				String mLoginToken = OldPreferences.getToken(context);
				String mAccountId = Preferences.getAccountKey(context);
				String mUserId = Preferences.getUserId(context);

				String body;
				body = "token" + "=" + mLoginToken + "&" + "assignmentUuid" + "=" + mAssignmentId + "&" 
						+ "accountUuid" + "=" + mAccountId + "&" + "userUuid" + "=" + mUserId;

				kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, body, headerParams, 0), context);
				// The raw body is parsed whatever the error code, and a null round skips all
				// storing.
				round = JsonUtil.parseGetRoundsResponseJson(kfResponse.getRawResponse(), mAssignmentId);

				if (round != null) {
					round.assignmentId = mAssignmentId;
					Round previousRound = RoundDBUtil.getRound(context, mAssignmentId, round.roundNumber);
					Log.d("ROUND", TAG + String.valueOf(round.roundNumber));
					// A round already stored under this number is left unchanged, and the
					// assignment's round number moves only when a new round is inserted.
					if (previousRound == null) {
						RoundDBUtil.insert(context, round);
						AssignmentDBUtil.updateRoundNumber(context, mAssignmentId, round.roundNumber);
					}
				}

				// The service code is set after the storing step, so a round can be stored even
				// when the code is nonzero.
				response.setCode(kfResponse.getErrorCode());
			}

			Preferences.putAssignmentAction(context, mAssignmentId, ModuleInfoFragment.Action.LEARN, getId());
			response.setData(mAssignmentId);
		} catch(ClientProtocolException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}

		return response;
	}
}
