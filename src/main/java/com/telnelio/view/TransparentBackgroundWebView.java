/*
 * A WebView with a transparent background and with JavaScript and file access turned on, which
 * intercepts link taps. Image links start the intent HtmlUtil builds, with the module keys from
 * setValues added as extras; video links start HtmlUtil's video intent; any other link loads as
 * usual. The base URL recorded in loadDataWithBaseURL is used to resolve both kinds of link, so
 * content has to be loaded through that method before taps are handled.
 */
package com.telnelio.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnelio.utils.HtmlUtil;

/**
 * WebView for question content on a transparent background. Taps on the linked images and videos
 * that HtmlUtil puts in the content open them full screen, for the module given by setValues.
 */
public class TransparentBackgroundWebView extends WebView {

    /**
     * These keys stay null until setValues is called.
     */
    private String mCourseKey;
    private String mCurriculumKey;
    private String mChapterKey;
    private String mModuleKey;
    private String mAssignmentKey;
    /**
     * Set only by loadDataWithBaseURL, so it stays null for content loaded in any other way.
     */
    private String mBaseUrl;

    public TransparentBackgroundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public TransparentBackgroundWebView(Context context) {
        super(context);
        setUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the tap is handled, so it does not navigate to
                // the link itself.
                try {
                    if (HtmlUtil.isImageLink(url)) {
                        getContext().startActivity(HtmlUtil.putExtrasIntent(
                                HtmlUtil.getImageIntent(getContext(), mBaseUrl, url),
                                mCourseKey, mCurriculumKey, mChapterKey, mModuleKey, mAssignmentKey));
                        return true;
                    }
                    if (HtmlUtil.isVideoLink(url)) {
                        getContext().startActivity(HtmlUtil.getVideoIntent(mBaseUrl, url));
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    return true;
                }
                return false;
            }
        });
    }

    public void setValues(String courseKey, String curriculumKey, String chapterKey, String moduleKey,
            String assignmentKey) {
        mCourseKey = courseKey;
        mCurriculumKey = curriculumKey;
        mChapterKey = chapterKey;
        mModuleKey = moduleKey;
        mAssignmentKey = assignmentKey;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        mBaseUrl = baseUrl;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
