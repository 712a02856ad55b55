/*
 * Downloads one module's content for an assignment and replaces the locally stored copy of it.
 * execute first loads the assignment from the local database and only calls the web service when
 * its state is 1; any other state returns code 0 with no network call. getModule posts the token,
 * module id, account id and user id as a form body, copies the server error code into the
 * response, and on code 0 parses and stores the module. Any exception on the way is caught, and
 * the response gets code 2.
 */
package com.telnelio.api.json;

import android.content.Context;

import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.Module;
import com.telnelio.data.util.AssignmentDBUtil;
import com.telnelio.data.util.ModuleDBUtil;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.JsonUtil;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class JsonGetModule implements ApiRequest<Boolean> {
	private static final long serialVersionUID = -5322643412207326154L;
	private static final String TAG = JsonGetModule.class.getSimpleName();

	private String mModuleId;
	private String mAssignmentId;

	public JsonGetModule(String moduleId, String assignmentId) {
		mModuleId = moduleId;
		mAssignmentId = assignmentId;
	}

	@Override
	public ApiResponse<Boolean> execute(Context context) throws Exception {
		final ApiResponse<Boolean> response = new ApiResponse<Boolean>();

		try {
			Assignment assignment = AssignmentDBUtil.get(context, mAssignmentId);
			// If the lookup returns null, reading state throws, and the catch below turns that
			// into code 2.
			if (assignment.state == 1) {
				getModule(context, response);
			} else {
				response.setCode(0);
			}
		}
		catch (Exception e) {
			// Every failure (lookup, network or parse) ends here: the download state stored for
			// this module id is set to 1, and code 2 is returned instead of the exception.
			AssignmentDBUtil.updateDownloadState(context, mModuleId, 1);
			response.setCode(2);
		}
		return response;
	}

	private void getModule(Context context, ApiResponse<Boolean> response) throws ClientProtocolException, IOException,
			Exception {
		String url = ConfigUtils.getApi(context);
		url += "/v1/getModule";
		HashMap<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Content-Type", "application/x-www-form-urlencoded");

		String mToken = OldPreferences.getToken(context);
		String mAccountId = Preferences.getAccountKey(context);
		String mUserId = Preferences.getUserId(context);

		KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, "token=" + mToken + "&moduleUuid=" + mModuleId + "&accountUuid=" + mAccountId + "&userUuid=" + mUserId,
				headerParams, 0L), context);
		// The code is copied before the check, so a nonzero server code reaches the caller and
		// local data is left untouched.
		response.setCode(kfResponse.getErrorCode());
		if (kfResponse.getErrorCode() == 0) {
			Module module = JsonUtil.parseModuleJson(kfResponse.getRawResponse(), mModuleId, context);
			if (module != null) {
				// The requested id overrides whatever the parser set, so the delete and insert
				// below both use the same key.
				module.moduleId = mModuleId;
				// Old rows for the module are removed first, so a repeated download replaces the
				// stored module instead of adding to it.
				ModuleDBUtil.deleteAllForModule(context, module.moduleId);
				ModuleDBUtil.insert(context, module);
			}
		}
	}
	
	@Override
	public int getId() {
		// The id depends only on the class name and the module id, so requests for the same module
		// under different assignments share an id.
		return (TAG + "," + mModuleId).hashCode();
	}
}
