/*
 * Synchronizes the stored assignments of one curriculum tree with the server. It reads the stored
 * curriculum to get its root id and posts to getAssignments. On code 0 it updates known
 * assignments, inserts new ones, prunes refresher rows per module and marks ids the server no
 * longer returns as DELETED. The response carries only the service code, and exceptions are not
 * caught here, so they reach the caller.
 */
package com.telnelio.api.json;

import android.content.Context;

import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.CurriculumDBUtil;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JsonGetAssigmentsApiRequest implements ApiRequest<Boolean> {
	private static final String REQUEST_NAME = "JsonGetAssigmentsApiRequest";
	private static final long serialVersionUID = -7283716946712094385L;
	private String mCurriculumId;

	public JsonGetAssigmentsApiRequest(String curriculumId) {
		mCurriculumId = curriculumId;
	}

	@Override
	public ApiResponse<Boolean> execute(Context context) throws Exception {
		ApiResponse<Boolean> response = new ApiResponse<Boolean>();
		String url = ConfigUtils.getApi(context);
		url += "/v1/getAssignments";

		Curriculum storedCurriculum = CurriculumDBUtil.get(context, mCurriculumId);
		// All server calls and local rows use the root id rather than the id given to the
		// constructor, so assignments are grouped under the tree's root.
		String rootId = storedCurriculum.rootId;

		HashMap<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Content-Type", "application/x-www-form-urlencoded");

		String mToken = OldPreferences.getToken(context);
		String mUserId = Preferences.getUserId(context);
		String mAccountId = Preferences.getAccountKey(context);
		// The token's length in bytes, under the platform default charset, is sent alongside the
		// token.
		long mTokenLength = mToken.getBytes().length;

		String body;
		body = "token=" + mToken
				+ "&" + "tokenByteLength" + "=" + mTokenLength
				+ "&" + "userUuid" + "=" + mUserId
				+ "&" + "curriculumUuid" + "=" + rootId
				+ "&" + "accountUuid" + "=" + mAccountId;

		KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, body, headerParams, 0), context);
		response.setCode(kfResponse.getErrorCode());

		if (kfResponse.getErrorCode() == 0) {
			ArrayList<Assignment> assignments = JsonUtil.parseGetAssignmentsResponseJson(kfResponse.getRawResponse());
			for(Assignment assignment : assignments) {
				assignment.curriculumId = rootId;
			}

			// Every stored id starts as a deletion candidate and each returned id is removed from
			// the copy. For example, stored {a,b,c} and returned {b,d} leaves {a,c} to be marked
			// DELETED, while d is inserted.
			List<String> assignmentIdsStored = AssignmentDBUtil.getAllIds(context, rootId);
			List<String> assignmentIdsToDelete = new ArrayList<String>(assignmentIdsStored);
			HashMap<String, String> refresherIds = new HashMap<String, String>();

			for (Assignment assignment : assignments) {
				assignmentIdsToDelete.remove(assignment.assignmentId);

				if (assignmentIdsStored.contains(assignment.assignmentId)) {
					AssignmentDBUtil.update(context, assignment);
				} else {
					// Only newly inserted rows are given state 1 here; updated rows keep whatever
					// state the parsed assignment holds.
					assignment.state = 1;
					AssignmentDBUtil.insert(context, assignment);
				}
				
				// Checks for old refresher assignments
				if(assignment.assignmentType == Assignment.AssignmentType.REFRESHER) {
					// Keeps one entry per module, so if several refreshers share a module, the
					// last one in the server's order is kept.
					refresherIds.put(assignment.moduleId, assignment.assignmentId);
				}
			}
			
			// Deletes old refresher assignments
			for(String moduleId : refresherIds.keySet()) {
				// Runs after all inserts and updates, so the refresher rows just written are
				// present when each module's rows are pruned against the kept refresher id.
				AssignmentDBUtil.selectiveDelete(context, moduleId, refresherIds.get(moduleId));
			}
			
			// Sets the status to DELETED
			for (String assignmentId : assignmentIdsToDelete) {
				// Assignments the server no longer returns stay in the table with status DELETED
				// instead of being removed.
				AssignmentDBUtil.updateStatus(context, assignmentId, Assignment.Status.DELETED);
			}
		}

		return response;
	}

	@Override
	public int getId() {
		// Depends only on the curriculum id, so repeated syncs of the same curriculum share one
		// id.
		return (REQUEST_NAME + mCurriculumId).hashCode();
	}
}
