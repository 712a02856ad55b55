package com.telnelio.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.telnelio.exception.WebServiceHttpResponseException;
import com.telnelio.model.UserSession;
import com.telnelio.ws.KFResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebServiceUtil {

    public static final int STATUS_OK = HttpStatus.SC_CREATED;
    private static final String TAG = WebServiceUtil.class.getSimpleName();
    
    /**
     * Reads the whole stream and wraps it as a KFResponse. Every line gets a trailing "\n",
     * including the last, so "a\r\nb" becomes "a\nb\n". An IOException stops reading and keeps
     * what was read so far. Only when the parsed error code is 0 is the session token refreshed
     * through the given context.
     */
    public static KFResponse convertStreamToString(InputStream is,
	    Context context) {

	/*
	 * To convert the InputStream to String we use the
	 * BufferedReader.readLine() method. We iterate until the BufferedReader
	 * return null which means there's no more data to read. Each line will
	 * appended to a StringBuilder and returned as String.
	 */
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	StringBuilder sb = new StringBuilder();

	String line = null;
	try {
	    while ((line = reader.readLine()) != null) {
		sb.append(line + "\n");
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}

	String rawResponse = sb.toString();
	KFResponse response = new KFResponse();
	response.setRawResponse(rawResponse);
	response.setErrorCode(JsonUtil.parseErrorCode(rawResponse));
	response.setErrorMessage(JsonUtil.parseErrorMessage(rawResponse));

	if (response.getErrorCode() == 0) {
	    UserSession session = new UserSession(context);
	    session.refreshToken(JsonUtil.parseToken(rawResponse));
	}

	if (lastCheck == 0)
	    lastCheck = System.currentTimeMillis();
	if (((System.currentTimeMillis() - lastCheck) / 1000) > 4 * 60) {
	    lastCheck = System.currentTimeMillis();
	}
	return response;
    }

    private static long lastCheck = 0;


    /**
     * 
     * Calls the web service using a get request
     * 
     * @param url The web service url
     * @param params The parameters to the web service
     * @param headers Or any headers to put on the request
     * @param timeout How long the request goes for. If it's 0 it might default to a value.
     * @return InputStream The raw bit output stream
     * @throws WebServiceHttpResponseException That contains more information from what went wrong(if it did)
     * @throws Exception 
     * @throws IOException 
     * @throws ClientProtocolException 
     * 
     * */
    public static InputStream getWebServiceCall(Context mContext, String url, Map<String,String> params, Map<String,String> headers,long timeout) throws WebServiceHttpResponseException, ClientProtocolException, IOException, Exception {
	// A timeout of 0 means 5000 ms. The same value is used for both the connect timeout and the
	// socket read timeout.
	if(timeout == 0){
	    timeout = 5000;
	}

	// intValue keeps only the low 32 bits, so timeouts must fit in an int.
	int timeoutConnection = Long.valueOf(timeout).intValue();
	HttpParams httpParameters = new BasicHttpParams();
	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	int timeoutSocket = Long.valueOf(timeout).intValue();
	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	// Builds "url?k1=v1&k2=v2" in the map's iteration order, so {a=1,b=2} may come out as
	// "url?b=2&a=1" for an unordered map. Keys and values are appended as given, so they must
	// already be URL-encoded. An empty map leaves a bare trailing "?".
	if(params != null){
	    StringBuffer queryStringBuffer = new StringBuffer();
	    queryStringBuffer.append(url+"?");
	    int i=0;
	    for(String key : params.keySet()){
		if (i>0) {
		    queryStringBuffer.append("&");
		}							

		queryStringBuffer.append(key+"="+params.get(key));
		i++;
	    }												
	    url =queryStringBuffer.toString();

	}
	Log.i("WebServiceUtil","WEB SERVICE URL TO CALL IN GET: "+url);

	DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
	HttpGet httpMethod =new  HttpGet(url);

	setUpHeaders(headers, httpMethod);

	HttpResponse response = httpclient.execute(httpMethod);

	HttpEntity entity = response.getEntity();
	// Stays null when the response has no entity, and the caller then receives null.
	InputStream is = null;
	if (entity != null) {
	    is = entity.getContent();
	}

	Log.i("WebServiceUtil", "STATUS: "+response.getStatusLine().getStatusCode());
	// Any status of 300 or above consumes the body into the exception, so the caller gets either
	// an open stream for a lower status or the exception, never both.
	if(response.getStatusLine().getStatusCode() >= 300){
	    //convert the inputstream into a string.
	    String responseString = is != null ? convertStreamToString(is, null).getRawResponse() : "";
	    Log.i(TAG, "RESPONSE STRING: "+responseString);

	    throw new WebServiceHttpResponseException(response.getStatusLine().getStatusCode(), responseString);
	}
	return is;
    }


    /**
     * Sets us up the headers to be passed with a urlmethod for a web service call
     * 
     * @param headers The headers to attach
     * @param urlMethod The method we're attaching headers to 
     * */
    protected static void setUpHeaders(Map<String, String> headers,	HttpRequestBase urlMethod) {
	// A null map adds nothing. addHeader appends rather than replaces, so a name already set on
	// the request gets a second value.
	if(headers != null){
	    Set<String> headerKeys = headers.keySet();
	    if(headerKeys != null){
		Iterator<String> headerIt = headerKeys.iterator();
		while(headerIt.hasNext()){
		    String key = headerIt.next();
		    urlMethod.addHeader(key,headers.get(key));
		}
	    }
	}
    }



    /**
     * A wrapper for sending a javascript object notation web service post call
     * 
     * @param url The web service url to post the body to
     * @param body The post data (as json)
     * @param headers Any headers to put on the message
     * @throws ClientProtocolException 
     * @throws Exception 
     * @throws IOException 
     * */
    public static InputStream postWebServiceCall(String url, String body,Map<String, String> headers,long timeout) throws ClientProtocolException, IOException, Exception{
	//try 3 times
	int maxTries = 3;
	int tries=0;

	InputStream stream = null;

	Exception exceptionToThrow = null;

	// Retries up to three times and stops at the first non-null stream. A response without an
	// entity yields null and is retried like an exception. If all tries return null without
	// throwing, null is returned. Exceptions from earlier tries are dropped once a later try
	// succeeds.
	while(tries < maxTries && stream == null){
	    try{

		stream  = postWebServiceCallHelper(url,body,headers,timeout);
	    }catch(Exception e){
		exceptionToThrow = e;
	    }
	    tries++;
	}
	if(exceptionToThrow != null && stream ==null){
	    //if ran out of tries throw last exception to whoever called the method
	    throw exceptionToThrow;
	}
	return stream;
    }
    public static HttpResponse postRestCall(String url, String body,Map<String, String> headers,long timeout) throws ClientProtocolException, IOException, Exception{
        //try 3 times
        int maxTries = 3;
        int tries=0;

        HttpResponse response = null;

        Exception exceptionToThrow = null;

        // Any returned response ends the loop, including non-2xx statuses, so only thrown
        // exceptions are retried. The status is left for the caller to check.
        while(tries < maxTries && response == null){
            try{

                response  = postRestCallHelper(url,body,headers,timeout);
            }catch(Exception e){
                exceptionToThrow = e;
            }
            tries++;
        }
        if(exceptionToThrow != null && response ==null){
            //if ran out of tries throw last exception to whoever called the method
            throw exceptionToThrow;
        }
        return response;
    }

    /**
     * A wrapper for sending a javascript object notation web service post call
     * 
     * @param url The web service url to post the body to
     * @param body The post data (as json)
     * @param headers Any headers to put on the message
     * @throws ClientProtocolException 
     * @throws Exception 
     * @throws IOException 
     * */
    private static InputStream postWebServiceCallHelper(String url, String body,Map<String, String> headers,long timeout)throws ClientProtocolException, IOException, Exception{


        HttpResponse response = postRestCallHelper(url, body, headers, timeout);
    	
        // The status code is only logged, so an error response still returns its body stream.
        HttpEntity entity = response.getEntity();
        InputStream is = null;
        if (entity != null) {
            is = entity.getContent();
        }

        ApplicoLogger.d(TAG, "RESPONSE STRING: "+response.getStatusLine().getStatusCode());
        return is;
    }
    
    private static HttpResponse postRestCallHelper(String url, String body,Map<String, String> headers,long timeout)throws ClientProtocolException, IOException, Exception{
        // A timeout of 0 means 10000 ms here, unlike the 5000 ms used for GET.
        if(timeout == 0){
            timeout = 10000;
        }
    	Log.i("WebServiceUtil", "WEB SERVICE URL TO CALL: "+url);
        Log.i("WebServiceUtil", "WEB SERVICE BODY: "+body);

        int timeoutConnection = Long.valueOf(timeout).intValue();
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = Long.valueOf(timeout).intValue();
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

        HttpPost httpMethod =new  HttpPost(url);

        StringEntity se = new StringEntity(body, "UTF-8");


       httpMethod.setEntity(se);

        setUpHeaders(headers, httpMethod);

        HttpResponse response = httpclient.execute(httpMethod);

        Log.i(TAG, "RESPONSE STRING: "+response.getStatusLine().getStatusCode());
        return response;
    }
    
  

    public static InputStream postRSWebServiceCall(String url, Map<String,String> params, Map<String,String> headers,long timeout)throws ClientProtocolException, IOException, Exception{

	// A timeout of 0 means 15000 ms for form posts.
	if(timeout == 0){
	    timeout = 15000;
	}

	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	ApplicoLogger.i(TAG,"WEB SERVICE URL TO CALL: "+url);


	int timeoutConnection = Long.valueOf(timeout).intValue();
	HttpParams httpParameters = new BasicHttpParams();
	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	int timeoutSocket = Long.valueOf(timeout).intValue();
	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

	HttpPost httpMethod =new  HttpPost(url);

	// The form-encoded entity is attached only when there are params. Otherwise the POST goes out
	// with no body.
	if(params != null && !params.isEmpty()){
	    nvps = WebServiceUtil.setHeaders(headers, params);
	}

	if(params != null && !params.isEmpty()){
	    httpMethod.setEntity(new UrlEncodedFormEntity(nvps));
	}


	if(headers != null){
	    setUpHeaders(headers, httpMethod);
	}

	ApplicoLogger.i(TAG,"Request Header : "+httpMethod.getFirstHeader("Content-Type"));
	HttpResponse response = httpclient.execute(httpMethod);


	HttpEntity entity = response.getEntity();
	InputStream is = null;
	if (entity != null) {
	    is = entity.getContent();
	}

	ApplicoLogger.i(TAG, "POST REQUEST STATUS: "+response.getStatusLine().getStatusCode());
	if(response.getStatusLine().getStatusCode() >= 300){
	    //convert the inputstream into a string.
	    String responseString = convertStreamToString(is, null).getRawResponse();
	    ApplicoLogger.i(TAG, "RESPONSE STRING: "+responseString);

	    throw new WebServiceHttpResponseException(response.getStatusLine().getStatusCode(), responseString);
	}

	return is;
    }


    /**
     * The headers argument is not used. Returns null for null or empty params rather than an empty
     * list, which is why callers check params before using the result.
     */
    public static List<NameValuePair> setHeaders(Map<String, String> headers, Map<String,String> params) {
	List<NameValuePair> nvps = null;
	if (params != null &&params.size() > 0) {
	    nvps = new ArrayList<NameValuePair>();
	    for (String key : params.keySet()) {
		nvps.add(new BasicNameValuePair(key, params.get(key)));
	    }
	}
	return nvps;
    }


    /**
     * 
     * Executes the web service call and returns the result as a string
     * 
     * @param url The web service url to hit
     * @param method The method type to hit the web service with (only "GET" is handled)
     * @param params The parameters to pass to the web service method
     * @param headers The headers to pass on the request
     * @param timeout How long a request is open for (in millis)
     * 
     * @return Result as String of your request
     * */
    public static String executeWebServiceDataAsString(String url, String method,Map<String,String> params, Map<String,String> headers, long timeout) throws  ClientProtocolException, IOException, Exception, WebServiceHttpResponseException{

	InputStream is = null;
	String result = "";

	// Only "GET" sends a request. Any other method returns "" without contacting the server, and a
	// null method throws NullPointerException.
	if(method.equals("GET")){
	    is = getWebServiceCall(null,url, params,headers,timeout);
	}

	if(is !=null){

	    result = convertStreamToString(is, null).getRawResponse();
	    Log.i("WEBSERVICEUTIL","HTTP RESULT AS STRING: "+result);

	}

	//Make sure to close the connection
	if(is != null){
	    // The stream is closed only after it has been read fully into result.
	    is.close();
	}


	return result;
    }

    /**
     * Returns null when the url has no recognisable extension or the extension has no known MIME
     * type.
     */
    public static String getMimeType(String url) {
	String type = null;
	String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	if (extension != null) {
	    MimeTypeMap mime = MimeTypeMap.getSingleton();
	    type = mime.getMimeTypeFromExtension(extension);
	}
	return type;
    }

}
