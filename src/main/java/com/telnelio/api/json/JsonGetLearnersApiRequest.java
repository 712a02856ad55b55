/*
 * Creates a learner by posting the given user as JSON to the v2 learners endpoint, with the stored
 * authorization header. Success is judged by HTTP status alone: 201 Created gives code 0 and any
 * other status gives -1. Transport errors give -2 and other exceptions give -1, all logged rather
 * than thrown.
 */
package com.telnelio.api.json;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.rest.JsonUser;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Preferences;
import com.telnelio.utils.WebServiceUtil;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class JsonGetLearnersApiRequest implements ApiRequest<Boolean>
{
	private static final long serialVersionUID = -6264643465757897984L;
	private static final String TAG = JsonGetLearnersApiRequest.class.getSimpleName();
	
	private JsonUser apuser;
	private String body;
	
	public JsonGetLearnersApiRequest(JsonUser apuser)
	{
		this.apuser = apuser;
	}
	
	@Override
	public ApiResponse<Boolean> execute(Context context) throws Exception
	{
		String url = ConfigUtils.getApiV2(context);
		url += "/learners";

		ApiResponse<Boolean> response = new ApiResponse<Boolean>();
		try
		{	
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/json");
			headerParams.put("Authorization", Preferences.getAuthorization(context));
			
			// Uses default Gson with no date pattern, unlike the registration request, which sets
			// yyyy-MM-dd.
			Gson gson = new GsonBuilder().create();
			
			body = gson.toJson(apuser);

			// The response body is never read; only the status line decides the code.
			HttpResponse httpResponse = WebServiceUtil.postRestCall(url, body, headerParams, 0);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED)
				response.setCode(-1);
			else
				response.setCode(0);
		}
		catch (ClientProtocolException e)
		{
			response.setCode(-2);
			Log.e(TAG, Log.getStackTraceString(e));
		}
		catch (IOException e)
		{
			response.setCode(-2);
			Log.e(TAG, Log.getStackTraceString(e));
		}
		catch (Exception e)
		{
			Log.e(TAG, Log.getStackTraceString(e));
			response.setCode(-1);
		}
		
		return response;
	}

	@Override
    public int getId() {
	    // Uses the identity hash, so each instance has its own id even when two instances carry
	    // equal users.
	    return hashCode();
    }
}
