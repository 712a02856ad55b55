/*
 * Uploads the answers for one round of an assignment and records the progress the server reports.
 * execute looks the round up locally. Unless its round type is exactly "type_put", it builds the
 * answers from the stored round questions and posts them with the token, assignment id, round
 * number, account id and user id. It then updates the assignment's overall progress from the
 * parsed reply and calls RoundDBUtil.putRound when the parsed error code is 0. A round already of
 * type "type_put" is skipped with code 0. Exceptions are logged, and the response keeps whatever
 * was set before the failure.
 */
package com.telnelio.api.json;

import android.content.Context;
import android.util.Log;

import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.entity.PutRoundResult;
import com.telnelio.data.entity.Round;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.RoundDBUtil;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class JsonPutCurrentRoundApiRequest implements ApiRequest<String> {

	private static final long serialVersionUID = 2787064336363921357L;
	private static final String TAG = "PutCurrentRoundApiRequest";

	protected String mModuleId;
	private String mAssignmentId;
	private int mRoundNumber;

	public JsonPutCurrentRoundApiRequest(String moduleId,
			String assignmentId, int roundNumber) {
		super();
		mModuleId = moduleId;
		mAssignmentId = assignmentId;
		mRoundNumber = roundNumber;
	}

	@Override
	public int getId() {
		// The id uses only the tag and the module id, so uploads for different rounds or
		// assignments of the same module share an id.
		return (TAG + "," + mModuleId).hashCode();
	}

	@Override
	public ApiResponse<String> execute(final Context context) throws Exception {
		String url = ConfigUtils.getApi(context);
		url = url + "/v1/putRoundResults";
		ApiResponse<String> response = new ApiResponse<String>();
		try {
			Log.d("ROUND", TAG + String.valueOf(mRoundNumber));
			Round r = RoundDBUtil.getRound(context, mAssignmentId, mRoundNumber);
			// A missing round or a null type still uploads; only a stored type equal to "type_put"
			// skips. The null checks come first so equals is never called on null.
			if (r == null || r.roundType == null || !r.roundType.equals("type_put")) {
				HashMap<String, String> headerParams = new HashMap<String, String>();
				headerParams.put("Content-Type", "application/x-www-form-urlencoded");

				List<RoundQuestion> rounquestionlist = RoundDBUtil.getRoundQuestions(context, mAssignmentId, mRoundNumber);
				// The answers string is appended as the last form field with no further encoding.
				String questionAnswers = JsonUtil.createQuestionAnswers(rounquestionlist);
				
				String mAccountId = Preferences.getAccountKey(context);
				String mUserId = Preferences.getUserId(context);
				String mToken = OldPreferences.getToken(context);

				String params = "token=" + mToken + "&assignmentUuid=" + mAssignmentId + "&round=" + mRoundNumber + "&accountUuid=" + mAccountId + "&userUuid=" + mUserId
						+ "&questionAnswers=" + questionAnswers;
				final KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, params, headerParams, 0L), context);

				PutRoundResult result = JsonUtil.parsePutRoundResultJson(kfResponse.getRawResponse());
				// Progress is written from the parsed result before its error code is looked at,
				// so it is updated even when that code is nonzero.
				AssignmentDBUtil.updateOverallProgress(context, mAssignmentId, result);

				// Only the error code parsed from the body decides whether the round is marked
				// put; the response code below comes from the KFResponse instead.
				if (Integer.valueOf(result.errorCode).intValue() == 0) {
					RoundDBUtil.putRound(context, mAssignmentId, mRoundNumber);
				}

				response.setCode(kfResponse.getErrorCode());
				response.setData(kfResponse.getErrorMessage());
			} else {
				response.setCode(0);
			}
			/* catch different errors */
		} catch (ClientProtocolException e) {
			Log.e(TAG, Log.getStackTraceString(e));

		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return response;
	}
}
