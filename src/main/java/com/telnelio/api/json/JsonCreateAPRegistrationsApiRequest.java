/*
 * Posts the given user as JSON to the setUserContext endpoint and returns the service's error code
 * in a Boolean-typed response that carries no data. After the post, it calls login on a new
 * UserSession with a null user context. Failures are not thrown: transport errors become code -2
 * and any other exception becomes code -1, each logged with its stack trace.
 */
package com.telnelio.api.json;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnelio.api.core.ApiRequest;
import com.telnelio.api.core.ApiResponse;
import com.telnelio.data.entity.UserContext;
import com.telnelio.data.rest.JsonUser;
import com.telnelio.model.UserSession;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.WebServiceUtil;
import com.telnelio.ws.KFResponse;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class JsonCreateAPRegistrationsApiRequest implements ApiRequest<Boolean>
{
	private static final long serialVersionUID = -6264643465757897984L;
	private static final String TAG = JsonCreateAPRegistrationsApiRequest.class.getSimpleName();
	
	private JsonUser apuser;
	private String body;
	
	public JsonCreateAPRegistrationsApiRequest(JsonUser apuser)
	{
		this.apuser = apuser;
	}
	
	@Override
	public ApiResponse<Boolean> execute(Context context) throws Exception
	{
		String url = ConfigUtils.getApi(context);
		url += "/v1/setUserContext";

		ApiResponse<Boolean> response = new ApiResponse<Boolean>();
		try
		{	
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Content-Type", "application/json");
			
			// Date fields in the user are serialized with a yyyy-MM-dd pattern rather than Gson's
			// default date format.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			
			// The serialized body is kept in a field, so it remains set after execute returns.
			body = gson.toJson(apuser);
			
			KFResponse kfResponse = WebServiceUtil.convertStreamToString(WebServiceUtil.postWebServiceCall(url, body, headerParams, 0), context);
			// The parsed error code is copied without being checked, and the session login below
			// runs whatever its value.
			response.setCode(kfResponse.getErrorCode());
			UserContext userContext = null;
	    	UserSession session = new UserSession(context);
	    	session.login(userContext);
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
	    // Uses the object's identity hash, so two requests built for the same user normally get
	    // different ids.
	    return hashCode();
    }
}
