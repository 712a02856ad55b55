/*
 * Persists the app's settings and the in-flight download bookkeeping in Android SharedPreferences,
 * through static getter and setter pairs that each open the file they need. An app-wide file holds
 * device-level values such as the client id, dev mode, storage limits and download records. It
 * also holds the name of a second, per-user file, which getUserPreferences opens for session keys,
 * credentials, overlays and other per-user flags. Switching users therefore means calling
 * setUserPreferencesName (directly or through setUserKey) before the per-user setters, or the
 * writes land in the previous user's file. Every write uses commit(), so the write happens
 * synchronously on the calling thread and its boolean result is ignored.
 */
package com.telnelio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.telnelio.R;
import com.telnelio.fragment.ModuleInfoFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Preferences {

	/**
	 * Name of the app-wide preferences file; it is opened for device-level settings and for the
	 * pointer to the current per-user file.
	 */
	private static final String PREFERENCES_NAME = "com.telnelio.PREFERENCES_NAME";
	private static final String PREFERENCE_FIRST_VIEW = "com.telnelio.PREFERENCE_FIRST_VIEW";
	private static final String PREFERENCE_CLIENT_ID = "com.telnelio.PREFERENCES_CLIENT_ID";
    private static final String PREFERENCES_DEV_MODE = "com.telnelio.PREFERENCES_DEV_MODE";
    private static final String PREFERENCE_SCREEN_WIDTH = "com.telnelio.PREFERENCE_SCREEN_WIDTH";
    private static final String PREFERENCE_APP_VERSION = "com.telnelio.PREFERENCE_APP_VERSION";

	/**
	 * Download-record key prefixes: each is joined with " - " and either a download id or a module
	 * key to form one key per download in the app-wide file.
	 */
	private static final String PREFERENCE_DOWNLOAD_CURRICULUM_KEY = "com.telnelio.PREFERENCE_DOWNLOAD_CURRICULUM_KEY";
	private static final String PREFERENCE_DOWNLOAD_COURSE_KEY = "com.telnelio.PREFERENCE_DOWNLOAD_COURSE_KEY";
	private static final String PREFERENCE_DOWNLOAD_CHAPTER_KEY = "com.telnelio.PREFERENCE_DOWNLOAD_CHAPTER_KEY";
	private static final String PREFERENCE_DOWNLOAD_MODULE_KEY = "com.telnelio.PREFERENCE_DOWNLOAD_MODULE_KEY";
	private static final String PREFERENCE_DOWNLOAD_ASSIGNMENT_KEY = "com.telnelio.PREFERENCE_DOWNLOAD_ASSIGNMENT_KEY";
	private static final String PREFERENCE_ASSIGNMENT_ACTION = "com.telnelio.PREFERENCE_ASSIGNMENT_ACTION";
	private static final String PREFERENCE_DOWNLOADING_MODULE = "com.telnelio.DOWNLOADING_MODULE";
	private static final String PREFERENCE_DOWNLOAD_ID = "com.telnelio.PREFERENCE_DOWNLOAD_ID";
	private static final String PREFERENCE_DOWNLOADING_USER_KEY = "com.telnelio.PREFERENCE_DOWNLOADING_USER_KEY";
	private static final String PREFERENCE_COLOR_BLIND_MODE = "com.telnelio.PREFERENCE_COLOR_BLIND_MODE";
	private static final String PREFERENCE_MODULES_OVERLAY = "com.telnelio.PREFERENCE_MODULES_OVERLAY";
	private static final String PREFERENCE_EXTERNAL_AUTH = "com.telnelio.PREFERENCE_EXTERNAL_AUTH";
	private static final String PREFERENCE_ONE_ANSWER_PART_SURE_FEATURE = "com.telnelio.PREFERENCE_ONE_ANSWER_PART_SURE_FEATURE";
	private static final String PREFERENCE_OVERALL_PROGRESS_OVERLAY = "com.telnelio.PREFERENCE_OVERALL_PROGRESS_OVERLAY";
	private static final String PREFERENCE_QUESTION_OVERLAY = "com.telnelio.PREFERENCE_QUESTION_OVERLAY_2";
	private static final String PREFERENCE_QUESTION_ASSESSMENT_OVERLAY = "com.telnelio.PREFERENCE_QUESTION_ASSESSMENT_OVERLAY";
	private static final String PREFERENCE_IMAGE_OVERLAY = "com.telnelio.PREFERENCE_IMAGE_OVERLAY";
	private static final String PREFERENCE_DELETE_OVERLAY = "com.telnelio.PREFERENCE_DELETE_OVERLAY";
    private static final String PREFERENCE_SHOW_RATE_US = "com.telnelio.PREFERENCE_SHOW_RATE_US";

	private static final String PREFERENCE_COURSES_VIEW_MODE = "com.telnelio.COURSES_VIEW_MODE";
	private static final String PREFERENCE_REGISTRATION_VIEW_MODE = "com.telnelio.REGISTRATION_VIEW_MODE";

    /**
     * Account and user keys live in the per-user file, so their values depend on which user file
     * is currently selected.
     */
    private static final String PREFERENCE_ACCOUNT_KEY = "com.telnelio.PREFERENCE_ACCOUNT_KEY";
    private static final String PREFERENCE_USER_KEY = "com.telnelio.PREFERENCE_USER_KEY";

	private static final String PREFERENCE_LOCALE = "com.telnelio.PREFERENCE_LOCALE";

    private static final String PREFERENCE_CHEAT_MODE = "com.telnelio.PREFERENCE_CHEAT_MODE";

	private static final String PREFERENCE_3G_ALERTS = "com.telnelio.PREFERENCE_3G_ALERTS";
	private static final String PREFERENCE_USE_STORAGE_MAX = "com.telnelio.PREFERENCE_USE_STORAGE_MAX";
	private static final String PREFERENCE_STORAGE_MAX = "com.telnelio.PREFERENCE_STORAGE_MAX";
	private static final String PREFERENCE_SHOW_NOTIFICATION = "com.telnelio.PREFERENCE_SHOW_NOTIFICATION";
	private static final String PREFERENCE_QUIT_REVIEW = "com.telnelio.PREFERENCE_QUIT_REVIEW";
	private static final String PREFERENCE_TIP_PUT_ROUND = "com.telnelio.PREFERENCE_TIP_THREE_SHOW";

	/**
	 * Session, authorization and login values below are all read and written through
	 * getUserPreferences, never the app-wide file.
	 */
	private static final String PREFERENCE_SESSION_KEY = "com.telnelio.PREFERENCE_SESSION_KEY";
    private static final String PREFERENCE_AUTHORIZATION = "com.telnelio.PREFERENCE_AUTHORIZATION";
	private static final String PREFERENCE_USER_ID = "com.telnelio.PREFERENCE_USER_ID";
    private static final String PREFERENCE_USERNAME = "com.telnelio.PREFERENCE_USERNAME";
	private static final String PREFERENCE_PASSWORD = "com.telnelio.PREFERENCE_PASSWORD";
	private static final String PREFERENCE_ACCOUNT_NAME = "com.telnelio.PREFERENCE_ACCOUNT_NAME";

	/**
	 * These two prefixes carry no package prefix, so their full keys look like
	 * "PREFERENCE_NOTIFICATION_ID - m1".
	 */
	private static final String PREFERENCE_DOWNLOAD_LISTENER_HASH = "PREFERENCE_DOWNLOAD_LISTENER_HASH";
	private static final String PREFERENCE_NOTIFICATION_ID = "PREFERENCE_NOTIFICATION_ID";
	/**
	 * Name of a third preferences file used only by setRequestRunning and getRequestRunning, keyed
	 * directly by assignment key.
	 */
	private static final String PREFERENCES_REQUESTS = "com.telnelio.REQUESTS";

    private static final String sDomain = "com.telnelio.";

    /**
     * Combined with an assignment key with no separator, for example "PREFERENCE_CONGRATULATEDa7".
     */
    private static final String PREFERENCE_CONGRATULATED = "PREFERENCE_CONGRATULATED";
    /**
     * Key in the app-wide file whose value names the per-user preferences file that
     * getUserPreferences opens.
     */
    private static String USER_PREFERENCES_NAME = "com.telnelio.USER_PREFERENCES_NAME";

	private static final String PREFERENCE_UPDATE_CHECK = "PREFERENCE_UPDATE_CHECK";
	private static final String PREFERENCE_SESSION_EXPIRED_CHECK = "PREFERENCE_SESSION_EXPIRED_CHECK";

    private static final String PREFERENCE_CREDENTIAL_NAME = "com.telnelio.PREFERENCE_CREDENTIAL_NAME";
	private static final String PREFERENCE_CREDENTIAL_PASSWORD = "com.telnelio.PREFERENCE_CREDENTIAL_PASSWORD";

	private static final String PREFERENCE_UPGRADED = "PREFERENCE_UPGRADED";

	/**
	 * Returns true only on the first call after install or after setFirstTimeAppOpened, and flips
	 * the stored flag to false in the same call. For example, two calls in a row return true, then
	 * false.
	 */
	public static boolean firstTimeAppOpened(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		boolean result = preferences.getBoolean(PREFERENCE_FIRST_VIEW, true);
		// The write happens only when the flag was still true, so later calls are pure reads.
		if (result) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(PREFERENCE_FIRST_VIEW, false);
			edit.commit();
		}
		return result;
	}

	/**
	 * Re-arms firstTimeAppOpened so that its next call returns true again.
	 */
	public static void setFirstTimeAppOpened(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(PREFERENCE_FIRST_VIEW, true);
		edit.commit();
	}

	/**
	 * Reads the client id as a string and parses it. The resource string R.string.client_id is
	 * used only when the stored value, or the default constant, is null.
	 */
	public static Integer getClientId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String preference = preferences.getString(PREFERENCE_CLIENT_ID, Constants.INVALID_CLIENT_ID);
		if (preference == null) {
			Resources resources = context.getResources();
			preference = resources.getString(R.string.client_id);
		}
		// Integer.parseInt throws NumberFormatException when the stored or resource text is not a
		// decimal integer, so setClientId must be given numeric text.
		return Integer.parseInt(preference);
	}

	public static void setClientId(Context context, final String clientId) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(PREFERENCE_CLIENT_ID, clientId);
		edit.commit();
	}

    /**
     * Resolves the current user's preferences in two steps: it reads the file name stored under
     * USER_PREFERENCES_NAME in the app-wide file, then opens the file with that name.
     */
    public final static SharedPreferences getUserPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The name is null when setUserPreferencesName has never been called, and the result then
        // depends on how the platform handles a null file name.
        return context.getSharedPreferences(preferences.getString(USER_PREFERENCES_NAME, null), Context.MODE_PRIVATE);
    }

	/**
	 * Selects which per-user file every later per-user getter and setter uses; the name is usually
	 * a username, as setUserKey shows.
	 */
	public final static void setUserPreferencesName(Context context, final String name) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_PREFERENCES_NAME, name);
		editor.commit();
	}

	public static boolean isExternalAuthentication(Context context) {
		return getUserPreferences(context).getBoolean(PREFERENCE_EXTERNAL_AUTH, false);
	}

	public final static void setExternalAuthentication(Context context, final boolean externalAuthentication) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putBoolean(PREFERENCE_EXTERNAL_AUTH, externalAuthentication);
		editor.commit();
	}

	public static boolean hasOneAnswerPartSureFeature(Context context) {
		return getUserPreferences(context).getBoolean(PREFERENCE_ONE_ANSWER_PART_SURE_FEATURE, false);
	}

	public final static void setOneAnswerPartSureFeature(Context context, final boolean oneAnswerPartSureFeature) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putBoolean(PREFERENCE_ONE_ANSWER_PART_SURE_FEATURE, oneAnswerPartSureFeature);
		editor.commit();
	}

	/**
	 * Returns Constants.INVALID_ACCOUNT_KEY when the selected user file holds no account key.
	 */
	public static String getAccountKey(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_ACCOUNT_KEY, Constants.INVALID_ACCOUNT_KEY);
	}

	public final static void setAccountKey(Context context, final String accountKey) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putString(PREFERENCE_ACCOUNT_KEY, accountKey);
		editor.commit();
	}

	public final static String getUserKey(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_USER_KEY, Constants.INVALID_USER_KEY);
	}

	/**
	 * Logs a user in by first pointing the per-user file at username and then writing the
	 * username, account, session and user keys into that newly selected file.
	 */
	public static void setUserKey(Context context, final String username, final String accountKey, final String userKey,
			final String sessionKey) {
		// This must come before getUserPreferences below; reversing the order would write the four
		// keys into the previously selected user's file.
		setUserPreferencesName(context, username);
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putString(PREFERENCE_USERNAME, username);
		editor.putString(PREFERENCE_ACCOUNT_KEY, accountKey);
		editor.putString(PREFERENCE_SESSION_KEY, sessionKey);
		editor.putString(PREFERENCE_USER_KEY, userKey);
		editor.commit();
	}

	/**
	 * Clears authorization in the current user's file, then switches the per-user file to the one
	 * named by Constants.INVALID_CREDENTIAL_NAME and stores invalid markers there.
	 */
	public static void logout(Context context) {
		// This runs first because setUserKey changes which file getUserPreferences opens;
		// afterwards the old user's file could no longer be reached from here.
		resetAuthorization(context);
		setUserKey(context,Constants.INVALID_CREDENTIAL_NAME , Constants.INVALID_ACCOUNT_KEY, Constants.INVALID_USER_KEY,
				Constants.INVALID_SESSION_KEY);
	}

	public static String getSessionKey(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_SESSION_KEY, Constants.INVALID_SESSION_KEY);
	}

	public static void setSessionKey(Context context, final String sessionKey) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putString(PREFERENCE_SESSION_KEY, sessionKey);
		editor.commit();
	}

    /**
     * Returns the stored authorization value, or null after resetAuthorization or before any
     * setAuthorization.
     */
    public static String getAuthorization(Context context) {
        return getUserPreferences(context).getString(PREFERENCE_AUTHORIZATION, null);
    }

	public static void resetAuthorization(Context context) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		// On Android, putString with a null value removes the key, so getAuthorization falls back
		// to its null default.
		editor.putString(PREFERENCE_AUTHORIZATION, null);
		editor.commit();
	}

	public static void setAuthorization(Context context, final String token) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		// The stored value is whatever ConfigUtils.getAuthorization builds from the token, not the
		// raw token itself.
		editor.putString(PREFERENCE_AUTHORIZATION, ConfigUtils.getAuthorization(context, token));
		editor.commit();
	}

    public static String getUserId(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_USER_ID, null);
    }

	public static void setUserId(Context context, final String userId) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putString(PREFERENCE_USER_ID, userId);
		editor.commit();
	}

    public static String getUsername(Context context) {
        return getUserPreferences(context).getString(PREFERENCE_USERNAME, null);
    }

    public static void setUsername(Context context, final String username) {
    	SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putString(PREFERENCE_USERNAME, username);
		editor.commit();
    }

    public static String getPassword(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_PASSWORD, null);
    }

	public static void setPassword(Context context, final String password) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putString(PREFERENCE_PASSWORD, password);
		editor.commit();
	}

    public static String getAccountName(Context context) {
        return getUserPreferences(context).getString(PREFERENCE_ACCOUNT_NAME, null);
    }


	public static void setAccountName(Context context, final String accountName) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putString(PREFERENCE_ACCOUNT_NAME, accountName);
		editor.commit();
	}

 	/**
 	 * Takes an arbitrary caller-built key and uses it directly in the per-user file, so that key
 	 * must not match any of this class's own key strings.
 	 */
 	public static boolean getModuleIntroStatus(Context context, final String key) {
		return getUserPreferences(context).getBoolean(key, false);
	}

	public static void setModuleIntroStatus(Context context, final String key, final boolean status) {
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putBoolean(key, status);
		editor.commit();
	}

	/**
	 * Reads the per-user tip flag, which defaults to false until setTipPutRoundStatus stores a
	 * value.
	 */
	public static boolean getTipPutRoundStatus(Context context, boolean dummy){
		return getUserPreferences(context).getBoolean(PREFERENCE_TIP_PUT_ROUND, false);
	}

	public static void setTipPutRoundStatus(Context context, final boolean status){
		SharedPreferences.Editor editor = getUserPreferences(context).edit();
		editor.putBoolean(PREFERENCE_TIP_PUT_ROUND, status);
		editor.commit();
	}

	/**
	 * Dev mode is stored in the app-wide file, so it is shared by every user on the device and
	 * defaults to false.
	 */
	public static Boolean getDevMode(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREFERENCES_DEV_MODE, Boolean.FALSE);
	}

	public static void setDevMode(Context context, Boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(PREFERENCES_DEV_MODE, value);
		edit.commit();
	}

	/**
	 * Returns 0 when setScreenWidth has never run, so callers must treat 0 as unknown rather than
	 * as a real width.
	 */
	public static int getScreenWidth(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getInt(PREFERENCE_SCREEN_WIDTH, 0);
	}

	public static void setScreenWidth(Context context, int value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(PREFERENCE_SCREEN_WIDTH, value);
		edit.commit();
	}

	/**
	 * Returns "-" instead of null when no version has been recorded yet.
	 */
	public static String getAppVersion(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String preference = preferences.getString(PREFERENCE_APP_VERSION, null);
		if (preference == null) {
			preference = "-";
		}
		return preference;
	}

	/**
	 * Stores the version string reported by EventTracker for this context.
	 */
	public static void setAppVersion(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(PREFERENCE_APP_VERSION, EventTracker.getAppVersion(context));
		edit.commit();
	}

    /**
     * Defaults to true, so the per-user prompt flag reads as set until setShowRateUs(false) is
     * called.
     */
    public static Boolean getShowRateUs(Context context) {
        return getUserPreferences(context).getBoolean(PREFERENCE_SHOW_RATE_US, true);
    }


    public static void setShowRateUs(Context context, boolean status) {
		SharedPreferences.Editor edit = getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_SHOW_RATE_US, status);
		edit.commit();
    }

	/**
	 * Falls back to the string "CoursesGridFragment" when the user has not chosen a mode.
	 */
	public static String getCoursesViewMode(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_COURSES_VIEW_MODE, "CoursesGridFragment");
	}

	public static void setCoursesViewMode(Context context, String className) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putString(PREFERENCE_COURSES_VIEW_MODE, className);
		edit.commit();
	}

	public static String getRegistrationViewMode(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_REGISTRATION_VIEW_MODE, "RegistrationsGridFragment");
	}

	public static void setRegistrationViewMode(Context context, String className) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putString(PREFERENCE_REGISTRATION_VIEW_MODE, className);
		edit.commit();
	}

	public static boolean isColorBlindMode(Context context){
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_COLOR_BLIND_MODE, false);
	}

	public static void setColorBlindMode(Context context, boolean status) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_COLOR_BLIND_MODE, status);
		edit.commit();
	}

	/**
	 * This flag and the overlay flags that follow all default to true, meaning "show it", until
	 * the matching setter stores false in the per-user file.
	 */
	public static boolean isFirstTimeInModules(Context context){
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_MODULES_OVERLAY, true);
	}

	public static void setFirstTimeInModules(Context context, boolean status) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_MODULES_OVERLAY, status);
		edit.commit();
	}

	public static boolean isFirstTimeInOverallProgress(Context context){
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_OVERALL_PROGRESS_OVERLAY, true);
	}

	public static void setFirstTimeInOverallProgress(Context context, boolean status) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_OVERALL_PROGRESS_OVERLAY, status);
		edit.commit();
	}

	public static boolean isDeleteOverlay(Context context){
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_DELETE_OVERLAY, true);
	}

	public static void setDeleteOverlay(Context context, boolean status) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_DELETE_OVERLAY, status);
		edit.commit();
	}

	public static boolean isFirstAnsweredQuestion(Context context) {
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_QUESTION_OVERLAY, true);
	}

	public static void setFirstAnsweredQuestion(Context context, boolean status) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_QUESTION_OVERLAY, status);
		edit.commit();
	}

	public static boolean isFirstAssessmentQuestion(Context context) {
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_QUESTION_ASSESSMENT_OVERLAY, true);
	}

	public static void setFirstAssessmentQuestion(Context context, boolean status) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_QUESTION_ASSESSMENT_OVERLAY, status);
		edit.commit();
	}

	public static boolean isFirstViewedImage(Context context) {
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_IMAGE_OVERLAY, true);
	}

	public static void setFirstViewedImage(Context context, boolean status) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_IMAGE_OVERLAY, status);
		edit.commit();
	}

	/**
	 * Returns null when no locale has been stored for the current user.
	 */
	public static String getLocale(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_LOCALE, null);
	}

	public static void setLocale(Context context, String locale) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putString(PREFERENCE_LOCALE, locale);
		edit.commit();
	}

	/**
	 * 3G alerts default to on for a user who has never changed the setting.
	 */
	public static boolean get3gAlert(Context context){
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_3G_ALERTS, true);
	}

	public static void set3gAlert(Context context, boolean status) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_3G_ALERTS, status);
		edit.commit();
	}

    public static boolean getCheatMode(Context context) {
        return getUserPreferences(context).getBoolean(PREFERENCE_CHEAT_MODE, false);
    }

	public static void setCheatMode(Context context, boolean status) {
		SharedPreferences.Editor edit = getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_CHEAT_MODE, status);
		edit.commit();
	}

	/**
	 * The storage-limit switch and value live in the app-wide file, not the per-user one, so they
	 * apply to all users.
	 */
	public static boolean getUseStorageMax(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(PREFERENCE_USE_STORAGE_MAX, false);
	}

	public static void setUseStorageMax(Context context, boolean status) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(PREFERENCE_USE_STORAGE_MAX, status);
		edit.commit();
	}

	/**
	 * Returns -1 when no limit has been stored; the setter's parameter is a byte count.
	 */
	public static long getStorageMax(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getLong(PREFERENCE_STORAGE_MAX, -1L);
	}

	public static void setStorageMax(Context context, long maxBytes) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		edit.putLong(PREFERENCE_STORAGE_MAX, maxBytes);
		edit.commit();
	}

	/**
	 * Kept as a string in the app-wide file, with a null default.
	 */
	public static String getShowNotification(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getString(PREFERENCE_SHOW_NOTIFICATION, null);
	}

	public static void setShowNotification(Context context, String status) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(PREFERENCE_SHOW_NOTIFICATION, status);
		edit.commit();
	}

	public static boolean getQuitReview(Context context) {
		return getUserPreferences(context).getBoolean(PREFERENCE_QUIT_REVIEW, false);
	}

	public static void setQuitReview(Context context, boolean status) {
		SharedPreferences.Editor edit = getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_QUIT_REVIEW, status);
		edit.commit();
	}

	/**
	 * Records one download under two indexes. The content keys (course, curriculum, chapter,
	 * module, assignment) are keyed by download id, so a finished download id can be mapped back
	 * to its content. The download id, action, notification id, user key and listener hash are
	 * keyed by module key, so a module can find its running download.
	 */
	public static void putDownloadInfo(final Context context, final String curriculumKey, final String moduleKey, final String assignmentKey, final int notificationId, final String downloadingUserKey, final long downloadId, final ModuleInfoFragment.Action action, final String listenerHash, final String chapterKey, final String courseKey) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		// With downloadId 42, this key is "com.telnelio.PREFERENCE_DOWNLOAD_COURSE_KEY - 42"; the
		// long is turned into decimal text by concatenation.
		edit.putString(PREFERENCE_DOWNLOAD_COURSE_KEY + " - " +downloadId, courseKey);
		edit.putString(PREFERENCE_DOWNLOAD_CURRICULUM_KEY + " - " +downloadId, curriculumKey);
		edit.putString(PREFERENCE_DOWNLOAD_CHAPTER_KEY + " - " +downloadId, chapterKey);
		edit.putString(PREFERENCE_DOWNLOAD_MODULE_KEY + " - " +downloadId, moduleKey);
		edit.putString(PREFERENCE_DOWNLOAD_ASSIGNMENT_KEY + " - " +downloadId, assignmentKey);
		// The reverse index: module "m1" maps to download id 42 under
		// "com.telnelio.PREFERENCE_DOWNLOAD_ID - m1".
		edit.putLong(PREFERENCE_DOWNLOAD_ID + " - " +moduleKey, downloadId);
		edit.putString(PREFERENCE_ASSIGNMENT_ACTION + " - " + moduleKey, action.name());
		// action.name() above and this notification id are both read back later by module key;
		// action must be non-null, or name() throws NullPointerException.
		edit.putInt(PREFERENCE_NOTIFICATION_ID + " - " + moduleKey, notificationId);
		edit.putString(PREFERENCE_DOWNLOADING_USER_KEY+ " - " + moduleKey, downloadingUserKey);
		edit.putString(PREFERENCE_DOWNLOAD_LISTENER_HASH+ " - " + moduleKey, listenerHash);
		edit.commit();
	}

	/**
	 * Removes a module's download record, using the module key to recover the download id that
	 * indexes the id-keyed entries.
	 */
	public static void removeDownloadInfo(Context context, String moduleKey) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		// This read uses the committed file, not the editor, so it still sees the id even though
		// the same key is removed below. If no record exists it yields -1, and the id-keyed
		// removals then target keys ending in " - -1".
		final Long downloadId = getDownloadId(context, moduleKey);
		// Only the assignment and module entries are removed from the download-id index here,
		// together with all five entries keyed by module.
		edit.remove(PREFERENCE_DOWNLOAD_ASSIGNMENT_KEY + " - " +downloadId);
		edit.remove(PREFERENCE_DOWNLOAD_MODULE_KEY + " - " +downloadId);
		edit.remove(PREFERENCE_DOWNLOAD_ID + " - " +moduleKey);
		edit.remove(PREFERENCE_ASSIGNMENT_ACTION + " - " +moduleKey);
		edit.remove(PREFERENCE_NOTIFICATION_ID + " - " + moduleKey);
		edit.remove(PREFERENCE_DOWNLOADING_USER_KEY+ " - " + moduleKey);
		edit.remove(PREFERENCE_DOWNLOAD_LISTENER_HASH+ " - " + moduleKey);
		edit.commit();
	}

	/**
	 * Returns -1 when no download is recorded for the module.
	 */
	public static long getDownloadId(Context context, String moduleKey) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(PREFERENCE_DOWNLOAD_ID + " - " +moduleKey, -1);
	}

	/**
	 * Takes the module key before the context, unlike the other getters, and returns -1 when no
	 * record exists.
	 */
	public static int getNotificationId(String moduleKey, Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(PREFERENCE_NOTIFICATION_ID+ " - " +moduleKey, -1);
	}

	public static String getDownloadingUserKey(Context context, String moduleKey) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_DOWNLOADING_USER_KEY+ " - " +moduleKey, null);
	}

	/**
	 * Replaces only the listener hash of an existing record without touching the other download
	 * fields.
	 */
	public static void putDownloadListenerHash(Context context, String moduleKey, String hash) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(PREFERENCE_DOWNLOAD_LISTENER_HASH+ " - " +moduleKey, hash);
		edit.commit();
	}

	public static String getDownloadListenerHash(Context context, String moduleKey) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_DOWNLOAD_LISTENER_HASH+ " - " +moduleKey, null);
	}

	/**
	 * This getter and the following ones map a download id back to the content recorded by
	 * putDownloadInfo, and return null once the entry is missing.
	 */
	public static String getDownloadCurriculumKey(Context context, long downloadId) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_DOWNLOAD_CURRICULUM_KEY+ " - " +downloadId, null);
	}

	public static String getDownloadModuleKey(Context context, long downloadId) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_DOWNLOAD_MODULE_KEY+ " - " +downloadId, null);
	}

	public static String getDownloadAssignmentKey(Context context, long downloadId) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_DOWNLOAD_ASSIGNMENT_KEY+ " - " +downloadId, null);
	}

	public static String getDownloadChapterKey(Context context, long downloadId) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_DOWNLOAD_CHAPTER_KEY+ " - " +downloadId, null);
	}

	public static String getDownloadCourseKey(Context context, long downloadId) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_DOWNLOAD_COURSE_KEY+ " - " +downloadId, null);
	}

	/**
	 * Marks an assignment as downloading with a flag in the app-wide file; the flag stays set
	 * until removeDownloadingModule deletes it.
	 */
	public static void putDownloadingModule(final Context context, String assignmentKey) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(PREFERENCE_DOWNLOADING_MODULE + " - " +assignmentKey, true);
		edit.commit();
	}

	/**
	 * Returns false both for an assignment that was never marked and for one whose mark was
	 * removed.
	 */
	public static boolean getDownloadingModule(final Context context, String assignmentKey) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(PREFERENCE_DOWNLOADING_MODULE + " - " +assignmentKey, false);
	}

	public static void removeDownloadingModule(final Context context, String assignmentKey) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		edit.remove(PREFERENCE_DOWNLOADING_MODULE + " - " +assignmentKey);
		edit.commit();
	}

	/**
	 * Reads the action under the same prefix that putDownloadInfo uses with a module key and
	 * putAssignmentAction uses with an assignment key, so the argument must be whichever key the
	 * action was stored under.
	 */
	public static ModuleInfoFragment.Action getAssignmentAction(final Context context, String assignmentKey) {
		String action = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PREFERENCE_ASSIGNMENT_ACTION + " - " +assignmentKey, null);
		if (action != null) {
			// valueOf throws IllegalArgumentException if the stored text no longer names an Action
			// constant.
			return ModuleInfoFragment.Action.valueOf(action);
		}
		return null;
	}

	/**
	 * For the v1 classes: selects an old user context (see OldPreferences.setUserId) and stores
	 * its credential name and account with it.
	 */
	public static void setUserId(Context context, String credentialName, String accountId, Integer id,
			String userId, String token) {
		// setCredentialName and setAccountKey below write to whichever per-user file
		// getUserPreferences resolves after this call returns.
		OldPreferences.setUserId(context, id, userId, token);
		setCredentialName(context, credentialName);
		setAccountKey(context, accountId);
	}

	/**
	 * For the v1 classes: stores the action started for an assignment, read back by
	 * getAssignmentAction. The id of the request that started it is not kept.
	 */
	public static void putAssignmentAction(final Context context, String assignmentKey,
			ModuleInfoFragment.Action action, int requestId) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		// Uses the same key format as putDownloadInfo's action entry, so this overwrites that
		// entry when assignmentKey equals a module key.
		edit.putString(PREFERENCE_ASSIGNMENT_ACTION + " - " + assignmentKey, action.name());
		edit.commit();
	}

	/**
	 * Deletes the stored action, after which getAssignmentAction returns null for this key.
	 */
	public static void removeAssignmentAction(final Context context, String assignmentKey) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		edit.remove(PREFERENCE_ASSIGNMENT_ACTION + " - " + assignmentKey);
		edit.commit();
	}

	/**
	 * Tracks one running flag per assignment key in the separate requests file; storing false
	 * keeps the key with a false value rather than removing it.
	 */
	public static void setRequestRunning(Context context, String assignmentKey, boolean run) {
		SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_REQUESTS, Context.MODE_PRIVATE).edit();
		edit.putBoolean(assignmentKey, run);
		edit.commit();
	}

	/**
	 * Returns false for any assignment key that was never flagged.
	 */
	public static boolean getRequestRunning(Context context, String assignmentKey) {
		return context.getSharedPreferences(PREFERENCES_REQUESTS, Context.MODE_PRIVATE).getBoolean(assignmentKey, false);
	}

	/**
	 * Returns false until setCongratulated stores true for this assignment in the current user's
	 * file.
	 */
	public static boolean wasCongratulated(Context context, String assignmentKey) {
		return getUserPreferences(context).getBoolean(PREFERENCE_CONGRATULATED + assignmentKey, false);
	}

	public static void setCongratulated(Context context, String assignmentKey, boolean value) {
		SharedPreferences.Editor edit = getUserPreferences(context).edit();
		edit.putBoolean(PREFERENCE_CONGRATULATED + assignmentKey, value);
		edit.commit();
	}

	/**
	 * Parses the stored text back into a Date and returns null if parsing fails, after printing
	 * the stack trace.
	 */
	public static Date getCheckUpdateDate(Context context) {
		SharedPreferences preferences = getUserPreferences(context);
		// Both format and parse use the device's default locale and time zone, so stored times are
		// local wall-clock text without a zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// When the user has no stored check, the 1990 default is returned, so it is earlier than
		// any date the app records.
		String strDate = preferences.getString(PREFERENCE_UPDATE_CHECK, "1990-01-01 01:00:00");
		Date updateCheck = null;
		try {
			updateCheck = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return updateCheck;
	}

	/**
	 * Stores the date to whole-second precision, so milliseconds are lost: 12:00:00.750 is read
	 * back as 12:00:00.
	 */
	public static void setCheckUpdateDate(Context context, Date checkUpdateDate) {
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(PREFERENCE_UPDATE_CHECK, sdf.format(checkUpdateDate));
		edit.commit();
	}

	/**
	 * Same parsing and 1990 default as getCheckUpdateDate, but for the session-expiry check key.
	 */
	public static Date getSessionExpiredCheck(Context context) {
		SharedPreferences preferences = getUserPreferences(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = preferences.getString(PREFERENCE_SESSION_EXPIRED_CHECK, "1990-01-01 01:00:00");
		Date updateCheck = null;
		try {
			updateCheck = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return updateCheck;
	}

	/**
	 * Same seconds-only formatting as setCheckUpdateDate; sessionExpiredCheck must be non-null, or
	 * format throws.
	 */
	public static void setSessionExpiredCheck(Context context, Date sessionExpiredCheck) {
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(PREFERENCE_SESSION_EXPIRED_CHECK, sdf.format(sessionExpiredCheck));
		edit.commit();
	}

    /**
     * Returns the literal "INVALID" rather than null when no credential name is stored.
     */
    public static String getCredentialName(Context context) {
    	return getUserPreferences(context).getString(PREFERENCE_CREDENTIAL_NAME, "INVALID");
    }

	public static void setCredentialName(Context context, String username) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putString(PREFERENCE_CREDENTIAL_NAME, username);
		edit.commit();
	}

	/**
	 * Like getCredentialName, returns "INVALID" when nothing is stored for the current user.
	 */
	public static String getCredentialPassword(Context context) {
		return getUserPreferences(context).getString(PREFERENCE_CREDENTIAL_PASSWORD, "INVALID");
	}

	public static void setCredentialPassword(Context context, String password) {
		SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
		edit.putString(PREFERENCE_CREDENTIAL_PASSWORD, password);
		edit.commit();
	}

	/**
	 * Per-user flag that defaults to false until setAppUpgraded stores a value.
	 */
	public static boolean getAppUpgraded(Context context){
		SharedPreferences preferences = Preferences.getUserPreferences(context);
		return preferences.getBoolean(PREFERENCE_UPGRADED, false);
	}

    public static void setAppUpgraded(Context context, boolean status) {
        SharedPreferences.Editor edit = Preferences.getUserPreferences(context).edit();
        edit.putBoolean(PREFERENCE_UPGRADED, status);
        edit.commit();
    }
}
