/*
 * Opens a module or timed assessment as a web page and signs the user in with a form POST to a
 * configured SSO address. onCreateView reads the arguments, resolves the account key, falling back
 * to the stored one, sets up the WebView and requests the user's SSO details. On success
 * loadWebView builds a query-string body from the user's name, email and SSO id plus course,
 * module and assignment data, and posts it to the SSO URL. A progress bar follows both the SSO
 * request and the page load. The webViewLoaded flag keeps the page from being posted more than
 * once for a fragment instance.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telnelio.R;
import com.telnelio.data.manager.CourseManager;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.SSOKeyResource;
import com.telnelio.robospice.manager.KFSpiceManager;
import com.telnelio.robospice.requests.SSOKeyRequest;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Preferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.droidparts.util.Strings;

public class ModuleWebViewFragment extends BaseFragment {

    public static final String TAG = ModuleWebViewFragment.class.getSimpleName();
    WebView webView;
    public ProgressBar progressBar;
    String moduleKey;
    String assignmentType;
    String courseKey;
    String courseAccountKey;
    Boolean showResults;

    String application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.module_webview, container, false);
        // Defaults to "Learning" and becomes "TimedAssessment" only when the assignment type
        // matches that text, ignoring case.
        application = "Learning";
        moduleKey = getArguments().getString("ModuleKey");
        assignmentType = getArguments().getString("AssignmentType");
        courseKey = getArguments().getString("CourseKey");
        // getBoolean returns a primitive that is boxed here, false when the extra is absent.
        showResults = getArguments().getBoolean("EXTRA_RESULTS");
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        if (assignmentType.equalsIgnoreCase("TimedAssessment")) {
            application = "TimedAssessment";
        }

        CourseResource courseResource = new CourseManager(mContext).read(courseKey);
        courseAccountKey = courseResource.getCourseAccountKey();
        // A course without its own account key uses the account key stored in preferences.
        if (courseAccountKey == null) {
            courseAccountKey = Preferences.getAccountKey(mContext);
        }

        webView = (WebView) view.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Consume long presses so no selection or context menu appears
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        fetchUserSSO();
        return view;
    }

    /**
     * Formats as yyyy-MM-dd with the US locale, so the digits and layout do not depend on the
     * device's locale.
     */
    String getTodaysDate() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(date);
    }

    /**
     * URL-encodes a value and turns each "+" in the result into "%20", so "Ann Lee" becomes
     * "Ann%20Lee"; a null value gives "" and an exception gives null.
     */
    public String getEncodedData(String data) {
        String encoded;
        try {
            if (data == null)
                return "";
            else {
                encoded = Strings.urlEncode(data);
                if (encoded.contains("+")) {
                    encoded = encoded.replace("+", "%20");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return encoded;
    }

    /**
     * Turns each literal "+" into "%2B" without other encoding; a null value gives "" and an
     * exception gives null.
     */
    public String getReplacedData(String data) {
        String replacedData;
        try {
            if (data == null)
                return "";
            else
                replacedData = data.replace("+", "%2B");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return replacedData;
    }

    /**
     * The request uses the stored user and session keys, and the progress bar is shown at once
     * until a result arrives.
     */
    public void fetchUserSSO() {
        SSOKeyRequest ssoKeyRequest = new SSOKeyRequest(null, mContext, Preferences
                .getUserKey(mContext), Preferences.getSessionKey(mContext), false);
        mSpiceManager.authenticatedExecute(mContext, ssoKeyRequest, new SSOKeyListener(),
                new NoInternet());
        startRefreshing(true);
    }

    private void startRefreshing(boolean value) {
        if (value) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Offline start and cancel are both ignored.
     */
    private class NoInternet implements KFSpiceManager.OnNetworkOffline {

        @Override
        public void onDownloadStart() {}

        @Override
        public void onCancel() {}
    }

    /**
     * Set by loadWebView before posting, so a later success leaves the page alone.
     */
    boolean webViewLoaded = false;

    private class SSOKeyListener implements RequestListener<SSOKeyResource> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure only the progress bar is hidden and no page is loaded.
            startRefreshing(false);
        }

        @Override
        public void onRequestSuccess(SSOKeyResource result) {
            if (!webViewLoaded) {
                loadWebView(result.getFirstName(), result.getLastName(), result.getEmailAddress(),
                        result.getSsoId());
            }
        }
    }

    public void loadWebView(String firstName, String lastName, String emailAddress, String userID) {
        webViewLoaded = true;
        CourseManager courseManager = new CourseManager(mContext);
        CourseResource courseResource = courseManager.readForAllUsers(courseKey);
        String courseName = courseResource.getName();
        // Plus signs are protected across encoding: with form encoding "A+B C" becomes "A%2BB C",
        // then "A%252BB+C", then "A%252BB%20C", and the last replace gives "A%2BB%20C".
        courseName = courseName.replace("+", "%2B");
        courseName = getEncodedData(courseName);
        courseName = courseName.replace("%252B", "%2B");

        // Joined as first name, comma, encoded space, last name, e.g. "Ann,%20Lee"; one null part
        // encodes to "" and leaves the comma, and two null parts give an empty name.
        String name = getEncodedData(firstName) + ",%20" + getEncodedData(lastName);
        if (firstName == null && lastName == null) {
            name = "";
        }
        // Built as a form body; account key, user id, application, module key and assignment type
        // go in without encoding.
        String queryStringParameters = "HomeAccount=" + courseAccountKey;
        queryStringParameters += "&WorkingAccount=" + courseAccountKey;
        queryStringParameters += "&UserId=" + userID;
        queryStringParameters += "&Name=" + name;
        queryStringParameters += "&Email=" + getEncodedData(emailAddress);
        queryStringParameters += "&Application=" + application;
        queryStringParameters += "&Role=" + getEncodedData(ConfigUtils.findResourceId(getActivity(), "ROLE"));
        queryStringParameters += "&Date=" + getTodaysDate();
        queryStringParameters += "&ModuleKey=" + moduleKey;
        queryStringParameters += "&AssignmentType=" + assignmentType;
        queryStringParameters += "&CourseTemplateName=";
        queryStringParameters += "&CourseName=" + courseName;
        queryStringParameters += "&MobileApp=" + getEncodedData("true");
        // ShowResults is added only for timed assessments, as true or false taken from the
        // EXTRA_RESULTS argument.
        if (assignmentType.equalsIgnoreCase("TimedAssessment") && showResults != null) {
            if (showResults) {
                queryStringParameters += "&ShowResults=true";
            } else {
                queryStringParameters += "&ShowResults=false";
            }
        }

        String url = ConfigUtils.getSSOURL(getActivity());
        // postUrl sends the string's bytes in the platform default charset as the body of a POST
        // to the SSO URL.
        webView.postUrl(url, queryStringParameters.getBytes());
        // The bar tracks page progress and is hidden only when progress reaches 100.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webview, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page is scrolled back to the top-left corner.
                view.scrollTo(0, 0);
            }
        });

    }
}
