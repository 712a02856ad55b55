/*
 * Resolves per-client configuration from string resources found by reflection. Each setting is a
 * resource named by a base name plus a numeric client id, so client 1's account key is the string
 * "account_key1". findResourceId looks the name up as a field of R.string and gives null when
 * there is no such field, and the getters join a base name with the client id stored in
 * Preferences. getApplicationNames probes ids from 1 upward to list the configured clients, and
 * getAuthorization builds a Basic header from a session key and the client's shared secret.
 */
package com.telnelio.utils;

import android.content.Context;
import android.util.Base64;

import com.telnelio.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ConfigUtils {


    /**
     * String resource names, suffixed with the client id.
     */
    private static final String APPLICATION_NAME = "application_name";
    /**
     * This base and WEBSERVICE_URL_API end in an underscore, so for client 2 the lookup name is
     * "webservice_url_api_v2_2".
     */
    private static final String WEBSERVICE_URL_API_V2 = "webservice_url_api_v2_";
    /**
     * Base of the v1 web service used by the api/json classes, e.g. "webservice_url_api_1".
     */
    private static final String WEBSERVICE_URL_API = "webservice_url_api_";
    /**
     * These bases have no underscore, so the id is appended directly, as in "sso_url3" for client
     * 3.
     */
    private static final String ACCOUNT_KEY = "account_key";
    private static final String SSO_URL = "sso_url";
    private static final String MIXPANEL_KEY = "mixpanel_key";
    private static final String SEGMENTIO_KEY = "segment_io_key";
    /**
     * Base URL that takes the place of Segment's own hosts, e.g. "segment_url1".
     */
    private static final String SEGMENT_URL = "segment_url";
    private static final String GOOGLE_API_KEY = "google_api_key";
    private static final String SHARED_SECRET = "shared_secret";
    private static final String EXTERNAL_AUTHENTICATION = "external_authentication";
    private static final String SUBACCOUNT_EXTERNAL_AUTHENTICATION = "subaccount_external_authentication";

    /**
     * Reads the static int field of R.string by name (hence the null receiver passed to field.get)
     * and resolves it through the given context. Each of the three caught reflection failures
     * prints a stack trace and yields null.
     */
    public static String findResourceId(Context application, String id) {
        try {
            Class res = R.string.class;
            Field field = res.getDeclaredField(id);
            Integer resId = (Integer) field.get(null);
            return application.getResources().getString(resId);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String findClientResourceId(Context context, String resource, Integer clientId) {
        return findResourceId(context, resource + clientId);
    }

    /**
     * Uses the client id currently stored in Preferences, so the result changes when that id
     * changes.
     */
    private static String findClientResourceId(Context context, String resource) {
        return findClientResourceId(context, resource, Preferences.getClientId(context));
    }

    /**
     * Tries client ids 1, 2, 3 and so on, and stops at the first id with no "application_name"
     * string, so only a contiguous run counts: with names for 1, 2 and 4, just the first two are
     * returned. The result is in id order, so index i holds client i + 1.
     */
    public static String[] getApplicationNames(Context context) {
        List<String> names = new ArrayList<String>();

        Integer clientId = 1;
        String name;

        do {
            name = findClientResourceId(context, APPLICATION_NAME, clientId);
            if (name != null) {
                names.add(name);
            }
            clientId = clientId + 1;
        } while (name != null);

        // Every element is a String, so the casts in the copy loop cannot fail.
        Object[] objects = names.toArray();
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            strings[i] = (String) objects[i];
        }
        return strings;
    }

    public static String getApplicationName(Context context) {
        return findClientResourceId(context, APPLICATION_NAME);
    }

    public static String getApiV2(Context context) {
        return findClientResourceId(context, WEBSERVICE_URL_API_V2);
    }

    /**
     * The v1 web service base URL (the api/json classes append "/v1/..."), or null when the
     * client has no such string.
     */
    public static String getApi(Context context) {
        return findClientResourceId(context, WEBSERVICE_URL_API);
    }

    public static String getAccountKey(Context context) {
        return findClientResourceId(context, ACCOUNT_KEY);
    }

    public static String getSegmentIOKey(Context context) {
        return findClientResourceId(context, SEGMENTIO_KEY);
    }

    public static String getSegmentURL(Context context) {
        return findClientResourceId(context, SEGMENT_URL);
    }

    public static String getMixpanelKey(Context context) {
        return findClientResourceId(context, MIXPANEL_KEY);
    }

    public static String getGoogleApiKey(Context context) {
        return findClientResourceId(context, GOOGLE_API_KEY);
    }

    /**
     * True only when the resource text is exactly "true", case-sensitive. The resource must exist
     * for the current client, since equals is called on the lookup result.
     */
    public static boolean isExternalAuthentication(Context context) {
        return findClientResourceId(context, EXTERNAL_AUTHENTICATION).equals(Boolean.TRUE.toString());
    }

    public static boolean isSubaccountExternalAuthentication(Context context) {
        return findClientResourceId(context, SUBACCOUNT_EXTERNAL_AUTHENTICATION).equals(Boolean.TRUE.toString());
    }

    public static String getSharedSecret(Context context) {
        return findClientResourceId(context, SHARED_SECRET);
    }

    /**
     * Formats "sessionKey:sharedSecret", Base64-encodes its bytes in the default charset, strips
     * the line breaks that Base64.DEFAULT adds, and wraps the result as "Basic <encoded>". For
     * example, session "abc" and secret "xyz" give "abc:xyz", which encodes to "YWJjOnh5eg==", so
     * the header is "Basic YWJjOnh5eg==".
     */
    public static String getAuthorization(Context context, String sessionKey) {
        String sharedSecret = getSharedSecret(context);
        String message = String.format(Constants.AUTHORIZATION_HEADER_SESSION_SECRET, sessionKey, sharedSecret);
        String auth = Constants.AUTHORIZATION_HEADER_BASIC;
        String encodedMessage = Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
        auth = String.format(auth, encodedMessage.replace("\n", ""));
        return auth;
    }

    public static String getSSOURL(Context context) {
        return findClientResourceId(context, SSO_URL);
    }

}
