/*
 * Stores app settings and per-user settings in Android SharedPreferences, spread over two kinds of
 * file. The global file named by PREFERENCES_NAME holds device-wide values such as the first-view
 * flag, client id, dev mode, screen width and app version. It also holds the name of the current
 * user's own file. Every user-scoped getter and setter resolves that file through
 * getUserPreferences, so values written before setUserId land in whichever file was current then.
 * All writes use commit, which saves synchronously before returning.
 */
package com.telnelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnelio.R;

/**
 * @deprecated instead use {@link com.telnelio.utils.Preferences}.
 */
@Deprecated
public class OldPreferences {

    /*
     * Definition of all preferencies.
     */
    /**
     * The Constant PREFERENCES_NAME.
     */
    private static final String PREFERENCES_NAME = "com.telnelio.PREFERENCES_NAME";
    /**
     * The Constant PREFERENCE_REMEMBER_ME.
     */
    private static final String PREFERENCE_REMEMBER_ME = "com.telnelio.PREFERENCE_REMEMBER_ME";
    /**
     * The Constant PREFERENCE_CLIENT_ID.
     */
    private static final String PREFERENCE_CLIENT_ID = "com.telnelio.PREFERENCES_CLIENT_ID";
    /**
     * The Constant PREFERENCE_FIRST_VIEW.
     */
    private static final String PREFERENCE_FIRST_VIEW = "com.telnelio.PREFERENCE_FIRST_VIEW";
    /**
     * Indicates when data is loading.
     */
    private static final String PREFERENCE_LOADING_ORGANIZATION_DATA = "com.telnelio.PREFERENCE_LOADING_ORGANIZATION_DATA";
    /**
     * The Constant PREFERENCE_USER_PASSWORD.
     */
    private static final String PREFERENCE_USER_PASSWORD = "com.telnelio.PREFERENCE_USER_PASSWORD";
    /**
     * The Constant PREFERENCE_TOKEN.
     */
    private static final String PREFERENCE_TOKEN = "com.telnelio.PREFERENCE_TOKEN";
    /**
     * Error messages to show.
     */
    private static final String PREFERENCE_ERROR_MSG = "com.telnelio.PREFERENCE_ERROR_MSG";
    /**
     * Indicates the "development mode".
     */
    private static final String PREFERENCE_DEV_MODE = "com.telnelio.PREFERENCES_DEV_MODE";
    /**
     * The Constant PREFERENCE_TIP_ONE_SHOW.
     */
    private static final String PREFERENCE_TIP_ONE_SHOW = "com.telnelio.PREFERENCE_TIP_ONE_SHOW";
    /**
     * The Constant PREFERENCE_TIP_TWO_SHOW.
     */
    private static final String PREFERENCE_TIP_TWO_SHOW = "com.telnelio.PREFERENCE_TIP_TWO_SHOW";
    /**
     * Indicates the first app load.
     */
    private static final String PREFERENCE_FIRST_LOAD = "com.telnelio.PREFERENCE_FIRST_LOAD";

    /**
     * Key for the display name; it is kept in the per-user file, not the global one.
     */
    private static final String PREFERENCE_USER_NAME = "com.telnelio.PREFERENCE_USER_NAME";
    private static final String PREFERENCE_USER_ID = "com.telnelio.PREFERENCE_USER_ID";
    /**
     * Key for the numeric user id; it is stored with putInt, unlike the String login id under
     * PREFERENCE_USER_ID.
     */
    private static final String PREFERENCE_USER_ID_DB = "com.telnelio.PREFERENCE_USER_ID_DB";

    /**
     * Screen width and app version live in the global file, so they survive a change of user.
     */
    private static final String PREFERENCE_SCREEN_WIDTH = "com.telnelio.PREFERENCE_SCREEN_WIDTH";
    private static final String PREFERENCE_APP_VERSION = "com.telnelio.PREFERENCE_APP_VERSION";


    /**
     * First time the app is opened.
     */
    public static boolean firstTimeAppOpened(Context context) {
        boolean firstTime;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key reads as true, so the first call after the data is created or cleared
        // returns true.
        firstTime = prefs.getBoolean(PREFERENCE_FIRST_VIEW, true);
        if (firstTime) {
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing the flag here makes every later call return false, so only one caller ever
            // sees the first-time result.
            editor.putBoolean(PREFERENCE_FIRST_VIEW, false);
            editor.commit();
        }
        return firstTime;
    }

    /**
     * Gets the client id.
     */
    public static Integer getClientId(Context context) {
        Integer result = null;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The id is kept as a String and parsed on read, so an absent key falls back to
        // Constants.INVALID_CLIENT_ID.
        String prefValue = prefs.getString(PREFERENCE_CLIENT_ID, Constants.INVALID_CLIENT_ID);
        if (prefValue == null) {
            // The resource value is used only when getString yields null, which can happen only if
            // the default constant is itself null.
            prefValue = context.getResources().getString(R.string.client_id);
        }
        // Integer.parseInt throws NumberFormatException for any stored or default text that is not
        // a decimal integer.
        result = Integer.parseInt(prefValue);
        return result;
    }

    /**
     * Sets the client id.
     */
    public static void setClientId(Context context, String clientId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The value is stored unchecked, so a non-numeric clientId makes later getClientId calls
        // throw.
        editor.putString(PREFERENCE_CLIENT_ID, clientId);
        editor.commit();
    }


    //Id user login -> Integer
    public static final Integer getUserIdDb(Context context) {
        // A default of 0 matches the id that logout writes, so a logged-out state and a never-set
        // state read the same.
        return getUserPreferences(context).getInt(PREFERENCE_USER_ID_DB, 0);
    }

    /**
     * Key, inside the global file, whose value is the name of the current user's preferences file.
     */
    private static String USER_PREFERENCES_NAME = "com.telnelio." + "USER_PREFERENCES_NAME";

    private static final SharedPreferences getUserPreferences(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Before the first setUserId the stored name is absent, so null is passed as the file name
        // below.
        String userPreferencesName = prefs.getString(USER_PREFERENCES_NAME, null);
        // Each call resolves the file again from the stored name, so a user switch takes effect on
        // the next call.
        return context.getSharedPreferences(userPreferencesName, Context.MODE_PRIVATE);

    }

    private static final void setUserPreferencesName(Context context, Integer id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The file is named by the decimal id, e.g. id 42 selects the file "42".
        editor.putString(USER_PREFERENCES_NAME, String.valueOf(id));
        editor.commit();
    }

    //Id login -> String
    public static final String getUserId(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        return prefs.getString(PREFERENCE_USER_ID, Constants.INVALID_USER_ID);
    }

    /**
     * Switches the per-user file first and then writes the ids and token into that new file; the
     * reverse order would write them into the previous user's file.
     */
    public static void setUserId(Context context, Integer id, String userId, String token) {

        // Set the file where to save all preferences related to this user
        setUserPreferencesName(context, id);

        // Other per-user values such as password, remember-me and tip flags are not touched here,
        // so a user who logs in again with the same id finds them as they were.
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFERENCE_USER_ID_DB, id);
        editor.putString(PREFERENCE_TOKEN, token);
        editor.putString(PREFERENCE_USER_ID, userId);
        editor.commit();
    }

    public static void logout(Context context) {
        // Points the per-user file at "0" and writes the invalid sentinels there, which leaves the
        // previous user's file and its values in place.
        setUserId(context, 0, Constants.INVALID_USER_ID, Constants.INVALID_TOKEN);
    }


    public static String getToken(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        // Returns Constants.INVALID_TOKEN when the current user file has no token.
        return prefs.getString(PREFERENCE_TOKEN, Constants.INVALID_TOKEN);
    }

    /**
     * Sets the token.
     */
    public static void setToken(Context context, String token) {
        // The token is written to the current user's file only, so it must follow setUserId for
        // the right user.
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_TOKEN, token);
        editor.commit();
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_USER_NAME, userName);
        editor.commit();
    }

    public static String getUserName(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        // A missing name falls back to Constants.INVALID_USER_ID, the same sentinel used for
        // missing ids.
        return prefs.getString(PREFERENCE_USER_NAME, Constants.INVALID_USER_ID);
    }


    /**
     * Sets the user password.
     */
    public static void setUserPassword(Context context, String userPassword) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_USER_PASSWORD, userPassword);
        editor.commit();
    }


    /**
     * Gets the user password.
     */
    public static String getUserPassword(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        // A missing password also reads as Constants.INVALID_USER_ID.
        return prefs.getString(PREFERENCE_USER_PASSWORD, Constants.INVALID_USER_ID);
    }


    /**
     * Sets wether to remember the user password or not
     */
    public static void setRememberMeStatus(Context context, boolean remembermestatus) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_REMEMBER_ME, remembermestatus);
        editor.commit();
    }

    /**
     * Gets wether to remember the user password or not
     */
    public static boolean getRememberMeStatus(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        // Remember-me reads as true for a user whose file has never stored it.
        return prefs.getBoolean(PREFERENCE_REMEMBER_ME, true);
    }


    /**
     * Get the Module intro status
     */
    public static boolean getModuleIntroStatus(Context context, String moduleid) {
        SharedPreferences prefs = getUserPreferences(context);
        // Module ids are used directly as keys in the per-user file, so intro status is tracked
        // per user and per module, false until set.
        return prefs.getBoolean(moduleid, false);
    }

    /**
     * Update module intro status
     */
    public static void setModuleIntroStatus(Context context, String moduleID, boolean status) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(moduleID, status);
        editor.commit();
    }

    /**
     * Get Tip One Show status
     */
    public static boolean getTipOneShowStatus(Context context, boolean status) {
        SharedPreferences prefs = getUserPreferences(context);
        // The status argument does not affect the result; the stored flag is read with a default
        // of false.
        return prefs.getBoolean(PREFERENCE_TIP_ONE_SHOW, false);
    }

    /**
     * Set Tip One Show status
     */
    public static void setTipOneShowStatus(Context context, boolean status) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_TIP_ONE_SHOW, status);
        editor.commit();
    }

    /**
     * Get Tip Two Show status
     */
    public static boolean getTipTwoShowStatus(Context context, boolean status) {
        SharedPreferences prefs = getUserPreferences(context);
        // Like the tip-one getter, the stored flag is returned and defaults to false.
        return prefs.getBoolean(PREFERENCE_TIP_TWO_SHOW, false);
    }

    /**
     * Set Tip Two Show status
     */
    public static void setTipTwoShowStatus(Context context, boolean status) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_TIP_TWO_SHOW, status);
        editor.commit();
    }

    /**
     * Whether this is the first load.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean firstLoad(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        // Unlike firstTimeAppOpened, this read does not clear the flag; it stays true until
        // setFirstLoad(false) runs, and each new user file starts at true.
        return prefs.getBoolean(PREFERENCE_FIRST_LOAD, true);
    }

    /**
     * Sets the first load flag.
     *
     * @param context the context
     */
    public static void setFirstLoad(Context context, boolean flag) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_FIRST_LOAD, flag);
        editor.commit();
    }

    /**
     * Checks if is loading data.
     */
    public static boolean isLoadingOrganizationData(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        // False when the current user's file has no loading flag.
        return prefs.getBoolean(PREFERENCE_LOADING_ORGANIZATION_DATA, false);
    }

    /**
     * Sets the loading data.
     */
    public static void setLoadingOrganizationData(Context context, boolean loading) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_LOADING_ORGANIZATION_DATA, loading);
        editor.commit();
    }


    /**
     * Clear the error msg at the beginning of the pull down events.
     *
     * @param context -
     */
    public static void clearErrorMsg(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is removed rather than set to empty, so getErrorMsg then falls back to "".
        editor.remove(PREFERENCE_ERROR_MSG);
        editor.commit();
    }

    /**
     * Add error msg.
     *
     * @param context the context
     * @param msg
     */
    public static void addToErrorMsg(Context context, String msg) {
        SharedPreferences prefs = getUserPreferences(context);
        // Starts from "" when no message is stored, which is the state after clearErrorMsg.
        String errorMsg = prefs.getString(PREFERENCE_ERROR_MSG, "");
        SharedPreferences.Editor editor = prefs.edit();
        // Each message is prefixed by a blank line, so adding "a" then "b" gives "\n\na\n\nb",
        // with a leading separator before the first message.
        editor.putString(PREFERENCE_ERROR_MSG, errorMsg + "\n\n" + msg);
        editor.commit();
    }

    /**
     * Gets the error msg.
     *
     * @param context the context
     * @return the error msg
     */
    public static String getErrorMsg(Context context) {
        SharedPreferences prefs = getUserPreferences(context);
        // Returns "" when nothing has been added since the last clear.
        return prefs.getString(PREFERENCE_ERROR_MSG, "");
    }

    /**
     * Gets the dev mode.
     */
    public static Boolean getDevMode(Context context) {
        Boolean result = null;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // getBoolean returns a primitive that is autoboxed, so the result is never null even
        // though the type is Boolean.
        result = prefs.getBoolean(PREFERENCE_DEV_MODE, false);
        return result;
    }

    /**
     * Sets the dev mode.
     */
    public static void setDevMode(Context context, Boolean devmode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // putBoolean takes a primitive, so a null devmode is unboxed and throws
        // NullPointerException.
        editor.putBoolean(PREFERENCE_DEV_MODE, devmode);
        editor.commit();
    }

    public static int getScreenWidth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns 0 until setScreenWidth has stored a value.
        return prefs.getInt(PREFERENCE_SCREEN_WIDTH, 0);
    }

    public static void setScreenWidth(Context context, int screenwidth) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFERENCE_SCREEN_WIDTH, screenwidth);
        editor.commit();
    }

    public static String getAppVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String appVersion = prefs.getString(PREFERENCE_APP_VERSION, null);
        // A version that was never saved is shown as "-".
        if(appVersion == null) appVersion = "-";
        return appVersion;
    }

    public static void setAppVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The value is whatever EventTracker.getAppVersion reports at the time of the call, so it
        // must be called again to refresh it.
        editor.putString(PREFERENCE_APP_VERSION, EventTracker.getAppVersion(context));
        editor.commit();
    }



}
