/*
 * Fetches review results for an assignment and writes them into the local review-result and
 * question tables. The constructor passes the superclass a JsonGetModule for the same module and
 * assignment. execute receives a Boolean, the type that request yields, and does not read it.
 * execute posts the token, the learner id, the account id and the user id, parses the reply,
 * replaces the stored review results, and then writes each question's result sequence as a
 * comma-separated string. Exceptions are logged and swallowed, so the response can come back with
 * no code or data set.
 */
package com.telnelio.api.json;

import android.content.Context;
import android.util.Log;

import com.telnelio.api.core.ApiResponse;
import com.telnelio.api.core.SequenceApiRequest;
import com.telnelio.data.entity.ResultSequence;
import com.telnelio.data.entity.ReviewResult;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.QuestionDBUtil;
import com.telnelio.data.util.ReviewResultDBUtil;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class JsonGetReviewResultsApiRequest extends SequenceApiRequest<String, Boolean> {

	private static final long serialVersionUID = -1600295171113678316L;
	private static final String TAG = "JsonGetReviewResultsApiRequest";
	private String mAssignmentId;

	public JsonGetReviewResultsApiRequest(String moduleId, String assignmentId) {
		super(new JsonGetModule(moduleId, assignmentId));
		mAssignmentId = assignmentId;
	}

	@Override
	public int getId() {
		// The id depends only on the assignment id, not on the module id.
		return ("GetReviewResults_" + mAssignmentId).hashCode();
	}

	@Override
	protected ApiResponse<String> execute(final Context context, Boolean data) throws Exception {
		String url = ConfigUtils.getApi(context);
		url = url + "/v1/getReviewResults";
		ApiResponse<String> response = new ApiResponse<String>();
		try {
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/x-www-form-urlencoded");
			// The assignmentUuid field sent to the server carries this learner id, not
			// mAssignmentId.
			String learnerId = AssignmentDBUtil.getLearnerId(context, mAssignmentId);
	
			String mToken = OldPreferences.getToken(context);
			String mAccountId = Preferences.getAccountKey(context);
			String mUserId = Preferences.getUserId(context);
	
			final KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url,
					"token"
							+ "="
							+ mToken
							+ "&"
							+ "assignmentUuid"
							+ "="
							+ learnerId
							+ "&"
							+ "accountUuid"
							+ "="
							+ mAccountId
							+ "&"
							+ "userUuid" + "=" + mUserId
							, headerParams, 0L), context);
			
			// The body is parsed whatever the server code is; that code is only copied into the
			// response at the end.
			ArrayList<ReviewResult> revreslist = JsonUtil.parseReviewResult(
					kfResponse.getRawResponse(), mAssignmentId);
			
			// The table is cleared before the inserts, so results from an earlier fetch do not
			// remain next to the new ones.
			ReviewResultDBUtil.deleteAll(context);
			
			for (ReviewResult res : revreslist) {
				ReviewResultDBUtil.insert(context, res);
			}
			
			// index counts from 1 in list order and goes to each question update with its sequence
			// string.
			int index = 0;
			for (ReviewResult r : revreslist) {
				 String str = "";
				 index++;
				for(ResultSequence s : r.resultSequences) {
					// Each value is put in front with a comma after it, so the string ends up
					// reversed. For example, sequences a, b, c build "c,b,a,", and the trim below
					// gives "c,b,a". An empty list stays "".
					str = s.resultSequence + "," + str;
				}
				if (str.length() > 0) {
					str = str.substring(0,  str.length() - 1);
				}
				
				QuestionDBUtil.updateQuestionResultSequence(context, r.reviewResultQuestionId, str, index);
			}
	
			// Data and code are set only after every database write has succeeded, so any
			// exception above leaves both unset.
			response.setData(mAssignmentId);
			response.setCode(kfResponse.getErrorCode());
			
		}
		/* catch different errors */
		catch (ClientProtocolException e) {
			Log.e(TAG, Log.getStackTraceString(e));

		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}
		return response;
	}
}
