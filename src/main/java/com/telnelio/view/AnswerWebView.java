/*
 * A WebView with a transparent background that runs JavaScript, lays pages out in a single column,
 * allows file access and ignores touch input. Every constructor runs the same setup, and each
 * finished page load switches the view to a software layer.
 */
package com.telnelio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AnswerWebView extends WebView {

	public AnswerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp();
    }

    public AnswerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public AnswerWebView(Context context) {
        super(context);
        setUp();
    }
    
    /**
     * Sets up the WebView object.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void setUp() {
    	setBackgroundColor(Color.TRANSPARENT);
    	setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				// Runs after each page load completes, so drawing goes through a software layer
				// from the first finished page onward.
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		});
    	
    	WebSettings settings = getSettings();
    	if (settings != null) {
			settings.setJavaScriptEnabled(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			settings.setAllowFileAccess(true);
		}
	}
    
    /**
     * Disabling the touch event
     */
    public boolean onTouchEvent(MotionEvent ev) {
    	// Returning false leaves every touch unconsumed, so the page is not scrolled or tapped in
    	// this view and the event goes back to the parent.
    	return false;
    }
}
