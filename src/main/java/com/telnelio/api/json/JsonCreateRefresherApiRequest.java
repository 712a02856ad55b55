/*
 * Turns an assignment into a refresher once JsonGetModule for the module has succeeded. It posts
 * to createRefresher, replaces the local assignment row with a copy under the returned refresher
 * id, and then fetches that refresher's current round. The round request's response, whose data is
 * the new assignment id, becomes this request's result, and a REFRESH action is recorded for the
 * new id. A nonzero service code is passed through with no local change. Exceptions are only
 * logged, and the response built so far is returned.
 */
package com.telnelio.api.json;

import android.content.Context;
import android.util.Log;

import com.telnelio.api.core.ApiResponse;
import com.telnelio.api.core.SequenceApiRequest;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.CreateRefresherResult;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.fragment.ModuleInfoFragment;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class JsonCreateRefresherApiRequest extends SequenceApiRequest<String, Boolean> {
	private static final String TAG = "JsonCreateRefresherApiRequest";
	private static final long serialVersionUID = 9176397083471534060L;
	private String mAssignmentId;
	private String mModuleId;

	public JsonCreateRefresherApiRequest(String moduleId, String assignmentId) {
		super(new JsonGetModule(moduleId, assignmentId));
		mAssignmentId = assignmentId;
		mModuleId = moduleId;
	}

	@Override
	public int getId() {
		// Hashes a prefix plus the prerequisite's id. The REFRESH action recorded below stores the
		// prerequisite's id itself, not this value.
		return ("REFRESHER_" + mPreviousApiRequest.getId()).hashCode();
	}

	@Override
	protected ApiResponse<String> execute(Context context, Boolean previousResult) {
		String url = ConfigUtils.getApi(context);
		url += "/v1/createRefresher";
		ApiResponse<String> resultValue = new ApiResponse<String>();

		try {
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/x-www-form-urlencoded");

			KFResponse kfResponse;
			// The server receives the learner id looked up for the assignment as assignmentUuid,
			// not the local assignment id.
			String learnerId = AssignmentDBUtil.getLearnerId(context, mAssignmentId);
			String mToken = OldPreferences.getToken(context);
			String mUserId = Preferences.getUserId(context);
			String mAccountId = Preferences.getAccountKey(context);

			String body;
			body = "token=" + mToken
					+ "&" + "userUuid" + "=" + mUserId
					+ "&" + "assignmentUuid" + "=" + learnerId
					+ "&" + "accountUuid" + "=" + mAccountId;

			kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, body, headerParams, 0), context);

			if (kfResponse.getErrorCode() == 0) {
				CreateRefresherResult result = JsonUtil.parseCreateRefresherResult(kfResponse.getRawResponse());
				// The current row is read before it is deleted so that its fields can be copied
				// into the new assignment; swapping these two steps would lose them.
				Assignment currentAssignment = AssignmentDBUtil.get(context, mAssignmentId);
				AssignmentDBUtil.delete(context, mAssignmentId);
				Assignment newAssignment = new Assignment(currentAssignment);
				newAssignment.assignmentId = result.refresherId;
				newAssignment.status = Assignment.Status.IN_PROGRESS;
				// The new row is forced to IN_PROGRESS, state 2 and type REFRESHER, while every
				// other field comes from the copied assignment.
				newAssignment.state = 2;
				newAssignment.assignmentType = Assignment.AssignmentType.REFRESHER;
				AssignmentDBUtil.insert(context, newAssignment);
				// Passing false lets the round request skip the network when a current round is
				// already stored for the new id; that request also runs its own JsonGetModule
				// first.
				JsonGetCurrentRoundApiRequest apiRequest = new JsonGetCurrentRoundApiRequest(newAssignment.assignmentId, mModuleId, false);
				resultValue = apiRequest.execute(context);
				// This is recorded only after the round request returns, and it is recorded even
				// if that request reported a nonzero code.
				Preferences.putAssignmentAction(context, newAssignment.assignmentId, ModuleInfoFragment.Action.REFRESH, mPreviousApiRequest.getId());
			} else {
				resultValue.setCode(kfResponse.getErrorCode());
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}

		return resultValue;
	}
}
