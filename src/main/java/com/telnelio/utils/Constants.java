/*
 * Collects the app's shared constants: null markers for missing keys, request parameter and header
 * names, path templates filled in with String.format, intent extra keys, WebView HTML templates,
 * and time and size units. It also reads build-time string resources as feature flags. It lazily
 * caches the home folder and the package name in static fields, which are computed from the first
 * context passed in and then reused.
 */
package com.telnelio.utils;

import android.content.Context;
import android.os.Environment;

import com.telnelio.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * Default Constants
     */
    public static final String INVALID_SESSION_KEY = null;
    public static final String INVALID_ACCOUNT_KEY = null;
    public static final String INVALID_USER_KEY = null;
    public static final String INVALID_CLIENT_ID = null;
    public static final String INVALID_CREDENTIAL_NAME = null;
    public static final String INVALID_TOKEN = null;
    public static final String INVALID_USER_ID = null;
    public static final String ENVIRONMENT = "MOBILE";
    public static final String PLATFORM = "ANDROID";
    public static final int INVALID_LISTENER_HASH = -1;

    /**
     * WEBSERVICE Conexion
     */

    public static final String WS_AUTHENTICATE_ACCOUNT_ID = "accountUuid";
    public static final String WS_GET_USER_CONTEXTS_APP_NAME = "appName";
    public static final String WS_GET_USER_CONTEXTS_APP_VERSION = "appVersion";
    public static final String WS_GET_CURRICULUM_ISO_LANGUAGE_CODE = "isoLanguageCode";
    public static final String WS_GET_USER_CONTEXTS_ENVIRONMENT = "environment";
    public static final String WS_GET_USER_CONTEXTS_PLATFORM = "platform";
    public static final String WS_GET_USER_CONTEXTS_PLATFORM_VERSION = "platformVersion";

    public static final String WS_RESOURCE_TOKEN = "authentication_token";

    public static final String WS_HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Header names for v2 requests; the Authorization value is built by
     * ConfigUtils.getAuthorization from the two format strings below.
     */
    public static final String WS_V2_HEADER_SESSION = "amp-session";
    public static final String WS_V2_HEADER_ACCOUNT = "amp-account";
    public static final String WS_V2_HEADER_USERNAME = "amp-username";
    public static final String WS_V2_HEADER_PASSWORD = "amp-password";
    public static final String WS_V2_HEADER_EXTERNAL_AUTH = "amp-external";
    public static final String WS_V2_HEADER_AUTHORIZATION = "Authorization";
    public static final String WS_V2_CONTENT_TYPE_JSON = "application/json";
    /**
     * Applied in order: SESSION_SECRET first joins the session key and secret with a colon, then
     * BASIC wraps the Base64 form of that text.
     */
    public static final String AUTHORIZATION_HEADER_BASIC = "Basic %s";
    public static final String AUTHORIZATION_HEADER_SESSION_SECRET = "%s:%s";

    /**
     * Path templates filled in with String.format: %s takes keys, %b renders "true" or "false",
     * and %d needs an integer argument such as a round or question id, since any other type throws
     * IllegalFormatConversionException.
     */
    public static final String WS_V2_AUTHENTICATE = "/authenticate";
    public static final String WS_V2_SSO = "/users/%s";
    public static final String WS_V2_FEATURES = "/accounts/%s/features-active";
    public static final String WS_V2_COURSES = "/courses?userKey=%s";
    public static final String WS_V2_USER_ASSOCIATION = "/user-associations?userKey=%s&courseCurricKey=%s";
    public static final String WS_V2_COURSE_CURRICULA = "/courses/%s/course-curricula";
    /**
     * answerKey=true is fixed in the path and only the key and deep flag vary, so String.format
     * with "k1" and false gives "/curricula/k1?deep=false&answerKey=true".
     */
    public static final String WS_V2_CURRICULA_BY_KEY = "/curricula/%s?deep=%b&answerKey=true";
    public static final String WS_V2_CURRICULA_CHILDREN = "/curricula/%s/children";
    public static final String WS_V2_CURRICULA_RESOURCE = "/curricula/%s/resources";
    public static final String WS_V2_METRICS = "/curricula/%s/metrics";
    public static final String WS_V2_ASSIGNMENT = "/assignments/%s";
    public static final String WS_V2_REFRESHERS = "/assignments/%s/refreshers";
    public static final String WS_V2_ANSWER_HISTORY = "/assignments/%s/answer-history";
    public static final String WS_V2_ANSWER_STATUS = "/assignments/%s/answer-status";
    public static final String WS_V2_ASSESSMENT_REVIEW = "/assignments/%s/assessment-review";
    public static final String WS_V2_REANIMATE = "/reanimate?auth_token=%s";
    public static final String WS_V2_ANSWER_QUESTION = "/rounds/%d/questions/%d/response";
    /**
     * For example, key "a1" with true and false gives
     * "/assignments/a1/current-round?showcorrect=true&skipreview=false".
     */
    public static final String WS_V2_GET_CURRENT_ROUND_METHOD = "/assignments/%s/current-round?showcorrect=%b&skipreview=%b";

    /**
     * WEBSERVICE Values
     */
    public static final String TIMED_ASSESSMENT = "TimedAssessment";
    public static final String WS_V2_LEARNERS = "/learners";


    public static final String ONE_ANSWER_PART_SURE_FEATURE = "oneAnswerPartiallySure";
    public static final String NOT_SURE_NO_ANSWER = "NoAnswerSelected";

    /**
     * General
     */
    public static final String AMP = "&";
    public static final String EQUALS = "=";
    /**
     * The four-letter text "null", which is distinct from a null reference.
     */
    public static final String STRING_NULL = "null";
    public static final String QUESTION_MARK = "?";

    // Digital content downloaded
    public static final String COURSE_IMAGE_DIR = "cid";
    public static final String PDF_DIRECTORY = "PDFs";
    /**
     * Set by getHomeFolder on its first call and reused unchanged afterwards.
     */
    private static File mHomeFolder = null;

    // WebView
    public static final String WEBVIEW_MIME_TYPE = "text/html";
    public static final String WEBVIEW_ENCODING = "UTF-8";
    /**
     * JavaScript for WebView pages. An image wider than the window minus 20 px is set to 90%
     * width, and one taller than twice that width minus 20 px is capped to that height. With a 400
     * px window, maxW is 380 and maxH is 740.
     */
    public static final String JS_IMAGE_RESIZER = "function resizeImage(image) {\n var maxW = window.innerWidth - 20;\n var maxH = maxW * 2 - 20;\n if (image.width > maxW) {\n image.style.width = '90%';\n image.style.height = 'auto';\n }\n if (image.height > maxH) {\n image.style.width = 'auto';\n image.style.height = maxH + 'px';\n } \n }";
    /**
     * Puts the resizer inside a script tag wrapped in an HTML comment; it only defines resizeImage
     * and does not call it.
     */
    public static final String WEBVIEW_HEADER = "<script type='text/javascript'>\n<!--\n" + JS_IMAGE_RESIZER + "\n-->\n</script>";
    public static final String WEBVIEW_SEPARATOR = "<div style='margin: 20px 0px 20px 0px;' />";
    /**
     * Two %s slots, the head content first (such as WEBVIEW_HEADER) and the body second; the body
     * font is loaded from a font file in the app's assets.
     */
    public static final String WEBVIEW_BODY = "<html><head><style>@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/Helvetica Neue.ttf\")} body { font-family: MyFont; }</style>%s</head><body style=\"margin: 0 0 0 0;\">%s</body></html>";
    /**
     * One %s slot for the body, with a 20 px margin and an empty head.
     */
    public static final String WEBVIEW_BODY_MARGIN = "<html><head></head><body style=\"margin:20px;\">%s</body></html>";

    // Answer results
    public static final String ANSWER_CORRECT = "Correct";
    public static final String ANSWER_PART_CORRECT = "PartiallyCorrect";

    /**
     * Builds the path once from the external storage root and the HOME_FOLDER string. Later calls
     * return the cached File even if a different context is passed, and the folder itself is never
     * created here.
     */
    public static File getHomeFolder(Context context) {
        if (mHomeFolder == null) {
            mHomeFolder = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath(),
                    context.getString(R.string.HOME_FOLDER));
        }

        return mHomeFolder;
    }

    private static String mAppAuthority;

    /**
     * Computed once; later calls skip the context lookup and return the stored string.
     */
    public static String getAppAuthority(Context context) {
        if (mAppAuthority == null) {
            // Return the package name
            mAppAuthority = context.getApplicationContext().getPackageName();
        }

        return mAppAuthority;
    }

    // Android App ID provided by Hockey App to be used in the app
    public static String getHockeyAppId(Context context) {
        return context.getString(R.string.HOCKEY_APP_ID);
    }

    /**
     * Whether the application has a dev mode.
     */
    public static boolean hasDevMode(Context context) {
        return context.getString(R.string.HAS_DEV_MODE).equals("true");
    }

    /**
     * These flag getters read a string resource and return true only for the exact lowercase text
     * "true", so "True" or " true" gives false.
     */
    public static boolean rememberPassword(Context context) {
        return context.getString(R.string.REMEMBER_PASSWORD).equals("true");
    }

    /**
     * Whether the application offers feedback.
     */
    public static boolean hasFeedback(Context context) {
        return context.getString(R.string.HAS_FEEDBACK).equals("true");
    }


    public static boolean showAdditionalLearning(Context context) {
        return context.getString(R.string.SHOW_ADDITIONAL_LEARNING).equals("true");
    }

    public static boolean showRateUs(Context context) {
        return context.getString(R.string.SHOW_RATE_US).equals("true");
    }

    public static boolean showPutRoundDialog(Context context) {
        return context.getString(R.string.SHOW_PUT_ROUND_DIALOG).equals("true");
    }

    public static boolean showLogout(Context context) {
        return context.getString(R.string.SHOW_LOGOUT).equals("true");
    }

    public static boolean showHockeyApp(Context context) {
        return context.getString(R.string.SHOW_HOCKEYAPP).equals("true");
    }

    public static boolean useSegmentIo(Context context) {
        return context.getString(R.string.USE_SEGMENTIO).equals("true");
    }

    public static boolean showPrivacyPolicy(Context context) {
        return context.getString(R.string.SHOW_PRIVACY_POLICY).equals("true");
    }

    public static boolean showTermsConditions(Context context) {
        return context.getString(R.string.SHOW_TERMS_CONDITIONS).equals("true");
    }

    /**
     * Intent Tags
     */
    public static final String EXTRA_WEBVIEW_TITLE_KEY = "EXTRA_WEBVIEW_TITLE_KEY";
    public static final String EXTRA_WEBVIEW_URL_KEY = "EXTRA_WEBVIEW_URL_KEY";
    public static final String EXTRA_WEBVIEW_BODY = "EXTRA_WEBVIEW_BODY";
    public static final String EXTRA_WEBVIEW_OVERVIEW = "EXTRA_WEBVIEW_OVERVIEW";
    public static final String EXTRA_WEBVIEW_FOLDER = "EXTRA_WEBVIEW_FOLDER";

    // Course item tags
    public static final String EXTRA_CHAPTER_KEY = "EXTRA_CHAPTER_KEY";
    public static final String EXTRA_MODULE_KEY = "EXTRA_MODULE_KEY";
    public static final String EXTRA_COURSE_KEY = "EXTRA_COURSE_KEY";
    public static final String EXTRA_CURRICULUM_KEY = "EXTRA_CURRICULUM_KEY";
    public static final String EXTRA_HAS_SHOWN_MODAL_INTRODUCTION_KEY = "EXTRA_HAS_SHOWN_MODAL_INTRODUCTION_KEY";
    public static final String EXTRA_COURSE_ACCOUNT_KEY = "EXTRA_COURSE_ACCOUNT_KEY";

    // Question item tags
    public static final String EXTRA_ROUND_ID = "EXTRA_ROUND_ID";
    public static final String EXTRA_QUESTION_ID = "EXTRA_QUESTION_ID";
    public static final String EXTRA_LAST_QUESTION = "EXTRA_LAST_QUESTION";
    public static final String EXTRA_RESULTS = "EXTRA_RESULTS";
    public static final String EXTRA_DISPLAY_CORRECT_FLAGS = "EXTRA_DISPLAY_CORRECT_FLAGS";

    /**
     * toString returns the display text ("Composite" or "Module") rather than the constant name,
     * so concatenation and String.valueOf yield that text.
     */
    public static enum CurriculumKind {
        COMPOSITE("Composite"),
        MODULE("Module");
        private final String text;

        private CurriculumKind(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static final String EXTRA_ASSIGNMENT_KEY = "EXTRA_ASSIGNMENT_KEY";
    public static final String EXTRA_ASSIGNMENT_TYPE = "EXTRA_ASSIGNMENT_TYPE";
    public static final String EXTRA_ASSIGNMENT_ACTION = "EXTRA_ASSIGNMENT_ACTION";
    /**
     * The value is "FORCE_REFRESH" and lacks the EXTRA_ prefix its constant name carries.
     */
    public static final String EXTRA_FORCE_REFRESH = "FORCE_REFRESH";

    public static final String UNAUTHORIZED_CODE = "Not authorized";

    /**
     * A fixed HTML block in English built from literals and not read from string resources, so it
     * does not follow the device language.
     */
    public static final String MASTERED_STRING =
            "\n\t\t\t\t" +
                    "<div class=\"amplifire-avatar-text-ct\"> \n\t\t\t\t" +
                    "After you have answered a question \"I am Sure\" and correctly twice, the question is mastered.  " +
                    "<i>You won't see that question again.</i><br>" +
                    "<b>Congratulations, " +
                    "you just mastered your first question!" +
                    "</b>\n\t\t\t\t" +
                    "</div>\n\t\t\t";

    public static final String COURSES_VIEW_MODE_CHANGED = "COURSES_VIEW_MODE_CHANGED";
    public static final String COURSES_LIST_FRAGMENT = "CoursesListFragment";
    public static final String COURSES_GRID_FRAGMENT = "CoursesGridFragment";

    public static final String LEARNING = "Learning";
    public static final String ANSWER_INCORRECT = "Incorrect";

    /**
     * 1048576 is 1024 * 1024.
     */
    public static final int BYTES_PER_MB = 1048576;
    /**
     * 3600000 is 60 * 60 * 1000 and 60000 is 60 * 1000. Dividing a millisecond count by these
     * truncates, so 5400000 / MILLIS_TO_HOURS is 1.
     */
    public static final int MILLIS_TO_HOURS = 3600000;
    public static final int MILLIS_TO_MINUTES = 60000;
    public static final int MILLIS_TO_SECONDS = 1000;

    /**
     * Read-only lookup holding only "video/mp4" mapped to true; put or remove on it throws
     * UnsupportedOperationException.
     */
    public static final Map<String, Boolean> VIDEO_MIME_TYPES;

    static {
        Map<String, Boolean> mimeTypes = new HashMap<String, Boolean>();
        mimeTypes.put("video/mp4", true);

        VIDEO_MIME_TYPES = Collections.unmodifiableMap(mimeTypes);
    }

}
