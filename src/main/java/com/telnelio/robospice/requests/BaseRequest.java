/*
 * Runs a REST call for RoboSpice. Subclasses fill mUrl and mRequestHeaders in their constructors.
 * loadDataFromNetwork then builds a Spring RestTemplate over an Apache HttpClient with five-second
 * timeouts and Gson converters. It first exchanges the request, reading the reply as a String only
 * for logging and printing any failure, then exchanges it again, converts the body to
 * mResponseModelType and returns it. setBody supplies the JSON body, and getCacheKey and
 * getExpiryDuration give defaults that subclasses override.
 */
package com.telnelio.robospice.requests;

import android.content.Context;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.octo.android.robospice.request.SpiceRequest;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.impl.client.DefaultHttpClient;
import org.droidparts.model.Entity;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Base class for REST requests.
 */
public abstract class BaseRequest<T> extends SpiceRequest<T> {

	private static final String TAG = "BaseRequest";
	protected String mUrl;
	protected String mError;
	/**
	 * Read by subclass getExpiryDuration overrides to choose between a cache lifetime and -1.
	 */
	protected boolean mApplyCache = false;
	protected Context mContext;
	/**
	 * Must be set, normally by setHeaders in a subclass constructor, before loadDataFromNetwork
	 * runs, because that method reads its keys first and would throw on null.
	 */
	protected HttpHeaders mRequestHeaders;
	/**
	 * JSON text sent as the request entity; setBody is the only method here that assigns it.
	 */
	protected String mBody;
	/**
	 * Target type of the second exchange in loadDataFromNetwork; it is also passed to SpiceRequest
	 * as the result type.
	 */
	protected Class<T> mResponseModelType;

	/**
	 * HTTP verb used by both exchanges in loadDataFromNetwork.
	 */
	private HttpMethod method;

	public BaseRequest(Object body, Context context, Class<T> responseModelType, HttpMethod method) {
		super(responseModelType);
		this.mResponseModelType = responseModelType;
		this.mContext = context;
		this.method = method;
	}

	public abstract void updateHeader(String authToken);

	/**
	 * Base headers declare only a JSON content type; subclasses that add headers override this and
	 * must set the fields it reads beforehand.
	 */
	protected void setHeaders() {
		mRequestHeaders = new HttpHeaders();
		mRequestHeaders.setContentType(MediaType.APPLICATION_JSON);
	}

	/**
	 * Serializes the given object to JSON as the request body.
	 * 
	 * @param body
	 */
	public void setBody(Object body) {
		// This builder has no exclusion strategy, so Entity's id field is written here, unlike
		// with the response converter; Date values are written in year-month-day form.
		GsonBuilder gson = new GsonBuilder();
		gson.setDateFormat("yyyy-MM-dd");
		this.mBody = gson.create().toJson(body);
	}

	@Override
    public T loadDataFromNetwork() {
		Log.d(TAG, "url=" + mUrl);
		Log.d(TAG, "header=" + mRequestHeaders.keySet());
		Log.d(TAG, "body=" + mBody);

		HttpEntity<String> requestEntity = new HttpEntity<String>(mBody, mRequestHeaders);

		System.setProperty("http.keepAlive", "true");

		mRequestHeaders.set("Connection", "Close");
		mRequestHeaders.set("Accept-Language", "en-US,en;q=0.8");

		DefaultHttpClient httpClient = new DefaultHttpClient();

		RestTemplate restTemplate = new RestTemplate();
		HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		// Both timeouts are in milliseconds, so each limit is five seconds.
		factory.setReadTimeout(5000);
		factory.setConnectTimeout(5000);
		factory.setHttpClient(httpClient);
		restTemplate.setRequestFactory(factory);

		// Both converters are appended after the template's defaults; the Gson converter uses
		// IdExclusionStrategy when it reads the typed response.
		restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
		Gson gson = new GsonBuilder().setExclusionStrategies(new IdExclusionStrategy()).create();
		GsonHttpMessageConverter jsonConverter = new GsonHttpMessageConverter();
		jsonConverter.setGson(gson);
		restTemplate.getMessageConverters().add(jsonConverter);

		try {
			// The logged text is the whole ResponseEntity turned into a String. Any exception here
			// is only printed, so control still reaches the typed exchange below.
			String json = restTemplate.exchange(mUrl, method, requestEntity, String.class).toString();
			log(json);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Errors from this exchange reach the caller; the finally block shuts down the
			// client's connection manager whether or not the exchange succeeds.
			return restTemplate.exchange(mUrl, method, requestEntity, mResponseModelType).getBody();
		}
		finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Prints the text to standard output in 2000-character slices. For a 4500-character string, i
	 * runs 0 to 2 and prints 0–2000, 2000–4000 and 4000–4500. When the length is an exact
	 * multiple, such as 4000, the last pass prints an empty slice. A null argument throws
	 * NullPointerException at length().
	 */
	public void log(String apiJSON) {
		Log.d("RESPONSE *** ", " JSON IS --- ");
		// Printed in chunks of 2000 characters
		for (int i = 0; i <= apiJSON.length() / 2000; i++) {
			int start = i * 2000;
			int end = (i + 1) * 2000;
			if (end > apiJSON.length()) {
				end = apiJSON.length();
			}
			System.out.println((apiJSON.substring(start, end)));
		}
	}

	/**
	 * Builds a TLS context whose trust manager forwards every check to the platform's default X509
	 * trust manager, then installs its socket factory as the process-wide default for
	 * HttpsURLConnection. The null KeyStore makes the factory use the system trust store, and any
	 * exception is printed and leaves the previous default in place.
	 */
	private static void disableSSLCertificateChecking() {
		try {
			// Certificate checks are delegated to the platform's default trust manager
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			// Takes the first trust manager returned and casts it; if it is not an
			// X509TrustManager, the ClassCastException is caught by the last handler below.
			final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

			TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return defaultTrustManager.getAcceptedIssuers();
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					defaultTrustManager.checkServerTrusted(chain, authType);
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					defaultTrustManager.checkClientTrusted(chain, authType);
				}
			} };

			SSLContext sc = SSLContext.getInstance("TLS");

			sc.init(null, trustManagers, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

		}
		catch (KeyManagementException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No key by default; subclasses build one from mUrl.
	 */
	public String getCacheKey() {
		return null;
	}

	/**
	 * -1 is the default returned when no cache lifetime applies.
	 */
	public long getExpiryDuration() {
		return -1;
	}

	/**
	 * Gson strategy that drops only the field named id declared on Entity itself; an id field
	 * declared in a subclass is kept, because the declaring class must equal Entity exactly.
	 */
	private static class IdExclusionStrategy implements ExclusionStrategy {

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}

		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return (f.getDeclaringClass().equals(Entity.class) && f.getName().equals("id"));
		}
	}
}
