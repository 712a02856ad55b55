/*
 * Shows either a web address or an HTML body in a single web view with zoom. onCreate reads the
 * arguments, onCreateView sets up the view, and onActivityCreated loads the content. When a URL is
 * given, loadUrl is called in onCreateView and again in onActivityCreated, the second time after
 * overview mode is applied. When both a folder and a body are given, the body is loaded with zoom
 * turned off.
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

import com.telnelio.R;

/**
 * Fragment showing a URL or an HTML body in a full screen web view.
 */
public class FullscreenWebviewFragment extends BaseFragment {
	
	public static final String TAG = "FullscreenWebviewFragment";

	private String mURL;
	
	private boolean mOverview;
	
	private String mFolder;
	
	private String mBody;
	
	private WebView mWebView;
	
	private View fullScreenWebView;
	
	
	public FullscreenWebviewFragment(){
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments come from mArguments; overview mode defaults to false when absent.
		mURL = mArguments.getString("EXTRA_WEBVIEW_URL_KEY");
		mOverview = mArguments.getBoolean("EXTRA_WEBVIEW_OVERVIEW", false);
		
		mFolder = mArguments.getString("EXTRA_WEBVIEW_FOLDER");
		mBody = mArguments.getString("EXTRA_WEBVIEW_BODY");

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fullScreenWebView = inflater.inflate(R.layout.fragment_fullscreenwebview, container,
				false);
		
		mWebView = (WebView)fullScreenWebView.findViewById(R.id.webview_fullscreenwebview);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// A scale of 0 leaves the initial zoom to the WebView's default.
		mWebView.setInitialScale(0);


	    mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	    mWebView.setWebViewClient(new KFWebViewClient());
	    
	    mWebView.setWebChromeClient(new WebChromeClient(){
	        public void onProgressChanged(WebView view, int progress) {
	        	// The activity can be gone while a page is still loading. Activity progress runs
	        	// from 0 to 10000, so WebView's 0 to 100 is multiplied by 100, e.g. 50 becomes
	        	// 5000.
	        	if(getActivity() != null)
	        		getActivity().setProgress(progress * 100);
	        }

	    });
		
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    
	    if(mURL != null && mURL.length() > 0)
			mWebView.loadUrl(mURL);


		return fullScreenWebView;

	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(mURL != null && mURL.length() > 0){
			mWebView.getSettings().setLoadWithOverviewMode(mOverview);
			mWebView.loadUrl(mURL);
		}
		// The body is wrapped in a minimal page with a 20px margin; the folder is the base URL, so
		// relative links and images resolve against it.
		if(mFolder != null && mBody != null){
			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.getSettings().setUseWideViewPort(false);
			mWebView.loadDataWithBaseURL(mFolder, String.format(
					"<html><head></head><body style=\"margin:20px;\">%s</body></html>",
					mBody), "text/html", "UTF-8", null);
		}

	}
	
	public class KFWebViewClient extends WebViewClient {

	    /**
	     * Returning true after loadUrl keeps every followed link inside this web view instead of
	     * handing it to another app.
	     */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	}

}
