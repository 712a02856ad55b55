/*
 * Sends the app's usage analytics to Segment and holds the shared event names, property names,
 * screen tags and duration or size buckets that callers pass in. An activity calls onScreenCreate
 * first, which builds one static Analytics client whose requests go to a configured base URL.
 * After that, onScreenStart records screen views and tagEvent records events. Each tagEvent hands
 * its arguments to a TrackingTask, which adds user identity and the application name before it
 * calls track. Bucket turns a raw number into a range label, and the version helpers read the
 * package's own PackageInfo.
 */
package com.telnelio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.telnelio.activity.BaseActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

public class EventTracker {
    private static final String LOG_TAG = "EventTracker";

    /**
     * Passed as the category argument of every Segment screen call, with the screen tag as the
     * name.
     */
    public static final String SCREEN = "screen";
    // Mixpanel instance
    public static MixpanelAPI mMixpanel;
    // Instance of Segment.io analytics
    public static Analytics mAnalytics;

    // Event names
    public static final String EVENT_SESSION_EXPIRED = "Expired Learning Session";
    public static final String EVENT_LOGOUT = "Completed Learning Session";
    public static final String EVENT_LOGIN_ATTEMPTED = "Attempted Login";
    public static final String EVENT_LOGGED_IN = "Started Learning Session";
    public static final String EVENT_LOGIN_ERROR = "Login Error";
    public static final String EVENT_REVIEWED_MODULE = "Reviewed Module";
    public static final String EVENT_REVIEWED_QUESTION = "Reviewed Question";
    public static final String EVENT_ASSIGNMENT_STARTED = "Started Assignment";
    public static final String EVENT_ASSIGNMENT_FINISHED = "Completed Assignment";
    public static final String EVENT_ROUND_STARTED = "Started Round";
    public static final String EVENT_ROUND_FINISHED = "Completed Round";
    public static final String EVENT_ROUND_ABANDONED = "Round Abandoned";
    public static final String EVENT_ROUND_REVIEW_STARTED = "Round Review Started";
    public static final String EVENT_ROUND_REVIEW_ABANDONED = "Round Review Abanadoned";
    public static final String EVENT_QUESTION_ASKED = "Asked Question";
    public static final String EVENT_QUESTION_ANSWERED = "Answered Question";
    public static final String EVENT_OPENED_ADDITIONAL_INFO = "Opened Additional Learning";
    public static final String EVENT_VIDEO_LAUNCHED = "Launched Video";
    public static final String EVENT_SOUND_LAUNCHED = "Launched Audio";
    public static final String EVENT_MODULE_DOWNLOAD_STARTED = "Module Download Started";
    public static final String EVENT_MODULE_DOWNLOAD_FINISHED = "Module Download Finished";
    public static final String EVENT_MODULE_DOWNLOAD_CANCELLED = "Module Download Cancelled";
    public static final String EVENT_UPDATED = "Updated Application";
    public static final String EVENT_INSTALLED = "Installed Application";
    public static final String EVENT_MODULE_DOWNLOAD_FAILED = "Module Download Failed";
    public static final String EVENT_MODULE_DOWNLOAD_DELETED = "Module Download Deleted";
    public static final String EVENT_READ_MEDIA = "Read Media";
    public static final String EVENT_FIRST_TIME = "First Time";
    public static final String EVENT_RESPONSE_REQUEST = "Response Request";
    public static final String EVENT_QUESTION_SUBMITTED = "Submitted Answer";
    public static final String EVENT_IMAGE_VIEWED = "Viewed Image";
    public static final String EVENT_LINK_OPENED = "Opened Link";

    // Event properties
    public static final String USERNAME = "Username";
    public static final String USER_ID = "UserId";
    public static final String MODULE_NAME = "Module Name";
    public static final String MODULE_SIZE = "Module Size";
    public static final String CHAPTER_NAME = "Chapter Name";
    public static final String COURSE_NAME = "Course Name";
    public static final String CURRICULA_NAME = "Curricula Name";
    public static final String RESULT = "Result";
    public static final String ERROR_MESSAGE = "Error Message";
    public static final String ERROR_COUNTER = "Error Counter";
    public static final String URL = "URL";
    public static final String APPLICATION = "Application";
    public static final String REMEMBER_PASSWORD = "Remember Password";
    public static final String ROUND_NUMBER = "Round Number";
    public static final String TOTAL_SIZE = "Storage Used";
    public static final String APP_VERSION_LAST = "Application Last Version";
    public static final String APP_VERSION_NEW = "Application New Version";
    public static final String APP_VERSION = "Application Version";
    public static final String APP_RELEASE = "Application Release";
    public static final String QUESTION_ID = "Question Id";
    public static final String QUESTION_ORDER  = "Question Order";
    public static final String IS_CORRECT = "Is Correct";
    public static final String MANUAL = "Manual";
    public static final String REAL_TIME = "Real Time";
    public static final String TIME_SPENT = "Time Spent";
    public static final String QUESTION_CORRECTNESS = "Answer Correctness";
    public static final String FIRST_TIME_ANSWER = "Is First Time Answer";
    public static final String CONNECTION_TYPE = "Connection Type";
    public static final String DEVICE_HEIGHT_PX = "Height Pixels";
    public static final String DEVICE_WIDTH_PX = "Width Pixels";
    public static final String DEVICE_DENSITY = "Device Density";
    public static final String ASSIGNMENT_TYPE = "Assignment Type";
    public static final String ASSIGNMENT_STATUS = "Assigment Status";
    public static final String LOCATION = "Location";
    /**
     * Filled with the user key and placed in both the event properties and the identify traits.
     */
    public static final String DISTINCT_ID = "distinct_id";

    // Segment screen names
    public static final String TAG_LOGIN = "Login";
    public static final String TAG_SETTINGS = "Settings";
    public static final String TAG_STORAGE_MANAGER = "StorageManager";
    public static final String TAG_CREDITS = "Credits";
    public static final String TAG_CURRICULA = "Curricula";
    public static final String TAG_COURSES = "Courses";
    public static final String TAG_CHAPTERS = "Chapters";
    public static final String TAG_MODULES = "Modules";
    public static final String TAG_ROUND_REVIEW = "RoundResults";
    public static final String TAG_ASSESSMENT_REVIEW = "AssessmentResults";
    public static final String TAG_AVATAR_MESSAGE = "AvatarMessage";
    public static final String TAG_MODULE_COMPLETE = "ModuleMastered";
    public static final String TAG_QUESTION_MASTERED = "QuestionMastered";
    public static final String TAG_QUESTION = "Question";
    public static final String TAG_ROUND_REVIEW_QUESTION = "RoundReviewQuestion";
    public static final String TAG_ROUND_REVIEW_ADDITIONAL_LEARNING = "RoundReviewAdditionalLearning";
    public static final String TAG_ROUND_REVIEW_EXPLANATION = "RoundReviewExplanation";
    public static final String TAG_MODULE_INTRO = "ModuleIntro";
    public static final String TAG_MODULE_REVIEW = "ModuleReview";
    public static final String TAG_MODULE_REVIEW_ADDITIONAL_LEARNING = "ModuleReviewAdditionalLearning";
    public static final String TAG_MODULE_REVIEW_EXPLANATION = "ModuleReviewExplanation";
    public static final String TAG_GETTING_STARTED = "GettingStarted";
    public static final String TAG_MODULE_DESCRIPTION = "ModuleDescription";
    public static final String TAG_MODULES_WEBVIEW = "ModulesWebView";
    public static final String TAG_MODAL_QUESTION_INTRO = "ModalQuestionIntro";
    public static final String TAG_WEBVIEW = "Webview";
    public static final String TAG_SPLASH = "Splash";

    /**
     * Shared static buckets, each with ten ascending boundaries and a unit suffix. The arrays are
     * held by reference, so changing one changes every label it produces.
     */
    public static Bucket bucketAnwseredQuestion = new Bucket(new int[] {0, 10, 30, 60, 120, 300, 600, 1200, 1800, 3600}, "s");
    public static Bucket bucketReviewedQuestion = new Bucket(new int[] {0, 10, 30, 60, 120, 300, 600, 1200, 1800, 3600}, "s");
    public static Bucket bucketCompleteAssignment = new Bucket(new int[] {0, 10, 30, 60, 120, 240, 480, 720, 1440, 2880}, "m");
    public static Bucket bucketModuleSize = new Bucket(new int[] {0, 1, 2, 5, 10, 20, 30, 50, 70, 100}, "MB");
    public static Bucket bucketTotalStorage = new Bucket(new int[] {0, 10, 20, 30, 60, 100, 300, 600, 1000, 2000}, "MB");

    /**
     * Initializes analytics when activity is created
     * @param context context where activity is
     */
    public static void onScreenCreate(Context context) {
        // The client is built once and kept in a static field for all activities. Later calls skip
        // the builder, so the key and URL read on the first call stay in force until the process
        // ends.
        if (Constants.useSegmentIo(context) && mAnalytics == null) {
            // Build Segment.io instance
            mAnalytics = new Analytics.Builder(context, ConfigUtils.getSegmentIOKey(context))
                    .connectionFactory(new SegmentConnectionFactory(ConfigUtils.getSegmentURL(context))).build();
        }

        // Force Segment.io to send any queued data
        if (Constants.useSegmentIo(context)) {
             // Queued events are flushed only while showRateUs is false. mAnalytics must already
             // exist here, which the block above ensures whenever Segment is enabled.
             if (!Constants.showRateUs(context)) {
                 mAnalytics.flush();
             }
        }
    }

    /**
     * Tracks a screen view for the given activity
     * @param activity base activity, which is screen
     */
    public static void onScreenStart(BaseActivity activity) {
        Log.d(LOG_TAG, activity.getScreenTag());

        // Relies on onScreenCreate having built mAnalytics first, because nothing here creates the
        // client.
        if (Constants.useSegmentIo(activity)) {
            mAnalytics.screen(SCREEN, activity.getScreenTag());
        }
    }

    /**
     * Tracks a screen view for the given screen tag
     * @param screenTag screen tag to track
     */
    public static void onScreenStart(Context context, String screenTag) {
        Log.d(LOG_TAG, screenTag);

        if (Constants.useSegmentIo(context)) {
            mAnalytics.screen(SCREEN, screenTag);
        }
    }

    /**
     * Called when screen is destroyed; nothing to release
     * @param context context of the screen
     */
    public static void onScreenDestroy(Context context) {
    }

    /**
     * Call to track event in Segment analytics
     * it uses async task
     * @param context context to track event
     * @param event event to track
     * @param attributes attributes pairs of name-value
     *                   example: tagEvent(context, "eventName", "key1", "val1", "key2", "val2")
     */
    public static void tagEvent (Context context, String event, String... attributes) {
        // Logging happens even when Segment is off, so the debug log shows every event with its
        // attribute list.
        Log.d(LOG_TAG, event + ": " + Arrays.asList(attributes));
        if (Constants.useSegmentIo(context)) {
            // AsyncTask.execute must be called on the UI thread. The String[] is passed as one
            // Object, so the task receives exactly three parameters: context, event and the
            // attribute array.
            new TrackingTask().execute(context, event, attributes);
        }
    }

    /**
     * Task that tracks events in Segment analytics
     */
    private static class TrackingTask extends AsyncTask<Object, Void, Void> {

        /**
         * Set in doInBackground and read in onPostExecute. Each task instance serves a single
         * event.
         */
        private Context mContext;
        private String mEvent;
        private String[] mAttributes;

        @Override
        protected Void doInBackground(Object... params) {
            // The casts follow the argument order used in tagEvent, so the order there must not
            // change.
            mContext = (Context) params[0];
            mEvent = (String) params[1];
            mAttributes = (String[]) params[2];

            return null;
        }

        /**
         * Runs on the UI thread, so all property building and the track call happen on the main
         * thread, not in the background step.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Properties properties = new Properties();
            Traits traits;

            // Add user id into properties and traits
            if (Preferences.getUserKey(mContext) != null) {
                traits = new Traits();
                properties.put(DISTINCT_ID, Preferences.getUserKey(mContext));
                properties.put(USERNAME, Preferences.getUsername(mContext));
                properties.put(USER_ID, Preferences.getUserKey(mContext));
                traits.put(DISTINCT_ID, Preferences.getUserKey(mContext));
                traits.put(USERNAME, Preferences.getUsername(mContext));
                traits.put(USER_ID, Preferences.getUserKey(mContext));
                mAnalytics.identify(Preferences.getUserKey(mContext), traits, null);
            }
            // Add application name into properties
            properties.put(APPLICATION, ConfigUtils.getApplicationName(mContext));
            // Add other properties pairs of name-value
            for (int i = 0; i < mAttributes.length; i += 2) {
                // Attributes must come as name-value pairs of even length. Each even index i is a
                // name and i + 1 is its value, so an odd count reads past the end of the array.
                properties.put(mAttributes[i], mAttributes[i + 1]);
            }
            mAnalytics.track(mEvent, properties);
        }
    }

    /**
     * Opens Segment's requests at the given base URL in place of Segment's own hosts: for example
     * https://api.segment.io/v1/import goes to BASE/v1/import.
     */
    private static class SegmentConnectionFactory extends ConnectionFactory {

        /**
         * The base URL is joined to the path as is, so a trailing slash on it produces a double
         * slash in the request.
         */
        private final String mBaseUrl;

        SegmentConnectionFactory(String baseUrl) {
            mBaseUrl = baseUrl;
        }

        @Override
        protected HttpURLConnection openConnection(String url) throws IOException {
            // getFile returns the path together with any query string, so Segment's query
            // parameters are kept and only the scheme and host are swapped.
            return super.openConnection(mBaseUrl + new URL(url).getFile());
        }
    }

    /**
     * Labels a number by the half-open range [ranges[i-1], ranges[i]) it falls in. Ranges must be
     * ascending and non-empty.
     */
    public static class Bucket {

        int[] ranges;
        String unit;

        public Bucket(int[] ranges, String unit) {
            this.ranges = ranges;
            this.unit = unit;
        }

        public String getBucket(long time) {

            // Default label for values at or above the last boundary. For bucketAnwseredQuestion,
            // 3600 or more gives "3600s +".
            String bucket = ranges[ranges.length - 1] + unit + " +";
            // Scans for the first boundary above the value, starting at index 1. With
            // bucketAnwseredQuestion, 45 passes 10 and 30 and stops at 60, giving "30 - 60s". A
            // value equal to a boundary moves to the next range: 10 gives "10 - 30s". Any value
            // below ranges[1], negatives included, gives "0 - 10s". Only the upper bound carries
            // the unit.
            for (int i = 1; i < ranges.length; i++) {
                if (time < ranges[i]) {
                    bucket = ranges[i - 1] + " - " + ranges[i] + unit;
                    break;
                }
            }

            return bucket;
        }
    }

    /**
     * Gets application version to analytics
     * @param context context to get application version
     * @return application version, "-" if it has none, null if the package isn't found
     */
    public static String getAppVersion(Context context) {
        // Stays null when the package lookup fails, because the empty catch leaves it unset.
        String versionName = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            // A package without a versionName reports "-", which keeps the result apart from the
            // null case.
            if (versionName == null) {
                versionName = "-";
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * Gets application version code for analytics
     * @param context context to get application release
     * @return application release, -1 if the package isn't found
     */
    public static int getAppRelease(Context context) {
        // Stays -1 when the lookup fails, because the catch leaves it untouched.
        int versionCode = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    /**
     * Works on toString, not name, so an enum that overrides toString is reported by that text.
     */
    public static String getEnumValue(Enum<?> element) {
        return StringUtils.camelCase(element.toString());
    }

    /**
     * Locale.ENGLISH keeps ASCII digits whatever the device locale, so getQuestionOrder(3, 10) is
     * always "3 of 10".
     */
    public static String getQuestionOrder(int order, int total) {
        return String.format(Locale.ENGLISH, "%d of %d", order, total);
    }
}
